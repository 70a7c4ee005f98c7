/*
 * Holds one member's profile entry; only isLove can be reassigned after construction.
 */
package com.telvinix.yibankeji.database.entity

data class SecretLoveBean(
    val gender: Int,
    //个人简介 自我介绍
    val introduction: String,
    val isEach: String,
    var isLove: Int,
    val memberId: Long,
    val nickname: String,
    val profile: String
)
