/*
 * Holds a list of SecretLoveBean records plus four integer counters: total, size, current and
 * pages.
 */
package com.telvinix.yibankeji.database.entity

data class SecretLoveListBean(
    val records: List<SecretLoveBean>,
    val total: Int,
    val size: Int,
    val current: Int,
    val pages: Int
)
