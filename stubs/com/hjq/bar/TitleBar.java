/*
 * Stand-in for TitleBar (com.hjq.bar), which isn't served here: a bar with a centred title, a left
 * part and a right part, each a TextView whose tap goes to the OnTitleBarListener. Children in
 * order: 0 title, 1 left, 2 right. XML (app namespace): title, leftTitle, rightTitle, rightIcon (a
 * drawable shown at the end of the right part) and backButton (default true: the left part starts
 * with a back glyph).
 */
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private static final String BACK = "\u2039";
    private final TextView titleView;
    private final TextView leftView;
    private final TextView rightView;
    private final boolean backButton;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (48 * density));
        titleView = part(Gravity.CENTER, 18, 0xFF222222, 0);
        leftView = part(Gravity.START | Gravity.CENTER_VERTICAL, 16, 0xFF666666, (int) (15 * density));
        rightView = part(Gravity.END | Gravity.CENTER_VERTICAL, 16, 0xFF666666, (int) (15 * density));
        titleView.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClick(v);
        });
        leftView.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(v);
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(v);
        });
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        backButton = a.getBoolean(R.styleable.TitleBar_backButton, true);
        titleView.setText(a.getText(R.styleable.TitleBar_title));
        setLeftTitle(a.getText(R.styleable.TitleBar_leftTitle));
        rightView.setText(a.getText(R.styleable.TitleBar_rightTitle));
        setRightIcon(a.getResourceId(R.styleable.TitleBar_rightIcon, 0));
        a.recycle();
    }

    private TextView part(int gravity, int textSp, int color, int padding) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        view.setTextColor(color);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** The left text, after the back glyph when the bar has a back button. */
    public void setLeftTitle(CharSequence text) {
        if (!backButton) {
            leftView.setText(text);
        } else {
            leftView.setText(TextUtils.isEmpty(text) ? BACK : BACK + " " + text);
        }
    }

    public void setLeftColor(int color) {
        leftView.setTextColor(color);
    }

    /** 0 removes the icon. */
    public void setRightIcon(int drawableId) {
        rightView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
