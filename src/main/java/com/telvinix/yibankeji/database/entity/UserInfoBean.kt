/*
 * Holds a member's profile and passes it through a Parcel as one Gson JSON string. The isX
 * functions and properties return the raw Int fields unchanged.
 */
package com.telvinix.yibankeji.database.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The member's profile as the backend sends it. attention (0 none, 1 following, 2 mutual), love,
 * friend and adVip are read both as properties and as isX() calls.
 */
data class UserInfoBean(
    val id: Long = 0,
    val account: String? = null,
    val idCode: String? = null,
    val inviteCode: String? = null,
    val nickname: String = "",
    val profile: String? = null,
    val background: String? = null,
    val introduction: String? = null,
    val gender: Int = 0,
    val age: String = "",
    val birth: String = "",
    val education: Int = 0,
    val emotion: Int = 0,
    val hobby: String? = null,
    val profession: String? = null,
    val label: String? = null,
    val address: String = "",
    val realNameLevel: Int = 0,
    val realName: String? = null,
    val idCard: String? = null,
    val isRealPay: Int = 0,
    val loveNum: Int = 0,
    val beLoveNum: Int = 0,
    val attentionNum: Int = 0,
    val beAttentionNum: Int = 0,
    val visitorNum: Int = 0,
    val addFansNum: Int = 0,
    val addVisitorNum: Int = 0,
    val addFlowerNum: Int = 0,
    val dingCoin: Int = 0,
    val wealth: Int = 0,
    var exp: Int = 0,
    var attention: Int = 0,
    var love: Int = 0,
    val friend: Int = 0,
    val adVip: Int = 0
) : Parcelable {

    /**
     * Java sees both isAttention() and getAttention(), and both read the same var field.
     */
    fun isAttention(): Int = attention

    fun isFriend(): Int = friend

    val isLove: Int get() = love

    val isAdVip: Int get() = adVip

    /**
     * The isAdVip property already compiles to a Java getter named isAdVip(), so this function
     * needs another JVM name to avoid a clash.
     */
    @JvmName("isAdVipValue")
    fun isAdVip(): Int = adVip

    override fun describeContents(): Int = 0

    // Written and read back as the same JSON the backend sends.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserInfoBean> {
            // Every parameter has a default, so Gson can use the no-argument constructor, and
            // fields missing from the JSON keep their defaults.
            override fun createFromParcel(parcel: Parcel): UserInfoBean =
                Gson().fromJson(parcel.readString(), UserInfoBean::class.java)

            override fun newArray(size: Int): Array<UserInfoBean?> = arrayOfNulls(size)
        }
    }
}
