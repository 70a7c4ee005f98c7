package com.telvinix.yibankeji.database.request

/**
 * password is the MD5 of the typed one; gender 1 male, 2 female; birthday yyyy-MM-dd.
 */
data class RegisterRequest(
    val phone: String,
    val checkCode: String,
    val password: String,
    val inviteCode: String?,
    val gender: Int,
    val birthday: String
)
