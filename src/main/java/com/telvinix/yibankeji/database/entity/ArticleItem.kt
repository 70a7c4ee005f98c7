/*
 * Immutable record of an article's author, id, share date text, title and zan count.
 */
package com.telvinix.yibankeji.database.entity

data class ArticleItem(
    val author: String,
    val id: Int,
    val niceShareDate: String,
    val title: String,
    val zan: Int
)
