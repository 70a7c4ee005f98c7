/*
 * Holds one flow entry: its createTime, integer price and remark text.
 */
package com.telvinix.yibankeji.database.entity

data class WealthFlowBean(
    val createTime: Long,
    val price: Int,
    val remark: String
)
