/*
 * Binds leaderboard rows with avatar, name and score text. The rank cell shows a medal icon for
 * ranks 1 to 3 and the plain number for every other order.
 */
package com.telvinix.yibankeji.ui.home.adapter

import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.RankingBean

class RankingAdapter(layoutResId: Int = R.layout.item_ranking) : BaseQuickAdapter<RankingBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: RankingBean) {
        Glide.with(context)
            .load(item.profile)
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.iv_image))

        holder.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_integral, item.value)

        val orderText = holder.getView<AppCompatTextView>(R.id.tv_order)

        // Every branch sets both the text and the drawable, because a recycled holder keeps
        // whatever the previous row set. Without this reset, a rank-10 row could keep a medal
        // icon, or a medal row could keep an old number.
        when(item.order){
            1->{
                orderText.text = ""
                orderText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_ranking_1), null, null, null)
            }
            2->{
                orderText.text = ""
                orderText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_ranking_2), null, null, null)
            }
            3->{
                orderText.text = ""
                orderText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_ranking_3), null, null, null)
            }
            else ->{
                // Any order outside 1..3, including 0 or negative values, shows as its number with
                // no icon.
                orderText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                orderText.text = item.order.toString()
            }
        }
    }
}
