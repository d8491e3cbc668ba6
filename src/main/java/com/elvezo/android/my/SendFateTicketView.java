/*
 * Wraps the sent-ticket list layout: a ListView with a loading header, a network-status header and
 * an empty-state label, driven through show/dismiss and setter calls. The constructor only stores
 * the root view, context and fragment. initModule must run before any other method, since every
 * view field is looked up there and stays null until then.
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

public class SendFateTicketView {
    private ImageButton scanButton;
    private ListView sendFateTicketView = null;
    private Context mContext;
    private View sendFateTicketFragment;
    private TextView empty_sendFateTicket;
    private Fragment mFragment;
    private LinearLayout yfHeader;
    /**
     * Loading text container inside mLoadingHeader, shown and hidden together with mLoadingIv.
     */
    private LinearLayout mLoadingTv;

    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;

    public SendFateTicketView(View view, Context context, Fragment fragment) {
        sendFateTicketFragment = view;
        mContext = context;
        mFragment = fragment;
    }

    public void initModule() {
        sendFateTicketView = (ListView) sendFateTicketFragment.findViewById(R.id.sendfateticket_list_view);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // The list supplies layout params only; the header is attached below through
        // addHeaderView.
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view, sendFateTicketView, false);

        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header, sendFateTicketView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_sendFateTicket = (TextView) sendFateTicketFragment.findViewById(R.id.empty_sendfateticket);
        // Headers appear in the order added, so the loading header sits above the network header;
        // on older platforms addHeaderView must precede setAdapter.
        sendFateTicketView.addHeaderView(mLoadingHeader);
        sendFateTicketView.addHeaderView(yfHeader);

    }

    public void setSendFateTicketAdapter(ListAdapter adapter) {
        sendFateTicketView.setAdapter(adapter);
    }

    /**
     * The argument is ignored; no click listener is set.
     */
    public void setListener(View.OnClickListener listener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener listener) {
        // Positions passed to the listener count the two headers, so the first data row arrives as
        // position 2.
        sendFateTicketView.setOnItemClickListener(listener);
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {

        sendFateTicketView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Shows the offline icon and hint inside yfHeader; the header row itself always stays in the
     * list.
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
        // The cast requires the image's drawable to be an AnimationDrawable, otherwise it throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) mLoadingIv.getDrawable();
        drawable.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }

    /**
     * true hides the empty label; false shows it.
     */
    public void setEmptySendFateTicket(boolean isHaveConv) {
        if (isHaveConv) {
            empty_sendFateTicket.setVisibility(View.GONE);
        } else {
            empty_sendFateTicket.setVisibility(View.VISIBLE);
        }
    }
}
