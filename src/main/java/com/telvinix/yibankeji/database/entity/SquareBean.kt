package com.telvinix.yibankeji.database.entity

/**
 * isLike, likeNum, commentNum and isAttention are mutable for in-place updates; content and image may be null.
 */
data class SquareBean(
    val authOpen: Int,
    val canDelete: Int,
    var commentNum: Int,
    val content: String?,
    val createTime: Long,
    val forwardNum: Int,
    val id: Long,
    val image: String?,
    val imageList: List<String>,
    var isLike: Int,
    var likeNum: Int,
    val memberId: Long,
    val nickname: String,
    val profile: String,
    val publishDateStr: String,
    val title: String,
    val updateTime: String,
    val viewNum: Int,
    var isAttention: Int
)
