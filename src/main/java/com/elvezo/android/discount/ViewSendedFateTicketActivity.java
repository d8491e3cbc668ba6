/*
 * Shows one already-submitted fate ticket, fetched by the id passed in the launching intent, and
 * lets the user publish it once it is approved. onCreate reads the stored ybid and the ticket id.
 * initView then binds the views and starts GetFTTask, which posts the id to getFtUrl off the main
 * thread and parses the returned dis JSON into a Discount. The task's callback hands that Discount
 * to initData, which fills the fields and, depending on the status code, reveals the publish
 * panel, the rejection note or the date range. Publishing goes through onClick and PubFTTask,
 * which post the same id to pubFtUrl and, on a success reply, return result code 1 and close the
 * screen.
 */
package com.elvezo.android.discount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Discount;
import com.elvezo.android.my.MyFateTicketActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import org.json.JSONObject;

import service.BirthNumIntentService;

import tools.InterfaceUtils;

/**
 * 查看已发出的缘份券页面
 */

public class ViewSendedFateTicketActivity extends BaseActivity implements SelectAddressInterface, View.OnClickListener{

    private SharedPreferences preferences;

    /**
     * Static so the static nested tasks below can read it; GetFTTask posts the ticket id here
     * under the ft759id key and reads the res and dis fields of the reply.
     */
    private static String getFtUrl = "https://api.example/fate-treasure/fate/discount/getftbyid.action";
    /**
     * Used by PubFTTask, which posts the ticket id under the pftbid key and expects a res field
     * back.
     */
    private static String pubFtUrl = "https://api.example/fate-treasure/fate/discount/pftbid.action";

    private static String expiredate;

    private TextView mEt_oldprice;
    private TextView mEt_curprice;
    private TextView mEt_fateTicketTitle, mEt_needKnow;
    private TextView mEt_fateTicketDesc;
    private Button mRl_fateTicketSend;
    private TextView mTv_titlecount;
    private ImageView mIv_photo;
    private TextView mTv_desccount;
    private TextView mTv_needKnow;
    private ImageView mIv_fateTicket_pic;
    private SharedPreferences sp;
    private String ybid;

    private RelativeLayout mRl_indusChoose;
    private TextView mTv_fateticket_status;
    private TextView mTv_indus;
    private String fateTicketId;
    private Discount fateTicket;

    private String ftid;
    Button mBtn_fateTicketPublish;
    RelativeLayout mRl_fateTips;
    TextView mTv_fateTips;
    LinearLayout mLl_publish;

    RadioGroup expiredate_rg;
    RadioButton expireDate_10;
    RadioButton expireDate_20;
    RadioButton expireDate_90;
    int input;

    TextView mTv_fateticket_startdate;
    TextView mTv_fateticket_expiredate;
    Intent intent;

    public static Bitmap fateTicketPic;

    private ChoosePhoto mChoosePhoto;
    private UserInfo mMyInfo;

    private Intent intentService;

    private SelectAddressDialog dialog;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * from onClick run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Prefix placed in front of the main picture path from the server before Glide loads the
     * image.
     */
    private String picRoot = "https://api.example/fate-treasure/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewsendedfateticket);

        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Yields an empty string when nothing has been saved under ybid in the userInfo
        // preferences.
        ybid = preferences.getString("ybid", "");

        // May be null if the launcher passed no extra; the value is sent unchanged as the request
        // parameter of both tasks.
        fateTicketId = getIntent().getStringExtra("fateticketid");


        initView();
        initListener();

