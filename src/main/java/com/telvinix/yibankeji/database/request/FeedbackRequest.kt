/*
 * Holds contact and content text plus a nullable list of image strings.
 */
package com.telvinix.yibankeji.database.request

data class FeedbackRequest(
    val contact: String,
    val content: String,
    val image: List<String>?
)
