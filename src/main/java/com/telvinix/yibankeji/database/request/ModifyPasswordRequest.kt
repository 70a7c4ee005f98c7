/*
 * Holds a required new password, nullable checkCode and oldPassword, and type defaulting to 1.
 */
package com.telvinix.yibankeji.database.request

data class ModifyPasswordRequest(
    val checkCode: String?,
    val oldPassword: String?,
    val password: String,
    val type: Int = 1
)
