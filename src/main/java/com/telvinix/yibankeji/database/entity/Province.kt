/*
 * Groups a province's code and name with its list of City values.
 */
package com.telvinix.yibankeji.database.entity

data class Province(val code: String, val name: String, val cityList: List<City>)
