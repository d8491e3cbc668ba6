/*
 * Wraps the inflated list layout and exposes what the fragment and controller need: the adapter
 * and item listeners, a network-disconnected header, a pull-down loading header and an empty-list
 * message. initModule must run before any other method, since it looks up every view and adds both
 * headers; until then those fields stay null.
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

import jiguang.chat.activity.fragment.BaseFragment;

public class MyFocusListView {
    private Context mContext;
    private View myFocusListFragment;
    private ListView myFocusListView = null;
    private LinearLayout yfHeader;
    private RelativeLayout mLoadingHeader;
	private ImageView mLoadingIv;

    private ImageButton scanButton;
 	private LinearLayout mLoadingTv;
    private BaseFragment mFragment;
    private TextView empty_yuanfriend;

    /**
     * Only stores references; no view lookup happens until initModule.
     */
    public MyFocusListView(View view, Context context, BaseFragment fragment) {
        this.myFocusListFragment = view;
        this.mContext = context;
        this.mFragment=fragment;
    }

    public void initModule() {
        myFocusListView = (ListView) myFocusListFragment.findViewById(R.id.yuanfriend_list_view);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so list layout params apply while
        // addHeaderView does the attaching.
        yfHeader = (LinearLayout) mInflater.inflate(R.layout.conv_list_head_view, myFocusListView, false);
        mLoadingHeader = (RelativeLayout) mInflater.inflate(R.layout.jmui_drop_down_list_header, myFocusListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

        empty_yuanfriend=(TextView)myFocusListFragment.findViewById(R.id.empty_yuanfriend);

        // The loading header goes in first, so it sits above the network header; both are added
        // before any adapter is set, which older platform ListView versions require.
        myFocusListView.addHeaderView(mLoadingHeader);
        myFocusListView.addHeaderView(yfHeader);
    }

    public void setMyFocusListAdapter(ListAdapter adapter) {
        myFocusListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    /**
     * Positions given to this listener count the two headers, so position 0 is the loading header
     * and the first data row is position 2.
     */
    public void setItemListeners(AdapterView.OnItemClickListener onItemClickListener) {
        myFocusListView.setOnItemClickListener(onItemClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        myFocusListView.setOnItemLongClickListener(listener);
    }
    
    /**
     * Toggles the views inside the network header instead of removing the header, so its slot in
     * the list stays.
     */
    public void showHeaderView() {
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView() {
    	yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
    }

	//下拉刷新动画
	public void showLoadingHeader() {
		// The loading image's drawable must be an AnimationDrawable or the cast fails; start then
		// runs its frames.
		mLoadingIv.setVisibility(View.VISIBLE);
		mLoadingTv.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
		animationDrawable.start();
	}
	
	 public void dismissLoadingHeader() {
		 // Hides the views only; the animation is not stopped here.
		 mLoadingIv.setVisibility(View.GONE);
		 mLoadingTv.setVisibility(View.GONE);
	 }


     public void setNullYuanFriend(boolean isHaveConv){
        // true means there are entries, so the empty message is hidden; false shows it.
        if(isHaveConv){
            empty_yuanfriend.setVisibility(View.GONE);
        }else{
            empty_yuanfriend.setVisibility(View.VISIBLE);
        }
     }

}
