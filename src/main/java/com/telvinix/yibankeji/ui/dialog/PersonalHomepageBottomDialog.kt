/*
 * Shows a bottom sheet of actions on a user's profile: cancel, a secret-love toggle and a report
 * entry. The Builder inflates the layout and sends taps on the three views to onClick. Callers
 * must chain initViewModel and setUserInfo before any tap, because the ViewModel and user fields
 * are lateinit and throw if they are read while unset. The secret-love tap sends the toggled state
 * through MineViewModel and waits for its response before closing. The report tap opens
 * ReportActivity at once and then closes.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.ui.common.ReportActivity
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.jx.dingjianpos.base.event.Message

class PersonalHomepageBottomDialog {

    class Builder(context: Context) :
        BaseDialog.Builder<Builder>(context), ToastAction {

        private lateinit var tvCancel: AppCompatTextView
        private lateinit var tvSecretLove: AppCompatTextView
        private lateinit var tvReport: AppCompatTextView

        private lateinit var mineViewModel: MineViewModel
        private lateinit var userInfoBean: UserInfoBean

        init {

            setContentView(R.layout.dialog_personal_homepage_bottom)
            setAnimStyle(BaseDialog.ANIM_BOTTOM)

            tvCancel = findViewById(R.id.tv_cancel)
            tvSecretLove = findViewById(R.id.tv_secret_love)
            tvReport = findViewById(R.id.tv_report)

            setOnClickListener(tvCancel, tvSecretLove, tvReport)

        }

        /**
         * v is matched by equality against the three views; a null or any other view falls through
         * to the empty else.
         */
        override fun onClick(v: View?) {
            when(v) {
                tvCancel -> {
                    dismiss()
                }
                tvSecretLove -> {
                    requestSecretLove()
                }
                tvReport -> {
                    val bundle = Bundle()
                    // Only the user's id goes to the report screen, under the key "memberId".
                    bundle.putLong("memberId", userInfoBean.id)
                    ActivityUtils.startActivity(bundle, ReportActivity::class.java)

                    dismiss()
                }
                else -> {}
            }
        }

        /**
         * 暗恋
         */
        private fun requestSecretLove() {
            // Flips the stored state: isLove 0 gives 1, and any other value gives 0.
            val operate = if (userInfoBean.isLove == 0) 1 else 0
            mineViewModel.secretLove(userInfoBean.id, operate)
            // This observer, the builder's only one, is bound to the builder's lifecycle. On a
            // response it broadcasts "updateSecretLove" with the sent value so other screens can
            // update, then closes the dialog.
            mineViewModel.secretLoveResponse.removeObservers(this@Builder)
            mineViewModel.secretLoveResponse.observe(this@Builder, {
                mineViewModel.defUI.msgEvent.postValue(
                    Message(0, "updateSecretLove", operate)
                )
                toast(getString(R.string.dk_toast_operate_success))
                dismiss()
            })
        }

        fun initViewModel(mineViewModel: MineViewModel): Builder {

            this.mineViewModel = mineViewModel

            return this
        }

        fun setUserInfo(userInfoBean: UserInfoBean): Builder {
            this.userInfoBean = userInfoBean
            // When isLove is 1 the secret-love entry is hidden, so it can only be tapped when
            // isLove has some other value.
            tvSecretLove.visibility = if (userInfoBean.isLove == 1) View.GONE else View.VISIBLE
            return this
        }

    }

}
