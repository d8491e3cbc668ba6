/*
 * Turns a list of Recruit records into list rows, one item_recruit layout per record. A row view
 * is inflated only when none is passed in for reuse, and its children are found through
 * ViewHolder.get. Each bind loads the ad picture with Glide from picRoot plus advpic and fills in
 * the title, price and count, a status line chosen by advstatus, and the advid. A null list gives
 * zero rows.
 */
package com.elvezo.android.recruit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.view.SwipeLayoutConv;

public class RecruitAdapter extends BaseAdapter {

    private static final int REFRESH_CONVERSATION_LIST = 12291;

    private Activity mContext;
    private List<Recruit> mDatas;
    private RecruitView recruitView;
    /**
     * advpic is joined to this root with no separator; for example "a.jpg" becomes the root
     * followed by "a.jpg".
     */
    private String picRoot="https://media.example/fate-treasure/";

    public RecruitAdapter(Activity context, List<Recruit> data, RecruitView newRecruitView) {
        mContext = context;
        mDatas = data;
        this.recruitView=newRecruitView;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Recruit getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids follow positions rather than records.
        return position;
    }

    @Override
    public View getView(int position, View recruitView, ViewGroup parent) {
        // When mDatas is null nothing is bound and the incoming view is returned as it is.
        if (mDatas != null) {
            Recruit recItem = mDatas.get(position);
            if (recruitView == null) {
                recruitView = LayoutInflater.from(mContext).inflate(R.layout.item_recruit, null);
            }

            ImageView mainicon = ViewHolder.get(recruitView, R.id.recruit_item_main_icon);
            TextView disName = ViewHolder.get(recruitView, R.id.recruit_item_name);
            TextView costone = ViewHolder.get(recruitView, R.id.recruit_item_costone);
            TextView status = ViewHolder.get(recruitView, R.id.recruit_item_status);
            TextView recid = ViewHolder.get(recruitView, R.id.recruit_id);
            SwipeLayoutConv sw_layout = ViewHolder.get(recruitView, R.id.swp_layout);

            //禁用滑动
            sw_layout.setSwipeEnabled(false);

            //设置主图标
            Glide.with(mContext).load(picRoot+recItem.getAdvpic()).dontAnimate().into(mainicon);
            //设置名称
            disName.setText(recItem.getAdvtitle());
            //设置每个的价格和总数量
            costone.setText(recItem.getCostone()+"元("+recItem.getTotalgift()+"个)");
            // Calling equals on the literal means a null status does not throw; null goes to the
            // remaining-count branch.
            if ("0".equals(recItem.getAdvstatus())){
                status.setText("审核中");
            }else {
                status.setText("剩余红包"+recItem.getLeftgift()+"个");
            }
            //设置招聘id
            recid.setText(recItem.getAdvid());
        }
        return recruitView;
    }
}
