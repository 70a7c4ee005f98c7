/*
 * Holds a list of integer values plus two integers, isSignIn and signDay.
 */
package com.telvinix.yibankeji.database.entity

data class SignInBean(
    val valueList: List<Int>,
    val isSignIn: Int,
    val signDay: Int
)
