/*
 * Wraps the list layout inflated by the fragment. initModule finds the ListView and the empty-text
 * view, then adds two header views, a loading header and a network-status header. These headers
 * are why the controller offsets item positions by two. The fragment's receiver and the controller
 * drive the view through the show/dismiss calls and setNullYuanFriend. initModule must run first,
 * because every other method uses the views it looks up.
 */
package com.elvezo.android.advertise;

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

public class ViewAdvCustomersView {

    private ListView yuanFriendListView = null;
    private Context mContext;
    private View yuanFriendListFragment;
    private LinearLayout mSearch, mSearchHead;
    private TextView empty_yuanfriend;
    private ImageButton scanButton;
    private LinearLayout yfHeader;
    private RelativeLayout mLoadingHeader;
    private LinearLayout mLoadingTv;
    private ImageView mLoadingIv;
    private ViewAdvCustomersFragment mFragment;

    public ViewAdvCustomersView(View view, Context context, ViewAdvCustomersFragment fragment) {
        this.yuanFriendListFragment = view;
        this.mContext = context;
        mFragment = fragment;
    }

    public void initModule() {
        yuanFriendListView = (ListView) yuanFriendListFragment.findViewById(R.id.yuanfriend_list_view);   //得到listview
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //打气筒
        // Inflated with the list as parent but with attachToRoot false, so the list's layout
        // params apply without attaching the view; addHeaderView adds it below.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, yuanFriendListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, yuanFriendListView, false); //加载中的头部
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img); //加载 联网 图标
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_yuanfriend = (TextView) yuanFriendListFragment.findViewById(R.id.empty_yuanfriend);

        // Added in this order, so the loading header sits at position 0 and the network header at
        // position 1, ahead of any adapter rows.
        yuanFriendListView.addHeaderView(mLoadingHeader);  //listview加入头部
        yuanFriendListView.addHeaderView(yfHeader);
    }

    public void setYuanFriendListAdapter(ListAdapter adapter) {
        yuanFriendListView.setAdapter(adapter);  //listview适配
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        yuanFriendListView.setOnItemClickListener(onClickListener);//条目监听
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        yuanFriendListView.setOnItemLongClickListener(onLongClickListener);  //长按监听
    }

    public void showHeaderView() {
        // Both the offline icon and the hint live in the network header (yfHeader), not the
        // loading header.
        View view = yfHeader.findViewById(R.id.network_disconnected_iv);
        view.setVisibility(View.VISIBLE);  //联网图片
        view = yfHeader.findViewById(R.id.check_network_hit);
        view.setVisibility(View.VISIBLE);  //联网提示
    }

    public void dismissHeaderView() {   //隐藏断网提示
        View view = yfHeader.findViewById(R.id.network_disconnected_iv);
        view.setVisibility(View.GONE);
        view = yfHeader.findViewById(R.id.check_network_hit);
        view.setVisibility(View.GONE);
    }

    public void showLoadingHeader() {    //显示加载的图片
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        anim.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true means the list has data and hides the empty text; false shows it.
     */
    public void setNullYuanFriend(boolean isHaveConv) {
        if (isHaveConv){
            empty_yuanfriend.setVisibility(View.GONE);
        } else {
            empty_yuanfriend.setVisibility(View.VISIBLE);
        }
    }
}
