/*
 * Wires up the advertise-customers list. On construction it takes the fetched list, toggles the
 * empty-state text on the view and installs a new adapter. It then acts as the click and
 * item-click listener that the fragment registers on the view. An item click opens the friend info
 * screen for the chosen customer, and a search-title click opens contact search.
 */
package com.elvezo.android.advertise;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.activity.SearchContactsActivity;

public class ViewAdvCustomersController implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ViewAdvCustomersFragment mContext;
    private int mWidth;
    private List<YuanFriend> mDatas = new ArrayList<YuanFriend>();
    private ViewAdvCustomersAdapter mListAdapter;
    public static Map<String, String> idMap = new HashMap<String, String>();
    private Dialog mDialog;
    private ViewAdvCustomersView yuanFriendListView;
    private boolean isPermissionRequested;

    public ViewAdvCustomersController(ViewAdvCustomersView listView, ViewAdvCustomersFragment context, int width, List<YuanFriend> datas) {
        yuanFriendListView = listView;
        mContext = context;
        mWidth = width;
        initYuanFriendListAdapter(datas);
    }
    /**
     * Passing true to setNullYuanFriend hides the empty text, while null or empty data shows it.
     * The same list instance goes to the adapter, so the adapter and onItemClick index one list.
     */
    private void initYuanFriendListAdapter(List<YuanFriend> datas) { //设置顾客列表
        mDatas = datas;
        if (mDatas != null && mDatas.size() > 0) {
            yuanFriendListView.setNullYuanFriend(true);
        } else {
            yuanFriendListView.setNullYuanFriend(false);
        }
        mListAdapter = new ViewAdvCustomersAdapter(mContext.getActivity(), mDatas, yuanFriendListView);
        yuanFriendListView.setYuanFriendListAdapter(mListAdapter);
    }
    @Override
    public void onClick(View view) {
        // Only the search title id is handled; other ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.search_title:
                Intent intent = new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // 列表前有两个头部视图
        if (position > 1){
            YuanFriend yf = mDatas.get(position-2);
            Intent intent = new Intent();
            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);//点击后跳转好友信息界面
            intent.putExtra("addFriend", true);
            // The same fate id is sent under two keys, targetId and fateId.
            intent.putExtra("targetId", yf.getFateid());
            intent.putExtra("fateId", yf.getFateid());
            mContext.getContext().startActivity(intent);
        }
    }
    public ViewAdvCustomersAdapter getAdapter(){
        return mListAdapter;
    }
}
