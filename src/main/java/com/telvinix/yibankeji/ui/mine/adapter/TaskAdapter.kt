/*
 * Binds each sign-in task row: Glide loads the task image into the icon, title and description
 * fill two text views, and the status button's label, text color and background all follow
 * isFinish, where any value other than 0 counts as done.
 */
package com.telvinix.yibankeji.ui.mine.adapter

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.TaskBean
import com.telvinix.yibankeji.frame.action.ToastAction

/**
 * @des 签到任务适配器
 */
class TaskAdapter(layoutResId: Int = R.layout.item_sign_in_task) :
    BaseQuickAdapter<TaskBean, BaseViewHolder>(layoutResId), ToastAction {

    override fun convert(holder: BaseViewHolder, item: TaskBean) {
        // isFinish 0 means unfinished; only then does target 4 swap the generic unfinished label
        // for the invite-friends text.
        val statusText = if (item.isFinish == 0) {
            // 未完成
            if (item.target == 4) {
                context.getString(R.string.dk_btn_go_invite) // 邀请好友
            } else {
                context.getString(R.string.未完成)
            }
        } else {
            // 已完成
            context.getString(R.string.已完成)
        }

        Glide.with(context).load(item.image).into(holder.getView<ImageView>(R.id.iv_icon))
        // Color and background use the same isFinish test as the label: 0 gives white text on the
        // unsigned shape, anything else gray text on the signed shape.
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_subtitle, item.description)
            .setText(R.id.btn_status, statusText)
            .setTextColor(R.id.btn_status,
                if (item.isFinish == 0) ContextCompat.getColor(
                    context,
                    R.color.white
                ) else ContextCompat.getColor(context, R.color.C999999)
            )
            .setBackgroundResource(
                R.id.btn_status,
                if (item.isFinish == 0) R.drawable.shape_btn_unsigined else R.drawable.shape_btn_sigined
            )

    }

}
