/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendApplicationResult {
    private final List<V2TIMFriendApplication> friendApplicationList;

    V2TIMFriendApplicationResult(List<V2TIMFriendApplication> friendApplicationList) {
        this.friendApplicationList = friendApplicationList;
    }

    public List<V2TIMFriendApplication> getFriendApplicationList() {
        return friendApplicationList;
    }
}
