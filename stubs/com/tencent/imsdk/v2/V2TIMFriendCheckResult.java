/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project. */
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    private final int resultType;

    V2TIMFriendCheckResult(int resultType) {
        this.resultType = resultType;
    }

    /** 0 no relation, 1 they are in my list, 2 I am in theirs, 3 both. */
    public int getResultType() {
        return resultType;
    }
}
