/*
 * Lets the user edit the remark shown for a friend through the Tencent IM friendship manager.
 * initData fills the field from the "friendRemark" extra and keeps "memberId" as the target. The
 * complete button trims and sends the text. A confirmed change is broadcast as an "updateRemark"
 * message before the page closes.
 */
package com.telvinix.yibankeji.ui.message

import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.jx.dingjianpos.base.event.Message
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.android.synthetic.main.activity_remark_modify.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class RemarkModifyActivity : DinkBaseActivity() {

    private val messageViewModel: MessageViewModel by viewModel()

    private var remark = ""
    /**
     * Sent as the IM userID in string form, so member id 42 targets user "42"; the -1 default is
     * replaced in initData.
     */
    private var memberId = -1L
    override fun getLayoutId(): Int {
        return R.layout.activity_remark_modify
    }

    override fun initView() {
        setOnClickListener(tv_complete)
    }

    override fun initData() {
        remark = getString("friendRemark")
        memberId = getLong("memberId")
        if (!TextUtils.isEmpty(remark)) {
            et_remark.setText(remark)
        }
    }

    override fun onClick(v: View?) {
        if (v == tv_complete) {
            modifyRemark()
        }
    }

    private fun modifyRemark() {
        val newRemark = et_remark.text.toString().trim()
        // Blank or whitespace-only input is refused here, so this page cannot clear an existing
        // remark.
        if (TextUtils.isEmpty(newRemark)) {
            toast(getString(R.string.hint_input_remark))
            return
        }
        val v2TIMFriendInfo = V2TIMFriendInfo()
        v2TIMFriendInfo.userID = memberId.toString()
        v2TIMFriendInfo.friendRemark = newRemark
        V2TIMManager.getFriendshipManager().setFriendInfo(
            v2TIMFriendInfo,
            object : V2TIMCallback {
                // A failure is logged and its reason shown; the page stays open with the typed
                // text.
                override fun onError(code: Int, desc: String) {
                    LogUtils.i("modifyRemark onError code:$code ; desc: $desc")
                    toast(desc)
                }

                override fun onSuccess() {
                    toast(getString(R.string.dk_toast_modify_success))
                    // Puts the new remark in obj of the shared message event, so observers of
                    // "updateRemark" get the text without another request.
                    messageViewModel.defUI.msgEvent.postValue(Message(0, "updateRemark", obj = newRemark))
                    // The 500 ms delay keeps the success toast on screen briefly before the
                    // activity is finished by its class.
                    postDelayed({
                        ActivityUtils.finishActivity(RemarkModifyActivity::class.java)
                    }, 500)
                }
            })
    }

}
