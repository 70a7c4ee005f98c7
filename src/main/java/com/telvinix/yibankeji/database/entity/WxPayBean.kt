/*
 * Seven mutable string fields, with Gson filling packages from the JSON key package, which is a
 * Kotlin keyword.
 */
package com.telvinix.yibankeji.database.entity

import com.google.gson.annotations.SerializedName

data class WxPayBean(
		@SerializedName("package")
		var packages: String,
		var appid: String,
		var sign: String,
		var partnerid: String,
		var prepayid: String,
		var noncestr: String,
		var timestamp: String
)
