/*
 * Renders MyDiscount rows for a ListView, one item layout per row. A null data list counts as zero
 * rows, so getView is only reached with data. The bos value chosen by the caller decides two
 * things in each row: which name fills the price field, and which word follows the date in the
 * remark. Rows whose fields are empty get blank text instead of stale content for price and old
 * price.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.graphics.Color;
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

public class MyDiscountUnUseListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<MyDiscount> mDatas = null;
    /**
     * Image paths from the data are relative and get this prefix; a mainpic of "a.jpg" loads
     * picRoot followed by "a.jpg".
     */
    private static String picRoot = "https://www.app-backend.example/fate-treasure/";
    private static final int REFRESH_CONVERSATION_LIST = 12291;
    private MyDiscountUnUseListView myDiscountUnUseListView;
    private String ct;//concernType
    private String bos;//buyOrSale

    public MyDiscountUnUseListAdapter(Activity context, List<MyDiscount> data, MyDiscountUnUseListView myDiscount,String concernType,String buyOrsale){
        this.mContext=context;
        this.mDatas=data;
        this.myDiscountUnUseListView=myDiscount;
        this.ct=concernType;
        this.bos=buyOrsale;
    }
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public MyDiscount getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }
    @Override
    public View getView(int position, View myDiscountView, ViewGroup parent) {

        if(mDatas != null){
            MyDiscount disItem = mDatas.get(position);
            if(myDiscountView == null){
                // A new row view is inflated only when there is no view to recycle; null parent
                // means the layout's root parameters are not taken from the list.
                myDiscountView= LayoutInflater.from(mContext).inflate(R.layout.item_mydiscount_unuse_list,null);
            }
                SelectableRoundedImageView mainicon = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_main_icon);
                TextView disName = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_name);
                TextView oldprice = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_oldprice);
                TextView curprice = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_curprice);
                TextView enddate = ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_enddate);
                TextView disid = ViewHolder.get(myDiscountView, R.id.mydiscount_id);
                SwipeLayoutConv sp = ViewHolder.get(myDiscountView, R.id.swp_layout);
                // Swiping is turned off on every row.
                sp.setSwipeEnabled(false);
                Glide.with(mContext).
                        load(picRoot+disItem.getMainpic()).
                        dontAnimate().
                        into(mainicon);
                disName.setText(disItem.getProdname());
                if(!StringUtil.isEmpty(disItem.getOldprice())){
                    // The strike-through flag is OR'd into the existing paint flags and is not
                    // cleared on the blank branch.
                    oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    oldprice.setText("原价"+disItem.getOldprice());
                }else{
                    oldprice.setText("");
                }
                if(!StringUtil.isEmpty(disItem.getCurprice())){
                    // The curprice field holds a name, not a price: the buyer's nickname for
                    // "sale" or "deal", the store name for "buy" or "use". Any other bos leaves
                    // its text unchanged, and it is filled only when curprice is non-empty.
                    if("sale".equals(bos) || "deal".equals(bos)){
                        curprice.setTextColor(Color.parseColor("#000000"));
                        curprice.setText(disItem.getNickname());
                    }else if("buy".equals(bos) || "use".equals(bos)){
                        curprice.setTextColor(Color.parseColor("#000000"));
                        curprice.setText(disItem.getStorename());
                    }
                }else{
                    curprice.setText("");
                }
                String remark="";
                // The remark uses the first ten characters of lastupdate, so a non-empty value
                // shorter than ten characters makes substring throw. The suffix word depends on
                // bos, and an unknown bos leaves the remark empty.
                if(!StringUtil.isEmpty(disItem.getLastupdate())){
                    if("sale".equals(bos)){
                        remark =  disItem.getLastupdate().substring(0,10)+"售出";
                    }else if("deal".equals(bos)){
                        remark =  disItem.getLastupdate().substring(0,10)+"核销";
                    }else if("buy".equals(bos)){
                        remark =  disItem.getLastupdate().substring(0,10)+"购买" ;
                    }else if("use".equals(bos)){
                        remark =  disItem.getLastupdate().substring(0,10)+"使用";
                    }
                }
                // Always wrapped in parentheses, so an empty remark shows as "()".
                enddate.setText("("+remark+")");
                disid.setText(disItem.getFateid());

        }
        return myDiscountView;
    }

    }
