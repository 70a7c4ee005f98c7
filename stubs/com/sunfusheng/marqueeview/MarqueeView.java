/*
 * Stand-in for MarqueeView (com.sunfusheng.marqueeview), which isn't served here: a ViewFlipper that
 * shows each item of a list as a one-line TextView, sliding up to the next one every 3 seconds
 * when there is more than one. Tapping the shown line calls the OnItemClickListener.
 */
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView<T> extends ViewFlipper {
    private OnItemClickListener listener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(500);
        return animation;
    }

    /** Replaces the lines with the list's items; an empty list leaves things as they are. */
    public void startWithList(List<T> items) {
        if (items == null || items.isEmpty()) return;
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView line = new TextView(getContext());
            line.setText(String.valueOf(items.get(i)));
            line.setSingleLine();
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            line.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(position, (TextView) v);
            });
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (items.size() > 1) startFlipping();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
