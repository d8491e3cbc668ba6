/*
 * Collects a visitor's name, phone, address and cooperation details, checks that none is empty,
 * and posts them with the user id from the "userInfo" preferences to a server endpoint. Tapping
 * send runs SendCooperationTask off the main thread. The task's result comes back through a
 * listener, which shows a toast and then closes the screen.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class CooperationActivity extends BaseActivity implements SelectAddressInterface, View.OnClickListener {

    private EditText mEt_customername;
    private EditText mEt_customertel;
    private TextView mTv_titlecount;
    private EditText mEt_customeraddr;
    private TextView mTv_desccount;
    private EditText mEt_cooperdetail;
    private Button mRl_cooperationSend;
    private SharedPreferences preferences;
    int input;
    private SharedPreferences sp;
    /**
     * Static so the nested static task can read the endpoint without an activity reference.
     */
    private static String sendCooperationUrl = "https://api.example/fate-treasure/fate/my/cops.action";
    /**
     * User id sent as the first task parameter; it is an empty string when the preference is
     * absent.
     */
    private String ybid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation);
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        // initView must run before initData and initListener, which dereference the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mRl_cooperationSend.setOnClickListener(this);
    }

    private void initData() {
        mEt_customeraddr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = s.toString().substring(start).getBytes().length;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 40 minus the text's byte length divided by three, using
                // integer division. On Android getBytes() encodes UTF-8, so each Chinese character
                // counts as one unit and every three ASCII characters as one. For example, four
                // Chinese characters give 12 bytes and 40 - 4 = 36, while a single ASCII letter
                // gives 1/3 = 0 and the counter stays at 40.
                int num = 40 - s.toString().getBytes().length / 3;
                mTv_titlecount.setText(num + "");
            }
        });
        mEt_cooperdetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = s.toString().substring(start).getBytes().length;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule with a budget of 100: 30 Chinese characters give 90 bytes, 90/3 = 30,
                // so the counter shows 70.
                int num = 100 - s.toString().getBytes().length / 3;
                mTv_desccount.setText(num + "");
            }
        });
    }

    private void initView() {
        initTitle(true,true,"联系合作","",false,"");
        mEt_customername = (EditText) findViewById(R.id.et_customername);
        mEt_customertel = (EditText) findViewById(R.id.et_customertel);
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        mEt_customeraddr = (EditText) findViewById(R.id.et_customeraddr);
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        mEt_cooperdetail = (EditText) findViewById(R.id.et_cooperdetail);
        // The address and detail fields get NickSignActivity's length filter with limits 150 and
        // 300, apart from the byte-based counters of 40 and 100 shown above.
        mEt_customeraddr.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(150)});
        mEt_cooperdetail.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(300)});
        mRl_cooperationSend = (Button) findViewById(R.id.rl_cooperationSend);
    }

    @Override
    public void setDistance(String distance) {

    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setAge(String age) {

    }

    @Override
    public void setIndus(String indus) {

    }

    @Override
    public void setAreaString(String area) {

    }

    @Override
    public void setTime(String time) {

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener, in initListener.
        switch (v.getId()) {
            case R.id.rl_cooperationSend:
                String customername = mEt_customername.getText().toString();
                String customertel = mEt_customertel.getText().toString();
                String customeraddr = mEt_customeraddr.getText().toString();
                String cooperdetail = mEt_cooperdetail.getText().toString();

                // Fields are checked in form order. The first empty one shows its prompt and
                // breaks out of the switch, so no request is sent until all four are filled.
                if (StringUtil.isEmpty(customername)) {
                    ToastUtil.shortToast(this, "请填写您的姓名或称呼");
                    break;
                }
                if (StringUtil.isEmpty(customertel)) {
                    ToastUtil.shortToast(this, "请填写您的联系方式");
                    break;
                }
                if (StringUtil.isEmpty(customeraddr)) {
                    ToastUtil.shortToast(this, "请填写您的详细地址");
                    break;
                }
                if (StringUtil.isEmpty(cooperdetail)) {
                    ToastUtil.shortToast(this, "请说明您的具体合作意向内容");
                    break;
                }
                // A new task is built per tap, since an AsyncTask instance can be executed only
                // once.
                SendCooperationTask task = new SendCooperationTask();
                task.setListener(new SendCooperationTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // Only the exact server value "success" counts as success; a null result
                        // from a failed request takes the else branch. Both branches finish the
                        // activity, so the form closes even when the submission fails.
                        if("success".equals(res)){
                            ToastUtil.shortToast(CooperationActivity.this,"提交成功");
                            finish();
                        }else{
                            ToastUtil.shortToast(CooperationActivity.this,"缘宝君有点忙，请稍后再试");
                            finish();
                        }
                    }
                });
                // Argument order must match the indices doInBackground reads: id, name, phone,
                // address, detail.
                task.execute(ybid,customername,customertel,customeraddr,cooperdetail);
                break;
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity and reaches it only
     * through the listener set before execute.
     */
    static class SendCooperationTask extends AsyncTask<String, String, String> {

        private String res;
        private SendCooperationTask.OnResponseListener<String> listener;

        public SendCooperationTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("fateid", params[0]);
            param.put("customername", params[1]);
            param.put("customertel", params[2]);
            param.put("customeraddr", params[3]);
            param.put("cooperdetail", params[4]);
            String jsonStr = InterfaceUtils.submitPostData(param,"utf-8", sendCooperationUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(jsonStr);
            // If reading "res" throws, the trace is printed and the field keeps null, which is
            // what gets returned.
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
            if (listener != null) {
                listener.onResponse(res);
            }
        }

        public void setListener(SendCooperationTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }
}
