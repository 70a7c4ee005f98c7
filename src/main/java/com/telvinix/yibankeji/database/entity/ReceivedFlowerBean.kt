package com.telvinix.yibankeji.database.entity

/**
 * 收到鲜花的用户
 */
data class ReceivedFlowerBean(
    val beMemberId: Long,
    val createTime: Long,
    val gender: Int,
    val id: Long,
    val introduction: String,
    val isRead: Int,
    val memberId: Long,
    val nickname: String,
    var number: Int,
    val profile: String
)
