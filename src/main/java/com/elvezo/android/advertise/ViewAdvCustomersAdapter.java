/*
 * Binds a list of YuanFriend records to ListView rows for the advertise-customers screen. Each row
 * shows a head picture, the nickname with emoji shortcodes turned into Unicode, a score line and
 * the fate id. The controller builds this adapter with the fetched list and hands it to the view,
 * which sets it on the list. A null list yields zero rows.
 */
package com.elvezo.android.advertise;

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

public class ViewAdvCustomersAdapter extends BaseAdapter{
    private Activity mContext;
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;
    private List<YuanFriend> mDatas;
    private ViewAdvCustomersView yuanFriendListView;
    /**
     * Prefix joined to head-picture values that are not empty, do not contain "http" and are not
     * the special drawable name; e.g. "a/b.jpg" is loaded as this prefix followed by "a/b.jpg".
     */
    private String picRoot = "https://www.fate-app.example/fate-treasure/";
    public ViewAdvCustomersAdapter(Activity context, List<YuanFriend> data, ViewAdvCustomersView yuanFriendListView) {
        mContext = context;
        mDatas = data;
        this.yuanFriendListView = yuanFriendListView;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        // Rows are recycled: a convertView passed in by ListView is reused and inflated only when
        // absent, and ViewHolder.get finds each child on that row.
        if (mDatas != null) {
            YuanFriend yfItem = mDatas.get(position);
            if (yuanFriendView == null) {
                yuanFriendView = LayoutInflater.from(mContext).inflate(R.layout.item_sendtranslinkdisc_list, null);
            }
            SelectableRoundedImageView headpic = (SelectableRoundedImageView) ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_head_icon);
            TextView yfName = (TextView) ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_name);
            TextView yfScore = (TextView) ViewHolder.get(yuanFriendView, R.id.yuanfriend_item_score);
            TextView view = (TextView) ViewHolder.get(yuanFriendView, R.id.gift_yuanfriend);
            TextView ybid = (TextView) ViewHolder.get(yuanFriendView, R.id.yuanfriend_id);
            SwipeLayoutConv swipeLayout = (SwipeLayoutConv) ViewHolder.get(yuanFriendView, R.id.swp_layout);
            // Swiping is turned off on every row, because the row layout wraps its content in a
            // swipe layout.
            swipeLayout.setSwipeEnabled(false);
            // Clears any pending Glide load on the recycled image view first, so a slow request
            // for an earlier row cannot overwrite this row's picture.
            Glide.clear(headpic);
            // Head picture choice, checked in order: empty gives the default portrait; a value
            // containing "http" is loaded as a full URL; the literal "yuanbaojun" gives a bundled
            // drawable; anything else is a relative path under picRoot.
            if (StringUtil.isEmpty(yfItem.getHeadpic())){
                headpic.setImageResource(R.drawable.rc_default_portrait);
            } else if (yfItem.getHeadpic().contains("http")){
                Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
            } else if ("yuanbaojun".equals(yfItem.getHeadpic())){
                headpic.setImageResource(R.drawable.yuanbaojun);
            } else {
                Glide.with(mContext).load(picRoot+yfItem.getHeadpic()).dontAnimate().into(headpic);
            }
            yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
            // An empty score shows a fixed fallback text instead of the label followed by the
            // number.
            if (!StringUtil.isEmpty(yfItem.getYuanscore())){
                yfScore.setText("缘份指数："+yfItem.getYuanscore());
            } else {
                yfScore.setText("暂无指数");
            }
            ybid.setText(yfItem.getFateid());
        }
        return yuanFriendView;

    }
}
