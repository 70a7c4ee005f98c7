/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project: a
 * one-to-one chat over the IM SDK stand-in, built in code: a title bar, a notice, the messages
 * and an input that sends the typed text to the ChatInfo's partner.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TextView titleBar;
    private final NoticeLayout noticeLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final ScrollView scrollView;
    private ChatInfo chatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        titleBar.setGravity(Gravity.CENTER);
        noticeLayout = new NoticeLayout(context);
        messageLayout = new MessageLayout(context);
        inputLayout = new InputLayout(context);
        scrollView = new ScrollView(context);
        scrollView.addView(messageLayout);
        addView(titleBar);
        addView(noticeLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout);
    }

    /** The notice hidden, and the send button sending the typed text. */
    public void initDefault() {
        noticeLayout.alwaysShow(false);
        inputLayout.send.setOnClickListener(v -> send());
    }

    public View getTitleBar() {
        return titleBar;
    }

    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** Opens the chat: its title, its messages, and the conversation marked read. */
    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setText(info.getChatName());
        // Every chat opens as one-to-one here: the history is fetched by ChatInfo's id alone and
        // its type is never read, whereas TUIKit's ChatLayout also opens group chats.
        V2TIMConversationManager conversations = V2TIMManager.getConversationManager();
        conversations.getC2CHistoryMessageList(info.getId(), new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                messageLayout.removeAllViews();
                for (V2TIMMessage message : messages) show(message);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage(desc);
            }
        });
        conversations.markC2CMessageAsRead(info.getId(), null);
        ConversationManagerKit.getInstance().loadConversation(null);
    }

    /** Leaves the chat: nothing more is sent from this layout. */
    public void exitChat() {
        chatInfo = null;
    }

    private void send() {
        String text = inputLayout.input.getText().toString();
        if (chatInfo == null || text.trim().isEmpty()) return;
        inputLayout.input.setText("");
        V2TIMManager.getInstance().sendC2CTextMessage(text, chatInfo.getId(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                show(message);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage(desc);
            }
        });
    }

    /** A row: the sender's avatar and the text, mine on the right. */
    private void show(V2TIMMessage message) {
        Context context = getContext();
        MessageInfo info = new MessageInfo(message);
        boolean self = message.isSelf();
        int gap = dp(8);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(self ? Gravity.END : Gravity.START);
        row.setPadding(gap, gap, gap, gap);

        TextView text = new TextView(context);
        text.setText(message.getTextElem().getText());
        text.setTextColor(self ? messageLayout.getRightChatContentFontColor() : messageLayout.getLeftChatContentFontColor());
        text.setBackground(shape(self ? 0xFF3D7BF5 : 0xFFEEEEEE, gap));
        text.setPadding(gap, gap, gap, gap);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(gap, 0, gap, 0);
        row.addView(text, textParams);

        ImageView avatar = new ImageView(context);
        avatar.setBackground(shape(0xFFCCCCCC, messageLayout.getAvatarRadius()));
        avatar.setClipToOutline(true);
        if (!TextUtils.isEmpty(message.getFaceUrl())) {
            Glide.with(context.getApplicationContext()).load(message.getFaceUrl()).into(avatar);
        }
        row.addView(avatar, self ? 1 : 0, new LayoutParams(dp(40), dp(40)));

        avatar.setOnClickListener(v -> {
            MessageLayout.OnItemClickListener listener = messageLayout.getOnItemClickListener();
            if (listener != null) listener.onUserIconClick(v, messageLayout.indexOfChild(row) + 1, info);
        });
        text.setOnLongClickListener(v -> {
            MessageLayout.OnItemClickListener listener = messageLayout.getOnItemClickListener();
            if (listener != null) listener.onMessageLongClick(v, messageLayout.indexOfChild(row) + 1, info);
            return true;
        });
        messageLayout.addView(row);
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
