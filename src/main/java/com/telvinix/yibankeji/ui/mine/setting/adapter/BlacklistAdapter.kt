/*
 * Binds each blacklisted user to a list row: avatar, nickname, introduction and a gender icon
 * after the name. BaseQuickAdapter calls convert once for each row it binds, passing the item at
 * that position.
 */
package com.telvinix.yibankeji.ui.mine.setting.adapter

import android.text.TextUtils
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.BlacklistBean

class BlacklistAdapter(layoutResId: Int = R.layout.item_blacklist) :
    BaseQuickAdapter<BlacklistBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: BlacklistBean) {
        // With no profile URL, a bundled gender image stands in for the avatar; gender 1 picks the
        // male image, and any other value picks the female one.
        if (TextUtils.isEmpty(item.profile)) {
            Glide.with(context)
                .load(if (item.gender == 1) R.drawable.img_male_select else R.drawable.img_female_select)
                .into(holder.getView<ImageView>(R.id.iv_avatar))
        } else {
            // Only remote avatars are cropped to a circle; the bundled images load as they are.
            Glide.with(context).load(item.profile).circleCrop()
                .into(holder.getView<ImageView>(R.id.iv_avatar))
        }
        holder.setText(R.id.tv_username, item.nickname)
            .setText(R.id.tv_introduction, item.introduction)
        // The gender icon sits at the end of the nickname and follows the same rule as the
        // placeholder: 1 shows male, anything else shows female.
        holder.getView<AppCompatTextView>(R.id.tv_username)
            .setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                if (item.gender == 1)
                    ContextCompat.getDrawable(context, R.drawable.icon_mine_male)
                else ContextCompat.getDrawable(context, R.drawable.icon_mine_female),
                null
            )
    }
}
