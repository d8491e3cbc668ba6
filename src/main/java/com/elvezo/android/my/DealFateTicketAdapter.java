/*
 * Backs a list of MyDiscount tickets and lets the user submit one to the deal endpoint by swiping
 * its row open and tapping the revealed button. Each row shows a Glide-loaded picture, product
 * name, struck-through old price, current price and validity end date. A confirmation dialog
 * guards the action. On confirm, a DealFateTicketTask posts the ticket's fate id and ticket id,
 * and a "success" reply removes that ticket from the backing list and refreshes the rows. The
 * adapter keeps the caller's list object, so removals here change that list too.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class DealFateTicketAdapter extends BaseAdapter {

    private Activity mContext;
    private List<MyDiscount> mDatas;
    /**
     * Each item's picture path is appended to this root to form the Glide URL.
     */
    private static String picRoot = "https://api.example/fate-treasure/";
    private DealFateTicketListView myDiscountUnUseListView;
    private String ct;
    private static final int REFRESH_CONVERSATION_LIST = 0x3003;
    private static String dealUrl = "https://api.example/fate-treasure/fate/discount/dealft.action";

    /**
     * Keeps the given list by reference rather than copying it; the list view and concern type are
     * stored as passed.
     */
    public DealFateTicketAdapter(Activity context, List<MyDiscount> data, DealFateTicketListView myDiscount,String concernType) {
        mContext = context;
        mDatas = data;
        myDiscountUnUseListView = myDiscount;
        ct=concernType;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public MyDiscount getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by index and calls notifyDataSetChanged so the list view redraws. pos must be a
     * valid index or List.remove throws.
     */
    public void deletItem(int pos) {
        mDatas.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View myDiscountView, ViewGroup parent) {
        if (mDatas != null) {
            final MyDiscount disItem = mDatas.get(position);
            if (myDiscountView == null) {
                myDiscountView = LayoutInflater.from(mContext).inflate(R.layout.item_dealfateticket_list, null);
            }
            SelectableRoundedImageView mainicon = (SelectableRoundedImageView) ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_main_icon);
            TextView disName = (TextView) ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_name);
            TextView oldprice = (TextView) ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_oldprice);
            TextView curprice = (TextView) ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_curprice);
            TextView enddate = (TextView) ViewHolder.get(myDiscountView, R.id.mydiscount_unuse_item_enddate);
            TextView disid = (TextView) ViewHolder.get(myDiscountView, R.id.mydiscount_id);
            SwipeLayoutConv swipeLayout = (SwipeLayoutConv) ViewHolder.get(myDiscountView, R.id.swp_layout);
            final TextView delete = (TextView) ViewHolder.get(myDiscountView, R.id.tv_delete);

            swipeLayout.setSwipeEnabled(true);
            swipeLayout.addSwipeListener(new SwipeLayoutConv.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayoutConv layout) {
                }

                @Override
                public void onOpen(SwipeLayoutConv layout) {
                    // The action button gets its click handler only in onOpen, once the swipe has
                    // fully opened the row.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String failtip = "确认核销这张缘份券？";
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.show(mContext, "温馨提示", failtip, new ShowDialog.OnBottomClickListener() {

                                @Override
                                public void positive() {
                                    // A new task is created per confirmation, since an AsyncTask
                                    // runs once. disItem is the item captured when this row was
                                    // bound.
                                    DealFateTicketTask task = new DealFateTicketTask();
                                    task.setListener(new DealFateTicketTask.OnResponseListener<String>() {

                                        @Override
                                        public void onResponse(String res) {
                                            if ("success".equals(res)) {
                                                ToastUtil.shortToast(mContext, "缘份券核销成功");
                                                // The ticket's current index is looked up, since
                                                // earlier removals shift later rows down.
                                                int pos = mDatas.indexOf(disItem);
                                                if (pos >= 0) {
                                                    deletItem(pos);
                                                }
                                            } else {
                                                ToastUtil.shortToast(mContext, "缘宝君有点忙，请稍后再试");
                                            }
                                        }
                                    });
                                    // Parameter order is fate id, then ticket id, matching the
                                    // indices read in doInBackground.
                                    task.execute(disItem.getFateid(),disItem.getId());
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        }
                    });
                }

                @Override
                public void onStartClose(SwipeLayoutConv layout) {
                }

                @Override
                public void onClose(SwipeLayoutConv layout) {
                }

                @Override
                public void onUpdate(SwipeLayoutConv layout, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayoutConv layout, float xvel, float yvel) {
                }
            });

            // The item's picture path is appended to picRoot, and dontAnimate disables Glide's
            // default animation when the image is set.
            Glide.with(mContext).load(picRoot + disItem.getMainpic()).dontAnimate().into(mainicon);
            disName.setText(disItem.getProdname());
            // Empty prices clear the text so a recycled row does not keep the previous item's
            // value.
            if (!StringUtil.isEmpty(disItem.getOldprice())) {
                // Strike-through is added to the paint's existing flags.
                oldprice.getPaint().setFlags(oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldprice.setText("原价" + disItem.getOldprice());
            } else {
                oldprice.setText("");
            }
            if (!StringUtil.isEmpty(disItem.getCurprice())) {
                curprice.setText("现价" + disItem.getCurprice());
            } else {
                curprice.setText("");
            }
            // An empty end date leaves remark empty, so the label reads just "()"; otherwise it
            // shows the date followed by the validity suffix.
            String remark = "";
            if (!StringUtil.isEmpty(disItem.getEnddate())) {
                remark = disItem.getEnddate() + "有效";
            }
            enddate.setText("(" + remark + ")");
            // The row shows the item's fate id, the same value later sent as the first task
            // parameter.
            disid.setText(disItem.getFateid());
        }
        return myDiscountView;
    }

    /**
     * Posts the two ids to the deal endpoint on a background thread and hands the "res" string to
     * its listener on the main thread.
     */
    static class DealFateTicketTask extends AsyncTask<String, String, String> {

        private String res;
        private OnResponseListener<String> listener;

        public DealFateTicketTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("fateideal803", params[0]);
            param.put("ftideal803", params[1]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", dealUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(jsonStr);
            // A failure to read "res" is printed and leaves res null, which the row callback
            // treats as failure.
            try {
                res = object.getString("res");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // With no listener set, the result is dropped.
            if (listener != null) {
                listener.onResponse(res);
            }
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }
}
