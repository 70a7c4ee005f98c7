/*
 * Pairs the list of ranking entries with a separate myRank entry, both RankingBean values.
 */
package com.telvinix.yibankeji.database.entity

data class RankingListBean(
    val list: List<RankingBean>,
    val myRank: RankingBean
)
