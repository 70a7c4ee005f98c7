/*
 * Builds a centered, non-cancelable version-update dialog that initVersionInfo fills from a
 * VersionUpdateBean. The right button downloads the bean's APK through ApkDownloadManager and
 * closes the dialog. The left button and the close icon only dismiss it. initVersionInfo must run
 * before the right button is tapped, because onClick reads the lateinit bean.
 */
package com.telvinix.yibankeji.ui.dialog

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.telvinix.frame.base.BaseDialog
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.VersionUpdateBean
import com.telvinix.yibankeji.frame.action.ToastAction
import com.telvinix.yibankeji.util.ApkDownloadManager

class VersionUpdateDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), ToastAction {

        private val tvVersion: AppCompatTextView
        private val tvContent: AppCompatTextView
        private val btnLeft: AppCompatButton
        private val btnRight: AppCompatButton
        private val ivClose: AppCompatImageView

        /**
         * Set only in initVersionInfo, so reading it any earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var versionUpdateBean: VersionUpdateBean

        init {
            setContentView(R.layout.dialog_version_update)
            setAnimStyle(BaseDialog.ANIM_IOS)
            setGravity(Gravity.CENTER)
            setCancelable(false)
            // Views are looked up once the content view is set
            tvVersion = findViewById<AppCompatTextView>(R.id.tv_version)
            tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
            btnLeft = findViewById<AppCompatButton>(R.id.btn_left)
            btnRight = findViewById<AppCompatButton>(R.id.btn_right)
            ivClose = findViewById<AppCompatImageView>(R.id.iv_close)
            // Registers these three views so their clicks reach onClick, which matches the clicked
            // view by reference against these fields.
            setOnClickListener(btnLeft, btnRight,ivClose)
        }

        override fun onClick(view: View?) {
            when (view) {
                btnLeft -> {
                    dismiss()
                }
                ivClose ->dismiss()
                // On download start the listener shows a toast, and on success it logs the saved
                // path; dismiss follows download() directly, without waiting on any listener
                // callback.
                btnRight -> {
                        ApkDownloadManager(context, versionUpdateBean.appDownloadUrl)
                            .setListener(object : ApkDownloadManager.AndroidDownloadManagerListener {
                                override fun onPrepare() {
                                    toast(R.string.dk_toast_downloading)
                                }

                                override fun onSuccess(path: String) {
                                    Log.d("安装包下载完成", "开始安装${path}")
                                }

                                override fun onFailed(throwable: Throwable) {

                                }
                            })
                            .download()
                        dismiss()
                    }
            }
        }

        /**
         * Stores the bean for the download click, shows its version name and description, and sets
         * the left button by updateType, then returns this for chaining.
         */
        fun initVersionInfo(versionUpdateBean: VersionUpdateBean): Builder {
            this.versionUpdateBean = versionUpdateBean
            tvVersion.text = versionUpdateBean.lastVersionName
            tvContent.text = versionUpdateBean.versionDescription
            // 0: forced update, 1: optional update, others: ignorable update
            when (versionUpdateBean.updateType) {
                // Hides the left button and the close icon, which leaves the right button as the
                // only handled click, and keeps the dialog non-cancelable.
                0 -> {
                    btnLeft.apply {
                        visibility = View.GONE
                    }
                    ivClose.visibility = View.GONE
                    setCancelable(false)
                }
                1 -> {
                    btnLeft.apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.dk_update_not)
                    }
                }

                else -> {
                    // Any updateType other than 0 or 1, such as 2 or -1, lands here with the
                    // dk_update_ignore label.
                    btnLeft.apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.dk_update_ignore)
                    }
                }
            }
            return this
        }
    }
}
