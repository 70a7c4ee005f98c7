/*
 * One ranking entry: member id, nickname, profile, introduction, order position and a string
 * value.
 */
package com.telvinix.yibankeji.database.entity

data class RankingBean(
    val nickname: String,
    val profile: String,
    val introduction: String,
    val order: Int,

    val value: String,
    val memberId: Long,
)
