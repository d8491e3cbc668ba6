/*
 * Controls a SeeAdvertiseFriendView over a list of YuanFriend entries. The constructor builds and
 * attaches a SeeAdvertiseAdapter. A click on an item row starts GetSeeAdvTimeTask with that
 * friend's fate id and owner id and this controller's advertisement id. When the task finishes, a
 * dialog lists the comma-separated times it fetched. A click on the search title opens
 * SearchContactsActivity.
 */
package com.elvezo.android.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.SearchContactsActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class SeeAdvertiseFriendController implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static String getSeeAdvTimeUrl = "https://app.example/fate-treasure/fate/resu/getseeadvtime.action";
    private List<YuanFriend> mDatas = new ArrayList<YuanFriend>();
    private SeeAdvertiseFriendView seeAdvertiseFriendView;
    private SeeAdvertiseAdapter mListAdapter;
    private Fragment mContext;
    private String ct;
    /**
     * seeadvtimes is static and keeps the last fetched result. advertiseid belongs to this
     * controller and is passed to each GetSeeAdvTimeTask.
     */
    private static String seeadvtimes="";
    private String advertiseid="";

    public SeeAdvertiseFriendController(SeeAdvertiseFriendView listView, Fragment context,
                                        List<YuanFriend> datas, String concernType, String advid) {
        seeAdvertiseFriendView = listView;
        mContext = context;
        ct = concernType;
        advertiseid=advid;
        initMyDiscountUnUseListAdapter(datas);
    }

    /**
     * The view gets true when the list has items and false when it is null or empty. The adapter
     * receives the same list reference and concern type.
     */
    private void initMyDiscountUnUseListAdapter(List<YuanFriend> datas) {
        mDatas = datas;
        if (mDatas != null && mDatas.size()>0) {
            seeAdvertiseFriendView.setEmptyGetAdvertise(true);
        } else {
            seeAdvertiseFriendView.setEmptyGetAdvertise(false);
        }
        mListAdapter = new SeeAdvertiseAdapter(mContext.getActivity(), mDatas,seeAdvertiseFriendView,ct);
        seeAdvertiseFriendView.setGetAdvertiseListAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_title:
                Intent intent = new Intent();
                intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Rows start at position 2, so position 2 maps to mDatas index 0. Positions 0 and 1 start
        // no request.
        if(position>1){
            final YuanFriend md = mDatas.get(position-2);

            // gatask is final so the listener can read gatask.times. The listener runs in
            // onPostExecute, after doInBackground has set times, so it always sees the final
            // value.
            final GetSeeAdvTimeTask gatask = new GetSeeAdvTimeTask();
            gatask.setListener(new GetSeeAdvTimeTask.OnResponseListener<String>() {
                @Override
                public void onResponse(String s) {
                    // The dialog is built on the fragment's activity at the moment the response
                    // arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
                    // The dialog reads the times fetched by this task, not the result s. "a,b,c" gives
                    // three rows, and "" gives one empty row. If the request failed, one empty
                    // row is shown. Choosing a row does nothing.
                    String[] items = gatask.times.split(",");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            });
            // The values are sent as "fateid", "ownerid" and "advid".
            gatask.execute(new String[]{md.getFateid(), md.getOwnerid(), advertiseid});
        }
    }

    public SeeAdvertiseAdapter getAdapter() {
        return mListAdapter;
    }
    /**
     * The task is a static nested class and reaches seeadvtimes only because it is static.
     */
    static class GetSeeAdvTimeTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        private String res;
        /**
         * times starts as "", so the split in the listener always has a string to work on even
         * when the request fails.
         */
        private String times = "";

        public GetSeeAdvTimeTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("fateid", params[0]);
            param.put("ownerid", params[1]);
            param.put("advid", params[2]);

            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getSeeAdvTimeUrl);

            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // "res" is read before "seeadvtimes". If "res" is missing, times stays "" and the
                // static seeadvtimes keeps its earlier value. If only "seeadvtimes" is missing,
                // res is set but times stays "".
                res = resJson.getString("res");
                times = resJson.getString("seeadvtimes");
                // Because seeadvtimes is static, each task that reads times overwrites it for
                // every controller in the process.
                seeadvtimes = times;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // res is null when the request or parsing fails before "res" is read. The listener
            // receives that value unchanged.
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null)
                listener.onResponse(res);
        }

        public interface OnResponseListener<T> {
            void onResponse(T response);
        }
    }
}
