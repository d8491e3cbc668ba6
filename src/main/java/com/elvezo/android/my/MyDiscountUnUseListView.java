/*
 * Wraps the discount ListView found inside a supplied root view and offers show/hide operations
 * for its two header views and its empty-state text. initModule must run first, because every
 * other method uses the fields it sets. The caller supplies the adapter and the click listeners.
 * The fragment's network receiver and the controller drive the header and empty-text toggles.
 */
package com.elvezo.android.my;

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

public class MyDiscountUnUseListView {
	private ListView myDiscountUnUseListView=null;
	private View myDiscountUnUseListFragment;
	private Context mContext;
	private LinearLayout yfHeader;
	private ImageButton scanButton;
	private RelativeLayout mLoadingHeader;
	private ImageView mLoadingIv;
	private LinearLayout mLoadingTv;
	private TextView empty_mydiscount;

	private Fragment mFragment;
	public MyDiscountUnUseListView(View myDiscountUnUseListFragment,Context mContext, Fragment mFragment) {
		this.myDiscountUnUseListFragment = myDiscountUnUseListFragment;
		this.mContext = mContext;
		this.mFragment=mFragment;
	}

	/**
	 * Looks up the list and the empty text in the root view, then inflates two headers with the
	 * list as parent but not attached, so they take the list's layout params, and adds both.
	 */
	public void initModule() {
		myDiscountUnUseListView = (ListView) myDiscountUnUseListFragment.findViewById(R.id.mydiscount_unuse_list_view);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, myDiscountUnUseListView, false);
		mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, myDiscountUnUseListView, false);
		mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
		mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
		empty_mydiscount=(TextView) myDiscountUnUseListFragment.findViewById(R.id.empty_discount_unuse);
		// Order matters: the loading header takes list position 0 and the network header position
		// 1, so adapter rows start at position 2, which the controller's item click subtracts.
		myDiscountUnUseListView.addHeaderView(mLoadingHeader);
		myDiscountUnUseListView.addHeaderView(yfHeader);
	}

	public void setMyFocusListAdapter(ListAdapter adapter) {
		myDiscountUnUseListView.setAdapter(adapter);
	}

	public void setListener(View.OnClickListener listener) {
	}

	public void setItemListeners(AdapterView.OnItemClickListener listener) {
		myDiscountUnUseListView.setOnItemClickListener(listener);
	}
	public void setLongClickListener(AdapterView.OnItemLongClickListener listener){
		myDiscountUnUseListView.setOnItemLongClickListener(listener);
	}
	/**
	 * Shows the disconnected icon and hint inside the second header; the fragment's network
	 * receiver calls this when no active network is reported.
	 */
	public void showHeaderView() {
		yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
		yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
	}

	public void dismissHeaderView() {
		yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
		yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
	}
	/**
	 * 显示加载Loading HeaderView
	 *
	 */
	public void showLoadingHeader() {
		mLoadingIv.setVisibility(View.VISIBLE);
		mLoadingTv.setVisibility(View.VISIBLE);
		// The cast requires the loading image's drawable to be an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
		animationDrawable.start();
	}
	/**
	 * dismiss加载Loading HeaderView
	 *
	 */
	public void dismissLoadingHeader() {
		mLoadingIv.setVisibility(View.GONE);
		mLoadingTv.setVisibility(View.GONE);
	}
	/**
	 * True means the list has data and hides the empty text; false shows it. For example, the
	 * controller passes true for a three-item list and false for a null or empty one.
	 */
	public void setEmptyMyDiscount(boolean is){
		if(is){
			empty_mydiscount.setVisibility(View.GONE);
		}else{
			empty_mydiscount.setVisibility(View.VISIBLE);
		}
	}
}
