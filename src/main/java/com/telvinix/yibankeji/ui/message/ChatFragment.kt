/*
 * Shows a one-to-one chat built on the Tencent IM UI kit's ChatLayout inside a fragment.
 * onCreateView inflates and keeps the root view. Each onResume then reads the ChatInfo from the
 * arguments and runs initView, which sets up the layout, avatar clicks, input limits and a
 * friendship check that decides whether a temporary-session notice with an add-friend link
 * appears. The notice opens AddFriendDialog, whose send callback files a friend request and turns
 * the result code into a toast. onPause stops voice playback, and onDestroy leaves the chat, which
 * needs initView to have run.
 */
package com.telvinix.yibankeji.ui.message

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dialog.AddFriendDialog
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.base.BaseFragment
import com.tencent.qcloud.tim.uikit.component.AudioPlayer
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChatFragment : BaseFragment(),ToastAction {

    /**
     * The conversation peer, read again from the "chatInfo" argument on every resume. Its id is
     * used by the friend check, the friend request and the homepage link.
     */
    lateinit var mChatInfo: ChatInfo

    lateinit var mBaseView: View

    /**
     * Set only in initView. onActivityResult and onDestroy read it, so using it before the first
     * onResume throws UninitializedPropertyAccessException.
     */
    lateinit var mChatLayout: ChatLayout

    /**
     * Koin-provided view model; its msgEvent live data carries the "mine" message when the user
     * taps their own avatar.
     */
    private val commonViewModel: CommonViewModel by viewModel()

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_chat, viewGroup, false).also {
            mBaseView = it
        }
    }

    override fun onResume() {
        super.onResume()
        val bundle = arguments
        // The arguments must hold a serializable ChatInfo under "chatInfo". If the arguments or
        // the key are missing, this cast of null to a non-null type throws.
        mChatInfo = bundle?.getSerializable("chatInfo") as ChatInfo
        // Runs on every resume, so the layout is set up again, its listeners are replaced and the
        // friend check repeats each time the fragment returns.
        initView()
    }

    //设置聊天参数
    fun initView() {
        //从布局文件中获取聊天面板组件
        mChatLayout = (mBaseView.findViewById(R.id.chat_layout))
        //单聊组件的默认UI和交互初始化
        mChatLayout.initDefault()

        //传入id信息，加载聊天数据
        mChatLayout.chatInfo = mChatInfo
        //会话界面顶部标题栏布局
        val titleBar = mChatLayout.titleBar
        titleBar.visibility = View.GONE
        //会话界面通知及通知条目布局
        val noticeLayout = mChatLayout.noticeLayout
        //消息列表区
        val messageLayout = mChatLayout.messageLayout
        //设置用户自定义行为事件监听
        messageLayout.onItemClickListener = object : MessageLayout.OnItemClickListener {
            override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                //因为adapter中第一条为加载条目，位置需减1
                messageLayout.showItemPopMenu(position - 1, messageInfo, view)
            }

            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                if (messageInfo == null) {
                    return
                }
                // This checks the stored user against the clicked message's sender. With no stored
                // user, the left side is the text "null", so the else branch runs.
                if (SPUtils.getParcelable("userInfo",UserInfoBean::class.java)?.id.toString() == messageInfo.fromUser) {
                    // Own avatar: closes any open DynamicDetailActivity, then posts Message(0,
                    // "mine") for observers of the shared event.
                    ActivityUtils.finishActivity(DynamicDetailActivity::class.java)
                    commonViewModel.defUI.msgEvent.postValue(Message(0,"mine"))
                    return
                }else{
                    // Any other avatar opens the homepage of the chat peer from mChatInfo, not of
                    // the message sender. A non-numeric id makes toLong throw
                    // NumberFormatException.
                    ActivityUtils.startActivity(Bundle().apply {
                        putLong("memberId",mChatInfo.id.toLong())
                    },PersonalHomepageActivity::class.java)
                }
            }
        }
        messageLayout.avatarRadius = 360
        context?.let {
            // Colours are set only while the fragment is attached, because context is null
            // otherwise. Received bubbles get C333333 text and sent bubbles get white.
            messageLayout.leftChatContentFontColor = ContextCompat.getColor(it, R.color.C333333)
            messageLayout.rightChatContentFontColor = ContextCompat.getColor(it, R.color.white)
        }

        //会话界面输入区
        val inputLayout = mChatLayout.inputLayout
        inputLayout.disableVideoRecordAction(true)
        inputLayout.disableSendFileAction(true)

        val manager = V2TIMManager.getFriendshipManager()
        // The callback updates the input and notice asynchronously. On error it only logs, so the
        // state left by initDefault remains.
        manager.checkFriend(mChatInfo.id, 1, object : V2TIMValueCallback<V2TIMFriendCheckResult?> {
            override fun onError(code: Int, desc: String) {
                LogUtils.i("check follow state onError: $code")
            }

            override fun onSuccess(v2TIMFriendCheckResult: V2TIMFriendCheckResult?) {
                if (v2TIMFriendCheckResult == null) return
                // Any resultType other than 0 re-enables the more-input panel and hides the
                // notice. Only 0 reaches the branch below.
                if (v2TIMFriendCheckResult.resultType != 0) {
                    inputLayout.disableMoreInput(false)
                    noticeLayout.alwaysShow(false)
                } else {
                    // 非好友：禁用输入面板更多功能，并提示添加好友
                    inputLayout.disableMoreInput(true)
                    noticeLayout.alwaysShow(true)
                    // The notice reads as one sentence that ends with the extra text. Clicking
                    // anywhere on the notice opens the add-friend dialog.
                    noticeLayout.content.text = "当前为临时会话,发送照片需"
                    noticeLayout.contentExtra.text = "添加好友"
                    noticeLayout.setOnNoticeClickListener{
                        showAddFriendDialog()
                    }
                }
            }

        })

        messageLayout.setOnCustomMessageDrawListener(CustomMessageDraw())
    }

    private fun showAddFriendDialog() {
        // The builder is created from the fragment's context, and builder?.show below tolerates a
        // null builder.
        val builder = AddFriendDialog.Builder(context).setListener(object : AddFriendDialog.OnAddFriendListener {
            override fun onSend(dialog: BaseDialog?, addWording: String, remark: String) {
                // add friend
                // 发送添加好友请求
                val application = V2TIMFriendAddApplication(mChatInfo.id)
                // A blank wording or remark leaves that field unset instead of sending an empty
                // string.
                if (!TextUtils.isEmpty(addWording)) {
                    application.addWording = addWording
                }
                if (!TextUtils.isEmpty(remark)) {
                    application.friendRemark = remark
                }
                application.addSource = "android"
                V2TIMManager.getFriendshipManager().addFriend(application, object : V2TIMValueCallback<V2TIMFriendOperationResult?> {
                    override fun onSuccess(v2TIMFriendOperationResult: V2TIMFriendOperationResult?) {
                        LogUtils.i("addFriend onSuccess")
                        // A null result matches no code and falls through to else, which shows
                        // "null null".
                        when (v2TIMFriendOperationResult?.resultCode) {
                            0 -> toast("成功")
                            // Code 30001 is split by resultInfo. The exact text
                            // Err_SNS_FriendAdd_Friend_Exist gives the already-friends toast, and
                            // anything else gives the same limit toast as 30010.
                            30001 -> {
                                if (TextUtils.equals(
                                        v2TIMFriendOperationResult?.resultInfo,
                                        "Err_SNS_FriendAdd_Friend_Exist"
                                    )
                                ) {
                                    toast("对方已是您的好友")
                                } else toast("您的好友数已达系统上限")

                            }
                            30010 -> toast("您的好友数已达系统上限")
                            30014 -> toast("对方的好友数已达系统上限")
                            30515 -> toast("被加好友在自己的黑名单中")
                            30516 -> toast("对方已禁止加好友")
                            30525 -> toast("您已被被对方设置为黑名单")
                            30539 -> toast("等待好友审核同意")

                            else -> toast(v2TIMFriendOperationResult?.resultCode.toString() + ' ' + v2TIMFriendOperationResult?.resultInfo)
                        }
                    }

                    // Failures are logged and also shown to the user, with the raw code and
                    // description.
                    override fun onError(code: Int, desc: String?) {
                        LogUtils.i("addFriend err code = $code , desc = $desc")
                        toast("addFriend err code = $code , desc = $desc")
                    }

                })
            }

        })
        builder?.show()
    }

    /**
     * Registered in initView. info is force-unwrapped, so a null MessageInfo throws
     * NullPointerException.
     */
    class CustomMessageDraw : IOnCustomMessageDrawListener {
        override fun onDraw(parent: ICustomMessageViewGroup?, info: MessageInfo?) {
            // 您可以在此自定义消息内容显示区域控件，增加对自定义消息样式的展示，需要注意的是父容器为一个FrameLayout
            val timMessage = info!!.timMessage
            when (timMessage.elemType) {
                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {

                }
            }
        }
    }

    /**
     * Stops whatever voice message the shared AudioPlayer is playing, so audio does not continue
     * once the chat is off screen.
     */
    override fun onPause() {
        super.onPause()
        //停止播放语音消息
        AudioPlayer.getInstance().stopPlay()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with result code 3 is handled. In that case data must be non-null,
        // and the selected name and id go into the input field.
        if (requestCode == 1) {
            if (resultCode == 3) {
                val userName = data!!.getStringExtra("user_namecard_select")
                val userId = data.getStringExtra("user_id_select")
                mChatLayout.inputLayout.updateInputText(userName, userId)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the chat session held by the layout. Throws if initView never ran, because
        // mChatLayout would still be uninitialised.
        mChatLayout.exitChat()
    }
}
