/*
 * Shows a bottom sheet of actions on a square post: cancel, follow or unfollow the post's member,
 * report and shield. setSquareBean labels the follow entry from the post's isAttention, and
 * initViewModel registers the observer that finishes a follow request. Both must run before any
 * tap, because their fields are lateinit. A follow tap stores the requested state in operate and
 * sends it through SquareViewModel. The observer later writes that same state back into the
 * SquareBean, broadcasts "updateAttention" with it, shows a toast and closes.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.square.SquareViewModel
import com.jx.dingjianpos.base.event.Message

class SquareMoreBottomDialog {

    class Builder(context: Context) :
        BaseDialog.Builder<Builder>(context), ToastAction {

        private lateinit var tvCancel: AppCompatTextView
        private lateinit var tvAttention: AppCompatTextView
        private lateinit var tvReport: AppCompatTextView
        private lateinit var tvShield: AppCompatTextView

        private lateinit var squareViewModel: SquareViewModel
        private lateinit var squareBean: SquareBean
        // The follow state the last tap asked for, applied when its answer arrives.
        private var operate = 0

        init {

            setContentView(R.layout.dialog_spuare_more_bottom)
            setAnimStyle(BaseDialog.ANIM_BOTTOM)

            tvCancel = findViewById(R.id.tv_cancel)
            tvAttention = findViewById(R.id.tv_attention)
            tvReport = findViewById(R.id.tv_report)
            tvShield = findViewById(R.id.tv_shield)

            setOnClickListener(tvCancel, tvAttention, tvReport, tvShield)

        }

        override fun onClick(v: View?) {
            when(v) {
                tvCancel -> {
                    dismiss()
                }
                tvAttention -> {
                    requestAttention()
                }
                tvReport -> {
                    val bundle = Bundle()
                    // The report screen gets the post's memberId under the key "memberId", and
                    // then this sheet closes.
                    bundle.putLong("memberId", squareBean.memberId)
                    ActivityUtils.startActivity(bundle, ReportActivity::class.java)

                    dismiss()
                }
                tvShield -> {
                }
                else -> {}
            }
        }

        /**
         * 关注
         */
        private fun requestAttention() {

            // isAttention 0 gives operate 1, and any other value gives 0. The field keeps this
            // value for the observer, which runs after the response.
            operate = if (squareBean.isAttention == 0) 1 else 0
            squareViewModel.attention(squareBean.memberId, operate)

        }

        fun initViewModel(squareViewModel: SquareViewModel): Builder {

            this.squareViewModel = squareViewModel
            // Observed once, from now on: an answer that came before this dialog does nothing.
            squareViewModel.attentionResponse.observe(this@Builder, {
                // This writes into the object passed to setSquareBean, so a caller holding the
                // same SquareBean sees the new state.
                squareBean.isAttention = operate
                squareViewModel.defUI.msgEvent.postValue(
                    Message(0, "updateAttention", operate)
                )
                toast(getString(R.string.dk_toast_operate_success))
                dismiss()
            })

            return this
        }

        fun setSquareBean(squareBean: SquareBean): Builder {
            this.squareBean = squareBean
            // isAttention 0 shows the follow label and icon; any other value shows the
            // cancel-follow pair.
            tvAttention.text = if (squareBean.isAttention == 0) getString(R.string.dk_attention) else getString(R.string.dk_cancel_attention)
            // With no context the icon stays as the layout set it, while the label is still
            // updated.
            context?.let {
                val drawableAttention = if (squareBean.isAttention == 0) ContextCompat.getDrawable(it, R.drawable.icon_bottom_popup_attention) else ContextCompat.getDrawable(it, R.drawable.icon_bottom_popup_attention_cancel)
                tvAttention.setCompoundDrawablesWithIntrinsicBounds(null, drawableAttention, null, null)
            }
            return this
        }

    }

}
