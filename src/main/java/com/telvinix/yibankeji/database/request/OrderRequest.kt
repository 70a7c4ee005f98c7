package com.telvinix.yibankeji.database.request

/**
 * itemId is the recharge package (0 for the authentication fee); type 1 is the authentication fee,
 * 2 a coin recharge; payType 2 is WeChat.
 */
data class OrderRequest(
    val itemId: Int,
    val type: Int,
    val payType: Int,
    val realName: String? = null,
    val idCard: String? = null
)
