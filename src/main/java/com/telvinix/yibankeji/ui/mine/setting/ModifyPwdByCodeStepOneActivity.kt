/*
 * Handles the first step of changing the password by SMS code: it shows the current phone number
 * masked and reads the code the user typed. nextStep only checks that the code is not blank, then
 * hands the phone and code in a Bundle to ModifyPwdByCodeStepTwoActivity without verifying them
 * here. The resend link opens CheckCodeAgainDialog with the view model and the unmasked number.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.dialog.CheckCodeAgainDialog
import com.telvinix.yibankeji.ui.mine.MineViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPwdByCodeStepOneActivity : DinkBaseActivity() {

    private val mineViewModel: MineViewModel by viewModel()
    private lateinit var  currentPhone :String

    override fun initView() {
        setOnClickListener(
            findViewById<AppCompatTextView>(R.id.tv_next_step),
            findViewById<AppCompatTextView>(R.id.tv_not_receive_check_code)
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_modify_pwd_by_code_step_one

    override fun initData() {
        // The unmasked number is kept for the dialog and the Bundle, and the label gets the masked
        // form, e.g. 12345678901 as 123****8901.
        currentPhone = getString("phone")
        findViewById<AppCompatTextView>(R.id.tv_phone).text =
            currentPhone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")

    }

    override fun onClick(view: View) {
        if (view == findViewById<AppCompatTextView>(R.id.tv_next_step)){
            nextStep()
        }else if(view == findViewById<AppCompatTextView>(R.id.tv_not_receive_check_code)){
            CheckCodeAgainDialog.Builder(context)
                .initViewModel(mineViewModel)
                ?.setPhone(currentPhone)
                ?.show()
        }
    }

    //check code
    private fun nextStep() {

        val code = findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()

        if (TextUtils.isEmpty(code)){
            toast(R.string.dk_hint_input_check_code)
            return
        }

        // The keys phone and checkCode carry the values to step two; finish() is not called, so
        // this screen stays beneath it.
        val bundle = Bundle()
        bundle.putString("phone",currentPhone)
        bundle.putString("checkCode",code)

        ActivityUtils.startActivity(bundle, ModifyPwdByCodeStepTwoActivity::class.java)
    }


}
