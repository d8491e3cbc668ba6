/*
 * Wires a friend list fragment to its adapter and handles its clicks. The constructor stores the
 * filter values and builds the adapter from the given list, passing the same list object so
 * adapter deletions stay in step with item-click lookups. A tap on the search title opens the
 * contact search screen. A tap on a data row opens the friend info screen for that friend's
 * fateid.
 */
package com.elvezo.android.yuan;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.activity.SearchContactsActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

public class YuanFriendListController implements View.OnClickListener, AdapterView.OnItemClickListener {
    private YuanFriendListFragment mContext;
    private boolean isPermissionRequested;

    private Dialog mDialog;
    private YuanFriendListAdapter mListAdapter;
    private int mWidth;
    private YuanFriendListView yuanFriendListView;
    /**
     * After construction this is the same list the adapter reads and deletes from.
     */
    private List<YuanFriend> mDatas = new ArrayList<>();

    /**
     * indus and taFate are static and overwritten by each constructor, so all instances share the
     * latest values; ct belongs to each instance.
     */
    private static String indus = "";
    private String ct = "";
    private static String taFate = "";

    /**
     * The fields must be set before initYuanFriendListAdapter, because it passes indus and taFate
     * into the new adapter.
     */
    public YuanFriendListController(YuanFriendListView listView, YuanFriendListFragment context, int width, List<YuanFriend> datas, String storeflag,String concerntype,String industry,String ta) {
        this.yuanFriendListView = listView;
        this.mContext = context;
        this.mWidth = width;
        this.ct = concerntype;
        this.indus = industry;
        this.taFate = ta;
        initYuanFriendListAdapter(datas, storeflag);
    }

    private void initYuanFriendListAdapter(List<YuanFriend> datas, String storeflag) {
        mDatas = datas;
        // setNullYuanFriend gets true when the list has items and false when it is null or empty.
        if (mDatas != null && mDatas.size() > 0) {
            yuanFriendListView.setNullYuanFriend(true);
        } else {
            yuanFriendListView.setNullYuanFriend(false);
        }

        mListAdapter = new YuanFriendListAdapter(mContext.getActivity(), mDatas, yuanFriendListView, storeflag,indus,taFate);
        yuanFriendListView.setYuanFriendListAdapter(mListAdapter);

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Only the search title is handled; other clicks fall through to default.
            case R.id.search_title:
                intent = new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 and 1 are not data rows; row positions are offset by two, e.g. position 5
        // reads mDatas index 3.
        if (position > 1) {
            YuanFriend yf=mDatas.get(position-2);
            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);
            intent.putExtra("targetId", yf.getFateid());
            intent.putExtra("fateId", yf.getFateid());
            if (StringUtil.isEmpty(ct)) {
                // The "local" default is stored in the field and persists for later clicks.
                ct = "local";
            }
            intent.putExtra("ct", ct);
            mContext.getContext().startActivity(intent);
        }

    }

    /**
     * Gives callers the adapter built at construction; it is never replaced.
     */
    public YuanFriendListAdapter getAdapter() {
        return mListAdapter;
    }

}
