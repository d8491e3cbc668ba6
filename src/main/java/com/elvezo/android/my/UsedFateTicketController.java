/*
 * Binds a list of used fate tickets (MyDiscount items) to MyDiscountUnUseListView and answers its
 * clicks. The constructor takes the list once and builds the adapter right away, so the view shows
 * the data as soon as the controller exists. Item taps then read the same list to open a
 * friend-info screen for the tapped ticket's fate id, and the search title opens contact search.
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

/**
 * 已使用缘票列表控制器
 *
 */
public class UsedFateTicketController implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private List<MyDiscount> mDatas = new ArrayList<MyDiscount>();
    private MyDiscountUnUseListView myDiscountUnUseListView;
    private MyDiscountUnUseListAdapter mListAdapter;
    private Fragment mContext;
    /**
     * Handed to the adapter in the constructor; onItemClick later overwrites it with "local".
     */
    private String ct;

    public UsedFateTicketController(MyDiscountUnUseListView myDiscountView,
                                    Fragment context, List<MyDiscount> mds, String ybid) {
        this.myDiscountUnUseListView = myDiscountView;
        this.mContext = context;
        this.ct = ybid;
        initMyDiscountUnUseListAdapter(mds);

    }

    /**
     * 初始化Adapter
     */
    private void initMyDiscountUnUseListAdapter(List<MyDiscount> model) {
        // The caller's list is kept by reference, not copied; null is allowed and is passed on to
        // the adapter as is.
        mDatas = model;
        // Passes true when the list holds at least one item, and false for a null or empty list.
        if (mDatas != null && mDatas.size() > 0) {
            myDiscountUnUseListView.setEmptyMyDiscount(true);
        } else {
            myDiscountUnUseListView.setEmptyMyDiscount(false);
        }
        mListAdapter = new MyDiscountUnUseListAdapter(mContext.getActivity(), mDatas, myDiscountUnUseListView, ct, "deal");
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

            default:
                break;
        }
    }

    /**
     * ListView的Item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 and 1 open nothing, because the list data begins two rows down: position 2
        // maps to mDatas index 0, and position 5 maps to index 3.
        if (position > 1) {
            MyDiscount md = mDatas.get(position - 2);

            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);
            intent.putExtra("targetId", md.getFateid());
            intent.putExtra("fateId", md.getFateid());
            // After the first tap the field stays "local" for the controller's life; reassigning
            // it does not change the string already handed to the adapter.
            ct = "local";
            intent.putExtra("ct", ct);
            mContext.getContext().startActivity(intent);
        }
    }

    public MyDiscountUnUseListAdapter getAdapter() {
        return mListAdapter;
    }
}
