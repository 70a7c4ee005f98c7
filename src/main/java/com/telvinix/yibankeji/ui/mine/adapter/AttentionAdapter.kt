/*
 * Binds follow-list rows. Each row gets an avatar (a circle-cropped profile image or a gender
 * placeholder), a nickname with a gender icon, an introduction or a fallback string, an optional
 * new-marker and a status button. convert does the full bind, and onBindViewHolder lets payload
 * 102 restyle only the button; both go through showStatus. So a caller changes an item's
 * isAttention and then notifies that position with 102. The constructor's type and personType stay
 * fixed for the adapter and only decide which views are hidden.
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
import com.telvinix.yibankeji.database.entity.AttentionBean

/**
 * The status button shows the row's isAttention, as the list answer gives it and a follow tap
 * changes it. personType 2 hides the status button and, when type is not 1, the new-marker.
 */
class AttentionAdapter @JvmOverloads constructor(
    val type: Int,
    private val personType: Int,
    @LayoutRes layoutResId: Int = R.layout.item_attention
) : BaseQuickAdapter<AttentionBean, BaseViewHolder>(layoutResId, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: AttentionBean
    ) {
        // An empty or null profile loads a bundled placeholder with no circle crop. Gender 1 picks
        // the male one, and any other value picks the female one.
        if (TextUtils.isEmpty(item.profile)) {
            Glide.with(context).load(if (item.gender == 1) R.drawable.img_male_select else R.drawable.img_female_select).into(holder.getView<ImageView>(R.id.iv_head))
        } else {
            Glide.with(context).load(item.profile)
                .circleCrop()
                .into(holder.getView<ImageView>(R.id.iv_head))
        }
        holder.setText(R.id.tv_nickname, item.nickname).setText(
            R.id.tv_introduction,
            if (TextUtils.isEmpty(item.introduction)) context.getString(R.string.dk_no_introduction) else item.introduction
        ).setGone(R.id.tv_status, personType == 2)
        // The status follows isAttention, as the payload-102 refresh shows it, so a row bound again
        // (or a recycled holder) shows its own state.
        showStatus(holder, item)
        // Because type never changes, iv_new keeps the visibility the layout gives it when type is
        // 1. Otherwise it hides once isRead is 1, or for personType 2.
        if (type != 1) {
            holder.setGone(R.id.iv_new, item.isRead == 1 || personType == 2)
        }
        // The gender icon goes in the right-hand compound slot, after the nickname text.
        holder.getView<AppCompatTextView>(R.id.tv_nickname).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            if (item.gender == 1) ContextCompat.getDrawable(context, R.drawable.icon_mine_male) else ContextCompat.getDrawable(
                context,
                R.drawable.icon_mine_female
            ),
            null
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is read. A non-Int payload, or any flag other than 102, leaves
        // only the super call's work.
        if(payloads.size > 0 && payloads[0] is Int) {
            val flag: Int = payloads[0] as Int
            if (flag == 102) {
                showStatus(holder, getItem(position))
            }
        }
    }

    /** Label, colour and background of the status button from the row's isAttention. */
    private fun showStatus(holder: BaseViewHolder, data: AttentionBean) {
        // isAttention 1 with isEach "1" gives the mutual label, and with any other isEach the
        // plain followed label; both use the D500F9 colour and the attentioned shape. Any other
        // isAttention gives the follow label in white on the attention shape.
        holder.setText(
            R.id.tv_status,
            if(data.isAttention == 1) {
                if ("1" == data.isEach) context.getString(R.string.each_attentioned) else context.getString(
                    R.string.attentioned
                )
            } else{
                context.getString(R.string._attention)
            }
        ).setTextColor(
            R.id.tv_status,
            if (data.isAttention == 1) ContextCompat.getColor(
                context,
                R.color.D500F9
            ) else ContextCompat.getColor(context, R.color.white)
        ).setBackgroundResource(
            R.id.tv_status,
            if (data.isAttention == 1) R.drawable.shape_btn_attentioned else R.drawable.shape_btn_attention
        )
    }
}
