/*
 * A per-contact chat settings screen for the member whose id arrives in the launching Bundle under
 * "memberId". On start it asks the IM SDK's friendship manager whether that member is a friend.
 * The answer sets isFriend, shows or hides the remark, block and report rows, and then fills the
 * avatar, nickname and signature views from friend info (which includes a remark) or from the
 * public user profile. Clicks open the homepage, remark, report and add or delete dialogs, or the
 * block dialog. A block request goes through MessageViewModel.black, and its response is handled
 * by the observer registered in initData. MessageViewModel's shared message bus feeds an
 * "updateRemark" event back here to reload the header.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.dialog.AddFriendDialog
import com.telvinix.yibankeji.ui.dialog.BlockFriendBottomDialog
import com.telvinix.yibankeji.ui.dialog.DeleteFriendBottomDialog
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.square.DynamicDetailActivity
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendCheckResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendInfoResult
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

import kotlinx.android.synthetic.main.activity_chat_setting.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ChatSettingActivity : DinkBaseActivity() {
    private val messageViewModel by viewModel<MessageViewModel>()
    /**
     * Holds -1 until initData reads the launch extra; the info, report and block paths check for
     * -1L before acting.
     */
    var memberId: Long = -1
    /**
     * Starts as true until checkFriend answers, so an early tap on tv_delete takes the friend
     * path, and that path does nothing while friendName is still null.
     */
    private var isFriend = true
    override fun getLayoutId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun initView() {
        // Every view registered here is dispatched by identity in onClick below.
        setOnClickListener(
            rl_info,
            layout_remark,
            layout_report,
            iv_black,
            tv_delete
        )
    }

    override fun initData() {
        memberId = getLong("memberId")
        // Only "updateRemark" is acted on here; any other message posted on the shared bus,
        // including the "block" and "mine" this screen posts itself, falls through.
        messageViewModel.defUI.msgEvent.observe(this, Observer {
            when (it.msg) {
                "updateRemark" -> {
                    requestInfoData()
                }
            }
        })
        // Each block answer posts "block" with the member id, flips the switch icon and closes
        // both this screen and ChatActivity after 500 ms.
        messageViewModel.blackResponse.observe(this, Observer {
            messageViewModel.defUI.msgEvent.postValue(Message(0, "block", obj = memberId.toString()))
            iv_black.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_switch_true))
            toast(R.string.dk_toast_operate_success)
            postDelayed({
                ActivityUtils.finishActivity(ChatSettingActivity::class.java)
                ActivityUtils.finishActivity(ChatActivity::class.java)
            }, 500)

        })
        // Runs after both observers are registered, so a remark update or block answer arriving
        // later is already being listened for.
        requestInfoData()
    }

    private fun requestInfoData() {
        // The check passes memberId as a string and the check type as the literal 1; the result
        // drives which of the two profile loaders runs.
        V2TIMManager.getFriendshipManager()
            .checkFriend(memberId.toString(), 1,
                object : V2TIMValueCallback<V2TIMFriendCheckResult> {
                    // Only logs, so the rows keep their layout defaults, isFriend keeps its
                    // previous value and the header stays empty.
                    override fun onError(code: Int, desc: String) {
                        LogUtils.i("check follow state onError: $code")
                    }

                    override fun onSuccess(v2TIMFriendCheckResult: V2TIMFriendCheckResult?) {
                        // A null result skips the whole block, leaving visibility and the header
                        // untouched.
                        v2TIMFriendCheckResult?.run {
                            // relation type 0 means no friendship
                            isFriend = resultType != 0
                            if (isFriend) {
                                tv_delete.text = getString(R.string.dk_btn_delete)
                                layout_remark.visibility = View.VISIBLE
                                rl_block_layout.visibility = View.VISIBLE
                                layout_report.visibility = View.VISIBLE
                                // Friends are loaded through getFriendInfo because only that path
                                // yields the remark that the header and the remark editor use.
                                getFriendInfo()
                            } else {
                                tv_delete.text = getString(R.string.dk_btn_add_friend)
                                layout_remark.visibility = View.GONE
                                rl_block_layout.visibility = View.GONE
                                layout_report.visibility = View.GONE
                                getUserInfo()
                            }
                        }
                    }
                })
    }

    /**
     * Fills the header for a non-friend from the plain user profile; remark and friendName stay
     * unset on this path.
     */
    private fun getUserInfo() {
        val userIDList = arrayListOf<String>(memberId.toString())
        V2TIMManager.getInstance().getUsersInfo(userIDList, object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
            override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>?) {
                // Only the first entry is used, since exactly one id is requested; a null or empty
                // list leaves the views as they were.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.isNotEmpty()) {
                    v2TIMUserFullInfos.get(0).run {
                        Glide.with(context).load(faceUrl).into(iv_avatar)
                        tv_nickname.text = nickName
                        tv_description.text = selfSignature
                    }
                }
            }

            override fun onError(code: Int, desc: String?) {
                LogUtils.i("getUsersInfo onError code:${code} ; desc: ${desc}")
            }
        })
    }


    private fun getFriendInfo() {
        val userIDList = arrayListOf<String>(memberId.toString())
        V2TIMManager.getFriendshipManager().getFriendsInfo(userIDList, object :
            V2TIMValueCallback<List<V2TIMFriendInfoResult>> {
            override fun onSuccess(v2TIMFriendInfoResults: List<V2TIMFriendInfoResult>?) {
                if (v2TIMFriendInfoResults != null && !v2TIMFriendInfoResults.isEmpty()) {
                    LogUtils.i("getFriendsInfo onSuccess")
                    val v2TIMFriendInfo: V2TIMFriendInfo = v2TIMFriendInfoResults[0].friendInfo
                    val v2TIMUserFullInfo: V2TIMUserFullInfo = v2TIMFriendInfo.userProfile
                    // Kept in a field so the remark row can hand the current value to
                    // RemarkModifyActivity.
                    remark = v2TIMFriendInfo.friendRemark
                    // Prefers the remark and falls back to the nickname, e.g. remark "" with
                    // nickname "Lee" shows "Lee", while remark "Boss" shows "Boss".
                    friendName = if (TextUtils.isEmpty(remark)) v2TIMUserFullInfo.nickName else remark
                    Glide.with(context).load(v2TIMUserFullInfo.faceUrl).into(iv_avatar)
                    tv_nickname.text = friendName
                    tv_description.text = v2TIMUserFullInfo.selfSignature
                } else {
                    // An empty answer only logs, so friendName stays null and the delete button
                    // keeps doing nothing.
                    LogUtils.i("getFriendsInfo failed, v2TIMFriendInfoResults is empty")
                }
            }

            override fun onError(code: Int, desc: String?) {
                LogUtils.i("getUsersInfo onError code:${code} ; desc: ${desc}")
            }

        })
    }


    /**
     * Both fields are written only by getFriendInfo, so they stay null for non-friends and until
     * that call succeeds.
     */
    private var friendName: String? = null
    private var remark: String? = null
    override fun onClick(v: View) {
        when (v) {
            rl_info -> {
                // Tapping one's own entry, detected by matching the id of the "userInfo" object
                // stored in SPUtils, closes DynamicDetailActivity and posts "mine" instead of
                // opening a homepage.
                if (memberId != -1L) {
                    val userInfo = SPUtils.getParcelable<UserInfoBean>("userInfo", UserInfoBean::class.java)
                    if (userInfo != null && userInfo.id == memberId) {
                        ActivityUtils.finishActivity(DynamicDetailActivity::class.java)
                        messageViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
                    } else {
                        ActivityUtils.startActivity(
                            Bundle().apply { putLong("memberId", memberId) },
                            PersonalHomepageActivity::class.java
                        )
                    }
                }
            }

            layout_remark -> {
                ActivityUtils.startActivity(
                    Bundle().apply {
                        // Can be null if friend info has not arrived yet; the remark row is only
                        // visible once the friend check has passed.
                        putString("friendRemark", remark)
                        putLong("memberId", memberId)
                    },
                    RemarkModifyActivity::class.java
                )
            }

            layout_report -> {
                if (memberId != -1L) {
                    ActivityUtils.startActivity(
                        Bundle().apply {
                            putLong("memberId", memberId)
                        },
                        ReportActivity::class.java
                    )
                }
            }

            tv_delete -> {
                // The delete dialog needs the display name, so it opens only after getFriendInfo
                // has set friendName; non-friends get the add dialog instead.
                if (isFriend) {
                    friendName?.run {
                        DeleteFriendBottomDialog.Builder(context)
                            .initViewModel(messageViewModel)
                            ?.initData(memberId, this)
                            ?.show()
                    }
                } else {
                    showAddFriendDialog()
                }
            }

            iv_black -> {
                // Confirming only calls requestBlack; success is shown by the blackResponse
                // observer, not here.
                BlockFriendBottomDialog.Builder(context)
                    .initViewModel(messageViewModel)
                    ?.initData(memberId)
                    ?.setListener(object : BlockFriendBottomDialog.OnBlockResultListener {
                        override fun onConfirm() {
                            requestBlack()
                        }
                    })
                    ?.show()
            }
        }
    }

    private fun showAddFriendDialog() {
        AddFriendDialog.Builder(context)
            .setListener(object : AddFriendDialog.OnAddFriendListener {
                override fun onSend(dialog: BaseDialog?, addWording: String, remark: String) {
                    // The application is keyed by memberId as a string; wording and remark are
                    // attached only when non-empty, while the source tag is always "android".
                    val application = V2TIMFriendAddApplication(memberId.toString())
                    if (!TextUtils.isEmpty(addWording)) {
                        application.setAddWording(addWording)
                    }
                    if (!TextUtils.isEmpty(remark)) {
                        application.setFriendRemark(remark)
                    }
                    application.setAddSource("android")
                    // No refresh follows the send, so isFriend and the button label stay as they
                    // were until requestInfoData runs again.
                    V2TIMManager.getFriendshipManager()
                        .addFriend(application, object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                            override fun onSuccess(v2TIMFriendOperationResult: V2TIMFriendOperationResult?) {
                                LogUtils.i("addFriend onSuccess")
                                // Each known result code maps to a fixed toast; a null result
                                // makes resultCode null, so it reaches the else branch and shows
                                // "null null".
                                when (v2TIMFriendOperationResult?.resultCode) {
                                    0 -> {
                                        toast("成功")
                                    }
                                    // This code covers two cases, told apart by comparing
                                    // resultInfo with "Err_SNS_FriendAdd_Friend_Exist": an exact
                                    // match means already friends, and anything else gets the
                                    // friend-limit toast.
                                    30001 -> {
                                        if (TextUtils.equals(v2TIMFriendOperationResult?.resultInfo, "Err_SNS_FriendAdd_Friend_Exist")) {
                                            toast("对方已是您的好友")
                                        } else {
                                            toast("您的好友数已达系统上限")
                                        }
                                    }
                                    30010 -> {
                                        toast("您的好友数已达系统上限")
                                    }
                                    30014 -> {
                                        toast("对方的好友数已达系统上限")
                                    }
                                    30515 -> {
                                        toast("被加好友在自己的黑名单中")
                                    }
                                    30516 -> {
                                        toast("对方已禁止加好友")
                                    }
                                    30525 -> {
                                        toast("您已被被对方设置为黑名单")
                                    }
                                    30539 -> {
                                        toast("等待好友审核同意")
                                    }
                                    else -> {
                                        // Unlisted codes show the raw code and info, e.g. code 123
                                        // with info "x" gives "123 x".
                                        toast(v2TIMFriendOperationResult?.resultCode.toString() + " " + v2TIMFriendOperationResult?.resultInfo)
                                    }
                                }
                            }

                            // A failed request both logs and shows the raw code and description to
                            // the user.
                            override fun onError(code: Int, desc: String?) {
                                LogUtils.i("addFriend err code = $code , desc = $desc")
                                toast("addFriend err code = $code , desc = $desc")
                            }
                        })
                }
            })
            ?.show()
    }

    private fun requestBlack() {
        // Guards against the -1 default so no block request is sent before a valid id is read; the
        // literal 1 is passed to black as given.
        if (memberId != -1L) {
            messageViewModel.black(memberId, 1)
        }
    }

}
