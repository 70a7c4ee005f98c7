/*
 * Fills one row of the coin flow list with the record's remark, its creation time relative to now
 * via DinkUtil, and a signed amount. Type 1 uses the plus format and the D500F9 colour; any other
 * type uses the reduce format and C999999.
 */
package com.telvinix.yibankeji.ui.mine.wallet.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.CoinFlowBean
import com.telvinix.yibankeji.util.DinkUtil

/**
 *功能描述： 用户钻石流水adapter
 *
 */

class CoinFlowAdapter(layoutResId: Int = R.layout.item_coin_flow) : BaseQuickAdapter<CoinFlowBean, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: CoinFlowBean) {
        val coinStr: String
        // Only a type of exactly 1 counts as an addition. Every other value, including unknown
        // ones, is formatted as a deduction.
        if (item.type == 1) {
            coinStr = String.format(context.getString(R.string.dk_plus_coin), item.coin)
        } else {
            coinStr = String.format(context.getString(R.string.dk_reduce_coin), item.coin)
        }
        holder.setText(R.id.tv_operation, item.remark)
                .setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
                .setText(R.id.tv_change_value, coinStr)
                .setTextColor(R.id.tv_change_value, if (item.type == 1) ContextCompat.getColor(context, R.color.D500F9) else ContextCompat.getColor(context, R.color.C999999))
    }
}
