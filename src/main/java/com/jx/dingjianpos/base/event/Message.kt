/*
 * Event record with a code, text, two integer arguments and a payload; time is stamped at
 * construction and ignored by equals.
 */
package com.jx.dingjianpos.base.event

import java.text.SimpleDateFormat
import java.util.Date

data class Message @JvmOverloads constructor(
        var code: Int = 0,
        var msg: String = "",
        var arg1: Int = 0,
        var arg2: Int = 0,
        var obj: Any? = null
) {
    var time: String = SimpleDateFormat.getTimeInstance().format(Date())
}
