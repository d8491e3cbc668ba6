/*
 * Puts a list of Discount items into a MyDiscountOnlyListAdapter shown by a
 * MyDiscountUnUseListView, and handles taps on that view. The constructor stores the view,
 * fragment and concern type, then builds the adapter at once, so the controller is ready for
 * clicks as soon as it exists. A tap on the search title opens SearchContactsActivity. A tap on a
 * list row opens DiscountDetailActivity for the matching discount.
 */
package com.elvezo.android.my;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.SearchContactsActivity;

public class MyDiscountOnlyListController implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<Discount> mDatas = new ArrayList<Discount>();
    private MyDiscountOnlyListAdapter mListAdapter;
    private MyDiscountUnUseListView myDiscountUnUseListView;
    private Fragment mContext;
    private String ct;

    public MyDiscountOnlyListController(MyDiscountUnUseListView listView, Fragment context,List<Discount> datas,String concernType){
        this.myDiscountUnUseListView = listView;
        this.mContext=context;
        this.ct=concernType;
        initMyDiscountUnUseListAdapter(datas);
    }
    /**
     * Takes a null list as well as an empty one: both pass false to setEmptyMyDiscount, and the
     * adapter is built with that null list. Any list with at least one item passes true.
     */
    private void initMyDiscountUnUseListAdapter(List<Discount> datas) {
        mDatas = datas;
        if(mDatas != null && mDatas.size()>0){
            myDiscountUnUseListView.setEmptyMyDiscount(true);
        }else{
            myDiscountUnUseListView.setEmptyMyDiscount(false);
        }
        // Needs the fragment to be attached, since the adapter gets the fragment's current
        // activity as its context.
        mListAdapter = new MyDiscountOnlyListAdapter(mContext.getActivity(), mDatas,myDiscountUnUseListView,ct);
        myDiscountUnUseListView.setMyFocusListAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the search_title id is handled; clicks from any other view that has this listener
        // are ignored.
        switch (v.getId()){
            case R.id.search_title:
                Intent intent=new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        if(position > 1){
            // List positions are two ahead of mDatas indices, so position 2 opens mDatas.get(0).
            // Positions 0 and 1 do nothing.
            Discount md = mDatas.get(position-2);
            intent.setClass(mContext.getActivity(), DiscountDetailActivity.class);
            intent.putExtra("disid",md.getId());
            intent.putExtra("disfateid",md.getFateid());
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the adapter made in the constructor; no other method replaces it.
     */
    public MyDiscountOnlyListAdapter getAdapter(){
        return this.mListAdapter;
    }
}
