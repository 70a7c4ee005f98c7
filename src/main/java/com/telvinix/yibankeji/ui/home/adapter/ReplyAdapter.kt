/*
 * Binds reply rows using the same row layout as comments: avatar, name, relative time, content,
 * like count with a liked or plain icon, and the delete icon. convert does the full bind.
 * onBindViewHolder handles a payload refresh that redraws only the praise icon and count. Unlike
 * the comment rows, the reply-count label in the layout is never set here.
 */
package com.telvinix.yibankeji.ui.home.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.CommentBean
import com.telvinix.yibankeji.util.DinkUtil

class ReplyAdapter(layoutResId: Int = R.layout.item_news_comment) : BaseQuickAdapter<CommentBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        Glide.with(context)
            .load(item.profile)
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.iv_image))

        // Zero likes show empty text. The delete icon is hidden only when canDelete == 0.
        holder.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
                .setText(R.id.tv_praise, if (item.likeNum==0) "" else item.likeNum.toString())
                .setText(R.id.tv_content, item.content)
                .setGone(R.id.iv_delete, item.canDelete == 0)

        // Only isLike == 1 selects the red icon; every other value gets the plain one.
        val imageDrawable : Drawable?
        if (item.isLike == 1) {
            imageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_praise_red)
        } else {
            imageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_praise)
        }
        val praiseView : AppCompatTextView = holder.getView(R.id.tv_praise)
        praiseView.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null)
    }

    /**
     * Only payload 100 is handled, redrawing the like icon and count from data[position]. Other
     * Int payloads and non-Int payloads leave the row as it was bound. Only the first payload in
     * the list is checked.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.size > 0) {
            val payload = payloads[0] as? Int
            val item = data[position]
            payload?.let {
                if (payload == 100) {
                    val imageDrawable : Drawable?
                    if (item.isLike==1) {
                        imageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_praise_red)
                    } else {
                        imageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_praise)
                    }
                    val praiseView : AppCompatTextView = holder.getView(R.id.tv_praise)
                    praiseView.setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null)
                    holder.setText(R.id.tv_praise, if (item.likeNum==0) "" else item.likeNum.toString())
                }
            }
        }
    }
}
