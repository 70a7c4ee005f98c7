/*
 * Lets the user look up another account by typing an identifier into a search field, then view it
 * or send it a friend request. Pressing the keyboard's search action sends the trimmed text to
 * CommonViewModel.getUserInfoByIdCode. The LiveData observer registered in initData receives the
 * UserInfoBean, stores it in userInfo and swaps the no-result label for a result card. Tapping the
 * card opens PersonalHomepageActivity with the stored id, so the tap only does something after a
 * lookup has returned. A dialog path builds a Tencent IM friend request from the same field text
 * and reports its result code as a toast.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dialog.AddFriendDialog
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.blankj.utilcode.util.LogUtils
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.component.CircleImageView

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 添加好友
 */
class AddFriendActivity : DinkBaseActivity() {

    /**
     * Injected through Koin's viewModel delegate, so it is resolved lazily and scoped to this
     * activity.
     */
    private val commonViewModel by viewModel<CommonViewModel>()
    /**
     * Holds the last account returned by a lookup; it stays null until the first response, and
     * each later response replaces it.
     */
    private var userInfo: UserInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_friend
    }

    override fun initData() {
        // Runs on each lookup response while the activity is active. Each response shows the
        // result card and hides the no-result text, and no branch here switches them back.
        commonViewModel.userInfoByIdCodeResponse.observe(this, Observer {
            userInfo = it
            findViewById<LinearLayoutCompat>(R.id.result_layout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_no_result).visibility = View.GONE
            //展示信息
            Glide
                .with(getContext())
                .load(it.profile)
                .into(findViewById<CircleImageView>(R.id.iv_avatar))

            findViewById<AppCompatTextView>(R.id.tv_nickname).text = it.nickname
            findViewById<AppCompatTextView>(R.id.tv_description).text = it.introduction

        })
    }

    override fun initView() {
        // Registers this activity as the card's click listener, so taps on the card reach onClick.
        setOnClickListener(findViewById<LinearLayoutCompat>(R.id.result_layout))

        findViewById<AppCompatEditText>(R.id.et_content).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action starts a lookup; other editor actions do nothing
                // here.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    submitContent()
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false
            }
        })

    }

    /**
     * 获取账号信息
     */
    private fun submitContent(){
        val et_content = findViewById<AppCompatEditText>(R.id.et_content)
        val idCode: String = et_content.text.toString().trim()
        // Blank or whitespace-only input, such as "  ", trims to empty and returns without sending
        // a request.
        if (TextUtils.isEmpty(idCode))
            return

        // The result arrives asynchronously through userInfoByIdCodeResponse, which initData
        // observes.
        commonViewModel.getUserInfoByIdCode(idCode)
    }

    override fun onClick(v: View?) {
            // Compares v with the view found by id; the match works because findViewById returns
            // the same instance each time.
            when(v){
                findViewById<LinearLayoutCompat>(R.id.result_layout)->{
                    // Before any lookup has finished, userInfo is null, so a tap does nothing.
                    userInfo?.let {
                        val bundle = Bundle()
                        // Passes the account id under the key memberId, the same key ChatActivity
                        // uses when it opens ChatSettingActivity.
                        bundle.putLong("memberId", it.id)

                        startWithAuthActivity(
                            bundle,
                            PersonalHomepageActivity::class.java
                        )
                    }


                }
            }
    }

    /**
     * 展示添加好友弹框
     */
    private fun showAddFriendDialog(){
        val et_content = findViewById<AppCompatEditText>(R.id.et_content)
        // The request targets the text in the search field when the dialog opens, not the id
        // stored in userInfo.
        val content: String = et_content.text.toString().trim()
        AddFriendDialog.Builder(getContext())
            .setListener(object : AddFriendDialog.OnAddFriendListener {
                override fun onSend(
                    dialog: BaseDialog?,
                    addWording: String,
                    remark: String
                ) {

                    val application = V2TIMFriendAddApplication(content)
                    // An empty wording or remark is left unset rather than sent as an empty
                    // string.
                    if(!TextUtils.isEmpty(addWording)){
                        application.addWording = addWording
                    }

                    if(!TextUtils.isEmpty(remark)){
                        application.friendRemark= remark
                    }
                    application.addSource = "android"
                    val friendshipManager = V2TIMManager.getFriendshipManager()
                    friendshipManager.addFriend(
                        application,
                        object : V2TIMValueCallback<V2TIMFriendOperationResult> {
                            // onSuccess only means the call completed; the per-request outcome is
                            // in resultCode. Code 0 is shown as success, and each listed code gets
                            // its own message.
                            override fun onSuccess(v2TIMFriendOperationResult: V2TIMFriendOperationResult?) {
                                LogUtils.i("addFriend onSuccess")
                                when (v2TIMFriendOperationResult?.resultCode) {
                                    0 ->  {
                                        toast("成功")
                                    }
                                    30001 ->  {
                                        // Within code 30001, the resultInfo string separates the
                                        // already-a-friend message from the limit-reached one.
                                        if (TextUtils.equals(v2TIMFriendOperationResult?.resultInfo, "Err_SNS_FriendAdd_Friend_Exist")) {
                                            toast("对方已是您的好友")
                                        } else {
                                            toast("您的好友数已达系统上限")
                                        }
                                    }
                                    30010 ->  {
                                        toast("您的好友数已达系统上限")
                                    }
                                    30014 ->  {
                                        toast("对方的好友数已达系统上限")
                                    }
                                    30515 ->  {
                                        toast("被加好友在自己的黑名单中")
                                    }
                                    30516 ->  {
                                        toast("对方已禁止加好友")
                                    }
                                    30525 ->  {
                                        toast("您已被被对方设置为黑名单")
                                    }
                                    30539 ->  {
                                        toast("等待好友审核同意")
                                    }
                                    else ->  {
                                        // Unlisted codes are shown raw, as the code and the info
                                        // joined by a space.
                                        toast("${v2TIMFriendOperationResult?.resultCode} ${v2TIMFriendOperationResult?.resultInfo}")
                                    }
                                }
                            }

                            override fun onError(code: Int, desc: String?) {
                                // Failures of the call itself are both logged and shown to the
                                // user with the raw code and description.
                                LogUtils.i("addFriend err code = $code , desc = $desc")
                                toast("addFriend err code = $code , desc = $desc")
                            }
                        })
                }
            })
            ?.show()
    }

}
