/*
 * One page of WealthFlowBean records, plus total, size, current and pages counters.
 */
package com.telvinix.yibankeji.database.entity

data class WealthFlowListBean(
    val records: List<WealthFlowBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
