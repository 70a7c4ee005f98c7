/*
 * Shows a seven-day sign-in calendar, the user's experience points and two task lists, and lets
 * the user sign in for the day. initView builds both task adapters and registers the clipboard
 * listener. initData loads the cached user, requests the sign-in list and the task list, and
 * observes the MineViewModel LiveData. A sign-in-list response with at least seven values sets
 * currentDayPosition and redraws the calendar. A sign-in response then adds
 * valueList[currentDayPosition] to the cached exp, saves the user and requests the list again, so
 * the two observers take turns.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.ClipboardManager
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SignInBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dynamic.DynamicReleaseActivity
import com.telvinix.yibankeji.ui.mine.adapter.TaskAdapter
import com.telvinix.yibankeji.ui.widget.SignInLayout
import com.telvinix.yibankeji.ui.widget.XCollapsingToolbarLayout
import com.telvinix.yibankeji.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.jx.dingjianpos.base.event.Message
import com.tencent.qcloud.tim.uikit.component.CircleImageView

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also listens to the collapsing toolbar's scrim changes to restyle the title bar.
 */
class SignInActivity : DinkBaseActivity(), XCollapsingToolbarLayout.OnScrimsListener {
    private val mineViewModel by viewModel<MineViewModel>()
    /**
     * The last non-null sign-in-list response. The sign-in observer reads its valueList to work
     * out how much experience to add.
     */
    private var signInBean: SignInBean? = null
    /**
     * Set only by the sign-in-list observer, and only when valueList has at least 7 entries.
     * Otherwise it keeps its previous value, which starts at 0.
     */
    private var currentDayPosition = 0
    /**
     * Read once in initData. A non-empty value shows the invite-code row and is what target 4
     * copies.
     */
    private var inviteCode: String? = null
    /**
     * Both adapters are created in initView. Touching either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var taskAdapter: TaskAdapter
    lateinit var task2Adapter: TaskAdapter

    override fun initView() {
        ImmersionBar.setTitleBar(this, findViewById<Toolbar>(R.id.tool_bar))
        findViewById<XCollapsingToolbarLayout>(R.id.sign_in_tool_bar_layout)
            .setOnScrimsListener(this)
        taskAdapter = TaskAdapter()
        // The item-child listener fires only for views registered here, so btn_status is the only
        // clickable child in the first list.
        taskAdapter.addChildClickViewIds(R.id.btn_status)
        taskAdapter.setOnItemChildClickListener { adapter, view, position ->
           taskChildClickListener(adapter,view,position)
        }
        findViewById<RecyclerView>(R.id.recycler_view_task).adapter = taskAdapter
        task2Adapter = TaskAdapter()
        task2Adapter.addChildClickViewIds(R.id.btn_status)
        task2Adapter.setOnItemChildClickListener { adapter, view, position ->
           task2ChildClickListener(adapter, view, position)
        }
        findViewById<RecyclerView>(R.id.recycler_view_task2).adapter = task2Adapter
        // Clicks on tv_sign_in reach onClick, which matches them by view identity.
        setOnClickListener(findViewById<AppCompatTextView>(R.id.tv_sign_in))
        // The copy toast comes from this listener, which stays registered until onDestroy removes it.
        ClipboardUtils.addChangedListener(clipChangedListener)
    }


    override fun initData() {
        // Can be null. Later exp changes are written back under the same "userInfo" key.
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)

        inviteCode = getString("inviteCode")
        // A null or empty code leaves the invite row at whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(inviteCode)) {
            findViewById<RelativeLayout>(R.id.layout_invite_code).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_invite_code).text =
                String.format(getString(R.string.dk_my_invite_code), inviteCode)
        }

        Glide.with(context).load(mUserInfo?.profile).into(findViewById<CircleImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_exp).text = mUserInfo?.exp.toString()
        requestSignInList()
        requestTaskList()
        // Example: with signDay 3 and not yet signed, currentDayPosition is 3, so valueList[3] is
        // added. Because of the elvis throw, a null signInBean or valueList raises
        // NullPointerException, but only when mUserInfo is non-null. Refetching the list lets the
        // list observer redraw with isSignIn updated.
        mineViewModel.signInResponse.observe(this, {
            mUserInfo?.let { it.exp += signInBean?.valueList?.get(currentDayPosition) ?: throw NullPointerException() }
            SPUtils.put("userInfo", mUserInfo)
            findViewById<AppCompatTextView>(R.id.tv_exp).text = mUserInfo?.exp.toString()
            requestSignInList()
        })
        // Only the "login" message is handled, and it just logs. All other messages on this shared
        // event are ignored here.
        mineViewModel.defUI.msgEvent.observe(this, {
            when (it.msg) {
                "login" -> {
                    LogUtils.e("SIgnIn ddd")
                }
            }
        })
        mineViewModel.signInListResponse.observe(this, {
            if (it == null) return@observe
            signInBean = it
            findViewById<AppCompatTextView>(R.id.tv_sign_in_days).text =
                "已连续签到${it.signDay}天"
            // With fewer than 7 values only the streak text changes. The button, calendar and
            // currentDayPosition keep their previous state.
            if (it.valueList.size < 7) return@observe
            // Index of tomorrow's reward. Unsigned signDay 3 gives 4 and unsigned signDay 6 gives
            // 0, wrapping to day 1. Signed signDay 3 gives 3, and signed signDay 9 gives 9 % 7 =
            // 2.
            val tomorrowIndex = if (it.isSignIn == 0) {
                (it.signDay + 1) % 7
            } else {
                if (it.signDay < 7) it.signDay else it.signDay % 7
            }
            findViewById<AppCompatTextView>(R.id.tv_sign_in_tomorrow).text =
                "明天继续签到可领取${it.valueList[tomorrowIndex]}经验值"

            // Days 1 to 6 are SignInLayout views. Day 7 uses its own text views, so its value and
            // its highlight are set separately.
            findViewById<SignInLayout>(R.id.day_1).setSubtitleText("${it.valueList[0]}经验值")
            findViewById<SignInLayout>(R.id.day_2).setSubtitleText("${it.valueList[1]}经验值")
            findViewById<SignInLayout>(R.id.day_3).setSubtitleText("${it.valueList[2]}经验值")
            findViewById<SignInLayout>(R.id.day_4).setSubtitleText("${it.valueList[3]}经验值")
            findViewById<SignInLayout>(R.id.day_5).setSubtitleText("${it.valueList[4]}经验值")
            findViewById<SignInLayout>(R.id.day_6).setSubtitleText("${it.valueList[5]}经验值")
            findViewById<AppCompatTextView>(R.id.tv_day_7_value).text = "${it.valueList[6]}经验值"
            // Only isSignIn == 1 counts as signed. Any other value shows the sign-in text, white
            // colour and unsigned background.
            findViewById<AppCompatTextView>(R.id.tv_sign_in).text =
                getString(if (it.isSignIn == 1) R.string.dk_btn_signed else R.string.dk_btn_sign_in)
            findViewById<AppCompatTextView>(R.id.tv_sign_in).setTextColor(
                if (it.isSignIn == 1)
                    ContextCompat.getColor(context, R.color.C999999)
                else
                    ContextCompat.getColor(context, R.color.white)
            )
            findViewById<AppCompatTextView>(R.id.tv_sign_in).setBackgroundResource(
                if (it.isSignIn == 1)
                    R.drawable.shape_btn_sigined
                else
                    R.drawable.shape_btn_unsigined
            )
            // Position of the current day within the 7-day cycle
            val signDays = it.signDay
            // Where today sits in the 7-day cycle, 0-based. If today is not signed yet, it is the
            // next day: signDay 3 gives 3 (day_4). If today is signed, it is the last signed day:
            // signDay 3 gives 2 (day_3). Past 7 days it wraps: signDay 9 gives 2 unsigned and 1
            // signed, signDay 7 signed gives 6 (day 7).
            currentDayPosition = if (it.isSignIn == 0) {
                if (signDays < 7) signDays else signDays % 7
            } else {
                (signDays - 1) % 7
            }
            // Days before the current position get status 1 and the current day gets status 2.
            // Position 6 marks days 1 to 6 with status 1 and highlights day 7 through its
            // background and text colours. Days after the current position are not touched here.
            when (currentDayPosition) {
                0 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(2)
                }
                1 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(2)
                }
                2 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_3).setStatus(2)
                }
                3 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_3).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_4).setStatus(2)
                }
                4 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_3).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_4).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_5).setStatus(2)
                }
                5 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_3).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_4).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_5).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_6).setStatus(2)
                }
                6 -> {
                    findViewById<SignInLayout>(R.id.day_1).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_2).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_3).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_4).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_5).setStatus(1)
                    findViewById<SignInLayout>(R.id.day_6).setStatus(1)
                    findViewById<RelativeLayout>(R.id.day_7_layout).setBackgroundResource(R.drawable.shape_sign_in_day_7)
                    findViewById<AppCompatTextView>(R.id.tv_day_7).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    findViewById<AppCompatTextView>(R.id.tv_day_7_value).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }
            }
        })
    }

    /**
     * Starts the request and then attaches an observer. Each call adds another observer, and
     * initData calls it once.
     */
    private fun requestTaskList() {
        mineViewModel.getTaskList()
        mineViewModel.taskListResponse.observe(this, {
            if (it == null) return@observe
            // The lists are split by id: ids below 6 go to the first list and ids above 5 to the
            // second, so id 5 lands in the first and id 6 in the second. Items whose isShow is not
            // 1 are dropped from both.
            taskAdapter.setList(it.filter { item -> item.id < 6 && item.isShow == 1 })
            task2Adapter.setList(it.filter { item -> item.id > 5 && item.isShow == 1 })
        })
    }

