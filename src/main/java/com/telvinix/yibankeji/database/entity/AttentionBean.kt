/*
 * Member record whose only mutable field, isAttention, can be changed in place after construction.
 */
package com.telvinix.yibankeji.database.entity

data class AttentionBean(
    val gender: Int,
    val introduction: String,
    val isEach: String,
    val isRead: Int,
    var isAttention: Int,
    val memberId: Long,
    val nickname: String,
    val profile: String
)
