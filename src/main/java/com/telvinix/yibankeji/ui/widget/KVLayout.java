package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.telvinix.yibankeji.R;

public class KVLayout extends LinearLayout {
    private AppCompatTextView tvKey, tvValue;
    private AppCompatImageView ivIcon;

    public KVLayout(Context context) {
        this(context, null);
    }

    public KVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_key_value, this);
        tvKey = findViewById(R.id.tv_key);
        tvValue = findViewById(R.id.tv_value);
        ivIcon = findViewById(R.id.iv_icon);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KVLayout);
        setKeyText(typedArray.getString(R.styleable.KVLayout_keyText));
        setValueText(typedArray.getString(R.styleable.KVLayout_valueText));
        setKeyTextColor(typedArray.getColor(R.styleable.KVLayout_keyTextColor, ContextCompat.getColor(getContext(), R.color.AAAAAA)));
        setValueTextColor(typedArray.getColor(R.styleable.KVLayout_valueTextColor, ContextCompat.getColor(getContext(), R.color.C333333)));
        int resource = typedArray.getResourceId(R.styleable.KVLayout_icon, 0);
        if (resource == 0) {
            ivIcon.setVisibility(GONE);
        } else {
            setIcon(resource);
        }
        typedArray.recycle();

    }

    public void setIconClickListener(View.OnClickListener clickListener) {
        ivIcon.setOnClickListener(clickListener);
    }

    public KVLayout setIcon(int iconResource) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(iconResource);
        return this;
    }

    public KVLayout setKeyText(String keyText) {
        tvKey.setText(keyText);
        return this;
    }

    public KVLayout setValueText(String valueText) {
        tvValue.setText(valueText);
        return this;
    }

    public KVLayout setKeyTextColor(int keyTextColor) {
        tvKey.setTextColor(keyTextColor);
        return this;
    }

    public KVLayout setValueTextColor(int valueTextColor) {
        tvValue.setTextColor(valueTextColor);
        return this;
    }
}
