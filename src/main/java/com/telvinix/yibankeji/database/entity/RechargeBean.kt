/*
 * Holds a recharge item's ids, coin amounts, price and sort; every field is a mutable var.
 */
package com.telvinix.yibankeji.database.entity

data class RechargeBean(
    var appItemId: String,
    var dingCoin: Int,
    var id: Int,
    var lineDingCoin: Int,
    var price: Int,
    var sort: Int
)
