/*
 * Shows a centred dialog with two text fields and Cancel and Send actions; Back and outside taps
 * do not close it. Send closes it and passes both trimmed texts to the listener stored through
 * setListener; Cancel only closes it. init looks up the fields, so setContentView has to run
 * before those lookups.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R

/**
 * scene: 添加好友交友招呼页
 */
class AddFriendDialog {

    class Builder(context : Context?) : BaseDialog.Builder<Builder>(context) {
        /**
         * Nullable: with no listener set, Send still closes the dialog and the typed text is
         * dropped.
         */
        var onListener: OnAddFriendListener? = null
        private lateinit var et_content: AppCompatEditText
        private lateinit var et_remark: AppCompatEditText
        init {
            setContentView(R.layout.dialog_add_friend)
            setAnimStyle(ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)

            et_content=findViewById(R.id.et_content)
            et_remark=findViewById(R.id.et_remark)
            setOnClickListener(R.id.tv_cancel, R.id.tv_send)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_cancel -> {
                    dismiss()
                }
                R.id.tv_send -> {
                    dismiss()
                    // Input that is only whitespace becomes an empty string and is passed on
                    // unchecked; content goes to the addWording parameter and remark goes to
                    // remark.
                    val content:String = et_content.text.toString().trim()
                    val remark:String = et_remark.text.toString().trim()
                    onListener?.onSend(getDialog(), content,remark)
                }
            }
        }

        fun setListener(listener: OnAddFriendListener): Builder? {
            onListener = listener
            return this
        }

    }

    interface OnAddFriendListener {
        /**
         * 点击发送按钮
         * @param dialog 弹窗对象
         */
        fun onSend(dialog: BaseDialog?, addWording : String, remark : String)

    }
}
