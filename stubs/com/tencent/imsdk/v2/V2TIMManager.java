/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: an IM
 * service living in this process. Users log in one after another; accounts exist from the first
 * time an id is named. Every callback is posted to the main thread, as the SDK's are.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static V2TIMManager instance = new V2TIMManager();
    final V2TIMFriendshipManager friendship = new V2TIMFriendshipManager();
    final V2TIMConversationManager conversation = new V2TIMConversationManager();
    private final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    private String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return instance.friendship;
    }

    public static V2TIMConversationManager getConversationManager() {
        return instance.conversation;
    }

    /** Starts the service empty: no accounts, friends, applications or messages, nobody logged in. */
    public void initSDK() {
        instance = new V2TIMManager();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            reply(callback, 6017, "invalid userID or userSig", null);
            return;
        }
        user(userID);
        loginUser = userID;
        reply(callback, 0, null, null);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        reply(callback, 0, null, null);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = me(callback);
        if (me == null) return;
        user(me).update(info);
        reply(callback, 0, null, null);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (me(callback) == null) return;
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        for (String id : userIDList) result.add(user(id));
        reply(callback, 0, null, result);
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        String me = me(callback);
        if (me == null) return;
        V2TIMMessage message = new V2TIMMessage(me, text);
        conversation.add(me, userID, message, false);
        if (!userID.equals(me) && !friendship.isBlocked(userID, me)) conversation.add(userID, me, message, true);
        reply(callback, 0, null, message);
    }

    static V2TIMUserFullInfo user(String id) {
        V2TIMUserFullInfo info = instance.users.get(id);
        if (info == null) instance.users.put(id, info = new V2TIMUserFullInfo());
        return info;
    }

    /** The logged-in user, or null after answering the callback with the SDK's "not logged in". */
    static String me(Object callback) {
        if (instance.loginUser == null) reply(callback, 6014, "not logged in", null);
        return instance.loginUser;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a V2TIMCallback or V2TIMValueCallback on the main thread: code 0 is success. */
    @SuppressWarnings("unchecked")
    static void reply(Object callback, int code, String desc, Object value) {
        if (callback == null) return;
        post(() -> {
            if (callback instanceof V2TIMCallback) {
                if (code == 0) ((V2TIMCallback) callback).onSuccess();
                else ((V2TIMCallback) callback).onError(code, desc);
            } else if (code == 0) {
                ((V2TIMValueCallback<Object>) callback).onSuccess(value);
            } else {
                ((V2TIMValueCallback<Object>) callback).onError(code, desc);
            }
        });
    }
}
