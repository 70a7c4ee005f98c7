package com.telvinix.yibankeji.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.telvinix.yibankeji.R;

public class ActionItemLayout extends LinearLayoutCompat {
    private AppCompatImageView ivLeftIcon, ivRightIcon;
    private AppCompatTextView tvLeftTitle, tvRightTitle;
    private View viewUnderline;

    private String mLeftTitle;
    private String mRightTitle;
    private int mLeftIconId;
    private int mRightIconId;
    private boolean isShowUnderline;

    public ActionItemLayout(Context context) {
        this(context, null);
    }

    public ActionItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_action_item, this);

        ivLeftIcon = findViewById(R.id.iv_left_icon);
        tvLeftTitle = findViewById(R.id.tv_left_title);
        ivRightIcon = findViewById(R.id.iv_right_icon);
        tvRightTitle = findViewById(R.id.tv_right_title);
        viewUnderline = findViewById(R.id.view_underline);

        //初始化数据
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionItemLayout);
        mLeftIconId = typedArray.getResourceId(R.styleable.ActionItemLayout_left_icon,0);
        if (mLeftIconId == 0){
            ivLeftIcon.setVisibility(GONE);
        }else {
            setLeftIcon(mLeftIconId);
        }
        mLeftTitle = typedArray.getString(R.styleable.ActionItemLayout_left_title);
        setLeftTitle(mLeftTitle);
        setLeftTitleColor(typedArray.getColor(R.styleable.ActionItemLayout_left_title_color,getResources().getColor(R.color.C333333)));
        tvLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.ActionItemLayout_left_title_size, SizeUtils.sp2px(15)));

        mRightIconId = typedArray.getResourceId(R.styleable.ActionItemLayout_right_icon,R.drawable.arrows_right_ic);
        if (mRightIconId == 0){
            ivRightIcon.setVisibility(INVISIBLE);
        }else {
            setRightIcon(mRightIconId);
        }
        mRightTitle = typedArray.getString(R.styleable.ActionItemLayout_right_title);
        setRightTitle(mRightTitle);
        setRightTitleColor(typedArray.getColor(R.styleable.ActionItemLayout_right_title_color,getResources().getColor(R.color.AAAAAA)));
        tvRightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.ActionItemLayout_right_title_size, SizeUtils.sp2px(15)));

        isShowUnderline = typedArray.getBoolean(R.styleable.ActionItemLayout_show_underline, false);
        viewUnderline.setVisibility(isShowUnderline ? VISIBLE : GONE);

        typedArray.recycle();
    }


    public ActionItemLayout setLeftTitle(String leftTitle) {
        tvLeftTitle.setText(leftTitle);
        return this;
    }

    public ActionItemLayout setLeftTitleColor(int leftTitleColor) {
        tvLeftTitle.setTextColor(leftTitleColor);
        return this;
    }

    public ActionItemLayout setRightTitleColor(int rightTitleColor) {
        tvRightTitle.setTextColor(rightTitleColor);
        return this;
    }

    public ActionItemLayout setLeftIcon(int leftIcon) {
        ivLeftIcon.setVisibility(VISIBLE);
        ivLeftIcon.setImageResource(leftIcon);
        return this;
    }

    public ActionItemLayout setRightTitle(String rightTitle) {
        tvRightTitle.setText(rightTitle);
        return this;
    }

    public ActionItemLayout setRightIcon(int rightIcon) {
        ivRightIcon.setVisibility(VISIBLE);
        ivRightIcon.setImageResource(rightIcon);
        return this;
    }

    public ActionItemLayout setLeftTitleSize(float leftTitleSize) {
        tvLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTitleSize);
        return this;
    }

    public ActionItemLayout setRightTitleSize(float rightTitleSize) {
        tvRightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTitleSize);
        return this;
    }
}
