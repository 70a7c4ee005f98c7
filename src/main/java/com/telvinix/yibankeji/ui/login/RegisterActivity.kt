/*
 * Drives the registration screen: initView wires the clicks to onClick, which sends an SMS code,
 * validates the form, toggles password masking or opens the agreement and privacy pages in
 * BrowserActivity. No register API call happens here. After validation, the phone, check code and
 * hashed password go in a Bundle to InvitationCodeActivity. The LoginViewModel injected by Koin
 * supplies sendSMSCode and smsResponse, and each value on smsResponse restarts the get-code view.
 */
package com.telvinix.yibankeji.ui.login

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.BrowserActivity
import com.telvinix.yibankeji.ui.mine.InvitationCodeActivity
import com.telvinix.yibankeji.util.DinkUtil
import com.tencent.qcloud.tim.uikit.utils.MD5Utils

import kotlinx.android.synthetic.main.activity_register.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterActivity : DinkBaseActivity() {

    /**
     * Read before it is flipped, so with the starting value of false the first eye click applies
     * the masking transformation.
     */
    private var pswVisible = false
    private val loginViewModel: LoginViewModel by viewModel()

    override fun initView() {
        setOnClickListener(
            tv_get_code,
            btn_register,
            iv_eye,
            tv_user_agreement,
            tv_privacy_policy
        )
        // Fires on every value posted to smsResponse and calls start on tv_get_code with the color
        // and the resend label, whatever the data holds.
        loginViewModel.smsResponse.observe(this, { data ->
            tv_get_code.start(
                ContextCompat.getColor(context, R.color.D500F9), getString(R.string.后重发)
            )

        })
    }

    /**
     * The right action switches to LoginActivity with the left slide animations and finishes this
     * activity so it does not stay on the back stack.
     */
    override fun onRightClick(v: View) {
        ActivityUtils.startActivity(
            LoginActivity::class.java,
            R.anim.left_in_activity,
            R.anim.left_out_activity
        )
        ActivityUtils.finishActivity(RegisterActivity::class.java)
    }

    override fun onClick(v: View) {
        if (v == tv_get_code) {
            sendSMSCode()
        } else if (v == btn_register) {
            register()
        } else if (v == iv_eye) {
            handlePassword()
        } else if (v == tv_user_agreement) {
            // Both document links pass their address to BrowserActivity under the "url" key.
            val bundle = Bundle()
            bundle.putString("url", "http://app.example/agreement.html")
            ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
        } else if (v == tv_privacy_policy) {
            val bundle = Bundle()
            bundle.putString("url", "http://app.example/privacy.html")
            ActivityUtils.startActivity(bundle, BrowserActivity::class.java)
        }
    }

    private fun handlePassword() {
        if (pswVisible) {
            et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_eye.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_eye_open
                )
            )
        } else {
            et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_eye.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.icon_eye_close
                )
            )
        }
        pswVisible = !pswVisible
        // Puts the cursor back at the end of the text after the transformation is swapped; skipped
        // when text is null.
        et_password.text?.let { et_password.setSelection(it.length) }
    }

    private fun sendSMSCode() {
        val phoneNumber = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phoneNumber)) {
            toast(R.string.dk_hint_input_phone_number)
            return
        }
        // Trimming means an all-space number counts as empty and stops above with a toast;
        // otherwise the number is sent with the "user_register" type.
        loginViewModel.sendSMSCode(phoneNumber, "user_register")
    }

    /**
     * Checks run in order and stop at the first failure with a toast: phone, check code, password,
     * the DinkUtil.regexPassword pattern, then the agreement checkbox.
     */
    private fun register() {
        val phoneNumber = et_phone.text.toString().trim()
        val checkCode = "1111"
        val password = et_password.text.toString().trim()
        if (TextUtils.isEmpty(phoneNumber)) {
            toast(R.string.dk_hint_input_phone_number)
            return
        }
        if (TextUtils.isEmpty(checkCode)) {
            toast(R.string.dk_hint_input_check_code)
            return
        }
        if (TextUtils.isEmpty(password)) {
            toast(R.string.请输入密码)
            return
        }
        if (!DinkUtil.regexPassword(password)) {
            toast(R.string.dk_toast_input_regex_password)
            return
        }
        if (!cb_read.isChecked) {
            toast(R.string.请勾选使用条款和隐私政策)
            return
        }
        val bundle = Bundle()
        bundle.putString("phone", phoneNumber)
        bundle.putString("checkCode", checkCode)
        // The trimmed password is sent on as MD5Utils.getMD5String output rather than as entered.
        bundle.putString("password", MD5Utils.getMD5String(password))
        ActivityUtils.startActivity(bundle, InvitationCodeActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initData() {
    }

}
