/*
 * Immutable task record whose isFinish, isShow and isSingle flags are stored as Int, not Boolean.
 */
package com.telvinix.yibankeji.database.entity

data class TaskBean(
    val description: String,
    val id: Int,
    val image: String,
    val isFinish: Int,
    val isShow: Int,
    val isSingle: Int,
    val sort: Int,
    val target: Int,
    val title: String,
    val value: Int
)
