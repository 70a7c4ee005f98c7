package com.telvinix.yibankeji.ui.common

import android.webkit.WebView
import android.webkit.WebViewClient
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity

/**
 * Shows the web page of the "url" extra; its links open in place.
 */
class BrowserActivity : DinkBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_browser

    override fun initView() {
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    }

    override fun initData() {
        findViewById<WebView>(R.id.web_view).loadUrl(getString("url"))
    }
}
