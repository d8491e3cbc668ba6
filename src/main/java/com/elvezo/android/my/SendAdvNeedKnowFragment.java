/*
 * Shows a one-line summary of the user's store rent. onCreate reads the user's "ybid" from the
 * "userInfo" preferences into fateid and inflates the root view. onCreateView then runs
 * GetStoreInfoTask with fateid. The task writes the reply's "sfc" and "exd" into the static
 * storefeecount and expiredate, then returns "" on success or null on failure. The listener
 * formats those fields into the text view.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

public class SendAdvNeedKnowFragment extends Fragment {
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private static String getStoreInfoUrl = "https://www.app-backend.example/fate-treasure/fate/resu/gsi.action";
    /**
     * Static fields are shared with the static nested task, which writes them, and they keep their
     * values across fragment instances.
     */
    private static String storefeecount;
    private static String expiredate;
    private static View mRootView;
    private static String fateid;
    private static SharedPreferences sp;
    private Activity mContext;
    private View listView;
    private TextView mTv_sendadv_general;

    public SendAdvNeedKnowFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mContext = getActivity();
        fateid = sp.getString("ybid", "");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated once in onCreate and returned as-is from onCreateView, so onCreateView works on
        // this same view each time it is called.
        mRootView = layoutInflater.inflate(R.layout.fragment_sendadv_needknow, (ViewGroup) getActivity().findViewById(R.id.main_view), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mTv_sendadv_general = (TextView) mRootView.findViewById(R.id.tv_sendadv_general);

        GetStoreInfoTask transTask = new GetStoreInfoTask();
        transTask.setListener(new GetStoreInfoTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                // res is null when the fetch failed; the static fields then still hold an earlier
                // fetch, so nothing is shown. Otherwise the text comes from the static fields the
                // task filled before onPostExecute ran.
                if (res == null) {
                    return;
                }
                // This default text stays when the count is missing, "0", or the expiry date is
                // "".
                String str="尚未交纳店铺租金";
                if (storefeecount != null && !"0".equals(storefeecount) && !"".equals(expiredate)) {
                    // Rent is 200 per month: storefeecount "3" gives 3*200 = 600, shown as
                    // "600.00". A non-numeric count makes Integer.parseInt throw
                    // NumberFormatException.
                    str = "当前店铺已交纳租金"+storefeecount+"个月，总计金额"+Integer.parseInt(storefeecount)*200+".00元，店租到期时间为"+expiredate+"";
                }
                mTv_sendadv_general.setText(str);
            }
        });
        // Becomes params[0] in the task, posted as "fateid".
        transTask.execute(fateid);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AreaFateFragment.OnFragmentInteractionListener) {
            mListener = (AreaFateFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Reports success through its return value: "" when both fields parsed, and null otherwise.
     */
    static class GetStoreInfoTask extends AsyncTask<String, String, String> {
        private String res;
        private OnResponseListener<String> listener;

        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("fateid",params[0]);

            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getStoreInfoUrl);
            // A null parse result makes the next getString throw, which the catch absorbs, and res
            // stays null.
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // If "sfc" parses but "exd" is missing, storefeecount is already overwritten while
                // res stays null, so nothing is displayed.
                storefeecount=resJson.getString("sfc");
                expiredate=resJson.getString("exd");
                // The empty string marks success; its content is not used.
                res="";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }

    }
}
