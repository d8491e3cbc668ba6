/*
 * Sets up a fragment's fate-ticket list. It hands the list to a new SendFateTicketAdapter given to
 * the view, tells the view whether there are items, and handles the send button and row taps. The
 * store state is read once from the "userInfo" preferences when the controller is built, and it
 * decides whether the send screen may open. The send screen and the detail screen are both started
 * with request code 1 on the fragment's activity.
 */
package com.elvezo.android.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.discount.ViewSendedFateTicketActivity;

import java.util.ArrayList;
import java.util.List;

public class SendFateTicketController implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	// 缘分券列表
	private List<Discount> mDatas = new ArrayList<Discount>();
	private RelativeLayout rl_sendFateTicketButton;
	public SendFateTicketAdapter mListAdapter;
	private SendFateTicketView sendFateTicketView;
	private Fragment mContext;
	private String ybid;
	private String usertype;

	//店铺状态提示
	private SharedPreferences sp;
	private String storetip;

	public SendFateTicketController(SendFateTicketView listView, Fragment context, List<Discount> data, String ybid, String usertype) {
		this.sendFateTicketView = listView;
		this.mContext = context;
		this.ybid = ybid;
		this.usertype = usertype;

		//获取店铺状态
		sp = mContext.getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Read only here, so a later change to storetip has no effect until a new controller is
		// built.
		storetip = sp.getString("storetip","");

		initSendFateTicketAdapter(data);
	}

	private void initSendFateTicketAdapter(List<Discount> data) {
		// 初始化缘分券列表
		mDatas = data;
		// Passes true when the list has at least one item, and false when it is null or empty.
		if (mDatas != null && mDatas.size() > 0) {
			sendFateTicketView.setEmptySendFateTicket(true);
		} else {
			sendFateTicketView.setEmptySendFateTicket(false);
		}
		// Looked up in the host activity's layout, so the fragment must be attached and that
		// layout must contain the button when this runs.
		rl_sendFateTicketButton = (RelativeLayout) mContext.getActivity().findViewById(R.id.rl_sendFateTicketButton);
		rl_sendFateTicketButton.setOnClickListener(this);

		//实例化缘分券adapter
		mListAdapter = new SendFateTicketAdapter(mContext.getActivity(), mDatas, sendFateTicketView);

		// The adapter holds the same list object as mDatas, so later changes to that list show
		// once the adapter is told its data changed.
		sendFateTicketView.setSendFateTicketAdapter(mListAdapter);
	}

	@Override
	public void onClick(View v) {
		// usertype must contain "s" and storetip must not be "storenocharge". Even then, only
		// "storetodayexpire" or "storenotexpire" opens the send screen. For example, usertype "s"
		// with an empty storetip gets the expired-store toast, and a usertype without "s" gets the
		// certification toast whatever storetip holds.
		switch (v.getId()) {
			case R.id.rl_sendFateTicketButton:
				//判断用户类型
				if (usertype.contains("s")&&!"storenocharge".equals(storetip)) {
					//如果是已开店铺则判断如果是 未充值（storenocharge）不让发布缘分券，充值提醒（storetodayexpire），未到期（storenotexpire）可以发布
					if("storetodayexpire".equals(storetip) || "storenotexpire".equals(storetip)){
						Intent intent = new Intent();
						intent.setClass(mContext.getActivity(), SendFateTicketActivity.class);
						mContext.getActivity().startActivityForResult(intent, 1);
					}else{
						Toast.makeText(mContext.getActivity(), "缘宝店铺已到期，店铺充值完成后即可发布缘分券", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext.getActivity(), "请首先完成缘宝店铺认证及充值", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// List positions are offset by two from mDatas indexes; positions 0 and 1 open nothing.
		if (position > 1) {
			Discount md = mDatas.get(position - 2);
			//列表里的项目，点击跳到 ViewSendedFateTicketActivity
			intent.setClass(mContext.getActivity(), ViewSendedFateTicketActivity.class);
			// The detail screen receives only the ticket id, under the key "fateticketid".
			intent.putExtra("fateticketid",md.getId());
			mContext.getActivity().startActivityForResult(intent, 1);
		}

	}

	// 获取Adapter
	public SendFateTicketAdapter getAdapter() {
		return mListAdapter;
	}
}
