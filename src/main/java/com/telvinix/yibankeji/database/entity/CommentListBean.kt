package com.telvinix.yibankeji.database.entity

/**
 * Same paging shape as SquareListBean, with CommentBean records.
 */
data class CommentListBean(
    val records: List<CommentBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
