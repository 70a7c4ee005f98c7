/*
 * Pairs a non-null account string with a non-null checkCode string.
 */
package com.telvinix.yibankeji.database.request

data class ModifyPhoneRequest(
    val account: String,
    val checkCode: String
)
