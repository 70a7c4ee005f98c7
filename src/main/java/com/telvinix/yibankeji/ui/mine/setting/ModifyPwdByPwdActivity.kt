/*
 * Changes the password using the old one, and offers a way into the code-based reset when the old
 * one is forgotten. submit validates three fields, hashes the old and new passwords and calls
 * MineViewModel.modifyPassword. The reply arrives through modifyPasswordResponse, observed once in
 * initView, which shows a toast and finishes this screen after 500 ms. The forgot link opens a
 * dialog showing the masked phone. Confirming it starts ModifyPwdByCodeStepOneActivity, passing
 * the phone in a Bundle under "phone".
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.ModifyPasswordRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.util.DinkUtil
import com.tencent.qcloud.tim.uikit.utils.MD5Utils
import kotlinx.android.synthetic.main.activity_modify_pwd_by_pwd.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPwdByPwdActivity : DinkBaseActivity() {

    private val mineViewModel by viewModel<MineViewModel>()

    private lateinit var currentPhone: String

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd_by_pwd
    }

    override fun initView() {
        setOnClickListener(tv_submit,tv_forget_old_password)
        // Observed once here, not on every submit.
        mineViewModel.modifyPasswordResponse.observe(this, Observer {
            toast(R.string.dk_toast_modify_success)
            postDelayed(Runnable {
                ActivityUtils.finishActivity(ModifyPwdByPwdActivity::class.java)
            }, 500)
        })
    }

    override fun initData() {
        currentPhone = getString("phone")
    }

    override fun onClick(v: View) {
        when (v) {
            tv_submit -> submit()
            tv_forget_old_password -> showSendCodeDialog()
        }
    }

    private fun showSendCodeDialog(){
        val dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom_content, null)

        // The regex masks the middle four digits of the first run of eleven digits, so 13812345678
        // becomes 138****5678. A phone without eleven consecutive digits matches nothing and is
        // shown unchanged.
        dialogView.findViewById<AppCompatTextView>(R.id.tv_content).text = String.format(getString(R.string.dk_forget_password_notice),
                currentPhone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2"))

        UIDialog.Builder(context)
                .setCustomView(dialogView)
                .setOnClickListener(R.id.tv_ui_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .setOnClickListener(R.id.tv_ui_confirm) { dialog, _ ->
                    dialog.dismiss()
                    // This screen stays open under the code flow, and that flow's second step
                    // finishes it by class once the reset succeeds.
                    val bundle = Bundle()
                    bundle.putString("phone", currentPhone)
                    ActivityUtils.startActivity(bundle, ModifyPwdByCodeStepOneActivity::class.java)
                }
                .show()
    }

    private fun submit() {
        // All inputs are trimmed. The checks run old, new, confirm, match, then
        // DinkUtil.regexPassword on the new password only. The first failure shows its toast and
        // returns without sending anything.
        val oldPassword = et_old_password.text.toString().trim()
        if (TextUtils.isEmpty(oldPassword)) {
            toast(R.string.dk_hint_input_old_password)
            return
        }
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
        if (!DinkUtil.regexPassword(newPassword)) {
            toast(R.string.dk_toast_input_regex_password)
            return
        }

        val md5OldPassword: String? = MD5Utils.getMD5String(oldPassword)
        val md5NewPassword = MD5Utils.getMD5String(newPassword)

        // No verification code is sent on this path. The first slot is null and the last argument
        // is 1, compared with 2 on the code path.
        mineViewModel.modifyPassword(ModifyPasswordRequest(null, md5OldPassword, md5NewPassword, 1))
    }

}
