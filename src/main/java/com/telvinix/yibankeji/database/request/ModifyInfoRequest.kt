/*
 * All twelve fields have defaults, strings null and the three Int fields -1, so callers may pass
 * only some.
 */
package com.telvinix.yibankeji.database.request

/**
 * For example, ModifyInfoRequest(nickname = "x") leaves gender at -1 and address null.
 */
data class ModifyInfoRequest(
    val address: String? = null,
    val background: String? = null,
    val birth: String? = null,
    val education: Int = -1,
    val emotion: Int = -1,
    val gender: Int = -1,
    val hobby: String? = null,
    val introduction: String? = null,
    val label: String? = null,
    val nickname: String? = null,
    val profession: String? = null,
    val profile: String? = null
)
