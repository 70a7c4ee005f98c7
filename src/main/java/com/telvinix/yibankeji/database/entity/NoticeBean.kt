/*
 * Holds one notice's id, content, creation time and integer show flag, with immutable fields.
 */
package com.telvinix.yibankeji.database.entity

data class NoticeBean(
    val id: Int,
    val content: String,
    val createTime: Long,
    val isShow: Int
)
