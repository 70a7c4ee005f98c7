/*
 * Second step of the code-based password reset: it reads a new password twice, checks it locally,
 * and sends it to MineViewModel.modifyPassword with the checkCode that initData stored. submit
 * depends on initData having run first, because checkCode is lateinit and reading it unset throws.
 * The result comes through modifyPasswordResponse, which initView observes once.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.ModifyPasswordRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.util.DinkUtil
import com.tencent.qcloud.tim.uikit.utils.MD5Utils
import kotlinx.android.synthetic.main.activity_modify_pwd_by_code_step_two.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPwdByCodeStepTwoActivity : DinkBaseActivity() {

    private val mineViewModel by viewModel<MineViewModel>()

    private lateinit var currentPhone: String
    private lateinit var checkCode: String

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd_by_code_step_two
    }

    override fun initView() {
        setOnClickListener(tv_submit)
        // Observed once here, not on every submit.
        mineViewModel.modifyPasswordResponse.observe(this, Observer {
            toast(R.string.dk_toast_modify_success)
            // After a 500 ms delay, this closes every open instance of the three screens in the
            // password flow, so the user does not return to the old-password screen or to step
            // one.
            postDelayed(Runnable {
                ActivityUtils.finishActivity(ModifyPwdByPwdActivity::class.java)
                ActivityUtils.finishActivity(ModifyPwdByCodeStepOneActivity::class.java)
                ActivityUtils.finishActivity(ModifyPwdByCodeStepTwoActivity::class.java)
            }, 500)
        })
    }

    override fun initData() {
        currentPhone = getString("phone")
        checkCode = getString("checkCode")
    }

    override fun onClick(v: View) {
        when (v) {
            tv_submit -> submit()
        }
    }

    private fun submit() {
        // Text is trimmed before any check, so a field of only spaces counts as empty, and " abc"
        // matches "abc".
        val newPassword = et_new_password.text.toString().trim()
        if (TextUtils.isEmpty(newPassword)) {
            toast(R.string.dk_hint_input_new_password)
            return
        }
        val confirmPassword = et_confirm_password.text.toString().trim()
        if (TextUtils.isEmpty(confirmPassword)) {
            toast(R.string.dk_hint_input_confirm_password)
            return
        }
        if (newPassword != confirmPassword) {
            toast(R.string.dk_toast_password_different)
            return
        }
        // The checks run in this order: empty new, empty confirm, mismatch, then the
        // DinkUtil.regexPassword rule. The first failure shows its toast and returns, so no
        // request is made.
        if (!DinkUtil.regexPassword(newPassword)) {
            toast(R.string.dk_toast_input_regex_password)
            return
        }
        val md5NewPassword = MD5Utils.getMD5String(newPassword)

        // Only the hashed new password goes with the code. The old-password slot is null and the
        // last argument is 2, where the old-password screen sends 1.
        mineViewModel.modifyPassword(ModifyPasswordRequest(checkCode, null, md5NewPassword, 2))
    }

}
