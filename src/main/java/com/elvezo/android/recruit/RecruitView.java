/*
 * Wraps the inflated recruit list layout: it finds the list and the empty-state text, adds a
 * loading header and a network-status header to the list, and offers methods that toggle their
 * visibility and attach the adapter and listeners. initModule must run before any other method,
 * since every field it sets stays null until then.
 */
package com.elvezo.android.recruit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.android.R;

public class RecruitView {
    private ListView getRecruitListView = null;
    private Context mContext;
    private View recruitFragment;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;
    private LinearLayout yfHeader;
    private TextView mTv_empty_recruit;
    private ImageButton scanButton;
    private Fragment mFragment;
    public RecruitView(View view, Context context, Fragment fragment) {
        recruitFragment = view;
        this.mContext = context;
        this.mFragment = fragment;
    }
    /**
     * Headers are added here, before setRecruitAdapter, because older ListView versions only
     * accept headers added before an adapter is set.
     */
    public void initModule() {
        getRecruitListView = (ListView) recruitFragment.findViewById(R.id.getRecruit_list_view);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the list so it gets list layout params, but not attached; addHeaderView
        // attaches it.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view,getRecruitListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, getRecruitListView, false);
        mLoadingIv = (ImageView)mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout)mLoadingHeader.findViewById(R.id.loading_view);
        mTv_empty_recruit = (TextView) recruitFragment.findViewById(R.id.empty_recruit);
        // Order sets header positions: the loading header is position 0 and the network header is
        // 1, so the first data row reaches an OnItemClickListener as position 2.
        getRecruitListView.addHeaderView(mLoadingHeader);
        getRecruitListView.addHeaderView(yfHeader);
    }


    public void setRecruitAdapter(ListAdapter adapter) {
        getRecruitListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener listener) {

    }

    public void setItemListeners(AdapterView.OnItemClickListener onItemClickListener) {
        getRecruitListView.setOnItemClickListener(onItemClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRecruitListView.setOnItemLongClickListener(listener);
    }

    /**
     * 显示无网络提示条
     */
    public void showHeaderView() {
        // Both views are looked up inside the network header on each call; the banner appears only
        // when both are visible.
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无网络提示条
     */
    public void dismissHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
    }
    /**
     * 下拉刷新
     */
    public void showLoadingHeader() {
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        // The cast requires the loading image's drawable to be an AnimationDrawable, otherwise it
        // throws ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        anim.start();
    }

    /**
     * 下拉刷新
     */
    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }
    /**
     * 空提示
     */
    public void setEmptyRecruit(boolean b) {
        // true hides the empty-state text and false shows it; for example, setEmptyRecruit(false)
        // makes it VISIBLE.
        if (b) {
            mTv_empty_recruit.setVisibility(View.GONE);
        }else{
            mTv_empty_recruit.setVisibility(View.VISIBLE);
        }
    }
}
