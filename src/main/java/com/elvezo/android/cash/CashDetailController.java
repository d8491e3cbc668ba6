/*
 * Binds a fetched list of transaction details to the view. On construction it toggles the
 * empty-list notice, builds an adapter over the given list and hands that adapter to the view. Its
 * click and item-click callbacks are empty, so taps on the list do nothing.
 */
package com.elvezo.android.cash;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细控制器
 */
public class CashDetailController implements View.OnClickListener,AdapterView.OnItemClickListener {
	private CashDetailView recruitView;
	private List<CashDetail> mDatas = new ArrayList<>();
	private Fragment mContext;
	private String ybid;
	private String usertype;
	private CashDetailAdapter mListAdapter;
	private RelativeLayout rl_sendRecruitButton;


	public CashDetailController(CashDetailView listView, Fragment context, List<CashDetail> datas, String ybid,String userType) {
		this.recruitView = listView;
		this.mContext = context;
		this.ybid = ybid;
		this.usertype = userType;
		
		initCashDetailAdapter(datas);
	}

	/**
	 * 设置 交易明细列表数据
	 */

	private void initCashDetailAdapter(List<CashDetail> datas) {
		this.mDatas = datas;
		// A null list and an empty list both show the empty notice. Passing true means rows exist,
		// which hides the notice.
		if (mDatas != null && mDatas.size() > 0 ) {
			recruitView.setEmptyRecruit(true);
		} else {
			recruitView.setEmptyRecruit(false);
		}
		// The adapter needs the host Activity to inflate rows, so the fragment must be attached
		// when the controller is built.
		mListAdapter = new CashDetailAdapter(mContext.getActivity(), mDatas, recruitView);
		recruitView.setRecruitAdapter(mListAdapter);
	}


	@Override
	public void onClick(View v) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	public CashDetailAdapter getAdapter() {
		return mListAdapter;
	}
}
