/*
 * Connects an advertisement list view to its data. The constructor stores the list, toggles the
 * view's empty notice and installs a GetAdvertiseAdapter. The controller then serves as both the
 * click listener for the search title and the item-click listener that opens an advertisement's
 * detail screen.
 */
package com.elvezo.android.my;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.SearchContactsActivity;

public class GetAdvertiseController implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Fragment mContext;
    private GetAdvertiseView getAdvertiseView;
    private GetAdvertiseAdapter mListAdapter;
    private List<Advertise> mDatas = new ArrayList<Advertise>();
    private String ct;

    public GetAdvertiseController(GetAdvertiseView listView, Fragment context, List<Advertise> datas, String concernType) {
        this.getAdvertiseView = listView;
        this.mContext = context;
        ct = concernType;
        initGetAdvertiseAdapter(datas);
    }

    private void initGetAdvertiseAdapter(List<Advertise> list) {
        // The same list object backs the adapter and onItemClick, so click positions resolve
        // against what is displayed.
        mDatas = list;
        // A null list and an empty list both show the empty notice.
        if(mDatas!=null&&mDatas.size()>0){
            getAdvertiseView.setEmptyGetAdvertise(true);
        }
        else{
            getAdvertiseView.setEmptyGetAdvertise(false);
        }
        mListAdapter = new GetAdvertiseAdapter(mContext.getActivity(), mDatas,getAdvertiseView, ct);
        getAdvertiseView.setGetAdvertiseListAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the search title responds; any other id falls through the switch.
            case R.id.search_title:
                Intent intent = new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent();
        // Positions 0 and 1 are skipped and higher ones shift back by two, so position 2 opens
        // mDatas.get(0) and position 5 opens mDatas.get(3).
        if(position>1){
            final Advertise md=mDatas.get(position-2);
            it.setClass(mContext.getActivity(),RedBagAdvDetailActivity.class);
            it.putExtra("advertiseid",md.getId());
            // Sent to the detail screen next to the id as the fixed value "y".
            it.putExtra("rmhandler","y");
            mContext.startActivity(it);
        }
    }

    public GetAdvertiseAdapter getAdapter() {
        return mListAdapter;
    }
}
