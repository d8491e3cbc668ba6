/*
 * Wraps the list screen's widgets. The constructor only stores the inflated root, context and
 * fragment. initModule must run first: it finds the ListView and the empty-state text, then
 * inflates and adds two header views. The remaining methods install the adapter and item
 * listeners, and toggle the network hint, loading animation and empty text.
 */
package com.elvezo.android.recom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

/**
 * 推荐缘友列表的view，用于封装界面上的控件。
 */
public class RecomFriendListView {
    private Context mContext;

    private View yuanFriendListFragment;

    private ListView yuanFriendListView = null;

    private LinearLayout yfHeader;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;
    private TextView empty_yuanfriend;

    private LinearLayout mSearchHead;

    private LinearLayout mSearch;

    private ImageButton scanButton;

    private RecomFriendListFragment mFragment;

    public RecomFriendListView(View yuanFriendListFragment, Context context, RecomFriendListFragment fragment) {
        this.yuanFriendListFragment = yuanFriendListFragment;
        this.mContext = context;
        this.mFragment = fragment;
    }

    public void initModule() {
        yuanFriendListView = (ListView) yuanFriendListFragment.findViewById(R.id.yuanfriend_list_view);

        //获取头部view
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the ListView as parent with attachToRoot false gives the headers
        // list-appropriate layout params without attaching them.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, yuanFriendListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, yuanFriendListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

        empty_yuanfriend = (TextView) yuanFriendListFragment.findViewById(R.id.empty_yuanfriend);
        // Order matters: the loading header takes position 0 and yfHeader takes position 1. The
        // controller therefore subtracts 2 to reach data rows.
        yuanFriendListView.addHeaderView(mLoadingHeader);
        yuanFriendListView.addHeaderView(yfHeader);
    }


    /**
     * The headers were added in initModule before any adapter is set here, which is the order
     * older ListView versions require.
     */
    public void setYuanFriendListAdapter(ListAdapter adapter) {
        yuanFriendListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    /**
     * 配置item点击监听事件
     */
    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        yuanFriendListView.setOnItemClickListener(onClickListener);
    }

    /**
     * 配置item监听事件，新增长按事件
     */
    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        yuanFriendListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Shows the disconnected icon and the check-network hint together; dismissHeaderView hides
     * both.
     */
    public void showHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
    }

    public void showLoadingHeader() {
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        // The image's drawable must be an AnimationDrawable, or the cast throws
        // ClassCastException. start() runs its frames.
        AnimationDrawable drawable = (AnimationDrawable) mLoadingIv.getDrawable();
        drawable.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true means the list has items, which hides the empty text; false shows it.
     */
    public void setNullYuanFriend(boolean isHaveConv) {
        if(isHaveConv) {
            empty_yuanfriend.setVisibility(View.GONE);
        }else {
            empty_yuanfriend.setVisibility(View.VISIBLE);
        }
    }
}
