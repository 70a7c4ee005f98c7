/*
 * Shows a centred question-and-answer dialog that Back and outside taps cannot close; tapping
 * tv_know is its only action and closes it.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**
 * supply: 交友邀请函问答
 */
class InvitationQADialog {

    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) {
        init {
            setContentView(R.layout.dialog_invitation_qa)
            setAnimStyle(ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)
            setOnClickListener(R.id.tv_know)
        }
        override fun onClick(v: View?) {
            // v?.id is null for a null view, which never equals the id, so nothing happens.
            if (v?.id == R.id.tv_know) {
                dismiss()
            }
        }
    }
}
