package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class RichTextWebView extends WebView {

    public RichTextWebView(Context context) {
        this(context,null);
    }

    public RichTextWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = this.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }
}
