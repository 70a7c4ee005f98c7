/*
 * Holds a required account plus nullable checkCode and password strings.
 */
package com.telvinix.yibankeji.database.request

data class LoginRequest(
    val account: String,
    val checkCode: String?,
    val password: String?
)
