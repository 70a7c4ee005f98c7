/* Stand-in for Android-PickerView's date callback (not served here): the confirmed day, at midnight. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
