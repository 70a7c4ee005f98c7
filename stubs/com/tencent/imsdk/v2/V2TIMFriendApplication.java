/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: an
 * application received, showing the applicant's current profile.
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    private final String userID;
    private final String addWording;
    // The remark the applicant gives the receiver, kept for when they become friends.
    final String friendRemark;

    V2TIMFriendApplication(String userID, String addWording, String friendRemark) {
        this.userID = userID;
        this.addWording = addWording;
        this.friendRemark = friendRemark;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return V2TIMManager.user(userID).getNickName();
    }

    public String getFaceUrl() {
        return V2TIMManager.user(userID).getFaceUrl();
    }

    public String getAddWording() {
        return addWording;
    }
}
