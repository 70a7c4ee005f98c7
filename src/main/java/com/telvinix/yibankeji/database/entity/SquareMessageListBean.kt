/*
 * Wraps SquareMessageBean records with total, size, current and pages integer counts.
 */
package com.telvinix.yibankeji.database.entity

data class SquareMessageListBean(
    val records: List<SquareMessageBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