        intentService = new Intent(this, BirthNumIntentService.class);
    }

    private void initListener() {

    }

    /**
     * Called from the fetch callback on the UI thread with a non-null ticket. Status 1 is the only
     * branch that attaches the click listener to the publish button, so publishing cannot start
     * from any other state. Status 2 shows the server's check note. Status 3 fills the begin and
     * end dates. Any other code, including null, falls through to the ended label.
     */
    private void initData(Discount ft) {
        ftid = ft.getId();
        mEt_fateTicketTitle.setText(ft.getProdname());
        mEt_fateTicketDesc.setText(ft.getProdinfo());
        mEt_needKnow.setText(ft.getNeedknow());
        Glide.with(this).load(picRoot + ft.getMainpic()).dontAnimate().into(mIv_fateTicket_pic);
        mTv_indus.setText(convertType(ft.getProdtype()));
        mEt_oldprice.setText(ft.getOldprice());
        mEt_curprice.setText(ft.getCurprice());
        if("0".equals(ft.getStatus())){
            mTv_fateticket_status.setText("审核中");
        }else if("1".equals(ft.getStatus())){
            mTv_fateticket_status.setText("审核通过");
            mLl_publish.setVisibility(View.VISIBLE);
            mBtn_fateTicketPublish.setOnClickListener(this);
        }else if("2".equals(ft.getStatus())){
            mTv_fateticket_status.setText("审核未通过");
            mRl_fateTips.setVisibility(View.VISIBLE);
            mTv_fateTips.setText(ft.getCheckinfo());
        }else if("3".equals(ft.getStatus())){
            mTv_fateticket_startdate.setText(ft.getBegindate());
            mTv_fateticket_expiredate.setText(ft.getEnddate());
            mTv_fateticket_status.setText("已发布");
        }else{
            mTv_fateticket_status.setText("已结束");
        }
    }

    /**
     * Maps a short product type code to its category label by exact match. For example, xxyl gives
     * the leisure label, while an unknown code such as abc, or null, leaves res as the empty
     * string.
     */
    private String convertType(String type){
        String res = "";
        if("msbp".equals(type)){
            res = "美食爆品";
        }else if("xxyl".equals(type)){
            res = "休闲娱乐";
        }else if("wcly".equals(type)){
            res = "外出旅游";
        }else if("shfw".equals(type)){
            res = "生活服务";
        }else if("yfzp".equals(type)){
            res = "缘份招聘";
        }
        return res;
    }

    /**
     * Formats the current time in the device's default time zone as four-digit year, month and
     * day, then 24-hour hours, minutes and seconds, each padded to two digits. A new formatter is
     * built on every call, so no SimpleDateFormat instance is shared between threads.
     */
    public static String getNowDateTime() {
        Date currentDate = new Date();
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateStr = localFormat.format(currentDate);
        return currentDateStr;
    }

    private void initView() {
        initTitle(true, true, "缘份券", "", false, "");
        mRl_fateTips = (RelativeLayout) findViewById(R.id.rl_fateTips);
        mTv_fateTips = (TextView) findViewById(R.id.tv_fateTips);
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        mEt_fateTicketTitle = (TextView) findViewById(R.id.et_fateTicketTitle);
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        mEt_fateTicketDesc = (TextView) findViewById(R.id.et_fateTicketDesc);
        mTv_needKnow = (TextView) findViewById(R.id.tv_needKnow);
        mEt_needKnow = (TextView) findViewById(R.id.et_needKnow);
        mIv_fateTicket_pic = (ImageView) findViewById(R.id.iv_fateTicket_pic);
        mEt_oldprice = (TextView) findViewById(R.id.et_oldprice);
        mEt_curprice = (TextView) findViewById(R.id.et_curprice);
        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);

        mTv_fateticket_status = (TextView) findViewById(R.id.tv_fateticket_status);
        mTv_fateticket_startdate = (TextView) findViewById(R.id.tv_fateticket_startdate);
        mTv_fateticket_expiredate = (TextView) findViewById(R.id.tv_fateticket_expiredate);
        mLl_publish = (LinearLayout) findViewById(R.id.ll_publish);
        mBtn_fateTicketPublish = (Button) findViewById(R.id.btn_fateTicketPublish);

        // The task is started only after every view above has been looked up, because its callback
        // writes into them through initData.
        GetFTTask distask = new GetFTTask();
        distask.setListener(new GetFTTask.OnResponseListener<Discount>() {
            @Override
            public void onResponse(Discount mdis) {
                fateTicket = mdis;
                // 请求失败时没有数据可显示；已关闭的页面不再加载图片
                if (fateTicket != null && !isDestroyed()) {
                    initData(fateTicket);
                }
            }
        });
        distask.execute(fateTicketId);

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
        // This is the only SelectAddressInterface callback that changes the screen; the distance,
        // gender, age, area and time callbacks do nothing.
        mTv_indus.setText(indus);

    }

    @Override
    public void setAreaString(String area) {

    }

    @Override
    public void setTime(String time) {

    }

    public static final int FLAGS_SIGN = 2;
    public static final int FLAGS_NICK = 3;
    /**
     * Request code that onActivityResult routes to the photo helper, together with the take and
     * select codes.
     */
    public static final int NICK_NAME = 4;
    public static final String NICK_NAME_KEY = "nick_name_key";
    public static final String SIGN_KEY = "sign_key";
    public static final int SIGN = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 expects two results, checked in order: index 0 for the camera and index 1
        // for storage. The first denied one gets its own toast, and the photo dialog opens only
        // when both are granted.
        if (requestCode == 2) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_SHORT).show();
            } else {
                mChoosePhoto.setInfo(this, true);
                mChoosePhoto.showPhotoDialog(this);
            }
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_fateTicketPublish:
                PubFTTask task = new PubFTTask();
                task.setListener(new PubFTTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // res is null when the request or the parsing failed, and that case also
                        // ends in the busy toast.
                        if ("success".equals(res)) {
                            // The success toast, the result and finish all run together 500 ms
                            // later on the UI thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.longToast(getBaseContext(), "缘份券发布成功");
                                    Intent intent = new Intent();
                                    intent.setClass(ViewSendedFateTicketActivity.this, MyFateTicketActivity.class);
                                    // Result code 1 goes back to whichever activity started this
                                    // one for a result; the intent only carries data back to that
                                    // caller.
                                    setResult(1, intent);
                                    ViewSendedFateTicketActivity.this.finish();
                                }
                            }, 500);

                        }else{
                            ToastUtil.shortToast(ViewSendedFateTicketActivity.this, "缘宝君有点忙，请稍后再试");
                        }
                    }
                });
                task.execute(fateTicketId);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the take-photo, select-photo and NICK_NAME codes are handed to the photo helper;
        // every other code is ignored.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case NICK_NAME:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Works like getNowDateTime but formats the given date and stops at minutes.
     */
    public String getDataTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(date);
        return time;
    }


    /**
     * A static nested class holds no implicit reference to the activity; it reaches the screen
     * only through the listener set before execute.
     */
    static class PubFTTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        private String res;

        public PubFTTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        public static interface OnResponseListener<T> {
            public void onResponse(T data);
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pftbid", params[0]);

            // This is a blocking network call, which is allowed here because doInBackground runs
            // off the main thread.
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", pubFtUrl));

            try {

                // If the reply lacks res, or parsing throws, the exception is printed and res
                // stays null for the listener.
                res = object.getString("res");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // onPostExecute runs on the UI thread, so the listener may touch views directly.
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

    static class GetFTTask extends AsyncTask<String, String, Discount> {
        private OnResponseListener<Discount> listener;
        private Discount mdis;

        public GetFTTask() {
        }

        public void setListener(OnResponseListener<Discount> listener) {
            this.listener = listener;
        }

        public static interface OnResponseListener<T> {
            public void onResponse(T data);
        }

        @Override
        protected Discount doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ft759id", params[0]);

            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getFtUrl));

            try {

                // A missing res field throws here, which skips the dis parsing and leaves mdis
                // null.
                resJson.getString("res");
                String dis = resJson.getString("dis");

                // An empty dis string also leaves mdis null, so the callback receives null and the
                // screen keeps its blank fields.
                if (!StringUtil.isEmpty(dis)) {
                    mdis = JSON.parseObject(dis, Discount.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return mdis;
        }

        @Override
        protected void onPostExecute(Discount mdis) {
            super.onPostExecute(mdis);
            // The result is delivered even when it is null, which leaves the null check to the
            // listener in initView.
            if (listener != null) {
                listener.onResponse(mdis);
            }
        }
    }



}
