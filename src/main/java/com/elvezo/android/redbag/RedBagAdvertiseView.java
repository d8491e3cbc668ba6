/*
 * Wraps the inflated red bag list layout and gives the fragment and controller one place to change
 * it. initModule must run first, because it finds the list view and empty-state label and inflates
 * the two header views that the other methods use. Callers attach an adapter and item listeners
 * through it. They also toggle the loading header, the network-disconnected header and the empty
 * label.
 */
package com.elvezo.android.redbag;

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

/**
 * Description    :操作试图
 */
public class RedBagAdvertiseView {
    private ListView sendAdvertiseListView = null;
    private View sendAdvertiseFragment;
    private Context mContext;
    private LinearLayout yfHeader;
    private RelativeLayout mLoadingHeader;
    private ImageButton scanButton;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;

    private TextView empty_sendAdvertise;
    private Fragment mFragment;


    /**
     * Stores the root view, context and fragment only; no view lookups happen until initModule.
     */
    public RedBagAdvertiseView(View sendAdvertiseFragment, Context context, Fragment fragment) {
        this.sendAdvertiseFragment = sendAdvertiseFragment;
        this.mContext = context;
        this.mFragment = fragment;

    }

    public void initModule() {
        sendAdvertiseListView = (ListView) sendAdvertiseFragment.findViewById(R.id.redbag_list_view);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both headers are inflated with the list as parent but not attached, so the list's layout
        // params apply. They are added explicitly below.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, sendAdvertiseListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, sendAdvertiseListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_sendAdvertise = (TextView) sendAdvertiseFragment.findViewById(R.id.empty_redbag);

        // The loading header is added before the network header, so it appears above it. Because
        // ListView positions include header views, item click positions are offset by two, e.g.
        // the first data row arrives as position 2.
        sendAdvertiseListView.addHeaderView(mLoadingHeader);
        sendAdvertiseListView.addHeaderView(yfHeader);
    }

    /**
     * Headers are added in initModule before any adapter is set here, so this method should be
     * called after initModule.
     */
    public void setSendAdvertiseAdapter(ListAdapter sendAdvertiseAdapter) {
        sendAdvertiseListView.setAdapter(sendAdvertiseAdapter);
    }

    public void setListener(View.OnClickListener clickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener clickListener) {
        sendAdvertiseListView.setOnItemClickListener(clickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        sendAdvertiseListView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * This only changes visibility inside the network header, which stays in the list either way.
     * The fragment's receiver calls it when there is no active network.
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
     * The loading image's drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    public void showLoadingHeader() {
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        anim.start();
    }

    /**
     * This hides the loading views but does not stop the animation started in showLoadingHeader.
     */
    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true hides the empty label and false shows it.
     */
    public void setEmptySendAdvertise(boolean isHaveConv) {
        if (isHaveConv) {
            //判断非空，
            empty_sendAdvertise.setVisibility(View.GONE);
        } else {
            empty_sendAdvertise.setVisibility(View.VISIBLE);
        }
    }


}
