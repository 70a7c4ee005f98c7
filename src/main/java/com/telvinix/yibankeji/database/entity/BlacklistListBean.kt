/*
 * Same shape as AttentionListBean, but its records list holds BlacklistBean entries.
 */
package com.telvinix.yibankeji.database.entity

data class BlacklistListBean(
    val records: List<BlacklistBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
