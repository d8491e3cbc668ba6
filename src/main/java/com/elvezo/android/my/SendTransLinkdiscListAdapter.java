/*
 * Binds a list of YuanFriend entries to recycled row views for the recipient picker, showing
 * avatar, nickname, score, fate id and a gift mark on checked friends. The controller builds it on
 * the same list object it changes on taps, so each item's check flag is read again whenever a row
 * is rebound.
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

public class SendTransLinkdiscListAdapter extends BaseAdapter{
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;

    private Activity mContext;
    private SendTransLinkdiscListView yuanFriendListView;
    private List<YuanFriend> mDatas;
    /**
     * Prefix for avatar paths that are not empty, do not contain http and are not the bundled
     * marker.
     */
    private String picRoot = "https://www.app.example/fate-treasure/";

    public SendTransLinkdiscListAdapter(Activity context, List<YuanFriend> data, SendTransLinkdiscListView yuanFriendListView){
        mContext = context;
        mDatas = data;
        this.yuanFriendListView = yuanFriendListView;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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
    public View getView(int position, View yuanFriendView, ViewGroup parent) {
        if (mDatas != null) {
            YuanFriend yfItem = mDatas.get(position);
            if (yuanFriendView == null) {
                yuanFriendView = LayoutInflater.from(mContext).inflate(R.layout.item_sendtranslinkdisc_list, null);
            }
            SelectableRoundedImageView headpic = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_head_icon);
            TextView yfName = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_name);
            TextView yfScore = ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_score);
            TextView gift = ViewHolder.get(yuanFriendView, R.id.gift_yuanfriend);
            TextView ybid = ViewHolder.get(yuanFriendView, R.id.yuanfriend_id);
            final SwipeLayoutConv swipeLayout = ViewHolder.get(yuanFriendView, R.id.swp_layout);
            // Swiping is turned off on every row.
            swipeLayout.setSwipeEnabled(false);
            // Cancels any load still pending on a reused image view, so an older image cannot land
            // on this row.
            Glide.clear(headpic);
            // Checked in order: an empty path gives the default portrait, a path containing http
            // is loaded as is, the marker yuanbaojun uses the bundled drawable, and anything else
            // is appended to picRoot. For example, img/1.png is loaded from picRoot followed by
            // img/1.png.
            if (StringUtil.isEmpty(yfItem.getHeadpic())){
                headpic.setImageResource(R.drawable.rc_default_portrait);
            } else if (yfItem.getHeadpic().contains("http")){
                Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
            } else if ("yuanbaojun".equals(yfItem.getHeadpic())){
                headpic.setImageResource(R.drawable.yuanbaojun);
            } else {
                Glide.with(mContext).load(picRoot+yfItem.getHeadpic()).dontAnimate().into(headpic);
            }
            // Emoji aliases in the nickname are turned into Unicode characters before display.
            yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
            if (!StringUtil.isEmpty(yfItem.getYuanscore())){
                yfScore.setText("缘份指数："+yfItem.getYuanscore());
            } else {
                yfScore.setText("暂无指数");
            }
            // Reset to invisible first, so a reused row from a checked friend does not keep the
            // mark.
            gift.setVisibility(View.INVISIBLE);
            if (true == yfItem.isCheck()){
                gift.setVisibility(View.VISIBLE);
            }
            ybid.setText(yfItem.getFateid());
        }
        return yuanFriendView;
    }
}
