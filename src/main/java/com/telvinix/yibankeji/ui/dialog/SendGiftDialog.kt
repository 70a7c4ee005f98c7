/*
 * Asks the user to confirm sending a flower to another user and shows the price in a centered
 * dialog that back and outside taps can't close. initData fills the tip text and holds the user.
 * initViewModel stores the ViewModel and registers the observer that closes the dialog, and both
 * must run before the confirm tap. Confirm only sends the request, and the dialog ends when the
 * observer sees the response.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.jx.dingjianpos.base.event.Message

class SendGiftDialog {

    class Builder(context: Context) :
        BaseDialog.Builder<Builder>(context) {

        private lateinit var tvContent: AppCompatTextView
        private lateinit var btnCancel: AppCompatButton
        private lateinit var btnConfirm: AppCompatButton

        private lateinit var mineViewModel: MineViewModel
        private lateinit var userInfoBean: UserInfoBean

        init {

            setContentView(R.layout.dialog_send_gift)
            setAnimStyle(BaseDialog.ANIM_IOS)
            setGravity(Gravity.CENTER)
            // This leaves the cancel button and the send response as the only ways to close the
            // dialog.
            setCancelable(false)

            tvContent = findViewById(R.id.tv_content)
            btnCancel = findViewById(R.id.btn_cancel)
            btnConfirm = findViewById(R.id.btn_confirm)

            setOnClickListener(btnCancel, btnConfirm)

        }

        override fun onClick(v: View?) {
            when(v) {
                btnCancel -> {
                    dismiss()
                }
                btnConfirm -> {
                    requestSendFlower()
                }
                else -> {}
            }
        }

        fun initData(userInfoBean: UserInfoBean, flowerPrice: Int): Builder {
            this.userInfoBean = userInfoBean
            // flowerPrice fills the format placeholder of the tip string, so a price of 10 appears
            // in the text as 10.
            tvContent.text = String.format(getString(R.string.dk_send_flower_dialog_tip), flowerPrice)
            return this
        }

        fun initViewModel(mineViewModel: MineViewModel): Builder {
            this.mineViewModel = mineViewModel
            // Observed once, from now on: the dialog stays open until the answer to its own flower
            // arrives. It then posts "sendGift" so listeners can refresh.
            mineViewModel.sendFlowerResponse.observe(this@Builder, {
                mineViewModel.defUI.msgEvent.postValue(
                    Message(0, "sendGift")
                )
                dismiss()
            })
            return this
        }

        /**
         * 送花
         */
        private fun requestSendFlower() {

            // Only the user id is sent; the price shown in the text is not part of the request.
            mineViewModel.sendFlower(userInfoBean.id)
        }

    }

}
