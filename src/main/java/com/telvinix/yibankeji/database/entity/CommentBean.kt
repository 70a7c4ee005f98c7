/*
 * Holds one comment as the backend sends it. It is passed between screens as a Parcelable by
 * writing its whole state as a single JSON string.
 */
package com.telvinix.yibankeji.database.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A comment, or a reply to one. likeNum, replyNum and isLike change in place.
 */
data class CommentBean(
    val id: Long = 0,
    val memberId: Long = 0,
    val nickname: String = "",
    val profile: String? = null,
    val content: String? = null,
    val createTime: Long = 0,
    val canDelete: Int = 0,
    var likeNum: Int = 0,
    var replyNum: Int = 0,
    var isLike: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Gson writes every field, so likeNum, replyNum and isLike go with their current values;
        // createFromParcel reads the same string back.
        parcel.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommentBean> {
            override fun createFromParcel(parcel: Parcel): CommentBean =
                Gson().fromJson(parcel.readString(), CommentBean::class.java)

            override fun newArray(size: Int): Array<CommentBean?> = arrayOfNulls(size)
        }
    }
}
