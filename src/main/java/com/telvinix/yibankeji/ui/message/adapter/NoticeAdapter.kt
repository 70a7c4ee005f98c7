/*
 * Binds each NoticeBean into an item_notice row, filling tv_content with its content and tv_time
 * with the text DinkUtil.getFriendlyTimeSpanByNow builds from its createTime.
 */
package com.telvinix.yibankeji.ui.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.NoticeBean
import com.telvinix.yibankeji.util.DinkUtil

class NoticeAdapter(layoutResId: Int = R.layout.item_notice) : BaseQuickAdapter<NoticeBean, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: NoticeBean) {
        holder
            .setText(R.id.tv_content,item.content)
            .setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
    }
}
