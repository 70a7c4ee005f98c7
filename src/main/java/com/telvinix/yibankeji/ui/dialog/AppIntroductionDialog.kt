/*
 * Shows a centred information dialog from a fixed layout; the tv_know view closes it and nothing
 * is reported back.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**介绍弹窗
 *
 */
class AppIntroductionDialog{
    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) {
        init {
            setContentView(R.layout.dialog_app_introduction)
            setAnimStyle(ANIM_IOS)
            setGravity(Gravity.CENTER)
            // Back and outside taps are ignored, so tv_know is the user's only way out.
            setCancelable(false)
            setOnClickListener(R.id.tv_know)
        }
        override fun onClick(v: View?) {
            if (v?.id == R.id.tv_know) {
                dismiss()
            }
        }
    }

}
