/*
 * Shows a bottom-sheet confirmation for blocking a friend that Back and outside taps cannot close.
 * Cancel closes it; Confirm closes it and then calls OnBlockResultListener.onConfirm, so the
 * listener carries out the block. initViewModel, initData and setListener each store one value and
 * return the builder, so they can be chained in any order before the dialog is shown.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.message.MessageViewModel

/**
 * scene: 拉黑好友弹窗
 *
 */
class BlockFriendBottomDialog {

    interface OnBlockResultListener {
        /**
         * 拉黑结果
         */
        fun onConfirm()

    }

    class Builder(context: Context?) : BaseDialog.Builder<Builder?>(context), ToastAction {

        private lateinit var messageViewModel: MessageViewModel
        private lateinit var tvCancel: AppCompatTextView
        private lateinit var tvConfirm: AppCompatTextView
        var onBlockResultListener: OnBlockResultListener? = null
        /**
         * Holds -1 until initData stores an id.
         */
        private var memberId : Long = -1


        init {
            setContentView(R.layout.dialog_bottom_block_friend)
            setAnimStyle(ANIM_BOTTOM)
            setCancelable(false)
            tvConfirm = findViewById(R.id.tv_confirm)
            tvCancel = findViewById(R.id.tv_cancel)
            setOnClickListener(tvConfirm, tvCancel)
        }

        override fun onClick(v: View?) {
            if (v == tvCancel) {
                dismiss()
            } else if (v == tvConfirm) {
                // The block inside apply runs only when a listener is set. With no listener,
                // Confirm neither closes the dialog nor reports anything, and only Cancel closes
                // it.
                onBlockResultListener?.apply {
                    dismiss()
                    onConfirm()
                }

            }
        }

        fun initViewModel(messageViewModel: MessageViewModel): Builder? {
            this.messageViewModel = messageViewModel
            return this
        }

        fun initData(memberId : Long) : Builder?{
            this.memberId = memberId
            return this
        }

        fun setListener(listener: OnBlockResultListener): Builder? {
            this.onBlockResultListener = listener
            return this
        }


    }

}
