/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: one user's
 * one-to-one conversation with a partner.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    private final String owner;
    private final String userID;
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;

    V2TIMConversation(String owner, String userID) {
        this.owner = owner;
        this.userID = userID;
    }

    /** The partner. */
    public String getUserID() {
        return userID;
    }

    /** The owner's remark for the partner, else the partner's nickname, else the partner's id. */
    public String getShowName() {
        String name = V2TIMManager.getFriendshipManager().remark(owner, userID);
        if (name == null || name.isEmpty()) name = V2TIMManager.user(userID).getNickName();
        return name == null || name.isEmpty() ? userID : name;
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
