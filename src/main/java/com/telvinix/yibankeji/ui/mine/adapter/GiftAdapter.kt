/*
 * Binds received-flower rows with an avatar, a nickname with a gender icon, an introduction or a
 * fallback, and the gift count shown as "+N". Only isRead 0 counts as unread: it gives dark text,
 * a D500F9 count and the purple gift icon. Any other isRead greys all three texts and uses the
 * grey icon. There is no payload handling, so every refresh runs the full bind.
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
import com.telvinix.yibankeji.database.entity.ReceivedFlowerBean

class GiftAdapter @JvmOverloads constructor(@LayoutRes layoutResId: Int = R.layout.item_received_gift) :
    BaseQuickAdapter<ReceivedFlowerBean, BaseViewHolder>(layoutResId, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: ReceivedFlowerBean
    ) {
        // An empty profile shows an uncropped gender placeholder: gender 1 gets the male one, and
        // any other value gets the female one.
        if (TextUtils.isEmpty(item.profile)) {
            Glide.with(context).load(if (item.gender == 1) R.drawable.img_male_select else R.drawable.img_female_select).into(holder.getView<ImageView>(R.id.iv_head))
        } else {
            Glide.with(context).load(item.profile)
                .circleCrop()
                .into(holder.getView<ImageView>(R.id.iv_head))
        }
        val textColor = if(item.isRead == 0){
            ContextCompat.getColor(context,R.color.C333333)
        }else{
            ContextCompat.getColor(context,R.color.AAAAAA)
        }
        val countColor = if(item.isRead == 0){
            ContextCompat.getColor(context,R.color.D500F9)
        }else{
            ContextCompat.getColor(context,R.color.AAAAAA)
        }
        // A number of 5 shows as "+5". The chain ends at getView, so the gender icon is set in the
        // nickname view's right-hand slot.
        holder.setText(R.id.tv_nickname, item.nickname).setText(R.id.tv_introduction, if(TextUtils.isEmpty(item.introduction)) context.getString(R.string.dk_no_introduction) else item.introduction).setText(R.id.tv_count, String.format("+%d", item.number)).setTextColor(R.id.tv_nickname, textColor)
            .setTextColor(R.id.tv_introduction, textColor).setTextColor(R.id.tv_count, countColor)
            .getView<AppCompatTextView>(R.id.tv_nickname).setCompoundDrawablesWithIntrinsicBounds(null,null, if (item.gender == 1) ContextCompat.getDrawable(context,R.drawable.icon_mine_male) else
                ContextCompat.getDrawable(context,R.drawable.icon_mine_female) ,null)
        // The gift icon sits in the count's left slot, before the number.
        holder.getView<AppCompatTextView>(R.id.tv_count).setCompoundDrawablesWithIntrinsicBounds( if(item.isRead == 0){
            ContextCompat.getDrawable(context,R.drawable.icon_received_gift_purple)
        }else{
            ContextCompat.getDrawable(context,R.drawable.icon_received_gift_grey)
        },null,null, null)
    }


}
