package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**
 * A centred dialog with a title, an optional body view, and cancel and confirm buttons
 * (tv_ui_cancel, tv_ui_confirm) whose listeners the caller sets; neither closes it by itself.
 */
class UIDialog {

    class Builder(context: Context?) : BaseDialog.Builder<Builder>(context) {

        init {
            setContentView(R.layout.ui_dialog)
            setAnimStyle(ANIM_IOS)
        }

        fun setTitle(@StringRes id: Int): Builder = setText(R.id.tv_ui_title, getString(id))

        /**
         * Puts the view in the dialog's body; its views stay reachable through findViewById.
         */
        fun setCustomView(view: View): Builder {
            findViewById<FrameLayout>(R.id.fl_ui_container).addView(view)
            return this
        }

        fun setConfirm(text: CharSequence): Builder = setText(R.id.tv_ui_confirm, text)
    }
}
