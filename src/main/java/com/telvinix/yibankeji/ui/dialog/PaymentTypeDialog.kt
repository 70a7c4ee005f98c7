/*
 * Shows a dialog with a bottom animation, a cancel action and two payment rows. Cancel closes it;
 * each row only shows a toast with a fixed label and leaves the dialog open.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.View
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.ToastAction

/**
 * scene: 支付方式选择弹窗
 */
class PaymentTypeDialog {

    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) , ToastAction{
        init {
            setContentView(R.layout.dialog_payment_type)
            setAnimStyle(ANIM_BOTTOM)
            // Only these three ids are routed to onClick, so any id added to the when must also be
            // registered here.
            setOnClickListener(R.id.tv_cancel, R.id.ll_wxpay, R.id.ll_alipay)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }
                R.id.ll_wxpay -> {
                    toast("ll_wxpay")
                }
                R.id.ll_alipay -> {
                    toast("ll_alipay")
                }
            }
        }
    }
}
