/*
 * Connects a MyFocusListView to a new MyFocusListAdapter over the given records and handles its
 * clicks. A tap on a row past the two header positions opens FriendInfoActivity with that record's
 * id and concern type. A tap on the search title opens SearchContactsActivity.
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
import jiguang.chat.activity.fragment.BaseFragment;
import jiguang.chat.pickerimage.utils.StringUtil;

public class MyFocusListController implements View.OnClickListener, AdapterView.OnItemClickListener {

    public MyFocusListAdapter mListAdapter;
    private BaseFragment mContext;
    private int mWidth;
    private Dialog mDialog;
    private List<MyFocus> mDatas = new ArrayList<MyFocus>();
    private MyFocusListView myFocusListView;
    private boolean isPermissionRequested;
    private String concerndatatype = "";
    private String ct;


    /**
     * "concern" is the list mode ("myfocus" or another value) and is stored in ct. "ct" is the
     * concern type and is kept in this controller's own concerndatatype.
     */
    public MyFocusListController(MyFocusListView listView, BaseFragment context, int width, List<MyFocus> mDatas, String concern, String usermode, String ct) {

        this.myFocusListView = listView;
        this.mContext = context;
        this.mWidth = width;
        this.ct = concern;
        concerndatatype = ct;
        initMyFocusListAdapter(mDatas, usermode);

    }

    private void initMyFocusListAdapter(List<MyFocus> mList, String usertype) {

        this.mDatas = mList;
        // setNullYuanFriend receives true when there is at least one record, and false for a null
        // or empty list.
        if (mDatas != null && mDatas.size() > 0) {
            myFocusListView.setNullYuanFriend(true);
        } else {
            myFocusListView.setNullYuanFriend(false);
        }

        // Each controller builds its own adapter and installs it on the shared view, replacing the
        // adapter from any earlier controller.
        mListAdapter = new MyFocusListAdapter(mContext.getActivity(), mDatas, myFocusListView, ct, usertype);
        myFocusListView.setMyFocusListAdapter(mListAdapter);
    }


    @Override
    public void onClick(View v) {

        // Only the search title is handled; clicks on other views are ignored.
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
        MyFocus yf;

        Intent intent = new Intent();

        // Positions 0 and 1 are header rows and do nothing; for example, position 2 opens the
        // record at index 0.
        if (position > 1) {
            // 减去列表头部的偏移
            yf = mDatas.get(position - 2);

            intent.setClass(mContext.getActivity(), FriendInfoActivity.class);
            intent.putExtra("addFriend", true);

            if(StringUtil.isEmpty(concerndatatype)){
                concerndatatype = "local";
            }

            // In "myfocus" mode the concern id is passed as both target and fate id; otherwise the
            // fate id is. Either way, ct carries the concern type, which defaults to "local".
            if("myfocus".equals(ct)){
                intent.putExtra("targetId", yf.getConcernid());
                intent.putExtra("fateId", yf.getConcernid());
                intent.putExtra("ct", concerndatatype);

            }else{
                intent.putExtra("targetId", yf.getFateid());
                intent.putExtra("fateId", yf.getFateid());
                intent.putExtra("ct", concerndatatype);
            }

            mContext.getContext().startActivity(intent);
        }
    }




    public MyFocusListAdapter getAdapter() {
        return mListAdapter;
    }


}
