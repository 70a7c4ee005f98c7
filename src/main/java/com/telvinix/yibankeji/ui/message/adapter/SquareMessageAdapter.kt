/*
 * Binds each SquareMessageBean into an item_square_message row. It loads the sender's avatar and
 * the optional image with Glide, fills the name, time and both content texts, and hides views
 * based on the bean's flags. The type field picks the time label: 1 uses reply_comment_time, and
 * any other value uses praise_comment_time.
 */
package com.telvinix.yibankeji.ui.message.adapter

import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareMessageBean
import com.telvinix.yibankeji.util.DinkUtil

class SquareMessageAdapter(layoutResId: Int = R.layout.item_square_message) :
    BaseQuickAdapter<SquareMessageBean, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: SquareMessageBean) {

        Glide.with(context)
            .load(item.profile)
            .into(holder.getView<ImageView>(R.id.iv_avatar))
        val timeStr = if (item.type == 1){
            String.format(context.getString(R.string.reply_comment_time),DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
        }else{
            String.format(context.getString(R.string.praise_comment_time),DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
        }
        holder
            .setText(R.id.tv_name, item.nickname)
            .setText(R.id.tv_time, timeStr)
            .setText(R.id.tv_his_content, item.hisContent)
            .setText(R.id.tv_author_content, item.myContent)
            .setGone(R.id.tv_author, item.isAuthor == 0)
            .setGone(R.id.tv_his_content, TextUtils.isEmpty(item.hisContent))
            .setGone(R.id.iv_image, TextUtils.isEmpty(item.image))
            .setGone(R.id.tv_reply,item.type == 2)
        // 10dp is converted to pixels for the screen density and truncated to Int, so a density of
        // 3.0 gives 30 px corner radius.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10F,context.resources.displayMetrics).toInt()
        val options = RoundedCorners(radius)
        Glide.with(context)
            .load(item.image)
            .transform(options)
            .into(holder.getView<ImageView>(R.id.iv_image))
    }
}
