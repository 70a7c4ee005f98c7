package com.telvinix.yibankeji.network

/**
 * The backend's answer: code 200 is a success, msg says why otherwise, data is the payload.
 */
class HttpResult<T>(val code: Int, val msg: String?, val data: T?) {
    val isSuccess: Boolean get() = code == 200

    @JvmName("isSuccessValue")
    fun isSuccess(): Boolean = isSuccess
}
