// Stand-in for the JMessage SDK (no registry serves it): a chat message, kept in memory in its
// Conversation once JMessageClient.sendMessage sends it.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final Conversation conversation;
    private final MessageContent content;
    private final UserInfo fromUser;
    private final long createTime = System.currentTimeMillis();
    BasicCallback sendCompleteCallback;

    Message(Conversation conversation, MessageContent content, UserInfo fromUser) {
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }
}
