/*
 * Shows a centered, non-cancelable dialog from dialog_why_pay_qa; the only click it handles is
 * tv_know, which dismisses it.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

class WhyPayQADialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        init {
            setContentView(R.layout.dialog_why_pay_qa)
            setAnimStyle(BaseDialog.ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)
            setOnClickListener(R.id.tv_know)
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.tv_know -> dismiss()
            }
        }
    }
}
