/*
 * Adapts a list of MyFocus records to rows of the item_yuanfriend_list layout. The ct value
 * decides which half of each record is shown. "myfocus" uses the head picture, nickname, sendmoney
 * and concern id; any other value uses the self picture, self name, selfsendmoney and fate id.
 * Rows are recycled, so getView clears every optional field before filling it.
 */
package com.elvezo.android.yuan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class MyFocusListAdapter extends BaseAdapter {

    private final static int REFRESH_CONVERSATION_LIST = 0x3003;
    private List<MyFocus> mDatas;
    private Activity mContext;
    /**
     * This adapter's user type; "s" lets the gift marker appear.
     */
    private String isstore;
    /**
     * Prefix for picture paths that do not already contain "http".
     */
    private String picRoot = "https://www.app.example/fate-treasure/";
    private MyFocusListView myFocusListView;
    private String ct;

    public MyFocusListAdapter(Activity mContext, List<MyFocus> mList, MyFocusListView myFocusListView, String ct, String usertype) {

        this.mContext = mContext;
        this.mDatas = mList;
        isstore=usertype;
        this.myFocusListView = myFocusListView;
        this.ct = ct;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView for a row.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public MyFocus getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with a record when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null != mDatas) {
            final MyFocus yfItem = mDatas.get(position);

            // A new row is inflated only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yuanfriend_list, null);
            }

            SelectableRoundedImageView headpic = (SelectableRoundedImageView) ViewHolder.get(convertView, R.id.yuanfriend_item_head_icon);
            TextView yfName = ViewHolder.get(convertView, R.id.yuanfriend_item_name);
            TextView yfScore = ViewHolder.get(convertView, R.id.yuanfriend_item_score);
            TextView gift = ViewHolder.get(convertView, R.id.gift_yuanfriend);
            TextView ybid = ViewHolder.get(convertView, R.id.yuanfriend_id);
            TextView age = ViewHolder.get(convertView, R.id.yuanfriend_age);
            TextView gender = ViewHolder.get(convertView, R.id.yuanfriend_gender);
            TextView indus = ViewHolder.get(convertView, R.id.yuanfriend_indus);
            SwipeLayoutConv swpLayout = ViewHolder.get(convertView, R.id.swp_layout);

            // Swiping is turned off for every row of this list.
            swpLayout.setSwipeEnabled(false);

            // Recycled rows keep the previous item's text, visibility and image, so the optional
            // fields are reset here. Glide.clear also cancels a pending load that could otherwise
            // land on this row after it has been reused for another item.
            age.setText("");
            gender.setText("");
            indus.setText("");
            gift.setVisibility(View.GONE);
            Glide.clear(headpic);

            if("myfocus".equals(ct)){

                if (StringUtil.isEmpty(yfItem.getHeadpic())) {
                    headpic.setImageResource(R.drawable.rc_default_portrait);
                } else {
                    if (yfItem.getHeadpic().contains("http")) {
                        Glide.with(mContext).load(yfItem.getHeadpic()).dontAnimate().into(headpic);
                    } else {
                        if(yfItem.getHeadpic().equals("yuanbaojun")) {
                            headpic.setImageResource(R.drawable.yuanbaojun);
                        } else {
                            Glide.with(mContext).load(picRoot + yfItem.getHeadpic()).dontAnimate().into(headpic);
                        }
                    }
                }
                // 昵称

                yfName.setText(EmojiParser.parseToUnicode(yfItem.getNickname()));

                //缘份指数
                if (!StringUtil.isEmpty(yfItem.getYuanscore())) {
                    // The score text is set on both paths, so it needs no reset above; an empty
                    // score shows the no-score label instead.
                    yfScore.setText("缘份指数：" + yfItem.getYuanscore());
                } else {
                    yfScore.setText("暂无指数");
                }
                //年龄
                if (!StringUtil.isEmpty(yfItem.getAge()))
                    age.setText(yfItem.getAge());

                //性别
                if (!StringUtil.isEmpty(yfItem.getSex())) {
                    String gd = "";
                    // Only "1" maps to 男; any other non-empty value, such as "0" or "2", maps to
                    // 女.
                    if ("1".equals(yfItem.getSex())) {
                        gd = "男";
                    } else {
                        gd = "女";
                    }
                    gender.setText(gd);
                }

                //行业
                if(!StringUtil.isEmpty(yfItem.getIndus())){
                    indus.setText(yfItem.getIndus());
                }

                //礼物
                if("s".equals(isstore)) {
                    // The gift marker shows only when the adapter's user type is "s" and sendmoney
                    // parses to more than zero; for example, "5" shows it and "0.00" leaves it
                    // hidden.
                    if (!StringUtil.isEmpty(yfItem.getSendmoney())) {
                        if(Float.parseFloat(yfItem.getSendmoney()) > 0){
                            gift.setVisibility(View.VISIBLE);
                        }
                    }
                }

                //缘宝ID
                ybid.setText(yfItem.getConcernid());

            }else{

                // Same picture rules as in the "myfocus" branch, applied to selfpic.
                if (StringUtil.isEmpty(yfItem.getSelfpic())) {
                    headpic.setImageResource(R.drawable.rc_default_portrait);
                } else {
                    if (yfItem.getSelfpic().contains("http")) {
                        Glide.with(mContext).load(yfItem.getSelfpic()).dontAnimate().into(headpic);
                    } else {
                        if(yfItem.getSelfpic().equals("yuanbaojun")) {
                            headpic.setImageResource(R.drawable.yuanbaojun);
                        } else {
                            Glide.with(mContext).load(picRoot + yfItem.getSelfpic()).dontAnimate().into(headpic);
                        }                    }
                }
                // 昵称
                yfName.setText(yfItem.getSelfname());

                //缘份指数
                if (!StringUtil.isEmpty(yfItem.getYuanscore())) {
                    yfScore.setText("缘份指数：" + yfItem.getYuanscore());
                } else {
                    yfScore.setText("暂无指数");
                }
                //年龄
                if (!StringUtil.isEmpty(yfItem.getAge()))
                    age.setText(yfItem.getAge());

                //性别
                if (!StringUtil.isEmpty(yfItem.getSex())) {
                    String gd = "";
                    if ("1".equals(yfItem.getSex())) {
                        gd = "男";
                    } else {
                        gd = "女";
                    }
                    gender.setText(gd);
                }

                //行业
                if(!StringUtil.isEmpty(yfItem.getIndus())){
                    indus.setText(yfItem.getIndus());
                }

                //礼物
                if("s".equals(isstore)) {
                    if (!StringUtil.isEmpty(yfItem.getSelfsendmoney())) {
                        // Same rule as in the "myfocus" branch, using selfsendmoney.
                        if(Float.parseFloat(yfItem.getSelfsendmoney()) > 0){
                            gift.setVisibility(View.VISIBLE);
                        }
                    }
                }

                //缘宝ID
                ybid.setText(yfItem.getFateid());
            }

        }
        return convertView;
    }
}
