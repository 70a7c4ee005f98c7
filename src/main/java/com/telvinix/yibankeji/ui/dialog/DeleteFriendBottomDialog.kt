/*
 * Shows a bottom-sheet prompt to delete a friend; initData supplies the member id and the name
 * shown in the notice. Delete sends one removal request to the Tencent IM friendship manager. On
 * success it removes the local conversation, finishes the chat settings and chat screens, and
 * closes the dialog. On failure it only logs. Cancel just closes the dialog.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.message.ChatActivity
import com.telvinix.yibankeji.ui.message.ChatSettingActivity
import com.telvinix.yibankeji.ui.message.MessageViewModel
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit

/**
 * 删除好友Dialog
 */
class DeleteFriendBottomDialog {
    class Builder(context: Context?) : BaseDialog.Builder<Builder?>(context), ToastAction{

        private lateinit var messageViewModel: MessageViewModel
        private lateinit var tvContent: AppCompatTextView
        private lateinit var tvDelete: AppCompatTextView
        private lateinit var tvCancel: AppCompatTextView
        /**
         * Holds -1 until initData runs. deleteFriend sends the id's decimal string as the IM user
         * id, so 10086 is sent as "10086".
         */
        private var memberId : Long = -1
        init {
            setContentView(R.layout.dialog_bottom_delete_friend)
            setAnimStyle(ANIM_BOTTOM)
            setCancelable(false)
            tvContent = findViewById(R.id.tv_content)
            tvDelete = findViewById(R.id.tv_delete)
            tvCancel = findViewById(R.id.tv_cancel)
            setOnClickListener(tvDelete, tvCancel)
        }

        override fun onClick(v: View?) {
            if(v == tvCancel){
                dismiss()
            }else if(v == tvDelete) {
                deleteFriend()
            }
        }


        private fun deleteFriend() {
            // A one-element list, so each request removes one friend; the same string also keys
            // the conversation removed on success.
            val identifierArray : MutableList<String> = ArrayList<String>().apply { add(memberId.toString()) }
            // 2: 双向删除好友
            V2TIMManager.getFriendshipManager().deleteFromFriendList(identifierArray, 2, object : V2TIMValueCallback<List<V2TIMFriendOperationResult?>?> {
                override fun onSuccess(v2TIMFriendOperationResults: List<V2TIMFriendOperationResult?>?) {
                    //v2TIMFriendOperationResults为删除好友返回结果
                    LogUtils.e("deleteFriends success")
                    ConversationManagerKit.getInstance().deleteConversation(memberId.toString(), false);
                    // Finishing both screens takes the user back past any open chat or settings
                    // page for this member.
                    ActivityUtils.finishActivity(ChatSettingActivity::class.java)
                    ActivityUtils.finishActivity(ChatActivity::class.java)
                    dismiss()
                }
                // Nothing is dismissed here, so the dialog stays open and Delete can be tapped
                // again.
                override fun onError(code: Int, desc: String?) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    LogUtils.e("deleteFriends err code = $code, desc = $desc")
                }
            })
        }

        fun initViewModel(messageViewModel: MessageViewModel): Builder? {
            this.messageViewModel = messageViewModel
            return this
        }

        fun initData(memberId : Long, name : String) : Builder?{
            this.memberId = memberId
            // tvContent is found in init, so initData can run any time after construction; the
            // name is passed to String.format with this string resource as the pattern.
            tvContent.text = String.format(getString(R.string.dk_delete_friend_notice), name)
            return this
        }

    }

}
