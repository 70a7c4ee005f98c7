package com.telvinix.yibankeji.database.entity

// 社区消息
data class SquareMessageBean (
    val createTime: Long,
    val hisContent: String,
    val id: Long,
    val image: String,
    val isAuthor: Int,
    val isRead: Int,
    val memberId: Long,
    val myContent: String,
    val nickname: String,
    val operatMemberId: Long,
    val squareCommentId: Long,
    val profile: String,
    val squareId: Long,
    val type: Int
)
