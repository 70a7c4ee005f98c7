/*
 * Thin storage wrapper around the default MMKV instance, fetched once when the object is first
 * used. Writes go through put overloads picked by value type and return the store's success flag.
 * Number, boolean, string and set reads substitute a fixed default for an absent key, and every
 * getter yields null if no instance was obtained.
 */
package com.telvinix.yibankeji.util

import android.os.Parcelable

import com.tencent.mmkv.MMKV

import java.util.Collections

object SPUtils {

    var mmkv: MMKV? = null

    init {
        mmkv = MMKV.defaultMMKV()
    }

    /**
     * 存取指定类型的数据
     */
    open fun put(key: String, value: Any?): Boolean {
        // Dispatches on the runtime type; null or any other type, such as a Short or a list, falls
        // through and returns false without writing.
        when (value) {
            is String -> return mmkv!!.encode(key, value)
            is Float -> return mmkv!!.encode(key, value)
            is Boolean -> return mmkv!!.encode(key, value)
            is Int -> return mmkv!!.encode(key, value)
            is Long -> return mmkv!!.encode(key, value)
            is Double -> return mmkv!!.encode(key, value)
            is ByteArray -> return mmkv!!.encode(key, value)
        }
        return false
    }

    /**
     * 存取指定类型的数据
     */
    open fun <T : Parcelable?> put(key: String, t: T): Boolean {
        if (t == null) return false
        return mmkv!!.encode(key, t)
    }

    /**
     * 存取指定类型的数据
     */
    open fun put(key: String, sets: Set<String>?): Boolean {
        if (sets == null) return false
        return mmkv!!.encode(key, sets)
    }

    /**
     * 存取整型数据
     */
    open fun getInt(key: String): Int? {
        // A missing key reads as 0, so absence cannot be told apart from a stored zero; the other
        // number and boolean getters behave the same way.
        return mmkv?.decodeInt(key, 0)
    }

    /**
     * 存取双精度数据
     */
    open fun getDouble(key: String): Double? {
        return mmkv?.decodeDouble(key, 0.toDouble())
    }

    /**
     * 存取long型数据
     */
    open fun getLong(key: String): Long? {
        return mmkv?.decodeLong(key, 0)
    }

    /**
     * 存取布尔型数据
     */
    open fun getBoolean(key: String): Boolean? {
        return mmkv?.decodeBool(key, false)
    }

    /**
     * 存取浮点型数据
     */
    open fun getFloat(key: String): Float? {
        return mmkv?.decodeFloat(key, 0f);
    }

    /**
     * 存取字节型数据
     */
    open fun getByteArray(key: String): ByteArray? {
        return mmkv?.decodeBytes(key)
    }

    /**
     * 存取字符型数据
     */
    open fun getString(key: String): String? {
        // Missing keys give an empty string, not null.
        return mmkv?.decodeString(key, "")
    }

    /**
     * 存取支持序列化对象数据
     */
    open fun <T : Parcelable> getParcelable(key: String, tClass: Class<T>): T? {
        return mmkv?.decodeParcelable(key, tClass)
    }

    /**
     * 存取集合型数据
     */
    open fun getStringSet(key: String): Set<String>? {
        return mmkv?.decodeStringSet(key, Collections.emptySet())
    }

    open fun removeKey(key: String) {
        mmkv?.removeValueForKey(key)
    }

    open fun clearAll() {
        mmkv?.clearAll()
    }
}
