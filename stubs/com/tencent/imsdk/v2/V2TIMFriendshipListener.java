/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMFriendshipListener {
    /** An application to the logged-in user has come in. */
    public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
    }
}
