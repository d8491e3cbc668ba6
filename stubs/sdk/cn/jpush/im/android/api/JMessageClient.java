// Stand-in for the JMessage SDK (no registry serves it): IM sign-in and chats, with the users
// kept in memory; every callback arrives on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static UserInfo myInfo;

    /**
     * This stub does nothing here. The SDK's init prepares the client, and the SDK must be
     * initialised before its other calls are used.
     */
    public static void init(Context context) {
    }

    /**
     * The account is kept only in this process's memory. The SDK creates the account on its
     * server.
     */
    public static void register(String userName, String password, BasicCallback callback) {
        if (users.containsKey(userName)) {
            answer(callback, 1, "user exists");
            return;
        }
        users.put(userName, new UserInfo(userName));
        passwords.put(userName, password);
        answer(callback, 0, "");
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (!users.containsKey(userName)) {
            answer(callback, 801003, "user not exist");
        } else if (!passwords.get(userName).equals(password)) {
            answer(callback, 2, "wrong password");
        } else {
            myInfo = users.get(userName);
            answer(callback, 0, "");
        }
    }

    public static void logout() {
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    // Stand-in helper: a registered user's profile, or null.
    public static UserInfo findUser(String userName) {
        return users.get(userName);
    }

    public static List<Conversation> getConversationList() {
        return new ArrayList<>(Conversation.mine());
    }

    public static Conversation getSingleConversation(String userName) {
        for (Conversation c : Conversation.mine()) {
            if (c.getTargetId().equals(userName)) {
                return c;
            }
        }
        return null;
    }

    public static boolean deleteSingleConversation(String userName) {
        return Conversation.mine().remove(getSingleConversation(userName));
    }

    /**
     * The send always succeeds here. In the SDK, sending goes over the network and can report an
     * error code.
     */
    public static void sendMessage(Message message) {
        Conversation.send(message);
    }

    private static void answer(final BasicCallback callback, final int code, final String desc) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, desc);
            }
        });
    }
}
