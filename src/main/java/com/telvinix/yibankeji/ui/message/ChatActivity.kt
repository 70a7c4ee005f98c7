/*
 * Hosts a conversation screen. It reads a ChatInfo through getSerializable under the key chatInfo
 * and shows its chatName as the title. Only when the Tencent IM SDK reports a logged-in status
 * does it place a ChatFragment into empty_view, passing the same bundle. An updateRemark event
 * from MessageViewModel replaces the title, and the title bar's right button opens
 * ChatSettingActivity for the chat's id.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.hjq.bar.TitleBar
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChatActivity : DinkBaseActivity() {
    private val messageViewModel by viewModel<MessageViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initView() {

    }

    lateinit var chatInfo:ChatInfo

    lateinit var chatFragment:ChatFragment
    override fun initData() {
        // Must run before updateView and onRightClick, which both read the lateinit chatInfo; a
        // missing extra or one of another type makes this cast throw.
        chatInfo = getSerializable("chatInfo") as ChatInfo

        updateView()

        messageViewModel.defUI.msgEvent.observe(this, Observer {
            when(it.msg){
                "updateRemark"->{
                    // The event payload is cast to String and becomes the new title; updateRemark
                    // is the only message handled.
                    chatInfo.chatName = it.obj as String
                    updateView()

                }
            }
        })

        val v2TIMManager = V2TIMManager.getInstance()
        // If the user is not logged in, no fragment is attached and chatFragment stays
        // uninitialized.
        if (v2TIMManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            chatFragment = ChatFragment()
            chatFragment.arguments = bundle
            //开始组装聊天界面 fragment
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.empty_view, chatFragment).commitAllowingStateLoss()
        }
    }

    private fun updateView() {
        findViewById<TitleBar>(R.id.title_bar).setTitle(chatInfo.chatName)
    }


    /**
     * 标题栏右边按钮的单击事件
     */
    override fun onRightClick(v: View?) {
        val bundel = Bundle()
        // The chat id is converted with toLong and passed under memberId.
        bundel.putLong("memberId", chatInfo.getId().toLong())
        ActivityUtils.startActivity(
            bundel,
            ChatSettingActivity::class.java
        )
    }
}
