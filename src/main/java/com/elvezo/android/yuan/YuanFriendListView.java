/*
 * Wraps the fragment's inflated layout: it finds the ListView, adds a loading header and a
 * network-status header, and offers setters for the adapter and click listeners plus toggles for
 * the headers and the empty-list label. initModule must run before any other method, because it
 * assigns the list and header fields they use.
 */
package com.elvezo.android.yuan;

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

public class YuanFriendListView {
    /**
     * Despite its name, this is the root View inflated by the fragment, not the fragment itself.
     */
    private View yuanFriendListFragment;
    private Context mContext;
    private ListView yuanFriendListView = null;
    private LinearLayout yfHeader;
    private TextView empty_yuanfriend;
    private RelativeLayout mLoadingHeader;
    private ImageButton scanButton;
    private ImageView mLoadingIv;
    private LinearLayout mSearch;
    private LinearLayout mLoadingTv;
    private YuanFriendListFragment mFragment;
    private LinearLayout mSearchHead;
    public YuanFriendListView(View yuanFriendListFragment, Context mContext, YuanFriendListFragment fragment){
        this.yuanFriendListFragment = yuanFriendListFragment;
        this.mContext = mContext;
        this.mFragment = fragment;
    }
    public void initModule(){
        this.yuanFriendListView = (ListView)yuanFriendListFragment.findViewById(R.id.yuanfriend_list_view);
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the list as parent only for layout params; the row is attached through
        // addHeaderView below.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, yuanFriendListView, false);

        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, yuanFriendListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_yuanfriend = (TextView)yuanFriendListFragment.findViewById(R.id.empty_yuanfriend);
        // Headers show in the order they are added, so the loading row sits above the
        // network-status row; both are added here, before any adapter is set.
        yuanFriendListView.addHeaderView(mLoadingHeader);
        yuanFriendListView.addHeaderView(yfHeader);
    }

    public void setYuanFriendListAdapter(ListAdapter adapter){
        this.yuanFriendListView.setAdapter(adapter);
    }
    public void setListener(View.OnClickListener onClickListener ){
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener){
        this.yuanFriendListView.setOnItemClickListener(onClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener ){
        this.yuanFriendListView.setOnItemLongClickListener(listener);
    }

    /**
     * Both views live inside yfHeader, the network-status header added in initModule.
     */
    public void showHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
    }
    public void showLoadingHeader(){
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) mLoadingIv.getDrawable();
        drawable.start();
    }
    public void dismissLoadingHeader(){
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);

    }
    /**
     * true hides the empty-list label and false shows it.
     */
    public void setNullYuanFriend(boolean isHaveConv){
        if (isHaveConv) {
            empty_yuanfriend.setVisibility(View.GONE);
        }
        else {
            empty_yuanfriend.setVisibility(View.VISIBLE);
        }
    }

}
