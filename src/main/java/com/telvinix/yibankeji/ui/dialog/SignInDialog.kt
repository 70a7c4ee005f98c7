/*
 * Shows the daily sign-in prompt with today's experience reward and the days left until the weekly
 * gift, both read from a seven-day cycle. initSignInData fills the two texts, and initViewModel
 * stores the ViewModel and observes the sign-in response; both must run before the button is
 * tapped. The sign-in button calls MineViewModel.signIn, and the observer then opens
 * SignInActivity and closes the dialog. The close icon only dismisses.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SignInBean
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.mine.SignInActivity

class SignInDialog {

    class Builder(context: Context) :
        BaseDialog.Builder<Builder>(context) {

        private lateinit var signInBean: SignInBean

        private lateinit var tvExp: AppCompatTextView
        private lateinit var tvDays: AppCompatTextView
        private lateinit var btnSignIn: AppCompatButton
        private lateinit var ivClose: AppCompatImageView

        private lateinit var mineViewModel: MineViewModel

        init {

            setContentView(R.layout.dialog_sign_in)
            setAnimStyle(BaseDialog.ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)

            tvExp = findViewById(R.id.tv_exp)
            tvDays = findViewById(R.id.tv_days)
            btnSignIn = findViewById(R.id.btn_sign_in)
            ivClose = findViewById(R.id.iv_close)

            setOnClickListener(btnSignIn, ivClose)

        }

        override fun onClick(v: View?) {
            when(v) {
                ivClose -> {
                    dismiss()
                }
                btnSignIn -> {
                    signIn()
                }
                else -> {}
            }
        }

        fun initSignInData(signInBean: SignInBean): Builder {
            this.signInBean = signInBean
            // At least seven rewards are needed so that every index from 0 to 6 exists; with
            // fewer, both texts keep their layout content.
            if (signInBean.valueList.size >= 7) {
                // For non-negative days both branches read index signDay % 7, so signDay 9 reads
                // valueList[2], the third reward.
                val exp = if (signInBean.signDay < 7) signInBean.valueList[signInBean.signDay] else signInBean.valueList[signInBean.signDay % 7]

                // Days left in the current week: signDay 9 gives 7 - 2 = 5, and signDay 0 or 7
                // gives 7.
                val day = 7 - if (signInBean.signDay >= 7) signInBean.signDay % 7 else signInBean.signDay

                tvExp.text = String.format(getString(R.string.dk_sign_in_get_exp), exp)
                tvDays.text = String.format(getString(R.string.dk_sign_in_get_gift), day)
            }
            return this
        }

        fun initViewModel(mineViewModel: MineViewModel): Builder {
            this.mineViewModel = mineViewModel
            mineViewModel.signInResponse.observe(this@Builder, {
                ActivityUtils.startActivity(SignInActivity::class.java)
                dismiss()
            })
            return this
        }

        /**
         * 签到
         */
        private fun signIn() {

            mineViewModel.signIn()

        }

    }

}
