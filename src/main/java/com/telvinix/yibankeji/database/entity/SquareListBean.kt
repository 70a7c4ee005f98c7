package com.telvinix.yibankeji.database.entity

// 社区列表
data class SquareListBean(
    val records: List<SquareBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
