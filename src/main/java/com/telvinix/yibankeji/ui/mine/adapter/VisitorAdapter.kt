/*
 * Binds each visitor row with an avatar, nickname, introduction, the time since createTime in
 * relative form, and a gender icon beside the nickname. A new badge shows only for unread rows,
 * and only when the adapter's type allows it.
 */
package com.telvinix.yibankeji.ui.mine.adapter

import android.text.TextUtils
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.VisitorBean
import com.telvinix.yibankeji.util.DinkUtil

/**
 * type is fixed per adapter, and a value of 2 hides the new badge on every row whatever isRead
 * says.
 */
class VisitorAdapter(val type: Int, layoutResId: Int = R.layout.item_visitor) : BaseQuickAdapter<VisitorBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: VisitorBean) {
        // With an empty profile, a gender placeholder loads instead: gender 1 gives the male
        // image, and any other value gives the female one. Only a real profile image is
        // circle-cropped.
        if (TextUtils.isEmpty(item.profile)) {
            Glide.with(context).load(
                if (item.gender == 1) R.drawable.img_male_select else
                    R.drawable.img_female_select
            ).into(holder.getView<ImageView>(R.id.iv_avatar))
        } else {
            Glide.with(context).load(item.profile).circleCrop().into(holder.getView<ImageView>(R.id.iv_avatar))
        }
        // The introduction falls back to a fixed string when empty, and the badge is hidden when
        // isRead is 1 or type is 2.
        holder.setText(R.id.tv_nickname, item.nickname)
            .setText(
                R.id.tv_introduction, if (TextUtils.isEmpty(item.introduction)) context.getString(R.string.dk_no_introduction) else item.introduction
            )

            .setText(R.id.tv_status, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
            .setGone(
                R.id.iv_new,
                item.isRead == 1 || type == 2
            )


        // The gender icon goes in the right-hand compound drawable slot at its own size, using the
        // same gender 1 versus other split as the placeholder.
        holder.getView<AppCompatTextView>(R.id.tv_nickname)
            .setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                if (item.gender == 1) ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_mine_male
                )
                else ContextCompat.getDrawable(context, R.drawable.icon_mine_female),
                null
            )


    }

}
