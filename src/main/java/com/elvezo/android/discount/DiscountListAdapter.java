/*
 * Adapter that turns a list of Advertise records into rows of a discount list. getCount and
 * getItem treat a null list as empty. getView reuses a passed-in row when there is one and fills
 * its picture, title, store name and id text, showing the gift marker only for records with gifts
 * left. Swiping is turned off on every row, so the rows stay fixed in place.
 */
package com.elvezo.android.discount;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.RoundedImage05View;
import jiguang.chat.view.SwipeLayoutConv;

public class DiscountListAdapter extends BaseAdapter {

    private static final int REFRESH_CONVERSATION_LIST = 12291;
    private DiscountListView discountListView;
    private String ct;
    private Activity mContext;
    private List<Advertise> mDatas;
    /**
     * Prefix joined to each record's relative picture path.
     */
    private String picRoot="https://www.app-server.example/fate-treasure/";

    public  DiscountListAdapter(Activity context, List<Advertise> datas,DiscountListView discountListView,String concernType) {
        this.mContext = context;
        this.mDatas = datas;
        this.discountListView = discountListView;
        this.ct = concernType;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the host has no position to ask getView for.
        return null == mDatas ? 0 : mDatas.size();
    }

    @Override
    public Advertise getItem(int position) {
        // With a list present, an out-of-range position throws from List.get.
        return null == mDatas ? null : mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View dc_view, ViewGroup parent) {
        // Guard for a null list; in that case the passed-in row, possibly null, is returned
        // unchanged.
        if(mDatas!=null) {
            Advertise advItem = mDatas.get(position);
            if (dc_view == null) {
                // A recycled row arrives with old content, so every field below is rewritten on
                // each call.
                dc_view = LayoutInflater.from(mContext).inflate(R.layout.item_discount_list, null);
            }
            RoundedImage05View mainicon = (RoundedImage05View) ViewHolder.get(dc_view, R.id.discount_item_main_icon);
            TextView disName = ViewHolder.get(dc_view, R.id.discount_item_name);
            TextView gift = ViewHolder.get(dc_view, R.id.gift_store_advertise);
            TextView oldprice = ViewHolder.get(dc_view, R.id.discount_item_oldprice);
            TextView curprice = ViewHolder.get(dc_view, R.id.discount_item_curprice);
            TextView enddate = ViewHolder.get(dc_view, R.id.discount_item_enddate);
            TextView disid = ViewHolder.get(dc_view, R.id.discount_id);
            final SwipeLayoutConv slConv = (SwipeLayoutConv) ViewHolder.get(dc_view, R.id.swp_layout);
            slConv.setSwipeEnabled(false);
            // Hidden first and shown below only when gifts remain, so a recycled row that showed
            // the marker does not keep it. For example, a leftgift of 0 leaves it hidden and 3
            // shows it.
            gift.setVisibility(View.INVISIBLE);
            disid.setText(advItem.getFateid());

            Glide.with(mContext).load(picRoot + advItem.getAdvpic()).dontAnimate().into(mainicon);
            disName.setText(advItem.getAdvtitle());
            if(Integer.valueOf(advItem.getLeftgift())>0) {
                gift.setVisibility(View.VISIBLE);
            }
            // The view with the old-price id shows the record's store name.
            oldprice.setText(advItem.getStorename());
        }

        return dc_view;
    }

}
