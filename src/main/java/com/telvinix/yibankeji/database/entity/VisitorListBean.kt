/*
 * One page of VisitorBean records, plus total, size, current and pages counters.
 */
package com.telvinix.yibankeji.database.entity

data class VisitorListBean(
    val records: List<VisitorBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
