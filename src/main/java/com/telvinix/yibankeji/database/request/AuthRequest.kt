/*
 * Immutable value pairing idCard and realName strings, with generated equality and copy.
 */
package com.telvinix.yibankeji.database.request

data class AuthRequest(
    val idCard: String,
    val realName: String
)
