package com.telvinix.yibankeji.database.request

/**
 * authOpen 1 public, 2 only me, 3 no comments; image holds uploaded URLs or is null.
 */
data class ReleaseRequest(
    val authOpen: Int,
    val content: String,
    val image: List<String>?
)
