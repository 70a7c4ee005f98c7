/*
 * Stand-in for Android-PickerView's TimePickerView (not served here): a dialog with a DatePicker
 * held to the builder's range, starting on today (or the setDate day, brought into the range), above nothing but a "取消"
 * and a "确定" button. "确定" closes the dialog and hands the picked day (at 00:00) to the
 * listener, with the button as the view.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Dialog dialog;
    private final DatePicker picker;

    public TimePickerView(Context context, final OnTimeSelectListener listener, Calendar start, Calendar end) {
        picker = new DatePicker(context);
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        dialog = PickerDialog.create(context, picker, v -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            listener.onTimeSelect(day.getTime(), v);
        });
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
