/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

/** Where a custom message would be drawn. */
public interface ICustomMessageViewGroup {
}
