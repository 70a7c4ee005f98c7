package com.telvinix.yibankeji.database.entity

/**
 * type 1 is a credit, any other a debit; coin is the amount.
 */
data class CoinFlowBean(
    val type: Int,
    val coin: Int,
    val remark: String,
    val createTime: Long
)
