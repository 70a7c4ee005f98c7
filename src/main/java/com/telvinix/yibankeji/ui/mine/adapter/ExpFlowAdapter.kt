/*
 * Binds each experience-change row. Its remark shows as the operation, its createTime is turned
 * into text by DinkUtil.getFriendlyTimeSpanByNow, and its value is formatted into the dk_plus_exp
 * string template. Nothing is hidden or restyled, so every bind sets all three texts anew.
 */
package com.telvinix.yibankeji.ui.mine.adapter

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.ExpFlowBean
import com.telvinix.yibankeji.util.DinkUtil

class ExpFlowAdapter @JvmOverloads constructor(@LayoutRes layoutResId: Int = R.layout.item_exp_flow) :
    BaseQuickAdapter<ExpFlowBean, BaseViewHolder>(layoutResId, null) {

    override fun convert(
        holder: BaseViewHolder,
        item: ExpFlowBean
    ) {
        holder.setText(R.id.tv_operation, item.remark).setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime) ).setText(R.id.tv_change_value, String.format(context.getString(R.string.dk_plus_exp), item.value))
    }
}
