package com.telvinix.yibankeji.database.entity

/**
 * Same paging shape as SquareListBean, with CoinFlowBean records.
 */
data class CoinFlowListBean(
    val records: List<CoinFlowBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
