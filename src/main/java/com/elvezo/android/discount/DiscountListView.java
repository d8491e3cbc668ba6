/*
 * Wraps the discount ListView inside an inflated fragment layout. initModule finds the list,
 * inflates two header rows and looks up the empty-list text. The other methods switch those parts
 * on or off, or install the adapter and click handlers. initModule must run before any other
 * method, since the constructor leaves every view field null.
 */
package com.elvezo.android.discount;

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

public class DiscountListView {
    private ListView discountListView;
    private LinearLayout yfHeader;
    private Context mContext;
    private Fragment mFragment;
    private View discountListFragment;
    private ImageButton scanButton;
    private RelativeLayout mLoadingHeader;
    private ImageView mLoadingIv;
    private LinearLayout mLoadingTv;
    private TextView empty_discount;

    public DiscountListView( View _discountListFragment, Context context,Fragment fragment) {
        discountListView = null;
        discountListFragment = _discountListFragment;
        mContext = context;
        mFragment = fragment;
    }

    public void initModule() {

        discountListView = (ListView) discountListFragment.findViewById(R.id.discount_list_view);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        yfHeader = (LinearLayout) inflater.inflate(R.layout.conv_list_head_view,
                discountListView, false);
        mLoadingHeader = (RelativeLayout) inflater.inflate(R.layout.jmui_drop_down_list_header,
                discountListView, false);
        mLoadingIv = (ImageView) mLoadingHeader.findViewById(R.id.jmui_loading_img);
        mLoadingTv = (LinearLayout) mLoadingHeader.findViewById(R.id.loading_view);
        empty_discount = (TextView) discountListFragment.findViewById(R.id.empty_discount_list);

        // Loading header first, network header second, giving header positions 0 and 1;
        // DiscountListController subtracts 2 from tapped positions for this reason. Both are added
        // before any adapter is set, which older ListView versions require.
        discountListView.addHeaderView(mLoadingHeader);
        discountListView.addHeaderView(yfHeader);
    }

    public void setMyFocusListAdapter(ListAdapter adapter) {
        discountListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
    }

    public void setItemListeners(AdapterView.OnItemClickListener onClickListener) {
        discountListView.setOnItemClickListener(onClickListener);
    }
    public void setLongClickListener(AdapterView.OnItemLongClickListener listener){
        discountListView.setOnItemLongClickListener(listener);
    }

    public void showHeaderView(){
        // Shows the offline icon and hint inside the network header; dismissHeaderView hides them
        // with GONE so they take no space.
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.VISIBLE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.VISIBLE);
    }

    public void dismissHeaderView(){
        yfHeader.findViewById(R.id.network_disconnected_iv).setVisibility(View.GONE);
        yfHeader.findViewById(R.id.check_network_hit).setVisibility(View.GONE);
    }

    public void showLoadingHeader() {
        mLoadingIv.setVisibility(View.VISIBLE);
        mLoadingTv.setVisibility(View.VISIBLE);
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        anim.start();
    }

    public void dismissLoadingHeader() {
        mLoadingIv.setVisibility(View.GONE);
        mLoadingTv.setVisibility(View.GONE);
    }


    /**
     * true means data is present and hides the empty-list text; false shows it.
     */
    public void setEmptyDiscount(boolean isHaveConv) {
        if (isHaveConv) {
            empty_discount.setVisibility(View.GONE);
        } else {
            empty_discount.setVisibility(View.VISIBLE);
        }
    }

}
