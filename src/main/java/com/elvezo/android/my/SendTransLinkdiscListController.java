/*
 * Connects the recipient list to its adapter and tracks which friends the user has picked. Each
 * tap on a data row flips that friend's check flag, updates the row's gift mark and name size in
 * place, and adds or removes the friend's fateid in idMap. The sending activity reads idMap and
 * clears it after a send. Because idMap is static, it outlives each controller and is shared by
 * all instances.
 */
package com.elvezo.android.my;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.SearchContactsActivity;

public class SendTransLinkdiscListController implements View.OnClickListener, AdapterView.OnItemClickListener{

    private SendTransLinkdiscListView yuanFriendListView;
    private SendTransLinkdiscListFragment mContext;
    private List<YuanFriend> mDatas = new ArrayList<>();
    private SendTransLinkdiscListAdapter mListAdapter;
    private int mWidth;
    private Dialog mDialog;
    /**
     * Keyed and valued by fateid, so tapping the same friend again removes the entry instead of
     * adding a duplicate.
     */
    public static Map<String,String> idMap = new HashMap<>();
    //是否已经请求了权限
    private boolean isPermissionRequested;

    public SendTransLinkdiscListController(SendTransLinkdiscListView listView, SendTransLinkdiscListFragment context, int width, List<YuanFriend> datas) {
        yuanFriendListView = listView;
        mContext = context;
        mWidth = width;
        initYuanFriendListAdapter(datas);
    }

    /**
     * Passes true to setNullYuanFriend when the list has entries and false when it is null or
     * empty. The adapter is then built on the same list object, so check flags set on tap show
     * when rows are rebound.
     */
    private void initYuanFriendListAdapter(List<YuanFriend> datas) {
        mDatas = datas;
        if (mDatas != null && mDatas.size() > 0) {
            yuanFriendListView.setNullYuanFriend(true);
        } else {
            yuanFriendListView.setNullYuanFriend(false);
        }

        mListAdapter = new SendTransLinkdiscListAdapter(mContext.getActivity(), mDatas, yuanFriendListView);
        yuanFriendListView.setYuanFriendListAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_title:
                Intent intent = new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0 and 1 are the list headers, and the data index is the position minus 2.
        if (position>1){
            // For example, tapping position 4 toggles mDatas entry 2; a null entry is ignored.
            YuanFriend yf = mDatas.get(position-2);
            if (yf !=null){
                if (yf.isCheck()){
                    yf.setCheck(false);
                    // The row is updated directly; on rebind the adapter restores the gift mark
                    // from the check flag but does not set the name text size.
                    TextView giftTextView = view.findViewById(R.id.gift_yuanfriend);
                    giftTextView.setVisibility(View.INVISIBLE);
                    TextView nameTextView = view.findViewById(R.id.yuanfriend_item_name);
                    nameTextView.setTextSize(16);
                    idMap.remove(yf.getFateid());
                } else{
                    yf.setCheck(true);
                    TextView giftTextView = view.findViewById(R.id.gift_yuanfriend);
                    giftTextView.setVisibility(View.VISIBLE);
                    TextView nameTextView = view.findViewById(R.id.yuanfriend_item_name);
                    nameTextView.setTextSize(18);
                    // 保存选择的好友的id
                    idMap.put(yf.getFateid(),yf.getFateid());
                }
            }
        }
    }

    public SendTransLinkdiscListAdapter getAdapter() {
        return mListAdapter;
    }

}
