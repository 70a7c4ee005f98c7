/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project. */
package com.tencent.qcloud.tim.uikit.component;

public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    /** The IM service here carries text only: no voice message ever plays, so none is stopped. */
    public void stopPlay() {
    }
}
