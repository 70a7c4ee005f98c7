/*
 * Binds each friend application with the sender's nickname, or the user id when that is empty, and
 * its wording. Accept and refuse share one callback. On success the application leaves the list
 * and updateFriendPending goes out on the msgEvent channel; on error the row stays.
 */
package com.telvinix.yibankeji.ui.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jx.dingjianpos.base.event.Message
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * 新朋友：每条好友申请可同意或拒绝，处理后移出列表并通知更新待处理数
 */
class NewFriendAdapter(private val mineViewModel: MineViewModel) :
    BaseQuickAdapter<V2TIMFriendApplication, BaseViewHolder>(R.layout.item_new_friend) {

    init {
        addChildClickViewIds(R.id.tv_accept, R.id.tv_refuse)
        setOnItemChildClickListener { _, view, position ->
            val application = data[position]
            val callback = object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                override fun onSuccess(result: V2TIMFriendOperationResult) {
                    remove(application)
                    // Posted rather than set, so the event can be sent from the IM callback
                    // whatever thread it runs on.
                    mineViewModel.defUI.msgEvent.postValue(Message(0, "updateFriendPending"))
                }

                override fun onError(code: Int, desc: String?) {
                }
            }
            if (view.id == R.id.tv_accept) {
                V2TIMManager.getFriendshipManager().acceptFriendApplication(application, callback)
            } else {
                V2TIMManager.getFriendshipManager().refuseFriendApplication(application, callback)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: V2TIMFriendApplication) {
        holder.setText(R.id.tv_name, if (item.nickname.isNullOrEmpty()) item.userID else item.nickname)
            .setText(R.id.tv_content, item.addWording)
    }
}
