/*
 * Shows a centred dialog with refuse and agree actions that Back and outside taps cannot close.
 * Each action first closes the dialog and then calls the matching OnExplainListener method with
 * it, so the caller decides what refusing or agreeing leads to.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**
 * 说明弹窗
 */
class ExplainDialog {

    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) {
        /**
         * When this is null, both buttons only close the dialog.
         */
        var onListener: OnExplainListener? = null
        init {
            setContentView(R.layout.dialog_explain)
            setAnimStyle(ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)

            setOnClickListener(R.id.tv_refuse, R.id.tv_agree)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_refuse -> {
                    dismiss()
                    onListener?.onRefuse(getDialog())
                }

                R.id.tv_agree -> {
                    dismiss()
                    onListener?.onAgree(getDialog())
                }
            }
        }

        fun setListener(listener: OnExplainListener): Builder? {
            onListener = listener
            return this
        }

    }

    /**
     * Only onRefuse has to be implemented; onAgree does nothing by default.
     */
    interface OnExplainListener {
        /**
         * 点击拒绝
         */
        fun onRefuse(dialog: BaseDialog?)

        /**
         * 点击同意
         */
        fun onAgree(dialog: BaseDialog?) = Unit
    }
}
