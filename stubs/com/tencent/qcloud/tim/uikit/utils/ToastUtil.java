/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project. */
package com.tencent.qcloud.tim.uikit.utils;

import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * Shows toasts through TUIKit's app context, long or short.
 */
public class ToastUtil {
    public static void toastLongMessage(String message) {
        Toast.makeText(TUIKit.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void toastShortMessage(String message) {
        Toast.makeText(TUIKit.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
