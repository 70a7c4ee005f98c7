/*
 * Bundles a code and name with its Area list; data-class equality compares lists element by
 * element.
 */
package com.telvinix.yibankeji.database.entity

data class City(
    val code: String,
    val name: String,
    val areaList: List<Area>
)
