/*
 * Wraps an already inflated drop-down menu view: initModule finds its three rows, and setListeners
 * gives them all one MenuItemController, so initModule has to run first.
 */
package jiguang.chat.view;

import android.view.View;
import android.widget.LinearLayout;

import com.elvezo.android.R;

import jiguang.chat.controller.MenuItemController;

/**
 * The drop-down menu (layout drop_down_menu): location mode, online status and scan to redeem.
 */
public class MenuItemView {

    private View mView;
    private LinearLayout mSetLocMode;
    private LinearLayout mSetMemStatus;
    private LinearLayout mDiscountScan;

    /**
     * Only keeps the view; nothing is looked up until initModule.
     */
    public MenuItemView(View view) {
        this.mView = view;
    }

    public void initModule() {
        mSetLocMode = (LinearLayout) mView.findViewById(R.id.ll_setLocMode);
        mSetMemStatus = (LinearLayout) mView.findViewById(R.id.ll_setMemStatus);
        mDiscountScan = (LinearLayout) mView.findViewById(R.id.ll_discountScan);
    }

    public void setListeners(MenuItemController listener) {
        mSetLocMode.setOnClickListener(listener);
        mSetMemStatus.setOnClickListener(listener);
        mDiscountScan.setOnClickListener(listener);
    }
}
