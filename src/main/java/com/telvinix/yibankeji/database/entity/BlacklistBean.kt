/*
 * Member record with the same fields as AttentionBean minus isRead and isAttention, all read-only.
 */
package com.telvinix.yibankeji.database.entity

data class BlacklistBean(
    val gender: Int,
    val introduction: String,
    val isEach: String,
    val memberId: Long,
    val nickname: String,
    val profile: String
)
