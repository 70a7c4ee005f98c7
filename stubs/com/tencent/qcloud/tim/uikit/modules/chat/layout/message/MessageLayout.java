/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: the
 * list of a chat's messages (ChatLayout fills it with one row a message).
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends LinearLayout {
    private OnItemClickListener onItemClickListener;
    private int avatarRadius;
    private int leftChatContentFontColor = Color.BLACK;
    private int rightChatContentFontColor = Color.WHITE;

    public MessageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The corner radius of the avatars, in pixels. */
    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int avatarRadius) {
        this.avatarRadius = avatarRadius;
    }

    /** The text colour of the partner's messages. */
    public int getLeftChatContentFontColor() {
        return leftChatContentFontColor;
    }

    public void setLeftChatContentFontColor(int leftChatContentFontColor) {
        this.leftChatContentFontColor = leftChatContentFontColor;
    }

    /** The text colour of my messages. */
    public int getRightChatContentFontColor() {
        return rightChatContentFontColor;
    }

    public void setRightChatContentFontColor(int rightChatContentFontColor) {
        this.rightChatContentFontColor = rightChatContentFontColor;
    }

    /** A menu at the message's view that copies its text. */
    public void showItemPopMenu(int index, MessageInfo info, View view) {
        if (info == null || view == null) return;
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("复制").setOnMenuItemClickListener(item -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", info.getTimMessage().getTextElem().getText()));
            return true;
        });
        menu.show();
    }

    /** The IM service here carries text messages only: no custom message is ever drawn. */
    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
    }

    public interface OnItemClickListener {
        /** position counts a loading row above the first message, as TUIKit's list does. */
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }
}
