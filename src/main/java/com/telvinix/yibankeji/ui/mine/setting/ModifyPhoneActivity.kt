/*
 * Runs a two-step phone number change. The first tap on the next-step button sends an SMS code to
 * the number typed in; once the view model reports the send, the same button submits that number
 * with the entered code. The isStepTwo flag, set only by the smsResponse observer, decides which
 * action a tap triggers and whether back needs confirming. A modifyAccountResponse clears the
 * stored token and restarts at MainActivity, closing the other activities, so the user logs in
 * again.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.Utils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.frame.widget.RegexEditText
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.request.ModifyPhoneRequest
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.dialog.CheckCodeAgainDialog
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.util.SPUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPhoneActivity : DinkBaseActivity() {

    private val mineViewModel: MineViewModel by viewModel()
    private lateinit var  currentPhone :String
    /**
     * Saved when the code is sent and reused by submit and the resend dialog, so later edits to
     * the phone field don't change either.
     */
    private var phoneNumber =""
    private var isStepTwo =false

    override fun initView() {
        setOnClickListener(
            findViewById<AppCompatTextView>(R.id.tv_next_step),
            findViewById<AppCompatTextView>(R.id.tv_not_receive_check_code)
        )
        // Observed once here, not on every tap.
        // Any value emitted here switches the screen to step two: code input and resend link
        // shown, current number hidden.
        mineViewModel.smsResponse.observe(this, Observer {
            toast(getString(R.string.dk_toast_send_success))

            // Never set back to false, so after one send the button stays in submit mode for the
            // rest of this screen's life.
            isStepTwo =true

            findViewById<AppCompatTextView>(R.id.tv_next_step).text = getString(R.string.dk_submit)
            findViewById<AppCompatTextView>(R.id.tv_notice).text = getString(R.string.dk_check_code_has_send)
            findViewById<AppCompatTextView>(R.id.tv_current_phone).visibility = View.GONE
            findViewById<LinearLayoutCompat>(R.id.ll_code_layout).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_not_receive_check_code).visibility = View.VISIBLE
            KeyboardUtils.showSoftInput(findViewById<AppCompatEditText>(R.id.et_code))
        })
        // Any emitted value is treated as success; the payload itself is not read.
        mineViewModel.modifyAccountResponse.observe(this, Observer {
            toast(getString(R.string.dk_toast_modify_success_login_again))
            reLogin()
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_modify_phone

    override fun initData() {
        currentPhone = getString("phone")

        // Masks the middle four of eleven digits, e.g. 12345678901 becomes 123****8901; text with
        // no run of eleven digits is shown unchanged.
        findViewById<AppCompatTextView>(R.id.tv_current_phone).text =
            currentPhone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    }

    override fun onClick(view: View) {

        if (view == findViewById<AppCompatTextView>(R.id.tv_next_step)){
            if (isStepTwo){
                //submit
                submit()
            }else{
                //send code
                sendSMSCode()
            }
        }else if(view == findViewById<AppCompatTextView>(R.id.tv_not_receive_check_code)){
            // Passes the number saved at send time, not the field's current text; with the safe
            // calls, nothing is shown if initViewModel returns null.
            CheckCodeAgainDialog.Builder(context)
                .initViewModel(mineViewModel)
                ?.setPhone(phoneNumber)
                ?.show()
        }
    }

    private fun submit() {
        // Only blankness after trimming is checked here; any other validation of the code happens
        // outside this method.
        val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()

        if (TextUtils.isEmpty(code)){
            toast(R.string.dk_hint_input_check_code)
            return
        }

        val request = ModifyPhoneRequest(
            phoneNumber,
            code
        )

        mineViewModel.modifyAccount(request)
    }

    private fun reLogin() {

        // Overwrites the stored token before relaunching, so the old session token is not kept.
        SPUtils.put("token","")
        val app = Utils.getApp()
        // Starting from the application context rather than an Activity is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        app.startActivity(Intent(app, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        // Finishes every activity except MainActivity, this one included, leaving the fresh
        // MainActivity on screen.
        ActivityUtils.finishOtherActivities(MainActivity::class.java)

    }

    /**
     * Requests the user info and caches each non-null response under the key userInfo.
     */
    private fun  requestSelfInfo() {
        mineViewModel.getUserInfo()
        mineViewModel.userInfoResponse.observe(this, Observer {
            if (it==null)return@Observer

            SPUtils.put("userInfo",it)
        })
    }


    private fun sendSMSCode() {
        phoneNumber = findViewById<RegexEditText>(R.id.et_phone).text.toString().trim()

        if (TextUtils.isEmpty(phoneNumber)){
            toast(R.string.dk_hint_input_phone_number)
            return
        }
        // The screen moves to step two only through the smsResponse observer, not here.
        mineViewModel.sendSMSCode(phoneNumber)
    }

    override fun onBackPressed() {
        if (isStepTwo){
            // Inflated with a null parent because the view is handed to the dialog as its content.
            val contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom_content, null)
            contentView.findViewById<AppCompatTextView>(R.id.tv_content).text = getString(R.string.dk_check_code_have_delay_sure_restart)
            UIDialog.Builder(context)
                .setCustomView(contentView)
                .setText(R.id.tv_ui_cancel, getString(R.string.dk_wait))
                .setText(R.id.tv_ui_confirm, getString(R.string.dk_back))
                .setOnClickListener(R.id.tv_ui_cancel, object : BaseDialog.OnClickListener<View>{
                    override fun onClick(dialog: BaseDialog?, view: View?) {
                        dialog?.dismiss()
                    }
                })
                .setOnClickListener(R.id.tv_ui_confirm, object : BaseDialog.OnClickListener<View>{
                    override fun onClick(dialog: BaseDialog?, view: View?) {
                        dialog?.dismiss()
                        // The qualified super is needed inside the anonymous listener, and it
                        // skips this override so the dialog is not shown again.
                        super@ModifyPhoneActivity.onBackPressed()
                    }
                })
                .show()
        }else{
            super.onBackPressed()
        }
    }

}
