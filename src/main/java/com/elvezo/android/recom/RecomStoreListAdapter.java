/*
 * Fills list rows from a YuanFriend list, reporting zero rows for a null list and reusing
 * convertView. Each call to getView sets every field, including clearing blanks and resetting the
 * gift marker, so recycled rows keep nothing from earlier items. The gift marker appears only when
 * the store flag is "s" and the item's send money is positive. That flag lives in a static field,
 * so the most recently constructed adapter's flag applies to every instance.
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

/**
 * 推荐缘友列表使用的adapter，用于将数据填充到具体的item中
 */

public class RecomStoreListAdapter extends BaseAdapter {

  private List<YuanFriend> mDatas;
  private Activity mContext;
  private String picRoot = "https://www.api-host.example/fate-treasure/";
  private RecomStoreListView yuanFriendListView = null;
  /**
   * Static: each constructor call overwrites it for all adapters.
   */
  private static String isstore;


  public RecomStoreListAdapter(Activity context, List<YuanFriend> data, RecomStoreListView yuanFriendListView, String storeflag) {
    mContext = context;
    mDatas = data;
    isstore = storeflag;
    this.yuanFriendListView = yuanFriendListView;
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
    // The id is simply the row position.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (mDatas != null) {
      final YuanFriend yfItem = mDatas.get(position);

      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recomfriend_list, null);
      }
      //从各个item中获取对应控件
      final SelectableRoundedImageView headpic = ViewHolder.get(convertView, R.id.yuanfriend_item_head_icon);
      final TextView yfName = ViewHolder.get(convertView, R.id.yuanfriend_item_name);
      final TextView yfScore = ViewHolder.get(convertView, R.id.yuanfriend_item_score);
      final TextView gift  = ViewHolder.get(convertView, R.id.gift_yuanfriend);
      final TextView ybid  = ViewHolder.get(convertView, R.id.yuanfriend_id);
      final TextView age = ViewHolder.get(convertView, R.id.yuanfriend_age);
      final TextView gender = ViewHolder.get(convertView, R.id.yuanfriend_gender);
      final TextView indus = ViewHolder.get(convertView, R.id.yuanfriend_indus);
      final TextView addFriend = ViewHolder.get(convertView, R.id.yuanfriend_item_add);
      SwipeLayoutConv swpLayout = ViewHolder.get(convertView, R.id.swp_layout);
      // Swiping is turned off for every row.
      swpLayout.setSwipeEnabled(false);

      // Cancels any pending Glide load on a recycled view, so an earlier item's image cannot land
      // in this row.
      Glide.clear(headpic);
      // Avatar choice runs in this order. An empty value gives the default portrait. A value
      // containing "http" is loaded as is. Exactly "yuanbaojun" uses a bundled drawable. Anything
      // else is a relative path appended to picRoot, so "up/a.png" loads from picRoot followed by
      // "up/a.png".
      if(StringUtil.isEmpty(yfItem.getHeadpic())) {
        headpic.setImageResource(R.drawable.rc_default_portrait);
      }else if(yfItem.getHeadpic().contains("http")) {
        Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
      }else if("yuanbaojun".equals(yfItem.getHeadpic())){
        headpic.setImageResource(R.drawable.yuanbaojun);
      }else {
        Glide.with(mContext).load(picRoot+yfItem.getHeadpic()).dontAnimate().into(headpic);
      }
      // EmojiParser turns aliases such as ":smile:" into Unicode emoji.
      yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));
      if(!StringUtil.isEmpty(yfItem.getYuanscore())) {
        yfScore.setText("缘份指数:" + yfItem.getYuanscore());
      } else {
        yfScore.setText("暂无指数");
      }

      if(!StringUtil.isEmpty(yfItem.getCreatedate())) {
        // Expects at least ten characters. A yyyy-MM-dd hh:mm value keeps its first ten
        // characters, and the dashes become dots: yyyy.MM.dd.
        addFriend.setText(yfItem.getCreatedate().substring(0, 10).replace("-", "."));
      } else {
        addFriend.setText("");
      }
      if(!StringUtil.isEmpty(yfItem.getAge())) {
        age.setText(yfItem.getAge());
      } else {
        age.setText("");
      }
      if(!StringUtil.isEmpty(yfItem.getSex())) {
        // "1" shows 男, and any other non-empty value shows 女.
        gender.setText("1".equals(yfItem.getSex()) ? "男":"女");
      } else {
        gender.setText("");
      }
      if(!StringUtil.isEmpty(yfItem.getIndus())) {
        indus.setText(yfItem.getIndus());
      } else {
        indus.setText("");
      }
      // Hidden first, so a recycled row never keeps the marker from an earlier item.
      gift.setVisibility(View.GONE);
      if("s".equals(isstore)) {
        // Send money must be numeric for parseFloat: "0.5" shows the marker, while "0" keeps it
        // hidden.
        if(!StringUtil.isEmpty(yfItem.getSendmoney())&&Float.parseFloat(yfItem.getSendmoney())>0) {
          gift.setVisibility(View.VISIBLE);
        }
      }
      ybid.setText(yfItem.getFateid());
    }
    return convertView;
  }

}
