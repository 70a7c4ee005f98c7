/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: a profile. */
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private String faceUrl;
    private String nickname;
    private String selfSignature;
    // Unset until given; an account that never set it asks for confirmation (1).
    private Integer allowType;

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getNickName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }

    /** 0 anyone may add me, 1 an application needs my confirmation, 2 nobody may add me. */
    public int getAllowType() {
        return allowType == null ? 1 : allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
    }

    /** setSelfInfo: takes over the fields that were given. */
    void update(V2TIMUserFullInfo info) {
        if (info.faceUrl != null) faceUrl = info.faceUrl;
        if (info.nickname != null) nickname = info.nickname;
        if (info.selfSignature != null) selfSignature = info.selfSignature;
        if (info.allowType != null) allowType = info.allowType;
    }
}
