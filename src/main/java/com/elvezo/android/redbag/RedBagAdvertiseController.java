/*
 * Connects the red-bag list view to its adapter and routes clicks. The constructor builds the
 * adapter from the given list and tells the view whether it has items. Tapping the send button
 * opens SendHongBaoActivity for users whose usertype contains s and shows a toast otherwise;
 * tapping a row opens RedBagAdvDetailActivity for that ad.
 */
package com.elvezo.android.redbag;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;
import com.elvezo.android.my.SendHongBaoActivity;

import java.util.ArrayList;
import java.util.List;

public class RedBagAdvertiseController implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Fragment mContext;
    private RedBagAdvertiseAdapter mListAdapter;
    private RedBagAdvertiseView sendAdvertiseView;
    private String ybid;
    private String usertype;
    private List<Advertise> mDatas = new ArrayList<Advertise>();

    private RelativeLayout rl_sendAdvertiseButton;

    public RedBagAdvertiseController(RedBagAdvertiseView listView, Fragment context, List<Advertise> datas, String ybid, String usertype) {
        sendAdvertiseView = listView;
        mContext = context;
        this.ybid = ybid;
        this.usertype = usertype;
        initSendAdvertiseAdapter(datas);
    }

    private void initSendAdvertiseAdapter(List<Advertise> datas) {
        mDatas = datas;
        // true is passed when the list has at least one item, false when it is null or empty.
        if(mDatas!=null&&mDatas.size()>0){
            sendAdvertiseView.setEmptySendAdvertise(true);
        }else{
            sendAdvertiseView.setEmptySendAdvertise(false);
        }
        // The adapter receives the same list reference, so row positions line up with mDatas
        // indexes used in onItemClick.
        mListAdapter = new RedBagAdvertiseAdapter(mContext.getActivity(), mDatas, sendAdvertiseView);
        sendAdvertiseView.setSendAdvertiseAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sendAdvertiseButton:
                // usertype must be non-null here; only a value containing s may open the send
                // screen.
                if(usertype.contains("s")){
                    Intent intent = new Intent();
                    intent.setClass(mContext.getActivity(), SendHongBaoActivity.class);
                    mContext.startActivity(intent);
                }else {
                    Toast.makeText(mContext.getActivity(), "认证缘宝店铺后才可发布广告", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions 0 and 1 are ignored. Position p maps to data index p - 2, so position 2 opens the
        // first advertisement.
        if (position > 1) {
            Advertise md = mDatas.get(position - 2);
            intent.setClass(mContext.getActivity(), RedBagAdvDetailActivity.class);
            // md.getId() becomes the advertiseid extra that RedBagAdvDetailActivity reads in
            // onCreate.
            intent.putExtra("advertiseid", md.getId());
            mContext.startActivity(intent);
        }
    }

    public RedBagAdvertiseAdapter getAdapter() {
        return mListAdapter;
    }
}
