/*
 * Binds secret-love rows with an avatar, a nickname with a gender icon, an introduction or a
 * fallback, and a status button styled by isLove. convert and the payload-103 path both go through
 * showStatus. So a caller flips isLove on the item and then notifies its position with 103 to
 * restyle only the button.
 */
package com.telvinix.yibankeji.ui.mine.adapter

import android.text.TextUtils
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SecretLoveBean

/**
 * Every listed entry is secret-loved (isLove 1) until a tap on its status cancels it.
 */
class SecretLoveAdapter @JvmOverloads constructor(@LayoutRes layoutResId: Int = R.layout.item_secret_love) :
    BaseQuickAdapter<SecretLoveBean, BaseViewHolder>(layoutResId, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: SecretLoveBean
    ) {
        // The status follows isLove, as the list answer gives it and a tap changes it, so a row
        // bound again (or a recycled holder) shows its own state, as payload 103 does.
        showStatus(holder, item)
        // An empty profile loads an uncropped placeholder: gender 1 gets the male one, and any
        // other value gets the female one.
        if (TextUtils.isEmpty(item.profile)) {
            Glide.with(context).load(if (item.gender == 1) R.drawable.img_male_select else R.drawable.img_female_select).into(holder.getView<ImageView>(R.id.iv_head))
        } else {
            Glide.with(context).load(item.profile)
                .circleCrop()
                .into(holder.getView<ImageView>(R.id.iv_head))
        }
        // The chain ends at getView, so the gender icon lands in the nickname's right-hand slot.
        holder.setText(R.id.tv_nickname, item.nickname).setText(R.id.tv_introduction, if(TextUtils.isEmpty(item.introduction)) context.getString(R.string.dk_no_introduction) else item.introduction)
            .getView<AppCompatTextView>(R.id.tv_nickname).setCompoundDrawablesWithIntrinsicBounds(null,null, if (item.gender == 1) ContextCompat.getDrawable(context,R.drawable.icon_mine_male) else
                ContextCompat.getDrawable(context,R.drawable.icon_mine_female) ,null)
    }

    /**
     * Payload 103 restyles only tv_status from isLove.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is read, and it must be an Int equal to 103.
        if(payloads.size > 0 && payloads[0] is Int) {
            val flag: Int = payloads[0] as Int
            if (flag == 103) {
                showStatus(holder, getItem(position))
            }
        }
    }

    /**
     * isLove 1 shows the cancel label in C999999 on the secret_loved shape. Any other value shows
     * the dk_secret_love label in white on the secret_love shape.
     */
    private fun showStatus(holder: BaseViewHolder, data: SecretLoveBean) {
        holder.setText(
            R.id.tv_status,
            if (data.isLove == 1)context.getString(R.string.cancel_secret_love) else
                context.getString(R.string.dk_secret_love)
        ).setTextColor(
            R.id.tv_status,
            if (data.isLove == 1) ContextCompat.getColor(
                context,
                R.color.C999999
            ) else ContextCompat.getColor(context, R.color.white)
        ).setBackgroundResource(
            R.id.tv_status,
            if (data.isLove == 1) R.drawable.shape_btn_secret_loved else R.drawable.shape_btn_secret_love
        )
    }


}
