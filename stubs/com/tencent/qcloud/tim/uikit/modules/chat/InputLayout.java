/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: a
 * chat's input, a text field and a send button (ChatLayout sends what is typed).
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputLayout extends LinearLayout {
    final EditText input;
    final Button send;

    InputLayout(Context context) {
        super(context);
        input = new EditText(context);
        send = new Button(context);
        send.setText("发送");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(send);
    }

    // The input here takes text only: there is no video recording, file or "more" (photos)
    // action to turn off.
    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableMoreInput(boolean disable) {
    }

    /** Mentions a user in the text being typed. */
    public void updateInputText(String name, String id) {
        input.append("@" + name + " ");
    }
}
