/*
 * Connects a DealFateTicketListView to a DealFateTicketAdapter built from the given ticket list
 * and handles clicks on it. The constructor sets the view's empty-state flag from the list size,
 * then creates the adapter with the fragment's activity and installs it. Item clicks open
 * FriendInfoActivity for the ticket's fate id; a click on the search title opens
 * SearchContactsActivity.
 */
package com.elvezo.android.my;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.activity.SearchContactsActivity;

public class DealFateTicketController implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DealFateTicketListView myDiscountUnUseListView;
    private Fragment mContext;

    private DealFateTicketAdapter mListAdapter;
    private List<MyDiscount> mDatas = new ArrayList<>();
    private String ct;


    public DealFateTicketController(DealFateTicketListView listView, Fragment context, List<MyDiscount> datas, String concernType) {
        myDiscountUnUseListView = listView;
        mContext = context;
        ct = concernType;
        initMyDiscountUnUseListAdapter(datas);
    }

    private void initMyDiscountUnUseListAdapter(List<MyDiscount> datas) {
        // The same list object is handed to the adapter, so tickets it removes are gone here too
        // and onItemClick indexes the current list.
        mDatas = datas;
        if (mDatas != null && mDatas.size() > 0) {
            // true is passed when the list has items, and false when it is null or empty.
            myDiscountUnUseListView.setEmptyMyDiscount(true);
        } else {
            myDiscountUnUseListView.setEmptyMyDiscount(false);
        }
        mListAdapter = new DealFateTicketAdapter(mContext.getActivity(), mDatas, myDiscountUnUseListView, ct);
        myDiscountUnUseListView.setMyFocusListAdapter(mListAdapter);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 and 1 open nothing. Later positions map two back into the list, so position
        // 2 opens mDatas.get(0).
        if (position > 1) {
            MyDiscount md = mDatas.get(position - 2);
            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);
            intent.putExtra("targetId", md.getFateid());
            intent.putExtra("fateId", md.getFateid());
            // ct is overwritten with "local" on every opening click and sent as the "ct" extra.
            ct = "local";
            intent.putExtra("ct", ct);
            mContext.getContext().startActivity(intent);
        }
    }

    public DealFateTicketAdapter getAdapter(){
        return mListAdapter;
    }
}
