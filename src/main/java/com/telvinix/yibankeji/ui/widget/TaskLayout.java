/*
 * Compound view for one task row with an optional icon, a title, a subtitle and a clickable status
 * label. The constructor inflates layout_task into itself, binds the four child views and feeds
 * the XML attributes into the setters. setStatus sets text, color and background of the status
 * label together; the separate status setters can override any one of them until the next
 * setStatus call. Setters return this for chaining.
 */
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

public class TaskLayout extends LinearLayout {

    private AppCompatImageView ivIcon;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvSubtitle;
    private AppCompatTextView tvStatus;

    public TaskLayout(Context context) {
        this(context, null);
    }

    public TaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_task, this);

        // The layout must be inflated first, or these lookups return null and every setter fails.
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvStatus = findViewById(R.id.tv_status);

        // Attribute indices within R.styleable.TaskLayout: 0 icon, 1 status, 2 subtitle, 3 title
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TaskLayout);
        // 0 is the default when task_icon is absent and is never a valid resource id, so it means
        // no icon.
        int icon = typedArray.getResourceId(R.styleable.TaskLayout_task_icon, 0);
        if (icon == 0) {
            // GONE rather than INVISIBLE, so the row takes no space for the missing icon.
            ivIcon.setVisibility(GONE);
        } else {
            setIcon(icon);
        }

        setTitleText(typedArray.getString(R.styleable.TaskLayout_task_title));
        setSubtitleText(typedArray.getString(R.styleable.TaskLayout_task_subtitle));
        // Without task_status the row starts as status 0, not done.
        setStatus(typedArray.getInt(R.styleable.TaskLayout_task_status, 0));
    }

    public TaskLayout setStatus(int status) {
        // Only 0 counts as not done; every nonzero value shows the 已完成 text, C999999 color and
        // shape_btn_sigined background, while 0 gets 未完成, white and shape_btn_unsigined.
        tvStatus.setText(status == 0 ? getContext().getText(R.string.未完成) : getContext().getText(R.string.已完成));
        tvStatus.setTextColor(ContextCompat.getColor(getContext(), status == 0 ? R.color.white : R.color.C999999));
        tvStatus.setBackgroundResource(status == 0 ? R.drawable.shape_btn_unsigined : R.drawable.shape_btn_sigined);
        return this;
    }

    /**
     * The listener is set on the status label only, not on the whole row.
     */
    public void setStatusClickListener(View.OnClickListener listener) {
        tvStatus.setOnClickListener(listener);
    }

    public TaskLayout setIcon(int resId) {
        // Makes the icon visible again, undoing the GONE the constructor sets when no icon
        // attribute was given.
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(resId);
        return this;
    }

    public TaskLayout setTitleText(String text) {
        tvTitle.setText(text);
        return this;
    }

    public TaskLayout setSubtitleText(String text) {
        tvSubtitle.setText(text);
        return this;
    }

    /**
     * Replaces only the text set by setStatus; a later setStatus call overwrites it again.
     */
    public TaskLayout setStatusText(String text) {
        tvStatus.setText(text);
        return this;
    }

    public TaskLayout setStatusTextColor(int color) {
        tvStatus.setTextColor(color);
        return this;
    }

    public TaskLayout setStatusBackground(int drawable) {
        tvStatus.setBackgroundResource(drawable);
        return this;
    }
}
