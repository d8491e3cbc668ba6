/*
 * Binds a list of MyDiscount items to a MyDiscountUnUseListView and handles that view's clicks.
 * The constructor stores the view, fragment and concern type, then builds and attaches the
 * adapter, so the list is filled as soon as the controller exists. An item click opens
 * FriendInfoActivity for the chosen entry, and a click on the search title opens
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

public class SaleFateTicketController implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private List<MyDiscount> mDatas = new ArrayList<MyDiscount>();
    private MyDiscountUnUseListView myDiscountUnUseListView;
    private MyDiscountUnUseListAdapter mListAdapter;
    private Fragment mContext;
    private String ct;

    public SaleFateTicketController(MyDiscountUnUseListView listView, Fragment context,
                                    List<MyDiscount> datas, String concernType) {
        myDiscountUnUseListView = listView;
        mContext = context;
        ct = concernType;
        initMyDiscountUnUseListAdapter(datas);
    }

    /**
     * The view gets true when the list has at least one item and false when it is null or empty.
     * The adapter receives the same list reference in "sale" mode, so null data reaches it as
     * null.
     */
    private void initMyDiscountUnUseListAdapter(List<MyDiscount> datas) {
        mDatas = datas;
        if (mDatas != null && mDatas.size()>0) {
            myDiscountUnUseListView.setEmptyMyDiscount(true);
        } else {
            myDiscountUnUseListView.setEmptyMyDiscount(false);
        }
        mListAdapter = new MyDiscountUnUseListAdapter(mContext.getActivity(), mDatas, myDiscountUnUseListView,ct,"sale");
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
        // Positions 0 and 1 do nothing, and item rows start at position 2: position 2 reads mDatas
        // index 0, position 5 reads index 3.
        if(position>1){
            MyDiscount md = mDatas.get(position-2);
            //转向好友信息界面
            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);
            intent.putExtra("targetId", md.getFateid());
            intent.putExtra("fateId",md.getFateid());
            // This also overwrites the field, so ct stays "local" for the rest of this
            // controller's life after the first item click.
            ct="local";
            intent.putExtra("ct",ct);
            mContext.getContext().startActivity(intent);
        }
    }

    public MyDiscountUnUseListAdapter getAdapter() {
        return mListAdapter;
    }
}
