/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), written for this project: a text message. */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final String sender;
    private final V2TIMTextElem textElem;

    V2TIMMessage(String sender, String text) {
        this.sender = sender;
        this.textElem = new V2TIMTextElem(text);
    }

    public int getElemType() {
        return V2TIM_ELEM_TYPE_TEXT;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public String getSender() {
        return sender;
    }

    /** Sent by the logged-in user. */
    public boolean isSelf() {
        return sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** The sender's face. */
    public String getFaceUrl() {
        return V2TIMManager.user(sender).getFaceUrl();
    }
}
