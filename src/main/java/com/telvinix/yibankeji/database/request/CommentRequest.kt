/*
 * Immutable value holding a collectId, text content and an integer type.
 */
package com.telvinix.yibankeji.database.request

data class CommentRequest(
    val collectId: Long,
    val content: String,
    val type: Int
)
