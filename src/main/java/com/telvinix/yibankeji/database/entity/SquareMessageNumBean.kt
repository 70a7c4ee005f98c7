/*
 * Holds two immutable integer counts, commentNum and likeNum, with data-class value equality.
 */
package com.telvinix.yibankeji.database.entity

data class SquareMessageNumBean (
    val commentNum: Int,
    val likeNum: Int
)
