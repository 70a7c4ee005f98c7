/*
 * Holds one visitor record, and data class equality compares all eight fields, createTime
 * included.
 */
package com.telvinix.yibankeji.database.entity

data class VisitorBean(
    val gender: Int,
    val introduction: String,
    val isEach: String,
    val isRead: Int,
    val memberId: Long,
    val nickname: String,
    val profile: String,
    val createTime: Long
)
