/*
 * Shows one single chat and sends text into it through JMessageClient. The conversation is looked
 * up once in onCreate and created only when the first message goes out, so mConv may stay null
 * until then. refreshMessages copies every stored message into mMsgs, which MsgListAdapter draws;
 * it runs at start and after each send the IM client reports as successful. The commit text in the
 * title bar, labelled 发红包, opens the red bag screen for the same target.
 */
package jiguang.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.elvezo.android.R;
import com.elvezo.android.redbag.SendRedBagActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.ViewHolder;

/**
 * A single chat with the user named by the targetId extra (the fate id, which is also the IM user
 * name). The conversation is created with the first message sent.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    public static final String TARGET_ID = "targetId";

    private String mTargetId;
    private Conversation mConv;
    /**
     * A snapshot of the conversation's messages, rebuilt in full on each refresh rather than
     * appended to.
     */
    private List<Message> mMsgs = new ArrayList<Message>();
    private MsgListAdapter mAdapter;
    private ListView mLv_chat;
    private EditText mChatInput;
    private Button mSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mTargetId = getIntent().getStringExtra(TARGET_ID);
        mConv = JMessageClient.getSingleConversation(mTargetId);
        // With no stored conversation, the title falls back to the raw target id.
        initTitle(true, false, "", mConv != null ? mConv.getTitle() : mTargetId, true, "发红包");
        findViewById(R.id.jmui_commit_tv).setOnClickListener(this);

        mLv_chat = (ListView) findViewById(R.id.lv_chat);
        mChatInput = (EditText) findViewById(R.id.chat_input_et);
        mSendBtn = (Button) findViewById(R.id.jmui_send_msg_btn);
        mSendBtn.setOnClickListener(this);
        mAdapter = new MsgListAdapter();
        mLv_chat.setAdapter(mAdapter);
        refreshMessages();
    }

    private void refreshMessages() {
        mMsgs.clear();
        if (mConv != null) {
            mMsgs.addAll(mConv.getAllMessage());
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is the last in the list.
        mLv_chat.setSelection(mMsgs.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jmui_commit_tv:
                startActivity(new Intent(this, SendRedBagActivity.class).putExtra("fatefriendid", mTargetId));
                break;
            case R.id.jmui_send_msg_btn:
                String text = mChatInput.getText().toString();
                // Text made only of spaces is not sent; any other text goes out untrimmed, exactly
                // as typed.
                if (StringUtil.isEmpty(text.trim())) {
                    break;
                }
                if (mConv == null) {
                    // Created lazily, so merely opening a chat leaves no empty conversation
                    // behind.
                    mConv = Conversation.createSingleConversation(mTargetId);
                }
                Message msg = mConv.createSendTextMessage(text);
                msg.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        // A response code of 0 means the message went through, and only then is
                        // the list reloaded. Any other code gives a failure toast.
                        if (responseCode == 0) {
                            refreshMessages();
                        } else {
                            ToastUtil.shortToast(ChatActivity.this, "发送失败");
                        }
                    }
                });
                JMessageClient.sendMessage(msg);
                // The input is cleared as soon as the message is handed to the client, before the
                // send result comes back.
                mChatInput.setText("");
                break;
        }
    }

    class MsgListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMsgs.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_msg, parent, false);
            }
            Message msg = mMsgs.get(position);
            LinearLayout item = ViewHolder.get(convertView, R.id.ll_msg_item);
            TextView sender = ViewHolder.get(convertView, R.id.tv_msg_sender);
            TextView content = ViewHolder.get(convertView, R.id.tv_msg_content);

            UserInfo from = msg.getFromUser();
            UserInfo me = JMessageClient.getMyInfo();
            // A message counts as mine only when both users are known and their user names match.
            // Mine sits on the right, others on the left.
            boolean mine = me != null && from != null && me.getUserName().equals(from.getUserName());
            item.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            // Prefers the nickname and falls back to the user name. The label then adds the send
            // time, for example "nick  03-05 14:07".
            String name = from == null ? "" : (StringUtil.isEmpty(from.getNickname()) ? from.getUserName() : from.getNickname());
            sender.setText(name + "  " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getCreateTime())));
            if (msg.getContent() instanceof TextContent) {
                content.setText(((TextContent) msg.getContent()).getText());
            } else {
                // Non-text messages show an empty body. The text is reset here because the row
                // view may be reused from another message.
                content.setText("");
            }
            return convertView;
        }
    }
}
