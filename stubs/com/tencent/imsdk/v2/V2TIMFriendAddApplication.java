/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    final String userID;
    private String addWording;
    private String friendRemark;
    /**
     * Never read by these stubs' addFriend; the SDK sends it with the application.
     */
    private String addSource;

    public V2TIMFriendAddApplication(String userID) {
        this.userID = userID;
    }

    public String getAddWording() {
        return addWording;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public String getAddSource() {
        return addSource;
    }

    public void setAddSource(String addSource) {
        this.addSource = addSource;
    }
}
