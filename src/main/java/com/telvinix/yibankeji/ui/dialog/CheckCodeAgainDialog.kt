package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.mine.MineViewModel

/**
 * 再次发送短信验证码弹窗
 *
 */
class CheckCodeAgainDialog {
    class Builder(context: Context?) : BaseDialog.Builder<Builder?>(context), ToastAction{

        private lateinit var mineViewModel: MineViewModel
        private lateinit var phoneNumber: String
        /** Set by a resend tap, so an answer the view model already held does not act. */
        private var sent = false

        init {
            setContentView(R.layout.dialog_check_code_again)
            setAnimStyle(ANIM_BOTTOM)
            setOnClickListener(R.id.tv_cancel, R.id.tv_get_again)
        }



        override fun onClick(v: View?) {
            when(v?.id){
                R.id.tv_cancel -> dismiss()
                R.id.tv_get_again -> sendSMSCode()
            }
        }

        /**
         * initViewModel and setPhone must be called first, or the lateinit fields throw. The
         * success toast and dismiss run when smsResponse emits after this, observed once with this
         * builder as lifecycle owner.
         */
        private fun sendSMSCode() {
            sent = true
            mineViewModel.sendSMSCode(phoneNumber)
        }

        fun initViewModel(mineViewModel: MineViewModel): Builder? {
            this.mineViewModel = mineViewModel
            mineViewModel.smsResponse.observe(this@Builder, Observer {
                if (!sent) return@Observer
                toast(getString(R.string.dk_toast_send_success))
                dismiss()
            })
            return this
        }

        fun setPhone(phoneNumber : String) : Builder? {
            this.phoneNumber = phoneNumber
            return this
        }
    }
}
