/*
 * Holds the same idCard and realName as AuthRequest, plus a code string.
 */
package com.telvinix.yibankeji.database.request

data class ConversionCodeAuthRequest(
    val idCard: String,
    val code: String,
    val realName: String
)
