/*
 * Puts a list of MyDiscount items into a MyDiscountUnUseListAdapter and handles taps, with the
 * adapter's bos fixed to "buy". A row tap opens DiscountDetailActivity through the host activity
 * with request code 1, so the result arrives in the activity's onActivityResult. The fragment it
 * receives must be a MyDiscountUnUseListFragment, because the tap handler casts it to read the
 * member id.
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

public class MyDiscountUnUseListController implements View.OnClickListener,AdapterView.OnItemClickListener{
    private List<MyDiscount> mDatas = new ArrayList<MyDiscount>();
    /**
     * Public, so callers can reach the adapter directly as well as through getAdapter.
     */
    public MyDiscountUnUseListAdapter mListAdapter;

    private MyDiscountUnUseListView myDiscountUnUseListView;
    private Fragment mContext;
    private String ct;
    public MyDiscountUnUseListController(MyDiscountUnUseListView listView,Fragment context,List<MyDiscount> datas,String concernTyp){
        this.myDiscountUnUseListView = listView;
        this.mContext=context;
        this.ct=concernTyp;
        initMyDiscountUnUseListAdapter(datas);
    }

    private void initMyDiscountUnUseListAdapter(List<MyDiscount> datas) {
        mDatas = datas;
        // Non-empty data passes true, null or empty passes false; a null list also goes to the
        // adapter, which then reports zero rows.
        if(mDatas != null && mDatas.size()>0){
            myDiscountUnUseListView.setEmptyMyDiscount(true);
        }else{
            myDiscountUnUseListView.setEmptyMyDiscount(false);
        }
        // "buy" makes each row show the store name and a purchase date remark.
        mListAdapter = new MyDiscountUnUseListAdapter(mContext.getActivity(), mDatas,myDiscountUnUseListView,ct,"buy");
        myDiscountUnUseListView.setMyFocusListAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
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
        // Uses the same two-row offset as the other list controller: position 2 maps to mDatas
        // index 0, and positions 0 and 1 do nothing.
        if(position > 1){
            MyDiscount md = mDatas.get(position-2);
            Intent intent=new Intent();
            intent.setClass(mContext.getActivity(), DiscountDetailActivity.class);
            // Throws ClassCastException if the controller was built with any other fragment type.
            intent.putExtra("memfateid",((MyDiscountUnUseListFragment)mContext).ybid);
            intent.putExtra("disid",md.getDiscountid());
            intent.putExtra("disfateid",md.getStorefateid());
            intent.putExtra("mydistype","unuse");
            // Started from the activity rather than the fragment, so request code 1 is delivered
            // to the activity, not to this fragment.
            mContext.getActivity().startActivityForResult(intent,1);
        }
    }

    public MyDiscountUnUseListAdapter getAdapter(){
        return this.mListAdapter;
    }
}
