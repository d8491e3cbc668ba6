/*
 * Adapter that renders YuanFriend entries as item_seeadvertisefriend rows showing avatar,
 * nickname, fate id and a viewing count. A null list gives zero rows, and getView then returns the
 * passed view unchanged. Avatars are loaded with Glide from either a full address or a path under
 * picRoot.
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
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class SeeAdvertiseAdapter extends BaseAdapter {
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;
    private  String picRoot = "https://app.example/fate-treasure/";
    private List<YuanFriend> mDatas;
    private Activity mContext;
    private SeeAdvertiseFriendView seeAdvertiseFriendView;
    private String ct;
    public SeeAdvertiseAdapter(Activity context,List<YuanFriend> data,
                               SeeAdvertiseFriendView advertiseView,String concernType) {
        mContext = context;
        mDatas = data;
        seeAdvertiseFriendView = advertiseView;
        ct=concernType;
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows, so the list asks for no views.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public YuanFriend getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View advertiseView, ViewGroup parent) {
        if (mDatas != null) {
            final YuanFriend yfItem = mDatas.get(position);
            // A recycled row view is reused, and only a missing one is inflated. ViewHolder.get
            // looks up the child views inside the row.
            if (advertiseView == null) {
                advertiseView = LayoutInflater.from(mContext).inflate(R.layout.item_seeadvertisefriend, null);
            }
            SelectableRoundedImageView headpic = (SelectableRoundedImageView) ViewHolder.get(advertiseView, R.id.seeadvertisefriend_item_main_icon);
            TextView nickname = (TextView) ViewHolder.get(advertiseView, R.id.seeadvertisefriend_item_name);
            TextView fateid = (TextView) ViewHolder.get(advertiseView, R.id.seeadvertisefriend_id);
            SwipeLayoutConv swipeLayout = (SwipeLayoutConv) ViewHolder.get(advertiseView, R.id.swp_layout);
            TextView tv_count = (TextView) ViewHolder.get(advertiseView, R.id.tv_count);
            // Swiping is turned off, so these rows cannot be swiped open.
            swipeLayout.setSwipeEnabled(false);
            // Clearing first cancels any load still pending for a recycled row, so an earlier
            // row's image cannot land in this one.
            Glide.clear(headpic);
            if (!StringUtil.isEmpty(yfItem.getHeadpic())) {
                // A headpic containing "http" anywhere is loaded as given. Any other non-empty
                // value is appended to picRoot, so "img/a.jpg" loads picRoot + "img/a.jpg". An
                // empty value shows the default portrait.
                if (yfItem.getHeadpic().contains("http")) {
                    Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
                } else {
                    Glide.with(mContext).load(picRoot + yfItem.getHeadpic()).dontAnimate().into(headpic);
                }
            } else {
                headpic.setImageResource(R.drawable.rc_default_portrait);
            }
            // parseToUnicode turns emoji aliases stored in the nickname into Unicode emoji
            // characters.
            nickname.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
            // The count shown is the item's id: an id of 5 displays "观看5次".
            tv_count.setText("观看"+yfItem.getId()+"次");
            fateid.setText(yfItem.getFateid());
        }
        return advertiseView;
    }
}
