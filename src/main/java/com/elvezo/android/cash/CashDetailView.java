/*
 * Wraps the inflated transaction-detail layout. initModule finds the list and the empty notice,
 * then adds two header rows above the list: a loading header and an offline-hint header. The other
 * methods toggle those headers and the notice, and pass an adapter and listeners through to the
 * ListView. Call initModule before any method that touches these views, since they rely on the
 * references it stores.
 */
package com.elvezo.android.cash;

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

public class CashDetailView {
    private View recruitFragment;
    private Fragment mFragment;
    private Context mContext;
    private ListView getRecruitListView = null;
    private RelativeLayout mLoadingHeader;
    private LinearLayout yfHeader;
    private TextView mTv_empty_recruit;
    private ImageButton scanButton;
    private LinearLayout mLoadingTv;
    private ImageView mLoadingIv;

    public CashDetailView(View recruitFragment, Context mContext, Fragment mFragment ) {
        this.recruitFragment = recruitFragment;
        this.mContext = mContext;
        this.mFragment = mFragment;
    }
    public void initModule() {
        getRecruitListView = (ListView) recruitFragment.findViewById(R.id.getCashdetail_list_view);
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view,
                getRecruitListView, false);

        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header,
                getRecruitListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);


        mTv_empty_recruit = (TextView) recruitFragment.findViewById(R.id.empty_cashdetail);

        // Headers are added in this order, so the loading header sits above the offline hint. Both
        // come before the adapter rows, so positions reported to item clicks are offset by two.
        getRecruitListView.addHeaderView(mLoadingHeader);

        getRecruitListView.addHeaderView(yfHeader);
    }

    public void setRecruitAdapter(ListAdapter adapter) {
        getRecruitListView.setAdapter(adapter);
    }

    /**
     * Takes a click listener but neither stores nor attaches it.
     */
    public void setListener(View.OnClickListener onClickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        getRecruitListView.setOnItemClickListener(onClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRecruitListView.setOnItemLongClickListener(listener);
    }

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
        // The loading image must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) mLoadingIv.getDrawable();
        drawable.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * The flag means the list has rows: true hides the empty notice, and false shows it.
     */
    public void setEmptyRecruit(boolean isHaveConv) {
        if (isHaveConv) {
            mTv_empty_recruit.setVisibility(View.GONE);
        } else {
            mTv_empty_recruit.setVisibility(View.VISIBLE);
        }
    }

}
