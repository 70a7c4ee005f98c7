/*
 * Compound view for one sign-in item. The constructor inflates layout_sign_in into itself, looks
 * up the background container and two text views, then applies the XML attributes through the same
 * public setters that code can call later. setStatus switches between three background and
 * text-color pairs, and every setter returns this so calls can be chained.
 */
package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.telvinix.yibankeji.R;

public class SignInLayout extends RelativeLayout {

    /**
     * Container whose background setStatus swaps; it holds the two labels whose colors change with
     * it.
     */
    private RelativeLayout root;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvSubtitle;

    public SignInLayout(Context context) {
        this(context, null);
    }

    public SignInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below resolve; this must come before the setters, which dereference
        // these fields.
        LayoutInflater.from(context).inflate(R.layout.layout_sign_in, this);

        root = findViewById(R.id.root);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);

        // Attribute indices within R.styleable.SignInLayout: 0 status, 1 subtitle, 2 title
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInLayout);
        // getString yields null when the attribute is not set in XML.
        setTitleText(typedArray.getString(R.styleable.SignInLayout_sign_title));
        setSubtitleText(typedArray.getString(R.styleable.SignInLayout_sign_subtitle));
        // A missing sign_status attribute defaults to 0, the unsigned look.
        setStatus(typedArray.getInt(R.styleable.SignInLayout_sign_status, 0));
    }

    /**
     * 0 gives the unsigned background with C333333 text, 1 the signed background with D500F9 text,
     * and any other value (2, -1, ...) falls through to the today background with white text.
     */
    public SignInLayout setStatus(int status) {
        if (status == 0) {
            root.setBackgroundResource(R.drawable.bg_sign_item_unsigned);
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.C333333));
            tvSubtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.C333333));
        } else if (status == 1) {
            root.setBackgroundResource(R.drawable.bg_sign_item_signed);
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.D500F9));
            tvSubtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.D500F9));
        } else {
            root.setBackgroundResource(R.drawable.bg_sign_item_today);
            tvTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSubtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        return this;
    }

    public SignInLayout setTitleText(String text) {
        tvTitle.setText(text);
        return this;
    }

    public SignInLayout setSubtitleText(String text) {
        tvSubtitle.setText(text);
        return this;
    }
}
