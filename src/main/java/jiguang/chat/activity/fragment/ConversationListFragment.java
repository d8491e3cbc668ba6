/*
 * Builds the message tab: a list of the IM client's conversations, an empty-state text and a
 * drop-down menu behind the title bar's right button. refreshConvList reloads mDatas from the
 * client and switches between the list and the empty text; onResume and each delete call it.
 * ConvListAdapter and the row click listener both read mDatas by position, so it should change
 * only through refreshConvList, which notifies the adapter. The menu's item handling is given to
 * MenuItemController with the host activity.
 */
package jiguang.chat.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.elvezo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.controller.MenuItemController;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.view.MenuItemView;
import jiguang.chat.view.SwipeLayoutConv;

/**
 * The chat tab: the conversations, newest first. A row opens the chat, a swipe uncovers delete,
 * and the title bar's right button drops down the menu.
 */
public class ConversationListFragment extends BaseFragment {

    private View mRootView;
    private ListView mConvListView;
    private TextView mNullConversation;
    /**
     * Created once per view and dismissed in onPause, so the menu does not stay open over another
     * screen.
     */
    private PopupWindow mMenuPopWindow;
    private List<Conversation> mDatas = new ArrayList<Conversation>();
    private ConvListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_conv_list, container, false);
        TextView title = (TextView) mRootView.findViewById(R.id.jmui_title_tv);
        title.setText("消息");
        mConvListView = (ListView) mRootView.findViewById(R.id.conv_list_view);
        mNullConversation = (TextView) mRootView.findViewById(R.id.null_conversation);

        View menuView = inflater.inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        MenuItemView menuItemView = new MenuItemView(menuView);
        menuItemView.initModule();
        // The cast requires the host activity to be an AppCompatActivity.
        menuItemView.setListeners(new MenuItemController((AppCompatActivity) getActivity()));

        final ImageButton rightBtn = (ImageButton) mRootView.findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button toggles the menu, so a second tap closes it.
                if (mMenuPopWindow.isShowing()) {
                    mMenuPopWindow.dismiss();
                } else {
                    mMenuPopWindow.showAsDropDown(rightBtn);
                }
            }
        });

        mAdapter = new ConvListAdapter();
        mConvListView.setAdapter(mAdapter);
        mConvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same mDatas the adapter draws, so the position maps to the row shown.
                Conversation conv = mDatas.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(ChatActivity.TARGET_ID, conv.getTargetId());
                startActivity(intent);
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chats started or deleted elsewhere show when the tab comes back.
        refreshConvList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMenuPopWindow.dismiss();
    }

    private void refreshConvList() {
        mDatas.clear();
        // The order is whatever the client returns, and the adapter shows it unchanged.
        mDatas.addAll(JMessageClient.getConversationList());
        mAdapter.notifyDataSetChanged();
        // With no conversations, the empty text replaces the list, and the other way round.
        mNullConversation.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
        mConvListView.setVisibility(mDatas.isEmpty() ? View.GONE : View.VISIBLE);
    }

    class ConvListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, which change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conv_list, parent, false);
            }
            final Conversation conv = mDatas.get(position);
            // ViewHolder caches each child in the row's tag, so a recycled row skips findViewById.
            TextView name = ViewHolder.get(convertView, R.id.conv_item_name);
            TextView content = ViewHolder.get(convertView, R.id.msg_item_content);
            TextView date = ViewHolder.get(convertView, R.id.msg_item_date);
            TextView delete = ViewHolder.get(convertView, R.id.tv_delete);
            SwipeLayoutConv swipeLayout = ViewHolder.get(convertView, R.id.swp_layout);

            // a recycled row may still be swiped open
            swipeLayout.close();
            name.setText(conv.getTitle());
            Message latest = conv.getLatestMessage();
            // A conversation with no message yet shows a blank text and date. A latest message
            // that is not text shows a blank text but still its date.
            if (latest != null) {
                if (latest.getContent() instanceof TextContent) {
                    content.setText(((TextContent) latest.getContent()).getText());
                } else {
                    content.setText("");
                }
                // Creation time in milliseconds, formatted in the device time zone: a message from
                // 5 March at 14:07 shows as "03-05 14:07".
                date.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(latest.getCreateTime())));
            } else {
                content.setText("");
                date.setText("");
            }
            // The listener is replaced on each bind, so a recycled row deletes the conversation it
            // shows now, held in conv.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JMessageClient.deleteSingleConversation(conv.getTargetId());
                    // The whole list is reloaded after the delete, which also brings up the empty
                    // text when the last chat goes.
                    refreshConvList();
                }
            });
            return convertView;
        }
    }
}
