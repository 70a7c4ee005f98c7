/*
 * Carries three string settings and implements Parcelable by hand so they can pass through an
 * Android Parcel; writeToParcel and Creator must handle the fields in the same order.
 */
package com.telvinix.yibankeji.database.entity

import android.os.Parcel
import android.os.Parcelable

data class ServiceConfigBean(
    val serviceEmail: String,
    val flowerPrice: String,
    val serviceWechat: String
) : Parcelable {
    // 显式地实现Parcelable接口的方法
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceEmail)
        parcel.writeString(flowerPrice)
        parcel.writeString(serviceWechat)
    }

    // 显式地实现Parcelable.Creator<ServiceConfigBean>
    class Creator : Parcelable.Creator<ServiceConfigBean> {
        /**
         * Reads follow the write order, and each !! throws if a string comes back null.
         */
        override fun createFromParcel(parcel: Parcel): ServiceConfigBean {
            return ServiceConfigBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ServiceConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceConfigBean> = Creator()
    }
}
