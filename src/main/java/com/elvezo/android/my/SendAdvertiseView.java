/*
 * Wraps the widgets of the advertisement list screen: the ListView, its two header rows and the
 * empty-list label. initModule must be called once before the other methods, because it looks up
 * or creates the widgets they touch. The controller supplies the adapter and the item listener and
 * toggles the empty label, and the fragment's connectivity receiver shows or hides the network
 * header.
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

public class SendAdvertiseView {

    private View sendAdvertiseFragment;
    private Context mContext;
    private Fragment mFragment;
    private ListView sendAdvertiseListView = null;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv, yfHeader;
    private ImageButton scanButton;
    private TextView empty_sendAdvertise;

    public SendAdvertiseView(View view, Context context, Fragment fragment) {
        this.sendAdvertiseFragment = view;
        this.mContext = context;
        this.mFragment = fragment;
    }

    public void initModule() {

        sendAdvertiseListView = (ListView) sendAdvertiseFragment.findViewById(R.id.sendadvertise_list_view);

        //列表头部：网络状态头和加载头
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both headers are inflated against the list with attachToRoot false, so they get list
        // layout params and can then be added as header rows.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, sendAdvertiseListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header,
                sendAdvertiseListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);

        empty_sendAdvertise = (TextView) sendAdvertiseFragment.findViewById(R.id.empty_sendadvertise);

        // The order fixes the positions: the loading header is position 0 and the network header
        // is position 1, which is why the controller subtracts 2 from a row position. Both are
        // added before setAdapter, which older platform versions require.
        sendAdvertiseListView.addHeaderView(mLoadingHeader);
        sendAdvertiseListView.addHeaderView(yfHeader);
    }

    public void setSendAdvertiseAdapter(ListAdapter adapter) {
        sendAdvertiseListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        sendAdvertiseListView.setOnItemClickListener(onClickListener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener listener) {
        sendAdvertiseListView.setOnItemLongClickListener(listener);
    }

    public void showHeaderView() {
        // Shows the offline icon and hint inside the network header; dismissHeaderView sets them
        // to GONE so they take up no space.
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

        // The loading image's drawable must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
        animationDrawable.start();
    }

    public void dismissLoadingHeader() {

        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);

    }

    public void setEmptySendAdvertise(boolean isHaveConv) {
        // isHaveConv is true when there are rows, so true hides the empty label and false shows
        // it; the controller passes false for a null or empty list.
        if (isHaveConv) {
            empty_sendAdvertise.setVisibility(View.GONE);
        } else {
            empty_sendAdvertise.setVisibility(View.VISIBLE);
        }
    }



}
