/*
 * Fills one row of the wealth flow list with the remark, the creation time relative to now, and
 * the price.
 */
package com.telvinix.yibankeji.ui.mine.wallet.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.WealthFlowBean
import com.telvinix.yibankeji.util.DinkUtil

/**
 *功能描述： 用户财富流水adapter
 *
 */

class WealthFlowAdapter(layoutResId: Int = R.layout.item_wealth_flow) : BaseQuickAdapter<WealthFlowBean, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: WealthFlowBean) {

        holder.setText(R.id.tv_operation, item.remark)
                .setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
                .setText(R.id.tv_change_value, String.format(context.getString(R.string.dk_plus_wealth), item.price))
    }
}
