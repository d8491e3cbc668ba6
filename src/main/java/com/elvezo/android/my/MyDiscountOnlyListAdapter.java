/*
 * Adapts a list of Discount items for a list view through BaseAdapter. getCount and getItem treat
 * a null list as empty. getView inflates a row or reuses one, fills it with the item's picture,
 * name, prices, validity remark and fateid, and turns off the row's swipe layout.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class MyDiscountOnlyListAdapter extends BaseAdapter {

    private List<Discount> mDatas;
    private Activity mContext;
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;

    private MyDiscountUnUseListView myDiscountUnUseListView;

    private String ct;

    private static String picRoot = "https://www.service-host.example/app-root/";

    public MyDiscountOnlyListAdapter(Activity context, List<Discount> data, MyDiscountUnUseListView myDiscount, String concernType) {
        this.mContext = context;
        mDatas = data;
        this.myDiscountUnUseListView = myDiscount;

        ct = concernType;

    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for positions when no data was
        // given.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Discount getItem(int position) {
        // Returns null only for a null list; a position outside the list still throws from
        // List.get.
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View myDiscountView, ViewGroup parent) {

        if(mDatas != null) {
            Discount disItem = mDatas.get(position);

            // A recycled row is reused as it is, and only a null convertView is inflated.
            if (myDiscountView == null) {
                myDiscountView = LayoutInflater.from(mContext).inflate(R.layout.item_mydiscount_unuse_list, null);
            }

            SelectableRoundedImageView mainicon = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_main_icon);
            TextView disName = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_name);
            TextView oldprice = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_oldprice);
            TextView curprice = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_curprice);
            TextView enddate = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_enddate);

            TextView disid = ViewHolder.get(myDiscountView, R.id.mydiscount_id);

            //禁用滑动功能
            SwipeLayoutConv swipeLayoutConv = ViewHolder.get(myDiscountView, R.id.swp_layout);
            // Swiping is turned off on every bind, so reused rows cannot be swiped either.
            swipeLayoutConv.setSwipeEnabled(false);

            Glide.with(mContext).load(picRoot + disItem.getMainpic()).dontAnimate().into(mainicon);

            disName.setText(disItem.getProdname());

            if(!StringUtil.isEmpty(disItem.getOldprice())){
                // The strike-through flag is ORed onto the existing paint flags and never cleared,
                // so a recycled row keeps it; with empty text it shows nothing either way.
                oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldprice.setText("原价"+disItem.getOldprice());
            }else{
                oldprice.setText("");
            }

            if(!StringUtil.isEmpty(disItem.getCurprice()) ){
                curprice.setText("现价"+disItem.getCurprice());
            }else{
                curprice.setText("");
            }

            // The remark uses the end date but depends on lastupdate: with lastupdate set and
            // enddate X the row shows "(X有效)", while an empty lastupdate gives "()".
            String remark ="";
            if(!StringUtil.isEmpty(disItem.getLastupdate())){
                remark = disItem.getEnddate()+"有效";
            }

            enddate.setText("("+ remark +")");
            // The id view shows the item's fateid, not its id.
            disid.setText(disItem.getFateid());
        }

        return myDiscountView;
    }

}
