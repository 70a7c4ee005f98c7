/*
 * Holds a single nullable, reassignable userSig, so readers must handle null.
 */
package com.telvinix.yibankeji.database.entity

data class AuthBean(
    var userSig: String?
)
