// Stand-in for the JMessage SDK (no registry serves it): a one-to-one chat, kept in memory per
// signed-in user together with the messages sent in it.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

public class Conversation {
    // each user's conversations, newest first
    private static final Map<String, List<Conversation>> byOwner = new HashMap<>();

    private final String targetId;
    private final List<Message> messages = new ArrayList<>();

    private Conversation(String targetId) {
        this.targetId = targetId;
    }

    public static Conversation createSingleConversation(String userName) {
        List<Conversation> list = mine();
        for (Conversation c : list) {
            if (c.targetId.equals(userName)) {
                return c;
            }
        }
        Conversation c = new Conversation(userName);
        list.add(0, c);
        return c;
    }

    // Stand-in helper for JMessageClient: the signed-in user's conversations.
    public static List<Conversation> mine() {
        UserInfo me = JMessageClient.getMyInfo();
        String owner = me == null ? "" : me.getUserName();
        List<Conversation> list = byOwner.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            byOwner.put(owner, list);
        }
        return list;
    }

    // Stand-in helper for JMessageClient.sendMessage: keeps the message, moves its conversation
    // to the top and reports success on the main thread.
    public static void send(final Message message) {
        Conversation c = message.conversation;
        c.messages.add(message);
        List<Conversation> list = mine();
        list.remove(c);
        list.add(0, c);
        if (message.sendCompleteCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    message.sendCompleteCallback.gotResult(0, "");
                }
            });
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        UserInfo target = JMessageClient.findUser(targetId);
        if (target != null && target.getNickname() != null && target.getNickname().length() > 0) {
            return target.getNickname();
        }
        return targetId;
    }

    public Message createSendTextMessage(String text) {
        return new Message(this, new TextContent(text), JMessageClient.getMyInfo());
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
