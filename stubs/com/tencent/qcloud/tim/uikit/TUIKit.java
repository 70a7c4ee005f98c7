/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: it
 * starts and logs into the in-process IM service of the IM SDK stand-in (com.tencent.imsdk.v2).
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

public class TUIKit {
    private static Context appContext;

    /** Called once by the Application: the IM service starts empty, with nobody logged in. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        V2TIMManager.getInstance().initSDK();
        ConversationManagerKit.getInstance().destroyConversation();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Logs the user in; an empty id or sig fails through onError. */
    public static void login(String userID, String userSig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }
}
