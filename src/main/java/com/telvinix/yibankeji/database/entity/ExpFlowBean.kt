package com.telvinix.yibankeji.database.entity

/**
 * One exp gain: value points for remark at createTime.
 */
data class ExpFlowBean(
    val remark: String,
    val value: Int,
    val createTime: Long
)
