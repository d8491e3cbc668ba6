/*
 * Drives a list screen inside a fragment layout that has already been inflated. initModule looks
 * up the list and an empty-state text, inflates a loading header and a network-status header, and
 * attaches both above the list rows. The other methods either switch parts of those views between
 * visible and gone, or pass an adapter and item listeners on to the list. Call initModule before
 * the adapter, listener, show and dismiss methods, because it is the only place that sets the
 * fields they use.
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

public class GetAdvertiseView {
	private View getAdvertiseFragment;
	private ListView getAdvertiseListView = null;
	private Context mContext;
	private Fragment mFragment;
    private LinearLayout yfHeader;
    private LinearLayout mLoadingTv;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private ImageButton scanButton;
    private TextView empty_getAdvertise;
	/**
	 * Only stores the references and looks nothing up here, so the root view passed in must
	 * already contain the list and empty-text ids that initModule searches for.
	 */
	public GetAdvertiseView(View getAdvertiseFragment,Context mContext,Fragment mFragment) {
		this.getAdvertiseFragment = getAdvertiseFragment;
		this.mContext = mContext;
		this.mFragment = mFragment;
	}
	  public void initModule() {
		  	getAdvertiseListView = (ListView) getAdvertiseFragment.findViewById(R.id.getadvertise_list_view);
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflating with the list as parent and attachToRoot false gives the header the list's
	        // layout params without adding it as a child; addHeaderView below attaches it.
	        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, getAdvertiseListView, false);
	        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header,getAdvertiseListView, false);
	        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
	        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
	        empty_getAdvertise = (TextView) getAdvertiseFragment.findViewById(R.id.empty_getadvertise);
	        // The loading header is added first, so it sits above the network header. The two
	        // headers take list positions 0 and 1, which shifts the positions passed to item click
	        // listeners by two.
	        getAdvertiseListView.addHeaderView(mLoadingHeader);
	        getAdvertiseListView.addHeaderView(yfHeader);
	        
	    }
	  /**
	   * The headers are added in initModule, so run that first and they are in place before the
	   * adapter is set.
	   */
	  public void setGetAdvertiseListAdapter(ListAdapter listAdapter) {
	        getAdvertiseListView.setAdapter(listAdapter);
	    }
	  public void setListener(View.OnClickListener onClickListener) {

	    }
	  public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
	        getAdvertiseListView.setOnItemClickListener(onClickListener);
	    }
	  public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
	        getAdvertiseListView.setOnItemLongClickListener(listener);
	    }
	    public void showHeaderView() {
	        // Shows the disconnected icon and hint inside the header row; dismissHeaderView uses
	        // GONE so they take no space when hidden.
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
	        // The cast expects the loading image's drawable to be an AnimationDrawable, and the
	        // animation is started each time the header is shown; dismissLoadingHeader only hides
	        // the views.
	        AnimationDrawable drawable = (AnimationDrawable) mLoadingIv.getDrawable();
	        drawable.start();
	    }

	    public void dismissLoadingHeader() {
	        mLoadingIv.setVisibility(View.GONE);
	        mLoadingTv.setVisibility(View.GONE);
	    }
	    /**
	     * The flag is inverted: true means there is content, so the empty text is hidden, and
	     * false shows it.
	     */
	    public void setEmptyGetAdvertise(boolean result) {
	        if (result) {
	        	empty_getAdvertise.setVisibility(View.GONE);
	        } else {
	        	empty_getAdvertise.setVisibility(View.VISIBLE);
	        }
	    }

}
