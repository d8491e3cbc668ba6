/*
 * List adapter that shows one row per YuanFriend in the recommended-friend list. Each row reuses a
 * recycled view where one is given and resets avatar, name, score, date, age, sex, industry, ID
 * and a gift marker. The store flag passed to the constructor is kept in a static field, so it
 * applies to every instance and the most recently built adapter's flag wins. A null data list
 * counts as empty in getCount.
 */
package com.elvezo.android.recom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class RecomFriendListAdapter extends BaseAdapter {

    private static final int REFRESH_CONVERSATION_LIST = 0x3003;

    private Activity mContext;
    private List<YuanFriend> mDatas;
    /**
     * Static, so constructing a new adapter overwrites it for every existing adapter; the value
     * "s" enables the gift marker.
     */
    private static String isstore;
private RecomFriendListView yuanFriendListView;
    private  String picRoot= "https://app-server.example/fate-treasure/";

    public RecomFriendListAdapter(Activity context, List<YuanFriend> data,RecomFriendListView yuanFriendListView,String storeflag) {
        this.mContext = context;
        this.mDatas = data;
        isstore=storeflag;
        this.yuanFriendListView=yuanFriendListView;

    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public YuanFriend getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its ID, so an item's ID changes when rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View yuanFriendView, ViewGroup parent) {
        if (mDatas != null) {
            YuanFriend yfItem = mDatas.get(position);

            if (yuanFriendView == null) {
                // Inflated without a parent. A reused view skips this and keeps the previous row's
                // content until each field is reset below.
                yuanFriendView = LayoutInflater.from(mContext).inflate(R.layout.item_recomfriend_list, null);
            }
            SelectableRoundedImageView headpic = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_head_icon);
            TextView yfName = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_name);
            TextView yfScore = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_score);
            TextView gift = ViewHolder.get(yuanFriendView, R.id.gift_yuanfriend);
            TextView ybid = ViewHolder.get(yuanFriendView, R.id.yuanfriend_id);
            TextView age = ViewHolder.get(yuanFriendView, R.id.yuanfriend_age);
            TextView gender = ViewHolder.get(yuanFriendView, R.id.yuanfriend_gender);
            TextView indus = ViewHolder.get(yuanFriendView, R.id.yuanfriend_indus);
            TextView addFriend = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_add);
            SwipeLayoutConv swipeviewconv = ViewHolder.get(yuanFriendView, R.id.swp_layout);
            // Swiping is turned off for every row.
            swipeviewconv.setSwipeEnabled(false);

            // Cancels any Glide request still bound to a recycled view, so an earlier row's image
            // cannot land in this row.
            Glide.clear(headpic);
            if (StringUtil.isEmpty(yfItem.getHeadpic())){
                headpic.setImageResource(R.drawable.rc_default_portrait);
            }else{
                // A full URL loads as given, the exact value "yuanbaojun" shows a bundled
                // drawable, and any other value is a relative path prefixed with picRoot.
                if (yfItem.getHeadpic().contains("http")){
                    com.bumptech.glide.Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
                }else{
                    if ("yuanbaojun".equals(yfItem.getHeadpic()))
                        headpic.setImageResource(R.drawable.yuanbaojun);
                    else
                        Glide.with(mContext).load(picRoot+yfItem.getHeadpic()).dontAnimate().into(headpic);
                }
            }

            yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
            if (!StringUtil.isEmpty(yfItem.getYuanscore()))
                yfScore.setText("缘份指数:"+yfItem.getYuanscore());
            else
                yfScore.setText("暂无指数");

            // Keeps the first ten characters and turns dashes into dots, so a value starting
            // yyyy-MM-dd shows as yyyy.MM.dd; a non-empty value shorter than ten characters
            // throws.
            if(!StringUtil.isEmpty(yfItem.getCreatedate()))
                addFriend.setText(yfItem.getCreatedate().substring(0,10).replace("-","."));
            else
                addFriend.setText("");
            // Each field is set in both branches, so a recycled row never keeps the previous row's
            // text.
            if (!StringUtil.isEmpty(yfItem.getAge()))
                age.setText(yfItem.getAge());
            else
                age.setText("");
            if(!StringUtil.isEmpty(yfItem.getSex()))
                gender.setText("1".equals(yfItem.getSex()) ? "男" : "女");
            else
                gender.setText("");
            if (!StringUtil.isEmpty(yfItem.getIndus()))
                indus.setText(yfItem.getIndus());
            else
                indus.setText("");

            // The gift marker shows only in the store list and only for a positive amount, e.g.
            // "0.5" shows it and "0" hides it. An amount that is not numeric throws
            // NumberFormatException.
            if ("s".equals(isstore)&&!StringUtil.isEmpty(yfItem.getSendmoney())&&Float.parseFloat(yfItem.getSendmoney())>0){
                gift.setVisibility(View.VISIBLE);
            } else {
                gift.setVisibility(View.GONE);
            }
            ybid.setText(yfItem.getFateid());
        }
        return yuanFriendView;
    }

}
