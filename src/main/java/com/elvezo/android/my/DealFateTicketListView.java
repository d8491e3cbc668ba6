/*
 * Wraps the voucher-list layout handed in by the fragment. initModule finds the list and the
 * empty-notice view and adds two header rows. The other methods switch those views on or off, or
 * attach an adapter and listeners to the list. Every method but the constructor reads fields that
 * initModule assigns, so initModule has to be called first.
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

public class DealFateTicketListView {

    private ListView myDiscountUnUseListView=null;

    private View myDiscountUnUseListFragment;

    private Context mContext;

    private Fragment mFragment;

    private LinearLayout yfHeader;

    private RelativeLayout mLoadingHeader;

    private TextView empty_mydiscount;

    private ImageView mLoadingIv;

    private LinearLayout mLoadingTv;

    private ImageButton scanButton;

    public DealFateTicketListView(View view, Context context, Fragment fragment) {
        myDiscountUnUseListFragment = view;
        mContext = context;
        mFragment = fragment;
    }

    public void initModule() {
        myDiscountUnUseListView = (ListView) myDiscountUnUseListFragment.findViewById(R.id.empty_dealfateticket_list_view);

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both headers take the list as parent only for layout params and are not attached here;
        // addHeaderView below attaches them.
        yfHeader = (LinearLayout) mInflater.inflate(R.layout.conv_list_head_view, myDiscountUnUseListView, false);
        mLoadingHeader = (RelativeLayout) mInflater.inflate(R.layout.jmui_drop_down_list_header, myDiscountUnUseListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

        empty_mydiscount = (TextView)myDiscountUnUseListFragment.findViewById(R.id.empty_dealfateticket);

        // The order fixes positions: the loading header is row 0 and the network header is row 1,
        // so the first data row arrives at position 2 in item-click callbacks.
        myDiscountUnUseListView.addHeaderView(mLoadingHeader);
        myDiscountUnUseListView.addHeaderView(yfHeader);
    }

    public void setMyFocusListAdapter(ListAdapter adapter) {
        myDiscountUnUseListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        myDiscountUnUseListView.setOnItemClickListener(onClickListener);

    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        myDiscountUnUseListView.setOnItemLongClickListener(listener);
    }

    /**
     * Reveals the no-network image and hint inside the second header; dismissHeaderView hides them
     * with GONE, so they take no space.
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
        // The loading image's drawable must be an AnimationDrawable, or this cast throws a
        // ClassCastException.
        AnimationDrawable ad = (AnimationDrawable) mLoadingIv.getDrawable();
        ad.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true means there is data, so the empty notice is removed; false shows it.
     */
    public void setEmptyMyDiscount(boolean isHaveConv) {
        if (isHaveConv) {
            empty_mydiscount.setVisibility(View.GONE);
        } else {
            empty_mydiscount.setVisibility(View.VISIBLE);

        }

    }

}
