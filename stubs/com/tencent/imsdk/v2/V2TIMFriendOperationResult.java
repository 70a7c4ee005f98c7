/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    private final int resultCode;
    private final String resultInfo;

    V2TIMFriendOperationResult(int resultCode, String resultInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
