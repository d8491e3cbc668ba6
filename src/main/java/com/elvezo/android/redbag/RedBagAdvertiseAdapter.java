/*
 * Binds a list of Advertise items to red-bag list rows. getView inflates a row only when no
 * recycled view is passed, then fills the picture, title and advertisement id and shows the gift
 * label only while stock remains. A null list yields zero rows.
 */
package com.elvezo.android.redbag;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.view.SwipeLayoutConv;

public class RedBagAdvertiseAdapter extends BaseAdapter {

    private Activity mContext;
    private List<Advertise> mDatas;
    private RedBagAdvertiseView sendAdvertiseView;
    private String picRoot = "https://www.app-server.example/fate-treasure/";

    private static final int REFRESH_CONVERSATION_LIST = 12291;

    public RedBagAdvertiseAdapter(Activity context, List<Advertise> data, RedBagAdvertiseView advertiseView) {
        mContext = context;
        mDatas = data;
        sendAdvertiseView = advertiseView;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Advertise getItem(int position) {
        // Returns null only when no list was supplied; an out-of-range position still throws from
        // the list.
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View advertiseView, ViewGroup parent) {

        if (mDatas != null) {
            Advertise advItem = mDatas.get(position);
            if (advertiseView == null) {
                // Inflated without a parent; later calls reuse the recycled view and overwrite
                // each field below.
                advertiseView = LayoutInflater.from(mContext).inflate(R.layout.item_redbag, null);
            }
            ImageView mainicon = ViewHolder.get(advertiseView, R.id.redbag_item_main_icon);
            TextView disName = ViewHolder.get(advertiseView, R.id.redbag_item_name);
            TextView gift = ViewHolder.get(advertiseView, R.id.gift_store_advertise);
            TextView redbagid = ViewHolder.get(advertiseView, R.id.redbag_id);
            SwipeLayoutConv swipeLayout = ViewHolder.get(advertiseView, R.id.swp_layout);
            // Swiping is turned off for every row.
            swipeLayout.setSwipeEnabled(false);
            Glide.with(mContext).load(picRoot + advItem.getAdvpic()).dontAnimate().into(mainicon);
            disName.setText(advItem.getAdvtitle());
            // leftgift is parsed as an integer: 3 shows the gift label and 0 hides it. INVISIBLE
            // keeps the label's space, and setting it in both branches stops a recycled row from
            // keeping an old state.
            if(Integer.valueOf(advItem.getLeftgift())>0) {
                gift.setVisibility(View.VISIBLE);
            } else {
                gift.setVisibility(View.INVISIBLE);
            }
            redbagid.setText(advItem.getAdvid());
        }
        return advertiseView;
    }

}
