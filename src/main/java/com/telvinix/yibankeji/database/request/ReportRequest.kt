package com.telvinix.yibankeji.database.request

/**
 * content is the reason, image the uploaded URLs or null, memberId the reported member.
 */
data class ReportRequest(
    val content: String,
    val image: List<String>?,
    val memberId: Long
)
