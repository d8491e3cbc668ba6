/*
 * Wraps the fragment's list layout: it finds the list view and empty-state text and adds two
 * header views, a loading header and a network-status header, whose visibility the fragment and
 * controller toggle. The constructor only stores references; initModule must run before the other
 * methods, since they use fields it sets.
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

public class RecomStoreListView {
	private ListView yuanFriendListView = null;
	private Context mContext;
	private View yuanFriendListFragment;
	private ImageButton scanButton;	
	
	private LinearLayout yfHeader;
	private LinearLayout mSearchHead;
	private LinearLayout mSearch;
	private RelativeLayout mLoadingHeader;
	private ImageView mLoadingIv;
	private LinearLayout mLoadingTv;
	private TextView empty_yuanfriend;
	private RecomStoreListFragment mFragment;
	
	public RecomStoreListView (View listView, Context context, RecomStoreListFragment fragment) {
		yuanFriendListFragment = listView;
		mContext = context;
		mFragment = fragment;
	}
	
	public void initModule() {
		// Both the list and the empty-state text are looked up in the inflated fragment layout,
		// not in the activity.
		yuanFriendListView = (ListView) yuanFriendListFragment.findViewById(R.id.yuanfriend_list_view);
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		// Inflated with the list as parent for layout params but not attached; addHeaderView
		// attaches them below.
		yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, yuanFriendListView, false);
		mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, yuanFriendListView, false);
		mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
		mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

		empty_yuanfriend = (TextView) yuanFriendListFragment.findViewById(R.id.empty_yuanfriend);
		// Order matters: the loading header takes position 0 and the network header position 1, so
		// data rows start at position 2, which the controller's item click relies on.
		yuanFriendListView.addHeaderView(mLoadingHeader);
		yuanFriendListView.addHeaderView(yfHeader);

	}
	

	public void setYuanFriendListAdapter(ListAdapter adapter) {
		yuanFriendListView.setAdapter(adapter);
	}
	
	public void setListener(View.OnClickListener onClickListener) {
	}

	public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
		yuanFriendListView.setOnItemClickListener(onClickListener);
	}

	
	public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
		yuanFriendListView.setOnItemLongClickListener(longClickListener);
	}
	
	
	public void showHeaderView() {
		// Both views sit inside the network header; GONE in dismissHeaderView also frees their
		// space.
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
		// Assumes the loading image's drawable is an AnimationDrawable; any other drawable makes
		// this cast throw.
		AnimationDrawable animation = (AnimationDrawable) mLoadingIv.getDrawable();
		animation.start();
	}

	public void dismissLoadingHeader() {
		mLoadingIv.setVisibility(View.GONE);
		mLoadingTv.setVisibility(View.GONE);
	}
	
	/**
	 * true means the list has items and hides the empty text; false shows it.
	 */
	public void setNullYuanFriend(boolean isHaveConv) {
		if(isHaveConv) {
			empty_yuanfriend.setVisibility(View.GONE);
		}else{
			empty_yuanfriend.setVisibility(View.VISIBLE);
		}
	}
}
