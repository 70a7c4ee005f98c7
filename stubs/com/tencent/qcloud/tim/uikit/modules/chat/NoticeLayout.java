/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: the notice above a chat. */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two centred texts, the second blue, hidden until alwaysShow(true); a click anywhere reaches the
 * notice listener.
 */
public class NoticeLayout extends LinearLayout {
    private final TextView content;
    private final TextView contentExtra;

    NoticeLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        content = new TextView(context);
        contentExtra = new TextView(context);
        contentExtra.setTextColor(0xFF3D7BF5);
        addView(content);
        addView(contentExtra);
        setVisibility(GONE);
    }

    public void alwaysShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getContentExtra() {
        return contentExtra;
    }

    public void setOnNoticeClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
