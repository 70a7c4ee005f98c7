/*
 * Wraps ReceivedFlowerBean records together with integer total, size, current and pages counts.
 */
package com.telvinix.yibankeji.database.entity

data class ReceivedFlowerListBean(
    val records: List<ReceivedFlowerBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
