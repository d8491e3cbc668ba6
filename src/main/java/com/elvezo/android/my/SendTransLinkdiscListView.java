/*
 * Wraps the inflated list layout for its fragment. initModule looks up the ListView and adds two
 * header views, a loading header first and a network-status header second. The other methods
 * toggle parts of those headers, show or hide the empty-list text, set the adapter and attach
 * listeners. initModule must run before any other method, because each of them uses the views it
 * looks up.
 */
package com.elvezo.android.my;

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

public class SendTransLinkdiscListView {
    private Context mContext;
    private View yuanFriendListFragment;
    private ImageButton scanButton;
    private ListView yuanFriendListView = null;
    private TextView empty_yuanfriend;
    private LinearLayout yfHeader, mSearchHead, mSearch;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;
    private SendTransLinkdiscListFragment mFragment;

    /**
     * Only stores references; no view is looked up until initModule runs.
     */
    public SendTransLinkdiscListView(View view, Context context, SendTransLinkdiscListFragment fragment) {
        yuanFriendListFragment = view;
        mContext = context;
        mFragment = fragment;
    }

    public void initModule() {
        yuanFriendListView = (ListView) yuanFriendListFragment.findViewById(R.id.yuanfriend_list_view);//初始化list_view
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//绑定header布局
        // Inflated with the list as parent only to get layout params; attachToRoot is false, so
        // addHeaderView below attaches the header.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, yuanFriendListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, yuanFriendListView, false);//绑定正在加载布局
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_yuanfriend = (TextView) yuanFriendListFragment.findViewById(R.id.empty_yuanfriend);
        // Headers appear in call order, so the loading header sits above the network header. The
        // two headers also take positions 0 and 1, which shifts the positions item click listeners
        // receive.
        yuanFriendListView.addHeaderView(mLoadingHeader);//添加正在加载布局
        yuanFriendListView.addHeaderView(yfHeader);//添加header布局

    }

    public void setYuanFriendListAdapter(ListAdapter adapter) {
        yuanFriendListView.setAdapter(adapter);
    }

    /**
     * The listener passed in is not attached to any view.
     */
    public void setListener(View.OnClickListener menuListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener listener) {
        yuanFriendListView.setOnItemClickListener(listener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        yuanFriendListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Shows the offline icon and hint inside the network header; dismissHeaderView sets them to
     * GONE so they take no space.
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
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
        animationDrawable.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * haveConv true hides the empty-list text; false shows it.
     */
    public void setNullYuanFriend(boolean haveConv) {
        if (haveConv) {
            empty_yuanfriend.setVisibility(View.GONE);
        } else {
            empty_yuanfriend.setVisibility(View.VISIBLE);
        }
    }
}
