/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: a confirm dialog. */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * Wraps an AlertDialog builder, so builder() must come first; show() sets outside-touch
 * cancelling, then a positive width as a share of screen width (0.75 of 1080 px gives 810 px).
 */
public class TUIKitDialog {
    private final Context context;
    private AlertDialog.Builder builder;
    private boolean cancelOutside;
    private float dialogWidth;

    public TUIKitDialog(Context context) {
        this.context = context;
    }

    public TUIKitDialog builder() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    public TUIKitDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The width as a share of the screen's. */
    public TUIKitDialog setDialogWidth(float dialogWidth) {
        this.dialogWidth = dialogWidth;
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public TUIKitDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public void show() {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        if (dialogWidth > 0) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * dialogWidth);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static DialogInterface.OnClickListener click(View.OnClickListener listener) {
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }
}
