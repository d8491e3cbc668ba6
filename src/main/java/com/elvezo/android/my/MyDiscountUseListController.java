/*
 * Binds a list of discounts to the shared list view through a MyDiscountUnUseListAdapter created
 * with the "use" tag. It opens the detail screen when a data row is tapped. The adapter and
 * onItemClick read the same list reference, so tapped positions map straight onto it once the two
 * headers are skipped.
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

public class MyDiscountUseListController implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Fragment mContext;
	private MyDiscountUnUseListAdapter mListAdapter;
	private MyDiscountUnUseListView myDiscountUnUseListView;
	private String ct;
	private List<MyDiscount> mDatas=new ArrayList<>();
	public MyDiscountUseListController(MyDiscountUnUseListView myDiscountUnUseListView, Fragment mContext, List<MyDiscount> datas, String ct) {
		this.myDiscountUnUseListView = myDiscountUnUseListView;
		this.mContext = mContext;
		this.ct=ct;
		initMyDiscountUnUseListAdapter(datas);
	}

	/**
	 * A null or empty list shows the empty text; the list is kept even when null, and the adapter
	 * receives that same reference.
	 */
	private void initMyDiscountUnUseListAdapter(List<MyDiscount> datas) {
		mDatas=datas;
		if(mDatas!=null&&mDatas.size()>0){
			myDiscountUnUseListView.setEmptyMyDiscount(true);
		}else{
			myDiscountUnUseListView.setEmptyMyDiscount(false);
		}
		mListAdapter = new MyDiscountUnUseListAdapter(mContext.getActivity(), mDatas, myDiscountUnUseListView, ct, "use");
		myDiscountUnUseListView.setMyFocusListAdapter(mListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the view with id search_title opens the contacts search; clicks on any other
			// view do nothing.
			case R.id.search_title:
				Intent intent = new Intent();
				intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
				mContext.startActivity(intent);
				break;
			default:
				break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		MyDiscount md;
		// the list has two header views before the data rows
		if(position>1){
			// Position 2 maps to index 0 and position 5 to index 3; taps on positions 0 and 1 fall
			// outside this branch and do nothing.
			md=mDatas.get(position-2);
			intent.setClass(mContext.getActivity(), DiscountDetailActivity.class);
			intent.putExtra("disid",md.getDiscountid());
			intent.putExtra("disfateid",md.getStorefateid());
			// Along with the discount id and the storefate id, the detail screen receives the
			// fixed tag "use" for every tap from this controller.
			intent.putExtra("mydistype","use");
			mContext.startActivity(intent);
		}
	}
	public MyDiscountUnUseListAdapter getAdapter() {
		return mListAdapter;
	}
}
