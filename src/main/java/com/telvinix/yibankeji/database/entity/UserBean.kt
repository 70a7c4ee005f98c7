/*
 * Mutable user record: token, userSig and idCode may be null, while memberId and isReal cannot.
 */
package com.telvinix.yibankeji.database.entity

data class UserBean (
    var token: String?,
    var userSig: String?,
    var memberId: Long,
    var idCode: String?,
    var isReal: Int
)
