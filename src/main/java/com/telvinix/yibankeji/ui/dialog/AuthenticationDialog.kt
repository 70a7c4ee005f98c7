/*
 * Shows a centred prompt with two buttons: the left one closes it, and the right one opens
 * AuthenticationActivity through ActivityUtils. onClick matches the buttons by view reference, and
 * those references are taken in init after the layout is set.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.ui.mine.AuthenticationActivity

/**
 * 认证提示Dialog
 */
class AuthenticationDialog {
    class Builder(context: Context?) : BaseDialog.Builder<Builder>(context) {
        private val btnLeft: AppCompatButton
        private val btnRight: AppCompatButton

        init {
            setContentView(R.layout.dialog_authentication)
            setAnimStyle(ANIM_IOS)
            setGravity(Gravity.CENTER)
            btnLeft = findViewById(R.id.btn_left)
            btnRight = findViewById(R.id.btn_right)
            setOnClickListener(btnLeft, btnRight)
        }

        override fun onClick(v: View?) {
            if (v == btnLeft) {
                dismiss()
            } else if (v == btnRight) {
                // Unlike the left button, this path does not call dismiss.
                ActivityUtils.startActivity(AuthenticationActivity::class.java)
            }
        }

    }
}
