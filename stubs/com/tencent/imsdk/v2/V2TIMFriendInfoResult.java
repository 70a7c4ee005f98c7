/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    private final V2TIMFriendInfo friendInfo;

    V2TIMFriendInfoResult(V2TIMFriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
