/*
 * Stand-in for TitleBar's click listener (com.hjq.bar, not served here): the left, title and right
 * parts of the bar were tapped. Each does nothing unless overridden.
 */
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    default void onLeftClick(View v) {
    }

    default void onTitleClick(View v) {
    }

    default void onRightClick(View v) {
    }
}
