/*
 * Drives a single-choice list of recharge options, and the selection starts on the first row. Each
 * row shows the listed coin amount and the price. A bonus label shows dingCoin minus lineDingCoin
 * and is hidden when the two match. A click marks the tapped row directly and redraws only the
 * previously selected row.
 */
package com.telvinix.yibankeji.ui.mine.wallet.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.RechargeBean

/**
 *功能描述： 充值钻石adapter
 *
 */

class RechargeAdapter(layoutResId: Int = R.layout.item_recharge) : BaseQuickAdapter<RechargeBean, BaseViewHolder>(layoutResId) {

    var selectedPosition = 0
        private set
    private var lastPosition = -1

    override fun convert(holder: BaseViewHolder, item: RechargeBean) {
        holder.setText(R.id.tv_ding_coin, String.format(context.getString(R.string.dk_x_coin), item.lineDingCoin))
                .setText(R.id.tv_price, String.format(context.getString(R.string.dk_x_RMB), item.price))
                .setGone(R.id.tv_extra, item.dingCoin == item.lineDingCoin)
                .setText(R.id.tv_extra, "+" + (item.dingCoin - item.lineDingCoin))

        // Every rebind recomputes the selected state from selectedPosition, which is how the
        // redrawn old row loses its highlight.
        holder.itemView.isSelected = holder.layoutPosition == selectedPosition
        holder.itemView.setOnClickListener {
            it.isSelected = true
            // Going from row 0 to row 2 records 0 here, marks row 2 as selected, then refreshes
            // row 0 so it unhighlights.
            lastPosition = selectedPosition
            selectedPosition = holder.layoutPosition
            //更新
            notifyItemChanged(lastPosition)
        }
    }
}
