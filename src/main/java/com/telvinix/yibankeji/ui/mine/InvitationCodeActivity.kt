/*
 * Collects an optional invitation code during sign-up and passes it on to GenderSelectActivity,
 * along with the phone, check code and password that initData reads by key through getString.
 * initView wires the submit button, the Q&A link and the official-account link to onClick, and it
 * registers a clipboard listener that onDestroy removes. submit must run only after initData has
 * set the three lateinit fields.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.InvitationQADialog
import com.telvinix.yibankeji.ui.login.GenderSelectActivity
import com.tuo.customview.VerificationCodeView

class InvitationCodeActivity : DinkBaseActivity() {

    /**
     * Reading any of these before initData assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var phone: String
    lateinit var checkCode: String
    lateinit var password: String

    override fun initView() {
        setOnClickListener(
            findViewById<AppCompatButton>(R.id.btn_submit),
            findViewById<AppCompatTextView>(R.id.tv_qa),
            findViewById<AppCompatTextView>(R.id.tv_WeChat_official_account)
        )
        // Stays registered until onDestroy, so any clipboard change while this screen lives also
        // shows the toast.
        ClipboardUtils.addChangedListener(clipChangedListener)
    }

    override fun initData() {
        phone = getString("phone")
        checkCode = getString("checkCode")
        password = getString("password")
    }

    override fun onClick(v: View) {
        // Each branch compares v with a fresh findViewById lookup, so a click repeats the lookups
        // until one matches.
        when (v) {
            findViewById<AppCompatButton>(R.id.btn_submit) -> {
                submit()
            }
            findViewById<AppCompatTextView>(R.id.tv_qa) -> {
                InvitationQADialog.Builder(context).show()
            }
            findViewById<AppCompatTextView>(R.id.tv_WeChat_official_account) -> {
                // The copy shows no message itself; the toast comes from clipChangedListener
                // reacting to the clipboard change.
                ClipboardUtils.copyText(getString(R.string.dk_WeChat_official_account))
            }
        }
    }

    private fun submit() {
        val view = findViewById<VerificationCodeView>(R.id.code_view)
        val inputContent = view.getInputContent()

        // An empty invitation code is accepted; a partially entered one is not
        if (inputContent != null && !TextUtils.isEmpty(inputContent) && inputContent.length < 6) {
            toast(R.string.dk_toast_input_your_invite_code)
            return
        }

        val bundle = Bundle()
        bundle.putString("phone", phone)
        bundle.putString("checkCode", checkCode)
        bundle.putString("password", password)
        // May be null or empty here, and it is forwarded unchanged.
        bundle.putString("invitationCode", inputContent)
        ActivityUtils.startActivity(bundle, GenderSelectActivity::class.java)
    }

    /**
     * Kept in a field so that onDestroy removes the same instance that initView added.
     */
    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener = object : ClipboardManager.OnPrimaryClipChangedListener {
        override fun onPrimaryClipChanged() {
            toast(R.string.dk_toast_WeChat_official_account_copied_to_clipboard)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invitation_code
    }
}
