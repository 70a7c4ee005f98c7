/*
 * Wraps a list of AttentionBean records with total, size, current and pages counters.
 */
package com.telvinix.yibankeji.database.entity

data class AttentionListBean(
    val records: List<AttentionBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
