/*
 * Immutable pair of a code string and a display name.
 */
package com.telvinix.yibankeji.database.entity

data class Area(
    val code: String,
    val name: String
)
