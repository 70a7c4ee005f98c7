/*
 * Stand-in for Android-PickerView's TimePickerView (not served here): a dialog with a DatePicker
 * held to the builder's range, starting on today (or the setDate day, brought into the range), above nothing but a "取消"
 * and a "确定" button. "确定" closes the dialog and hands the picked day (at 00:00) to the
 * listener, with the button as the view.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Dialog dialog;
    private final DatePicker picker;

    public TimePickerView(Context context, final OnTimeSelectListener listener, Calendar start, Calendar end) {
        dialog = new Dialog(context);
        picker = new DatePicker(context);
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            listener.onTimeSelect(day.getTime(), v);
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        content.addView(picker);
        dialog.setContentView(content);
    }

    /** Shows the given day, or the nearest end of the range when it lies outside. */
    public void setDate(Calendar date) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Math.max(picker.getMinDate(), Math.min(picker.getMaxDate(), date.getTimeInMillis())));
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }
}
