/*
 * Builds the adapter for a list of Advertise records, tells the view whether that list is empty,
 * and turns taps on rows into detail-screen launches. The owning fragment hands over the data
 * once, through the constructor. Item taps subtract the two header rows to find the record, then
 * pick a detail screen by the record's area.
 */
package com.elvezo.android.discount;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.YuanBaoAdvDetailActivity;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.SearchContactsActivity;

public class DiscountListController implements View.OnClickListener, AdapterView.OnItemClickListener{
    private List<Advertise> mDatas = new ArrayList<>();
    private DiscountListAdapter mListAdapter;
    private DiscountListView discountListView;
    private Fragment mContext;
    private String ct;
    public DiscountListController( DiscountListView _discountListView, Fragment context, List<Advertise> datas, String _ct) {
        discountListView = _discountListView;
        mContext = context;
        ct = _ct;
        initDiscountListAdapter(datas);
    }

    private void initDiscountListAdapter(List<Advertise> datas) {
        mDatas = datas;
        // A null or empty list shows the empty-list text, because setEmptyDiscount(true) hides it
        // and false shows it.
        if (mDatas != null && mDatas.size() > 0)
            discountListView.setEmptyDiscount(true);
        else
            discountListView.setEmptyDiscount(false);
        // mDatas is the list given to the adapter, and onItemClick indexes into it by row
        // position.
        mListAdapter = new DiscountListAdapter(mContext.getActivity(), mDatas,discountListView,ct);
        discountListView.setMyFocusListAdapter(mListAdapter);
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // the list has two header views before the first advertise
        if (i > 1) {
            // Example: position 2 is the first record, index 0, and position 3 maps to index 1.
            // Taps on positions 0 and 1 start nothing.
            Advertise md = mDatas.get(i - 2);
            // The literal comes first, so a null area selects the RedBag screen instead of
            // throwing.
            if ("yuanbao".equals(md.getArea())) {
                intent.setClass(mContext.getActivity(), YuanBaoAdvDetailActivity.class);
            } else {
                intent.setClass(mContext.getActivity(), RedBagAdvDetailActivity.class);
            }
            // Both detail screens receive the record id under the same extra key.
            intent.putExtra("advertiseid",md.getId());
            mContext.startActivity(intent);
        }
    }

    public DiscountListAdapter getAdapter() {
        return mListAdapter;
    }

}