    private fun requestSignInList() {
        mineViewModel.getSignInList()
    }

    /**
     * Resets the six SignInLayout days to status 0. Day 7's background and colours are not reset.
     */
    private fun initSignInStatus() {
        findViewById<SignInLayout>(R.id.day_1).setStatus(0)
        findViewById<SignInLayout>(R.id.day_2).setStatus(0)
        findViewById<SignInLayout>(R.id.day_3).setStatus(0)
        findViewById<SignInLayout>(R.id.day_4).setStatus(0)
        findViewById<SignInLayout>(R.id.day_5).setStatus(0)
        findViewById<SignInLayout>(R.id.day_6).setStatus(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    /**
     * Opens ExpFlowActivity without passing any extras.
     */
    override fun onRightClick(v: View?) {
        ActivityUtils.startActivity(ExpFlowActivity::class.java)
    }

    /**
     * Views other than tv_sign_in are ignored. Each sign-in goes straight to the view model; the
     * result arrives through signInResponse.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<AppCompatTextView>(R.id.tv_sign_in) -> {
                signIn()
            }
        }
    }

    private fun signIn() {
        mineViewModel.signIn()
    }

    /**
     * When the scrim shows, the title bar turns white with a dark title and a black rank icon.
     * When it hides, the bar is transparent with a white title and a white rank icon. The title
     * colour is set only when context is non-null.
     */
    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        if (shown) {
            context?.let {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it,
                        R.color.C333333
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.WHITE)
            findViewById<TitleBar>(R.id.title_bar).setRightIcon(R.drawable.icon_sign_in_rank_black)
        } else {
            context?.let {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it,
                        R.color.white
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
            findViewById<TitleBar>(R.id.title_bar).setRightIcon(R.drawable.icon_sign_in_rank)
        }
    }

    /**
     * Toasts on every primary-clip change it receives while registered, not only the copy made in
     * task2ChildClickListener.
     */
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        toast(R.string.dk_toast_invite_code_copy)
    }

    private fun taskChildClickListener(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The target of the item at the clicked position picks the destination. Each branch
        // finishes this activity before navigating; target 1 only posts a "square" message on the
        // shared msgEvent.
        when (taskAdapter.data[position].target) {
            1 -> {
                ActivityUtils.finishActivity(SignInActivity::class.java)
                mineViewModel.defUI.msgEvent.postValue(Message(0, "square"))
            }
            2 -> {
                ActivityUtils.finishActivity(SignInActivity::class.java)
                startWithAuthActivity(DynamicReleaseActivity::class.java)
            }
            3->{
                ActivityUtils.finishActivity(SignInActivity::class.java)
                startAuthActivity()
            }
        }
    }
       /**
        * Only target 4 is handled. An authorized user with a non-empty invite code gets it copied,
        * and the clipboard listener then shows the toast. An authorized user with no code gets
        * nothing. An unauthorized user is sent to authentication.
        */
       private fun task2ChildClickListener(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
       when (task2Adapter.data[position].target) {
           4->{
               if (isAuth()){
                   if (!TextUtils.isEmpty(inviteCode)){
                       ClipboardUtils.copyText(inviteCode)
                   }
               }
               else{
                   startAuthActivity()
               }
           }
        }
       }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the clipboard listener added in initView.
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }

}
