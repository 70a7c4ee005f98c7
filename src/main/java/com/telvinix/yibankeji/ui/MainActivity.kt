package com.telvinix.yibankeji.ui

import android.content.ClipboardManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.dialog.SignInDialog
import com.telvinix.yibankeji.ui.dialog.VersionUpdateDialog
import com.telvinix.yibankeji.ui.dynamic.DynamicReleaseActivity
import com.telvinix.yibankeji.ui.home.HomeFragment
import com.telvinix.yibankeji.ui.home.HomeViewModel
import com.telvinix.yibankeji.ui.home.RankingActivity
import com.telvinix.yibankeji.ui.message.AddFriendActivity
import com.telvinix.yibankeji.ui.message.FriendActivity
import com.telvinix.yibankeji.ui.message.MessageFragment
import com.telvinix.yibankeji.ui.message.NoticeIndexActivity
import com.telvinix.yibankeji.ui.mine.MineFragment
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.square.SquareFragment
import com.telvinix.yibankeji.util.KeyboardWatcher
import com.telvinix.yibankeji.util.SPUtils
import com.sunfusheng.marqueeview.MarqueeView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : DinkBaseActivity(), KeyboardWatcher.SoftKeyboardStateListener,
    ConversationManagerKit.MessageUnreadWatcher {

    private var isQuit = false

    private var marqueeView: MarqueeView<String>? = null

    private lateinit var messageFragment: MessageFragment

    lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<MainActivity>>

    private val homeViewModel by viewModel<HomeViewModel>()

    private val mineViewModel by viewModel<MineViewModel>()

    private var isShowInviteCodeLayout = true

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        marqueeView = findViewById(R.id.marqueeView)
        KeyboardWatcher.with(this).setListener(this)
        setOnClickListener(
            tv_home,
            rl_message,
            iv_release,
            tv_square,
            tv_mine,
            rl_my_friend,
            iv_right_icon,
            iv_invite_code_layout_close,
            iv_invite_code_copy,
            invite_code_view
        )
        ClipboardUtils.addChangedListener(clipChangedListener)
    }

    override fun initData() {
        messageFragment = MessageFragment()
        pagerAdapter = BaseFragmentAdapter<DinkBaseFragment<MainActivity>>(this).apply {
            addFragment(HomeFragment())
            addFragment(messageFragment)
            addFragment(SquareFragment())
            addFragment(MineFragment())
            setLazyMode(true)
        }
        view_pager.adapter = pagerAdapter
        requestMarqueeData()
        requestServiceConfig()
        checkVersion()
        if (isLogin()) {
            requestUserInfo()
            requestSignInList()
        }

        homeViewModel.defUI.msgEvent.observe(this, Observer {
            when (it.msg) {
                "logout" -> {
                    onClick(tv_home)
                }
                "square" -> {
                    onClick(tv_square)
                }
                "recharge",
                "authSuccess",
                "login" -> {
                    requestUserInfo()
                }
                "mine" -> {
                    onClick(tv_mine)
                }
                "updateFriendPending" -> {
                    getFriendPendingRequestCount()
                }
            }
        })

        mineViewModel.userInfoResponse.observe(this, Observer {
            mUserInfo = it ?: return@Observer
            SPUtils.put("userInfo", it)
            SPUtils.put("isAuth", it.realNameLevel != 0)
            if (isAuth()) {
                initTIM(it)
                loginTIM()
            }
        })

        mineViewModel.signInListResponse.observe(this, Observer {
            it ?: return@Observer
            SPUtils.put("sign", it.isSignIn == 1)
            if (it.isSignIn == 0) {
                SignInDialog.Builder(context).initSignInData(it).initViewModel(mineViewModel).show()
            }
        })

        mineViewModel.userSignResponse.observe(this, Observer {
            TUIKit.login(mUserInfo!!.id.toString(), it, object : IUIKitCallBack {
                override fun onSuccess(data: Any?) {
                    LogUtils.e("MainActivity:TIM登录 onSuccess")
                    initTIM(mUserInfo!!)
                    initTIMUnreadMsgCount()
                }

                override fun onError(module: String?, errCode: Int, errMsg: String?) {
                    LogUtils.e("MainActivity:TIM登录 onError:$errCode;$errMsg")
                }
            })
        })

    }

    private fun checkVersion() {
        mineViewModel.checkVersion(AppUtils.getAppVersionCode())
        mineViewModel.checkVersionResponse.observe(this, Observer {
            if (it.updateType != -1) {
                VersionUpdateDialog.Builder(context).initVersionInfo(it).show()
            }
        })
    }

    private fun requestSignInList() {
        mineViewModel.getSignInList()
    }

    private fun requestUserInfo() {
        mineViewModel.getUserInfo()
    }

    private fun loginTIM() {
        val manager = V2TIMManager.getInstance()
        // 1: logged in
        if (manager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            LogUtils.e("MainActivity:TIM已在线")
            initTIMUnreadMsgCount()
        } else {
            LogUtils.i("MainActivity:TIM不在线")
            mineViewModel.getUserSig()
        }
    }

    internal fun initTIMUnreadMsgCount() {
        //刷新会话列表，刷新界面上的未读消息标记
        ConversationManagerKit.getInstance().loadConversation(null)
        getFriendPendingRequestCount()
        V2TIMManager.getFriendshipManager()
            .setFriendListener(object : V2TIMFriendshipListener() {
                override fun onFriendApplicationListAdded(applicationList: MutableList<V2TIMFriendApplication>?) {
                    super.onFriendApplicationListAdded(applicationList)
                    LogUtils.e("收到好友申请请求")
                    getFriendPendingRequestCount()
                }
            })
    }

    private fun getFriendPendingRequestCount() {
        V2TIMManager.getFriendshipManager()
            .getFriendApplicationList(object :
                V2TIMValueCallback<V2TIMFriendApplicationResult> {
                override fun onSuccess(v2TIMFriendApplicationResult: V2TIMFriendApplicationResult?) {
                    if (v2TIMFriendApplicationResult?.friendApplicationList != null) {
                        val count = v2TIMFriendApplicationResult.friendApplicationList.size
                        LogUtils.e("好友申请请求：$count")
                        if (count == 0) {
                            tv_new_friend_unread.visibility = View.GONE
                        } else {
                            tv_new_friend_unread.visibility = View.VISIBLE
                            tv_new_friend_unread.text = "$count"
                        }
                    }
                }

                override fun onError(code: Int, desc: String) {
                    LogUtils.d("Error code = $code, desc = $desc")
                }
            })
    }

    private fun initTIM(userInfo: UserInfoBean) {
        val currentUserInfo = V2TIMUserFullInfo()
        currentUserInfo.faceUrl = userInfo.profile
        currentUserInfo.nickname = userInfo.nickname
        currentUserInfo.selfSignature = userInfo.introduction
        currentUserInfo.allowType = 1
        //更新自己的资料
        V2TIMManager.getInstance().setSelfInfo(currentUserInfo, object : V2TIMCallback {
            override fun onSuccess() {

            }

            override fun onError(code: Int, desc: String?) {

            }
        })
    }

    override fun onClick(v: View?) {
        if (v == tv_home) {
            initBottomButton()
            view_pager.currentItem = 0
            title_bar.visibility = View.VISIBLE
            title_bar.setLeftTitle(getString(R.string.资讯))
            rl_my_friend.visibility = View.GONE
            iv_right_icon.visibility = View.VISIBLE
            iv_right_icon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_home_ranking
                )
            )
            tv_home.setTextColor(ContextCompat.getColor(context, R.color.DA40F5))
            tv_home.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(context, R.drawable.menu_1_2),
                null,
                null
            )
            return
        }
        if (v == rl_message) {
            if (isLogin()) {
                initBottomButton()
                view_pager.currentItem = 1
                title_bar.visibility = View.VISIBLE
                title_bar.setLeftTitle(getString(R.string.消息))
                rl_my_friend.visibility = View.VISIBLE
                iv_right_icon.visibility = View.VISIBLE
                iv_right_icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.icon_msg_add_friend
                    )
                )
                tv_message.setTextColor(ContextCompat.getColor(context, R.color.DA40F5))
                tv_message.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.menu_2_2),
                    null,
                    null
                )
            } else {
                startLoginActivity()
            }
            return
        }

        if (v == tv_square) {
            if (isAuth()) {
                initBottomButton()
                view_pager.currentItem = 2
                title_bar.visibility = View.VISIBLE
                title_bar.setLeftTitle(getString(R.string.广场))
                rl_my_friend.visibility = View.GONE
                iv_right_icon.visibility = View.INVISIBLE
                tv_square.setTextColor(ContextCompat.getColor(context, R.color.DA40F5))
                tv_square.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.menu_3_2),
                    null,
                    null
                )
            } else {
                startAuthActivity()
            }
            return
        }

        if (v == tv_mine) {
            if (isLogin()) {
                initBottomButton()
                view_pager.currentItem = 3
                title_bar.visibility = View.GONE
                if (isAuth() && isShowInviteCodeLayout) {
                    layout_invite_code.visibility = View.VISIBLE
                    tv_invite_code.text = mUserInfo?.inviteCode
                }
                tv_mine.setTextColor(ContextCompat.getColor(context, R.color.DA40F5))
                tv_mine.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.menu_4_2),
                    null,
                    null
                )
            } else {
                startLoginActivity()
            }
            return
        }

        if (v == iv_release) {
            startWithAuthActivity(DynamicReleaseActivity::class.java)
            return
        }

        if (v == rl_my_friend) {
            startWithAuthActivity(FriendActivity::class.java)
            return
        }

        if (v == iv_right_icon) {
            when (view_pager.currentItem) {
                0 -> {
                    startWithLoginActivity(RankingActivity::class.java)
                }
                1 -> {
                    startWithAuthActivity(AddFriendActivity::class.java)
                }
                else -> {
                }
            }
            return
        }

        if (v == iv_invite_code_layout_close) {
            isShowInviteCodeLayout = false
            layout_invite_code.visibility = View.GONE
        }

        if (v == iv_invite_code_copy || v == invite_code_view) {
            ClipboardUtils.copyText(mUserInfo?.inviteCode)
            return
        }
    }

    private fun initBottomButton() {
        layout_invite_code.visibility = View.GONE
        tv_home.setTextColor(ContextCompat.getColor(context, R.color.AAAAAA))
        tv_message.setTextColor(ContextCompat.getColor(context, R.color.AAAAAA))
        tv_square.setTextColor(ContextCompat.getColor(context, R.color.AAAAAA))
        tv_mine.setTextColor(ContextCompat.getColor(context, R.color.AAAAAA))

        tv_home.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, R.drawable.menu_1_1),
            null,
            null
        )
        tv_message.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, R.drawable.menu_2_1),
            null,
            null
        )
        tv_square.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, R.drawable.menu_3_1),
            null,
            null
        )
        tv_mine.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, R.drawable.menu_4_1),
            null,
            null
        )
    }

    private fun requestMarqueeData() {
        homeViewModel.notice()
        homeViewModel.noticeResponse.observe(this, Observer {
            //设置轮播内容
            val list = ArrayList<String>()
            for (bean in it) {
                list.add(bean.content)
            }
            marqueeView?.startWithList(list)
            marqueeView?.setOnItemClickListener(object : MarqueeView.OnItemClickListener {
                override fun onItemClick(position: Int, textView: TextView) {
                    startWithLoginActivity(NoticeIndexActivity::class.java)
                }
            })
        })
    }

    private fun requestServiceConfig() {
        homeViewModel.getServiceConfig()
        homeViewModel.serviceConfigResponse.observe(this, Observer {
            SPUtils.put("config", it)
        })
    }

    override fun onStart() {
        ConversationManagerKit.getInstance().addUnreadWatcher(this)
        super.onStart()
        marqueeView?.startFlipping()
    }

    override fun onStop() {
        ConversationManagerKit.getInstance().removeUnreadWatcher(this)
        super.onStop()
        marqueeView?.stopFlipping()
    }

    override fun onSoftKeyboardClosed() {
        postDelayed({
            ll_bottom.visibility = View.VISIBLE
        }, 50)
    }

    override fun onSoftKeyboardOpened(keyboardHeight: Int) {
        ll_bottom.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (pagerAdapter.showFragment.onKeyDown(keyCode, event)) true else super.onKeyDown(
            keyCode,
            event
        );
    }

    override fun onBackPressed() {
        if (isQuit) {
            super.onBackPressed()
            finish()
        } else {
            toast("再按一次退出程序")
            postDelayed({ isQuit = false }, 2000)
            isQuit = true
        }
    }

    override fun onLeftClick(v: View?) {
    }

    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener =
        object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                toast(R.string.dk_toast_copied_to_clipboard)

            }
        }

    override fun onDestroy() {
        super.onDestroy()
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }

    override fun updateUnread(count: Int) {
        LogUtils.e("unread $count")
        if (count > 0) {
            tv_msg_unread.text = count.toString()
            tv_msg_unread.visibility = View.VISIBLE
        } else {
            tv_msg_unread.visibility = View.GONE
        }
    }

}
