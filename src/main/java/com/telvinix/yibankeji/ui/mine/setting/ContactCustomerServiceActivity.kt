/*
 * Shows the customer-service WeChat and email details and copies either one to the clipboard when
 * its copy button is tapped. The details come from a ServiceConfigBean cached under the key
 * "config". Only when that cache is empty does the screen ask CommonViewModel for it, then cache
 * the result and fill the views. A clipboard listener is added in initView and removed in
 * onDestroy.
 */
package com.telvinix.yibankeji.ui.mine.setting

import android.content.ClipboardManager
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ClipboardUtils
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.ServiceConfigBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.util.SPUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 联系客服
 */
class ContactCustomerServiceActivity : DinkBaseActivity() {

    private val commonViewModel by viewModel<CommonViewModel>()

    var serviceConfigBean: ServiceConfigBean? = null

    /**
     * Kept in a field so onDestroy can remove the same instance; it toasts on every primary clip
     * change while it is registered.
     */
    var clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        toast(R.string.dk_toast_copied_to_clipboard)
    }

    override fun initView() {
        setOnClickListener(
            findViewById<AppCompatTextView>(R.id.tv_copy_wechat),
            findViewById<AppCompatTextView>(R.id.tv_copy_email)
        )
        ClipboardUtils.addChangedListener(clipChangedListener)
    }

    override fun initData() {
        serviceConfigBean = SPUtils.getParcelable("config", ServiceConfigBean::class.java)
        // A cached config skips the request, while a cache miss fetches it.
        if (serviceConfigBean == null) requestServiceConfig() else updateView()
    }

    /**客服配置*/
    private fun requestServiceConfig() {
        commonViewModel.getServiceConfig()

        // Each emitted config replaces the field, overwrites the cache and refreshes both text
        // views.
        commonViewModel.serviceConfigResponse.observe(this, Observer<ServiceConfigBean> {
            serviceConfigBean = it
            SPUtils.put("config", it)
            updateView()
        })
    }

    private fun updateView() {
        findViewById<AppCompatTextView>(R.id.tv_wechat).text = serviceConfigBean?.serviceWechat
        findViewById<AppCompatTextView>(R.id.tv_email).text = serviceConfigBean?.serviceEmail
    }

    override fun onClick(v: View?) {
        val tvWeChat = findViewById<AppCompatTextView>(R.id.tv_copy_wechat)
        val tvEmail = findViewById<AppCompatTextView>(R.id.tv_copy_email)

        // Buttons are matched by reference, and the values are read at tap time from whichever
        // source last set the config.
        if (v == tvWeChat) {
            ClipboardUtils.copyText(serviceConfigBean?.serviceWechat)

        } else if (v == tvEmail) {
            ClipboardUtils.copyText(serviceConfigBean?.serviceEmail)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the exact listener instance that initView registered.
        ClipboardUtils.removeChangedListener(clipChangedListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_customer_service
    }
}
