/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: the
 * logged-in user's conversations from the IM SDK stand-in, and the total unread count.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.ArrayList;
import java.util.List;

public class ConversationManagerKit {
    private static final ConversationManagerKit instance = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private int unreadTotal;

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    /**
     * Loads the conversations: the callback (if any) gets a List of V2TIMConversation, the most
     * recent first, and every watcher the total unread count.
     */
    public void loadConversation(IUIKitCallBack callBack) {
        V2TIMManager.getConversationManager().getConversationList(new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onSuccess(List<V2TIMConversation> conversations) {
                int total = 0;
                for (V2TIMConversation conversation : conversations) total += conversation.getUnreadCount();
                unreadTotal = total;
                for (MessageUnreadWatcher watcher : new ArrayList<>(watchers)) watcher.updateUnread(total);
                if (callBack != null) callBack.onSuccess(conversations);
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError("ConversationManagerKit", code, desc);
            }
        });
    }

    /** The watcher is told the current total at once, then at every load. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (watchers.contains(watcher)) return;
        watchers.add(watcher);
        watcher.updateUnread(unreadTotal);
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        watchers.remove(watcher);
    }

    /** Deletes the one-to-one conversation with this user (there are no groups), then reloads. */
    public void deleteConversation(String id, boolean isGroup) {
        V2TIMManager.getConversationManager().deleteConversation(id, null);
        loadConversation(null);
    }

    /** Forgets the watchers and the count, as TUIKit.init starts afresh. */
    public void destroyConversation() {
        watchers.clear();
        unreadTotal = 0;
    }

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }
}
