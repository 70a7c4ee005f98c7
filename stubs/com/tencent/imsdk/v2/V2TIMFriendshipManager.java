/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: friends,
 * their remarks, friend applications and blacklists, kept by the in-process IM service.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMFriendshipManager {
    // user -> (friend -> the remark the user gave that friend, or null)
    private final Map<String, Map<String, String>> friends = new HashMap<>();
    // user -> applications the user has received and not yet answered
    private final Map<String, List<V2TIMFriendApplication>> applications = new HashMap<>();
    // user -> the members whose messages the service doesn't deliver to the user
    private final Map<String, Set<String>> blacklist = new HashMap<>();
    private V2TIMFriendshipListener listener;

    V2TIMFriendshipManager() {
    }

    public void setFriendListener(V2TIMFriendshipListener listener) {
        this.listener = listener;
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        List<V2TIMFriendInfo> result = new ArrayList<>();
        for (Map.Entry<String, String> friend : friendsOf(me).entrySet()) {
            result.add(new V2TIMFriendInfo(friend.getKey(), friend.getValue()));
        }
        V2TIMManager.reply(callback, 0, null, result);
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        List<V2TIMFriendInfoResult> result = new ArrayList<>();
        for (String id : userIDList) {
            result.add(new V2TIMFriendInfoResult(new V2TIMFriendInfo(id, friendsOf(me).get(id))));
        }
        V2TIMManager.reply(callback, 0, null, result);
    }

    /** Sets the remark of a friend of the logged-in user. */
    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        if (!friendsOf(me).containsKey(info.getUserID())) {
            V2TIMManager.reply(callback, 31704, "not a friend", null);
            return;
        }
        friendsOf(me).put(info.getUserID(), info.getFriendRemark());
        V2TIMManager.reply(callback, 0, null, null);
    }

    /**
     * Asks to become friends both ways. The receiver's allowType decides: 0 makes them friends at
     * once, 2 refuses, 1 (the default) files an application that the receiver answers.
     */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        String to = application.userID;
        V2TIMFriendOperationResult result;
        int allowType = V2TIMManager.user(to).getAllowType();
        if (friendsOf(me).containsKey(to)) {
            result = new V2TIMFriendOperationResult(30001, "Err_SNS_FriendAdd_Friend_Exist");
        } else if (allowType == 0) {
            friendsOf(me).put(to, application.getFriendRemark());
            friendsOf(to).put(me, null);
            result = new V2TIMFriendOperationResult(0, "");
        } else if (allowType == 2) {
            result = new V2TIMFriendOperationResult(30516, "the user accepts no friend applications");
        } else {
            List<V2TIMFriendApplication> received = applicationsOf(to);
            received.removeIf(earlier -> earlier.getUserID().equals(me));
            V2TIMFriendApplication filed = new V2TIMFriendApplication(me, application.getAddWording(), application.getFriendRemark());
            received.add(filed);
            V2TIMFriendshipListener receiverListener = listener;
            if (receiverListener != null && to.equals(V2TIMManager.getInstance().getLoginUser())) {
                V2TIMManager.post(() -> receiverListener.onFriendApplicationListAdded(Collections.singletonList(filed)));
            }
            result = new V2TIMFriendOperationResult(30539, "waiting for the user's confirmation");
        }
        V2TIMManager.reply(callback, 0, null, result);
    }

    /** The logged-in user accepts: both become friends, the applicant with the remark it asked for. */
    public void acceptFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String me = answer(application, callback);
        if (me == null) return;
        friendsOf(application.getUserID()).put(me, application.friendRemark);
        friendsOf(me).putIfAbsent(application.getUserID(), null);
        V2TIMManager.reply(callback, 0, null, new V2TIMFriendOperationResult(0, ""));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (answer(application, callback) == null) return;
        V2TIMManager.reply(callback, 0, null, new V2TIMFriendOperationResult(0, ""));
    }

    /** deleteType 1 removes them from my list, 2 also removes me from theirs. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        List<V2TIMFriendOperationResult> result = new ArrayList<>();
        for (String id : userIDList) {
            boolean wasFriend = friendsOf(me).containsKey(id);
            friendsOf(me).remove(id);
            if (deleteType == 2) friendsOf(id).remove(me);
            result.add(wasFriend ? new V2TIMFriendOperationResult(0, "") : new V2TIMFriendOperationResult(31704, "not a friend"));
        }
        V2TIMManager.reply(callback, 0, null, result);
    }

    /** checkType 1 looks at my list only, 2 at both lists (see V2TIMFriendCheckResult). */
    public void checkFriend(String userID, int checkType, V2TIMValueCallback<V2TIMFriendCheckResult> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        int type = (friendsOf(me).containsKey(userID) ? 1 : 0)
                | (checkType == 2 && friendsOf(userID).containsKey(me) ? 2 : 0);
        V2TIMManager.reply(callback, 0, null, new V2TIMFriendCheckResult(type));
    }

    /** The applications the logged-in user has received and not yet answered. */
    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return;
        V2TIMManager.reply(callback, 0, null, new V2TIMFriendApplicationResult(new ArrayList<>(applicationsOf(me))));
    }

    /** Takes the application out of the logged-in user's list: the user, or null once answered. */
    private String answer(V2TIMFriendApplication application, Object callback) {
        String me = V2TIMManager.me(callback);
        if (me == null) return null;
        if (!applicationsOf(me).remove(application)) {
            V2TIMManager.reply(callback, 6017, "no such application", null);
            return null;
        }
        return me;
    }

    String remark(String owner, String userID) {
        return friendsOf(owner).get(userID);
    }

    /** The app's backend puts member on user's blacklist (on) or takes it off, as it tells the service. */
    public synchronized void setBlocked(String user, String member, boolean on) {
        Set<String> blocked = blacklist.computeIfAbsent(user, k -> new HashSet<>());
        if (on) blocked.add(member);
        else blocked.remove(member);
    }

    synchronized boolean isBlocked(String user, String member) {
        return blacklist.getOrDefault(user, Collections.emptySet()).contains(member);
    }

    /**
     * Whether friend is a friend of user, for the backend stand-in (the real backend learns it from
     * the IM service).
     */
    public boolean isFriend(String user, String friend) {
        Map<String, String> list = friends.get(user);
        return list != null && list.containsKey(friend);
    }

    private Map<String, String> friendsOf(String user) {
        Map<String, String> list = friends.get(user);
        if (list == null) friends.put(user, list = new LinkedHashMap<>());
        return list;
    }

    private List<V2TIMFriendApplication> applicationsOf(String user) {
        List<V2TIMFriendApplication> list = applications.get(user);
        if (list == null) applications.put(user, list = new ArrayList<>());
        return list;
    }
}
