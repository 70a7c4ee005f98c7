package com.telvinix.yibankeji.database.entity

/**
 * Same paging shape as SquareListBean, with ExpFlowBean records.
 */
data class ExpFlowListBean(
    val records: List<ExpFlowBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
