/*
 * Feeds a ListView with Advertise rows, each built from item_sendadvertise. For each row it loads
 * the picture with Glide from a fixed base path plus the item's advpic. It also fills in the
 * title, a price-and-count line, a status text derived from advstatus and leftgift, and the advid.
 * A null data list counts as empty. Swiping is turned off on each row.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class SendAdvertiseAdapter extends BaseAdapter{

	private List<Advertise> mDatas;
	private static final int REFRESH_CONVERSATION_LIST = 0x3003;
	private Activity mContext;
	private SendAdvertiseView sendAdvertiseView;
	/**
	 * Prefix prepended to each item's relative advpic path.
	 */
	private String picRoot = "https://www.app-backend.example/fate-treasure/";

	public SendAdvertiseAdapter(Activity context, List<Advertise> data,
                                SendAdvertiseView mssgAdvView){
		this.mContext=context;
		this.mDatas=data;
		this.sendAdvertiseView = mssgAdvView;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not called by the list in that case.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Advertise getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids are stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectableRoundedImageView mainicon;
		TextView disName, costone, status, advid;
		if(mDatas!=null){
			Advertise advItem = mDatas.get(position);
			if (convertView == null) {
				// Inflated only when no recycled row is passed in; otherwise the recycled row's
				// views are filled again.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sendadvertise, null);
			}
			mainicon = ViewHolder.get(convertView,R.id.sendadvertise_item_main_icon);
			disName = ViewHolder.get(convertView, R.id.sendadvertise_item_name);
			costone = ViewHolder.get(convertView, R.id.sendadvertise_item_costone);
			status = ViewHolder.get(convertView,R.id.sendadvertise_item_status);
			advid = ViewHolder.get(convertView,R.id.sendadvertise_id);

			SwipeLayoutConv swipeLayout = ViewHolder.get(convertView, R.id.swp_layout);
			// Disabled on every bind, so recycled rows never keep swiping on.
			swipeLayout.setSwipeEnabled(false);
			Glide.with(mContext).load(picRoot+advItem.getAdvpic()).dontAnimate().into(mainicon);

			disName.setText(advItem.getAdvtitle());
			// Price then gift count, e.g. costone "5" and totalgift "10" give "5元(10个)".
			costone.setText( advItem.getCostone()+"元("+ advItem.getTotalgift() +"个)");
			// Maps advstatus to a label: "0" under review, "2" not passed, "1" awaiting release,
			// and "3" published. For "3", leftgift "0" shows ended, and any other leftgift shows
			// the remaining count, e.g. "4" gives "已发布(剩余红包4个)".
			if("0".equals( advItem.getAdvstatus())){
				status.setText("审核中");
			}else if ("2".equals( advItem.getAdvstatus())){
				status.setText("未通过");
			}else if ("1".equals( advItem.getAdvstatus())){
				status.setText("待发布");
			}else if ("3".equals( advItem.getAdvstatus())){
				if("0".equals( advItem.getLeftgift())){
					status.setText("已结束");
				}else{
					status.setText("已发布(剩余红包"+ advItem.getLeftgift()+"个)");
				}

			}
			advid.setText(advItem.getAdvid());

		}
		return convertView;
	}


}
