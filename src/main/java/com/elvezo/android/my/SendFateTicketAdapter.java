/*
 * List adapter that shows each Discount as a row with a rounded image loaded from the server, the
 * name, the old and current price, a status label and the id. A row reuses the view the ListView
 * passes in and inflates a new one only when it is null. Swiping is turned off on every row.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

import java.util.List;

import jiguang.chat.utils.ViewHolder;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;
import jiguang.chat.view.SwipeLayoutConv;

public class SendFateTicketAdapter extends BaseAdapter {
    private static final int REFRESH_CONVERSATION_LIST = 12291;
    private Activity mContext;
    private List<Discount> mDatas;
    //缘宝服务器的图片路径
    private String picRoot = "https://www.ticket-host.example/fate-treasure/";

    private SendFateTicketView sendAdvertiseView;

    public SendFateTicketAdapter(Activity context, List<Discount> data, SendFateTicketView advertiseView) {
        mContext = context;
        mDatas = data;
        sendAdvertiseView = advertiseView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so there are no rows to draw.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Discount getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View advertiseView, ViewGroup parent) {
        if (mDatas != null) {
            Discount discountItem = mDatas.get(position);
            if (advertiseView == null) {
                advertiseView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_sendfateticket, null);
            }
            //从布局中获取缘分券图标，使用自定义的SelectableRoundedImageView用圆角图像作用
            final SelectableRoundedImageView mainicon = ViewHolder.get(advertiseView, R.id.sendfateticket_item_main_icon);
            //从布局中获取缘分券名称，价格，状态等
            TextView disName = ViewHolder.get(advertiseView, R.id.sendfateticket_item_name);
            TextView costone = ViewHolder.get(advertiseView, R.id.sendfateticket_item_costone);
            TextView status = ViewHolder.get(advertiseView, R.id.sendfateticket_item_status);
            TextView advid = ViewHolder.get(advertiseView, R.id.sendfateticket_id);

            SwipeLayoutConv fateTicket = ViewHolder.get(advertiseView, R.id.swp_layout);
            //禁止滑动删除
            fateTicket.setSwipeEnabled(false);

            // The image URL is picRoot followed by the item's mainpic path, loaded with no
            // transition animation.
            Glide.with(mContext)
                    .load(picRoot + discountItem.getMainpic())
                    .dontAnimate()
                    .into(mainicon);

            disName.setText(discountItem.getProdname());
            // For an old price of 99 and a current price of 59 the text reads 99(现价59).
            costone.setText(discountItem.getOldprice()+"(现价"+discountItem.getCurprice()+")");
            // Status codes map as follows: "0" under review, "1" waiting to publish, "2" rejected,
            // "3" published. Any other value, null included, shows ended.
            if("0".equals(discountItem.getStatus())) {
                status.setText("审核中");
            } else if("2".equals(discountItem.getStatus())){
                status.setText("未通过");
            }else if("1".equals(discountItem.getStatus())){
                status.setText("待发布");
            }else if("3".equals(discountItem.getStatus())){
                status.setText("已发布");
            }else{
                status.setText("已结束");
            }
            advid.setText(discountItem.getId());


        }
        return advertiseView;
    }

}
