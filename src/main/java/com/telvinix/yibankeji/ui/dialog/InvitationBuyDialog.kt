/*
 * Shows a dialog with a bottom animation and three tappable views that Back and outside taps
 * cannot close. One view only closes it. Each payment row shows a short fixed toast and then
 * closes it; no payment starts and nothing reaches the caller.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**
 * supply: 交友邀请函购买
 */
class InvitationBuyDialog {

    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) {

        init {
            setContentView(R.layout.dialog_invitation_buy)
            setAnimStyle(ANIM_BOTTOM)
            setGravity(Gravity.CENTER)
            setCancelable(false)

            // The first id is a raw integer that onClick matches as the same literal, so both
            // places must change together.
            setOnClickListener(2131296649, R.id.ll_wxpay, R.id.ll_alipay)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                2131296649 -> {
                    dismiss()
                }
                R.id.ll_wxpay -> {
                    Toast.makeText(getContext(), "微信支付", Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                R.id.ll_alipay -> {
                    Toast.makeText(getContext(), "支付宝支付", Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
        }
    }
}
