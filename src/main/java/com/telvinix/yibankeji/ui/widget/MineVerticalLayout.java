package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telvinix.yibankeji.R;

public class MineVerticalLayout extends RelativeLayout {
    private AppCompatTextView tvTitle, tvValue;
    private AppCompatImageView ivUnread;

    public MineVerticalLayout(Context context) {
        this(context, null);
    }

    public MineVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_mine_vertical, this);
        tvTitle = findViewById(R.id.tv_title);
        tvValue = findViewById(R.id.tv_value);
        ivUnread = findViewById(R.id.iv_unread);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineVerticalLayout);
        setTitle(typedArray.getString(R.styleable.MineVerticalLayout_mv_title));
        setValue(typedArray.getString(R.styleable.MineVerticalLayout_mv_value));
        typedArray.recycle();
    }

    public MineVerticalLayout setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public MineVerticalLayout setValue(String value) {
        tvValue.setText(value);
        return this;
    }

    public MineVerticalLayout showUnread(boolean isShow) {
        ivUnread.setVisibility(isShow ? VISIBLE : GONE);
        return this;
    }
}
