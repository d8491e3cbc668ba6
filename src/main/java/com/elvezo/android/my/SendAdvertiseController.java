/*
 * Shows the user's sent advertisements and handles taps on the publish button and on list rows. It
 * is built with the list data, binds a SendAdvertiseAdapter to the SendAdvertiseView and toggles
 * the view's empty label; the host fragment then registers it as the list's item listener. Whether
 * publishing is allowed depends on the usertype passed in and on storetip, which is read once from
 * the userInfo preferences at construction, so an existing controller does not see later
 * preference changes.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.advertise.ViewSendedAdvActivity;
import com.elvezo.android.redbag.SendRedBagAdvDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SendAdvertiseController implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SendAdvertiseView sendAdvertiseView;
    private Fragment mContext;
    private SharedPreferences sp;
    private String storetip;

    private List<Advertise> mDatas = new ArrayList<Advertise>();
    private SendAdvertiseAdapter mListAdapter;
    private RelativeLayout rl_sendAdvertiseButton;
    private String ybid;
    private String usertype;

    public SendAdvertiseController(SendAdvertiseView listView, Fragment context, List<Advertise> datas, String ybid, String usertype) {
        this.sendAdvertiseView = listView;
        this.mContext = context;
        this.ybid = ybid;
        this.usertype = usertype;
        // The fragment must be attached, because getActivity() is dereferenced here; a missing
        // storetip becomes an empty string, which onClick sends to the expired-store toast when
        // usertype contains "s".
        sp = mContext.getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        storetip = sp.getString("storetip", "");
        initSendAdvertiseAdapter(datas);
    }

    private void initSendAdvertiseAdapter(List<Advertise> datas) {
        // datas may be null; passing true to setEmptySendAdvertise means there are rows, so the
        // empty label is hidden, while a null or empty list shows it.
        this.mDatas = datas;
        if (mDatas != null && mDatas.size() > 0) {
            sendAdvertiseView.setEmptySendAdvertise(true);
        } else {
            sendAdvertiseView.setEmptySendAdvertise(false);
        }
        // The button is looked up in the hosting activity's views, not in the list, so it must
        // exist there when the controller is built; otherwise setOnClickListener throws a
        // NullPointerException.
        rl_sendAdvertiseButton = (RelativeLayout) mContext.getActivity().findViewById(R.id.rl_sendAdvertiseButton);
        rl_sendAdvertiseButton.setOnClickListener(this);
        mListAdapter = new SendAdvertiseAdapter(mContext.getActivity(), mDatas, sendAdvertiseView);
        sendAdvertiseView.setSendAdvertiseAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_sendAdvertiseButton:

                // Trace: usertype "s" with storetip "storenotexpire" opens the publisher, and
                // "storeexpired" passes this check but gets the expired toast; usertype "" or
                // storetip "storenocharge" gets the outer else toast.
                if(usertype.contains("s") && !"storenocharge".equals(storetip)){
                    if("storetodayexpire".equals(storetip) || "storenotexpire".equals(storetip)){//今日到期,未到期可发布广告
                        Intent intent=new Intent();
                        intent.setClass(mContext.getActivity(),SendHongBaoActivity.class);
                        // Started from the activity with request code 1, so the result goes to the
                        // activity's onActivityResult rather than to the fragment.
                        this.mContext.getActivity().startActivityForResult(intent,1);
                    }else{//已经到期，不可发布广告
                        Toast.makeText(mContext.getActivity(),"缘宝店铺已到期，店铺充值完成后即可发布广告",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mContext.getActivity(),"请首先完成缘宝店铺认证及充值",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent intent = new Intent();
        // ListView有两个HeaderView，所以数据项从2开始
        if (position > 1) {
            Advertise md = mDatas.get(position - 2);
            // Status "3" opens a read-only view started from the fragment without waiting for a
            // result; any other status opens the detail screen through the activity with request
            // code 1.
            if(!"3".equals(md.getAdvstatus())){
                intent.setClass(mContext.getActivity(), SendRedBagAdvDetailActivity.class);
                intent.putExtra("advertiseid", md.getId());
                this.mContext.getActivity().startActivityForResult(intent,1);
            }else{
                intent.setClass(mContext.getActivity(), ViewSendedAdvActivity.class);
                intent.putExtra("advertiseid", md.getId());
                mContext.startActivity(intent);
            }
        }
    }
	
	
	 /**
	  * Never null after construction, since the constructor always creates the adapter.
	  */
	 public SendAdvertiseAdapter getAdapter() {
        return mListAdapter;
    }

}
