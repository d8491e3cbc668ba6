/*
 * Holds the views of the inflated list layout and lets the fragment and controller change them.
 * initModule must be called first, because it finds the ListView and the empty-state text and
 * inflates two header rows. The loading header comes first, then a network header with a
 * disconnected icon and hint. The remaining methods set the adapter and item listeners, show or
 * hide each header, and toggle the empty-state text.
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

public class SeeAdvertiseFriendView {
    private Context mContext;
    private ListView seeAdvertiseFriendListView = null;
    private View seeAdvertiseFriendFragment;
    private Fragment mFragment;
    private LinearLayout yfHeader;
    private ImageButton scanButton;
    private TextView empty_seeAdvertiseFriend;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;

    /**
     * Only stores its references; views are looked up later in initModule.
     */
    public SeeAdvertiseFriendView(View view, Context context,
                                       Fragment fragment) {
        seeAdvertiseFriendFragment = view;
        mContext = context;
        mFragment = fragment;
    }

    public void initModule() {
        seeAdvertiseFriendListView = (ListView) seeAdvertiseFriendFragment.findViewById(R.id.seeadvertisefriend_list_view);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with the list as parent so it gets list layout params, but not attached, since
        // addHeaderView adds it.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, seeAdvertiseFriendListView,false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header,
                seeAdvertiseFriendListView, false);

        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

        empty_seeAdvertiseFriend = (TextView) seeAdvertiseFriendFragment.findViewById(R.id.empty_seeadvertisefriend);

        // Header order sets screen order: the loading header sits above the network header. On
        // older Android versions headers must be added before setAdapter, so this must run first.
        seeAdvertiseFriendListView.addHeaderView(mLoadingHeader);
        seeAdvertiseFriendListView.addHeaderView(yfHeader);
    }

    public void setGetAdvertiseListAdapter(ListAdapter seeAdvertiseFriendListAdapter) {
        seeAdvertiseFriendListView.setAdapter(seeAdvertiseFriendListAdapter);
    }

    public void setListener(View.OnClickListener listener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener listener) {
        seeAdvertiseFriendListView.setOnItemClickListener(listener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        seeAdvertiseFriendListView.setOnItemLongClickListener(listener);
    }


    /**
     * Called by the fragment's receiver when no active network exists; it only changes visibility,
     * and the header row itself stays in the list.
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

        // Assumes the loading image's drawable is an AnimationDrawable; any other drawable makes
        // this cast throw ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        anim.start();
    }

    /**
     * Hides the views but does not stop the animation started in showLoadingHeader.
     */
    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true hides the empty-state text and false shows it.
     */
    public void setEmptyGetAdvertise(boolean isHaveConv) {
        if (isHaveConv) {
            empty_seeAdvertiseFriend.setVisibility(View.GONE);
        } else {
            empty_seeAdvertiseFriend.setVisibility(View.VISIBLE);
        }
    }
}
