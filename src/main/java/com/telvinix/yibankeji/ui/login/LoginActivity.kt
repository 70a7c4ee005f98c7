/*
 * Signs a user in by phone number, with either a password or an SMS check code, toggled by one
 * text button. Each mode has its own layout, and only the visible mode's field is validated and
 * sent. Requests go through LoginViewModel, and the screen reacts to its LiveData. An SMS response
 * starts the resend countdown, and a login response stores the token, posts a login message and
 * closes this screen.
 */
package com.telvinix.yibankeji.ui.login

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.widget.CountdownView
import com.telvinix.frame.widget.PasswordEditText
import com.telvinix.frame.widget.RegexEditText
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.LoginRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import com.tencent.qcloud.tim.uikit.utils.MD5Utils
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : DinkBaseActivity() {

    private val loginViewModel: LoginViewModel by viewModel()
    /**
     * Starts in password mode. initView and the toggle button both derive the layout visibility
     * from this flag.
     */
    private var isLoginWithPwd = true

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData() {
    }

    override fun initView() {
        findViewById<LinearLayoutCompat>(R.id.ll_password_layout).visibility = if (isLoginWithPwd) View.VISIBLE else View.GONE
        findViewById<LinearLayoutCompat>(R.id.ll_code_layout).visibility = if (isLoginWithPwd) View.GONE else View.VISIBLE
        setOnClickListener(
            findViewById<AppCompatTextView>(R.id.tv_login_type),
            findViewById<CountdownView>(R.id.tv_get_code),
            findViewById<AppCompatButton>(R.id.btn_login)
        )
        loginViewModel.smsResponse.observe(this@LoginActivity, Observer {
            // Runs on every emission without checking the value, so any SMS response starts the
            // countdown with the "后重发" suffix.
            findViewById<CountdownView>(R.id.tv_get_code).start(ContextCompat.getColor(this@LoginActivity, R.color.D500F9), getString(R.string.后重发))
        })
        loginViewModel.loginResponse.observe(this@LoginActivity, Observer {
            // Null results are ignored. Otherwise the handling matches the registration path: the
            // token is saved under "token" and Message(0, "login") is posted before this activity
            // finishes.
            if (it == null) return@Observer
            SPUtils.put("token",it.token)
            loginViewModel.defUI.msgEvent.postValue(Message(0,"login"))
            ActivityUtils.finishActivity(LoginActivity::class.java)
        })
    }

    /**
     * The right title-bar action opens registration with a slide animation and finishes login, so
     * the two screens do not stack.
     */
    override fun onRightClick(v: View?) {
        ActivityUtils.startActivity(RegisterActivity::class.java,R.anim.right_in_activity,R.anim.right_out_activity)
        ActivityUtils.finishActivity(LoginActivity::class.java)
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<AppCompatTextView>(R.id.tv_login_type) -> {
                // The visibilities are computed from the flag before it flips. For example, with
                // the flag true, the code layout is shown and the password layout hidden, then the
                // flag becomes false and the label offers password login.
                findViewById<LinearLayoutCompat>(R.id.ll_code_layout).visibility = if (isLoginWithPwd) View.VISIBLE else View.GONE
                findViewById<LinearLayoutCompat>(R.id.ll_password_layout).visibility = if (isLoginWithPwd) View.GONE else View.VISIBLE
                isLoginWithPwd = !isLoginWithPwd
                findViewById<AppCompatTextView>(R.id.tv_login_type).text = getText(if (isLoginWithPwd) R.string.dk_check_code_login else R.string.dk_password_login)
            }
            findViewById<CountdownView>(R.id.tv_get_code) -> {
                sendSMSCode()
            }
            findViewById<AppCompatButton>(R.id.btn_login) -> {
                requestLogin()
            }
        }
    }

    /**
     * Only emptiness of the trimmed phone is checked here. Any further format check depends on
     * RegexEditText.
     */
    private fun sendSMSCode() {
        val phone = findViewById<RegexEditText>(R.id.et_phone).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.dk_hint_input_phone_number)
        } else {
            loginViewModel.sendSMSCode(phone)
        }
    }

    private fun requestLogin() {
        // All three fields are read whatever the mode, but only the field for the active mode is
        // validated and put into the request.
        val phone = findViewById<RegexEditText>(R.id.et_phone).text.toString().trim()
        val checkCode = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()
        val password = findViewById<PasswordEditText>(R.id.et_password).text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.dk_hint_input_phone_number)
            return
        } else {
            if (isLoginWithPwd) {
                if (TextUtils.isEmpty(password)) {
                    toast(R.string.请输入密码)
                    return
                } else {
                    // The password is sent as its MD5 string, not as plain text, and the check
                    // code is null in this mode.
                    loginViewModel.loginWithPassword(LoginRequest(phone, null, MD5Utils.getMD5String(password)))
                }
            } else {
                if (TextUtils.isEmpty(checkCode)) {
                    toast(R.string.dk_hint_input_check_code)
                    return
                } else {
                    // In check-code mode the password slot is null and the code is sent unchanged.
                    loginViewModel.loginWithCheckCode(LoginRequest(phone, checkCode, null))
                }
            }
        }
    }

}
