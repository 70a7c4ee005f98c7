/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: the
 * logged-in user's one-to-one conversations, each named by the partner's id.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    // user -> (partner -> conversation), the latest message's conversation last
    private final Map<String, LinkedHashMap<String, V2TIMConversation>> conversations = new HashMap<>();

    V2TIMConversationManager() {
    }

    /** The logged-in user's conversations, the most recent first. */
    public void getConversationList(V2TIMValueCallback<List<V2TIMConversation>> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        List<V2TIMConversation> result = new ArrayList<>(of(me).values());
        Collections.reverse(result);
        V2TIMManager.reply(callback, 0, null, result);
    }

    /** The messages with this partner, the oldest first. */
    public void getC2CHistoryMessageList(String userID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        V2TIMConversation conversation = of(me).get(userID);
        V2TIMManager.reply(callback, 0, null, conversation == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(conversation.messages));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        V2TIMConversation conversation = of(me).get(userID);
        if (conversation != null) conversation.unreadCount = 0;
        V2TIMManager.reply(callback, 0, null, null);
    }

    /** Removes the conversation and its messages for the logged-in user only. */
    public void deleteConversation(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        of(me).remove(userID);
        V2TIMManager.reply(callback, 0, null, null);
    }

    void add(String owner, String partner, V2TIMMessage message, boolean unread) {
        V2TIMConversation conversation = of(owner).remove(partner);
        if (conversation == null) conversation = new V2TIMConversation(owner, partner);
        conversation.messages.add(message);
        if (unread) conversation.unreadCount++;
        of(owner).put(partner, conversation);
    }

    private LinkedHashMap<String, V2TIMConversation> of(String user) {
        LinkedHashMap<String, V2TIMConversation> list = conversations.get(user);
        if (list == null) conversations.put(user, list = new LinkedHashMap<>());
        return list;
    }
}
