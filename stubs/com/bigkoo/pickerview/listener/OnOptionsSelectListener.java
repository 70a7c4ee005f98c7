/* Stand-in for Android-PickerView's options callback (not served here): the confirmed row of each column (0 for a column not shown). */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
