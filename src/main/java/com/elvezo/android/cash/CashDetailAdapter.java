/*
 * Supplies transaction-detail rows to a ListView. Each row is inflated from one item layout, or
 * reused when the list hands back a recycled view, and is then filled with the record's business
 * type, creation date and amount. The adapter reads the list passed to its constructor by
 * reference, so later changes to that list show once the list redraws.
 */
package com.elvezo.android.cash;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.view.SwipeLayoutConv;

/**
 * 交易明细列表适配器
 */
public class CashDetailAdapter extends BaseAdapter {
	private static final int REFRESH_CONVERSATION_LIST = 12291;
	private Activity mContext;
    private CashDetailView recruitView;
	private List<CashDetail> mDatas;

	public CashDetailAdapter(Activity context, List<CashDetail> data, CashDetailView recruitView) {
		this.mContext = context;
		this.mDatas = data;
		this.recruitView = recruitView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView draws nothing instead of failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public CashDetail getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id matches the same record only while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View recruitView, ViewGroup parent) {
		if (mDatas != null) {
			final  CashDetail cashItem = mDatas.get(position);
			// A row is inflated only when no recycled one is given. A recycled row keeps its old
			// texts until the lines below overwrite them.
			if(recruitView == null) {
				recruitView = LayoutInflater.from(mContext).inflate(R.layout.item_cashdetail, null);
			}
			final TextView cashName = ViewHolder.get(recruitView, R.id.cashdetail_item_name);
			final TextView cashDate = ViewHolder.get(recruitView, R.id.cashdetail_item_date);
            final TextView cashAmount = ViewHolder.get(recruitView, R.id.cashdetail_item_amount);
			SwipeLayoutConv layout = ViewHolder.get(recruitView, R.id.swp_layout);
			// Swiping is switched off on every bind, so no row here opens a swipe action.
			layout.setSwipeEnabled(false);
			cashName.setText(cashItem.getBusitype());
			cashDate.setText(cashItem.getCreatedate());
            cashAmount.setText(cashItem.getAmount());
		}
		return recruitView;
	}
}
