/*
 * Shows the unread comment and like counts, the new-friend row and the chat conversations.
 * onResume asks the view model for the counts and reloads the conversations on every return.
 * initData runs once per created view and observes the counts and the msgEvent channel. Opening a
 * chat or the new-friend screen goes through the host's authentication check, which sends a user
 * who is not authenticated to login or authentication instead. The comment and like lists open
 * without that check.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import kotlinx.android.synthetic.main.fragment_message.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 消息：评论与点赞消息、新朋友和聊天会话
 */
class MessageFragment : DinkBaseFragment<MainActivity>() {

    private val messageViewModel: MessageViewModel by viewModel()

    private val conversationAdapter = object :
        BaseQuickAdapter<V2TIMConversation, BaseViewHolder>(R.layout.item_conversation) {
        override fun convert(holder: BaseViewHolder, item: V2TIMConversation) {
            // A last message without text leaves the content line empty, and the unread badge is
            // hidden at zero.
            holder.setText(R.id.tv_name, item.showName)
                .setText(R.id.tv_content, item.lastMessage?.textElem?.text)
                .setText(R.id.tv_unread, item.unreadCount.toString())
                .setGone(R.id.tv_unread, item.unreadCount == 0)
        }
    }

    override fun getLayoutId() = R.layout.fragment_message

    override fun initView() {
        conversationAdapter.setOnItemClickListener { _, _, position ->
            val conversation = conversationAdapter.data[position]
            val info = ChatInfo()
            info.type = 1
            // The chat is keyed by the other user's id and titled with the conversation's shown
            // name.
            info.id = conversation.userID
            info.chatName = conversation.showName
            val bundle = Bundle()
            bundle.putSerializable("chatInfo", info)
            startWithAuthActivity(bundle, ChatActivity::class.java)
        }
        recycler_view.adapter = conversationAdapter
        setOnClickListener(layout_comment, layout_praise, layout_new_friend)
    }

    override fun initData() {
        messageViewModel.squareMessageNumResponse.observe(this, Observer {
            tv_comment_num.text = it.commentNum.toString()
            tv_comment_num.visibility = if (it.commentNum == 0) View.GONE else View.VISIBLE
            tv_praise_num.text = it.likeNum.toString()
            tv_praise_num.visibility = if (it.likeNum == 0) View.GONE else View.VISIBLE
        })
        // SquareMessageActivity's first page has read the comment or like messages
        messageViewModel.defUI.msgEvent.observe(this, Observer {
            // Messages meant for others on this shared channel, such as updateFriendPending, match
            // no branch and are ignored.
            when (it.msg) {
                "updateCommentUnread" -> tv_comment_num.visibility = View.GONE
                "updatePraiseUnread" -> tv_praise_num.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        messageViewModel.getSquareMessageNum()
        ConversationManagerKit.getInstance().loadConversation(object : IUIKitCallBack {
            override fun onSuccess(data: Any?) {
                // The loader hands back an untyped value, which is cast here to the conversation
                // list.
                @Suppress("UNCHECKED_CAST")
                conversationAdapter.setList(data as List<V2TIMConversation>)
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            layout_comment, layout_praise -> {
                val bundle = Bundle()
                // The comment row sends type 1 and the praise row sends type 2.
                bundle.putInt("type", if (v == layout_comment) 1 else 2)
                ActivityUtils.startActivity(bundle, SquareMessageActivity::class.java)
            }
            layout_new_friend -> startWithAuthActivity(NewFriendActivity::class.java)
        }
    }
}
