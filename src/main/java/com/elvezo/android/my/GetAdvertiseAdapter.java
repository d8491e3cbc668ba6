/*
 * Adapter that turns a list of Advertise items into rows showing a picture, a title and the item's
 * id, with swiping turned off on each row. A null list counts as empty.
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

public class GetAdvertiseAdapter extends BaseAdapter {

    private Activity mContext;
    private List<Advertise> mDatas;
    private GetAdvertiseView getAdvertiseView;
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;
    private String picRoot = "https://www.service.example/app/";
    private String ct;

    public GetAdvertiseAdapter(Activity context, List<Advertise> data, GetAdvertiseView advertiseView,
                               String concernType) {
        mContext = context;
        mDatas = data;
        getAdvertiseView = advertiseView;
        ct = concernType;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getView for any position.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Advertise getItem(int position) {
        // An index outside the list throws from List.get; only a null list yields null.
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mDatas == null) {
            // Only reached with a null list, which getCount already rules out in normal use.
            return convertView;
        }
        final Advertise advItem = mDatas.get(position);

        if (convertView==null) {
            // A row is inflated only when no recycled view is offered; with a null parent, the
            // row's root layout params are not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_getadvertise, null);
        }

        SelectableRoundedImageView mainicon = ViewHolder.get(convertView,
                R.id.getadvertise_item_main_icon);
        TextView disName= ViewHolder.get(convertView, R.id.getadvertise_item_name);
        TextView cost_one = ViewHolder.get(convertView, R.id.getadvertise_item_costone);
        TextView advid= ViewHolder.get(convertView, R.id.getadvertise_id);
        SwipeLayoutConv swipeLayout = ViewHolder.get(convertView, R.id.swp_layout);
        // Reset on every bind, since a reused row may come from any position.
        swipeLayout.setSwipeEnabled(false);

        // The stored picture path is relative: a value of "a.jpg" loads from picRoot followed by
        // "a.jpg". dontAnimate skips Glide's fade-in, so recycled rows switch pictures at once.
        Glide.with(mContext).load(picRoot+advItem.getAdvpic()).dontAnimate().into(mainicon);
        disName.setText(advItem.getAdvtitle());
        advid.setText(advItem.getId());

        return convertView;
    }
}
