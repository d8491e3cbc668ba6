/*
 * Builds a screen where a user writes a recruitment post, attaches a picture and sets a per-packet
 * amount and packet count, then uploads it all. As the user types, watchers keep
 * remaining-character counters and the computed total up to date. Tapping the picture asks for
 * camera and storage permissions before opening the photo chooser. Tapping send validates the
 * fields in a fixed order and hands them to SendAdvertiseTask, which writes the static advPic to a
 * JPEG file and posts it with the form fields. The server's string reply decides between an error
 * toast and opening the user's post list.
 */
package com.elvezo.android.recruit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.R;
import com.elvezo.android.my.MyAdvertiseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.dialog.LoadDialog;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import service.BirthNumIntentService;

import tools.UploadUtils;
import tools.XmlParserUtil;

/**
 *我想招聘，我想在这里发布一条招聘要求
 */
public class SendRecruitActivity extends BaseActivity implements SelectAddressInterface,View.OnClickListener {

    public final static int SIGN = 1;
    public final static int FLAGS_SIGN = 2;
    public final static int NICK_NAME = 4;
    public final static int FLAGS_NICK = 3;
    public final static String SIGN_KEY = "sign_key";
    public final static String NICK_NAME_KEY = "nick_name_key";
    /**
     * Endpoint that doInBackground posts the form fields and picture file to.
     */
    private static String sendAdvertiseUrl = "https://app.example/fate/recruit/recsend.action";
    /**
     * Static so that the static SendAdvertiseTask can read it; the send handler refuses to start
     * the upload while it is null.
     */
    public static Bitmap advPic;//宣传图片
    private SharedPreferences sp,preferences;
    private UserInfo mMyInfo;
    private SelectAddressDialog dialog;
    private Intent intentService;
    Intent intent;
    int input;
    private ChoosePhoto mChoosePhoto;
    private ImageView mIv_photo,mIv_advertise_pic;
    private EditText mEt_advertiseTitle,mEt_advertiseDesc,mEt_advertiseAmount,mEt_advertiseCount;
    private TextView mTv_advertiseTotal,mTv_desccount,mTv_titlecount;
    private RelativeLayout mRl_advertiseSend;
    /**
     * Created with the activity on the main thread, so delayed runnables posted to it run on the
     * UI thread.
     */
    private Handler handler=new Handler();
    /**
     * User id read from the "userInfo" preferences, or an empty string when absent; sent as the
     * first upload parameter.
     */
    private String ybid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendrecruit);
        //得到用户id
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Reading ybid before initView keeps it set before any send click can happen.
        ybid=preferences.getString("ybid","");
        initView();
        initData();
        initListener();
        intentService=new Intent(this,BirthNumIntentService.class);
    }

    private void initListener() {
        mIv_advertise_pic.setOnClickListener(this);
        mRl_advertiseSend.setOnClickListener(this);
    }

    private void initData() {
        mEt_advertiseTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input=s.toString().substring(start).getBytes().length;
            }

            public void afterTextChanged(Editable s) {
                // Divides the encoded byte length by 3, so each Chinese character (3 bytes in
                // UTF-8) uses up one of the 40 slots: one such character leaves 39, while three
                // ASCII letters also cost one slot.
                int num=40- s.toString().getBytes().length/3;
                mTv_titlecount.setText(""+num);
            }
        });
        mEt_advertiseDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input=s.toString().substring(start).getBytes().length;
            }

            public void afterTextChanged(Editable s) {

                // Same byte-based count as the title with a budget of 100: ten Chinese characters
                // give 30 bytes, so the counter shows 90.
                int num=100- s.toString().getBytes().length/3;
                mTv_desccount.setText(""+num);
            }
        });
        mEt_advertiseAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input=s.toString().substring(start).getBytes().length;
            }

            public void afterTextChanged(Editable s) {
                // Until both amount and count hold text, the total is left unchanged.
                if(StringUtil.isEmpty(s.toString())||StringUtil.isEmpty(mEt_advertiseCount.getText().toString()))
                {
                    return;
                }
                float num;
                try {
                    // Count is parsed as an integer here, so a count such as "2.5" takes the
                    // exception path and the previous total stays; amount 1.5 with count 4 gives
                    // 6.0 after "%.1f".
                    num=Float.valueOf(s.toString())*Integer.valueOf(mEt_advertiseCount.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                mTv_advertiseTotal.setText(String.format("%.1f",num));
            }
        });
        mEt_advertiseCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input=s.toString().substring(start).getBytes().length;
            }

            public void afterTextChanged(Editable s) {
                if(StringUtil.isEmpty(s.toString())||StringUtil.isEmpty(mEt_advertiseAmount.getText().toString()))
                {
                    return;
                }
                float num;
                try {
                    // Unlike the amount watcher, count is parsed as a float here; count 3 and
                    // amount 0.25 give 0.75, shown as "0.8" by the one-decimal format.
                    num=Float.valueOf(s.toString())*Float.valueOf(mEt_advertiseAmount.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                mTv_advertiseTotal.setText(String.format("%.1f",num));
            }
        });


    }

    private void initView() {

        initTitle(true, true, "发布招聘信息", "", false, "");
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        mEt_advertiseTitle = (EditText) findViewById(R.id.et_advertiseTitle);
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        mEt_advertiseDesc = (EditText) findViewById(R.id.et_advertiseDesc);
        mEt_advertiseAmount = (EditText) findViewById(R.id.et_advertiseAmount);
        mEt_advertiseCount = (EditText) findViewById(R.id.et_advertiseCount);
        mTv_advertiseTotal = (TextView) findViewById(R.id.tv_advertiseTotal);
        mRl_advertiseSend = (RelativeLayout) findViewById(R.id.rl_advertiseSend);
        //限制输入的字节长度(标题不能超40个汉字，描述不能超过100个汉字)
        mEt_advertiseTitle.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(40*3)});
        mEt_advertiseDesc.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(100*3)});
        //初始化上传相关的对象
        mIv_advertise_pic = (ImageView) findViewById(R.id.iv_advertise_pic);
        // One chooser instance serves both the permission callback and onActivityResult, so its
        // state carries across the permission prompt and the returned photo.
        mChoosePhoto=new ChoosePhoto();
    }

    /**
     * Callbacks from SelectAddressDialog; left empty, so choices made in those dialogs are not
     * kept and the upload sends empty strings for these fields.
     */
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches the request made in onClick, which lists CAMERA first and
        // READ_EXTERNAL_STORAGE second, so index 0 is the camera result and index 1 the storage
        // result.
        if (2 == requestCode) {
            // An empty or short result array, as when the prompt is dismissed, returns without a
            // toast and without opening the chooser.
            if (grantResults.length < 2) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_SHORT).show();
            } else {
                // Only when both permissions are granted does the chooser open, matching the
                // already-granted path in onClick.
                mChoosePhoto.setInfo(this, true);
                mChoosePhoto.showPhotoDialog(this);
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        intent = new Intent(this, NickSignActivity.class);
        switch (v.getId()) {
            case R.id.rl_indusChoose:
                String[] indus=new XmlParserUtil().getIndus(this);
                dialog=new SelectAddressDialog(this,this,1,indus,mMyInfo,"sendHongBao");
                dialog.showDialog();
                break;
            case R.id.iv_advertise_pic:
                // The listener is registered before the permission check, so the picture target is
                // set whether the chooser opens now or later from onRequestPermissionsResult.
                mChoosePhoto.setRecruitPicListener(this,mIv_advertise_pic);
                int permissionCamera = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA);
                int permissionWrite = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCamera !=  PackageManager.PERMISSION_GRANTED
                        || permissionWrite !=  PackageManager.PERMISSION_GRANTED) {
                    // Asks for both permissions together whenever either is missing; the answer
                    // arrives in onRequestPermissionsResult under request code 2.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    mChoosePhoto.setInfo(this, true);
                    mChoosePhoto.showPhotoDialog(this);
                }
                break;
            case R.id.rl_distanceChoose:
                // Each selector case replaces the shared dialog field with a new
                // SelectAddressDialog; mMyInfo is never assigned in this class, so it is passed as
                // null.
                dialog=new SelectAddressDialog(this);
                dialog.showDistanceDialog(this,mMyInfo);
                break;
            case R.id.rl_genderChoose:
            dialog=new SelectAddressDialog(this);
            dialog.showGenderDialog(this,mMyInfo);
            break;
            case R.id.rl_ageChoose:
                dialog=new SelectAddressDialog(this);
                dialog.showAgeDialog(this,mMyInfo);
                break;
            case R.id.rl_advertiseSend:
                String advtitle=mEt_advertiseTitle.getText().toString();
                String advdesc=mEt_advertiseDesc.getText().toString();
                // Taken from the static field once, so the null check below and the later upload
                // refer to the same picture set by the chooser.
                Bitmap advPic=SendRecruitActivity.advPic;
                String advamount=mEt_advertiseAmount.getText().toString();
                String advcount=mEt_advertiseCount.getText().toString();
                String advtotal=mTv_advertiseTotal.getText().toString();
                // Checks run in this order and stop at the first failure: title, description,
                // picture, amount present, amount numeric, amount range, count present.
                if(StringUtil.isEmpty(advtitle))
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请填写招聘职位简介");
                    return;
                }
                if(StringUtil.isEmpty(advdesc))
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请填写职位详细要求");
                    return;
                }
                if(advPic==null)
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请选择招聘职位图片");
                    return;
                }
                if (StringUtil.isEmpty(advamount))
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请填写红包金额");
                    return;
                }
                float num;
                try {
                    num=Float.valueOf(advamount);
                } catch (NumberFormatException e) {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请填写红包金额");
                    return;
                }
                // Amounts from 0.1 to 200 inclusive pass; "0.05" and "250" are rejected with their
                // own messages.
                if(num<0.1)
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"单个红包金额不得小于0.1元");
                    return;
                }
                if(num>200)
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"单个红包金额不得大于200元");
                    return;
                }
                // Count is only checked for being non-empty; its numeric value is not checked
                // here.
                if(StringUtil.isEmpty(advcount))
                {
                    ToastUtil.shortToast(SendRecruitActivity.this,"请填写红包数量");
                    return;
                }
                SendAdvertiseTask task=new SendAdvertiseTask();
                task.setListener(new SendAdvertiseTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // "notenough" is the only reply that dismisses LoadDialog before the
                        // toast; the other branches do not touch it.
                        if("notenough".equals(res))
                        {
                            LoadDialog.dismiss(SendRecruitActivity.this);
                            ToastUtil.shortToast(SendRecruitActivity.this,"您的账户余额不足，请充值");
                        }
                        else if("uploaderror".equals(res))
                        {
                            ToastUtil.shortToast(SendRecruitActivity.this,"缘宝君有点忙，请稍后重试");
                        }
                        else{
                            ToastUtil.shortToast(getBaseContext(),"招聘信息发布成功!请稍候，缘宝君会尽快审核通过");
                            // The 800 ms delay lets the success toast appear before
                            // MyAdvertiseActivity opens and this screen finishes.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent=new Intent(SendRecruitActivity.this,MyAdvertiseActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },800);

                        }
                    }
                });
                // The ten arguments fill doInBackground's params in order; indexes 1 to 4
                // (distance, sex, age, indus) are empty strings, and the total is the formatted
                // text of the total view, so it is empty until both amount and count have been
                // entered.
                task.execute(ybid, "", "", "", "", advtitle, advdesc, advamount, advcount, advtotal);

                break;
        }
    }
    /**
     * bitmap转文件
     */
    private static File bitmapToFile(Bitmap pic)
    {
        File file=null;
        if(pic != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses at JPEG quality 50 into memory first; the buffered bytes are then copied
            // to disk.
            pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            // Always the same path in the external storage root, so each call overwrites the
            // previous temp.jpg; createNewFile returning false for an existing file is ignored,
            // and FileOutputStream truncates it.
            file = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    InputStream is = new ByteArrayInputStream(baos.toByteArray());
                    int x = 0;
                    // Copies in 100 KB chunks; a 250 KB image takes three reads before read
                    // returns -1.
                    byte[] b = new byte[1024*100];
                    while((x = is.read(b)) != -1){
                        fos.write(b, 0, x);
                    }
                } finally {
                    // Closing in finally releases the file handle even when a write throws; the
                    // exception then reaches the outer catch.
                    fos.close();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while creating or writing the file results in null, which
                // doInBackground reports as "uploaderror".
                file=null;
            }
        }
        return file;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        // Take, select and request code 4 all go to the chooser's PhotoUtils; any other request
        // code is ignored.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
                mChoosePhoto.photoUtils.onActivityResult(this,requestCode,resultCode,data);
                break;
            default:
                break;
        }
    }
    /**
     * Formats with minute precision and a 24-hour clock; a new SimpleDateFormat is built on each
     * call.
     */
    public String getDataTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    /**
     * 发布招聘信息的异步任务
     */
    static class SendAdvertiseTask extends AsyncTask<String,String,String> {

        private String res;
        private OnResponseListener<String> listener;

        public SendAdvertiseTask(){
        }
        /**
         * Must be called before execute for the reply to reach anyone; with no listener,
         * onPostExecute drops the result.
         */
        public void setListener(OnResponseListener<String> listener)
        {
            this.listener=listener;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The map keys are the form field names sent to the server; params must hold at least
            // ten entries or indexing throws.
            Map<String,String> adverParam=new HashMap<>();//上传请求的参数
            adverParam.put("fateid0429625",params[0]);
            adverParam.put("distance",params[1]);
            adverParam.put("sex",params[2]);
            adverParam.put("age",params[3]);
            adverParam.put("indus",params[4]);
            adverParam.put("advtitle",params[5]);
            adverParam.put("advdetail",params[6]);
            adverParam.put("costone",params[7]);
            adverParam.put("totalgift",params[8]);
            adverParam.put("totalcost",params[9]);
            adverParam.put("validperiod","");//没有设置有效期限
            // leftgift starts equal to totalgift, both taken from the packet count in params[8].
            adverParam.put("leftgift",params[8]);
            // Set to "uploaderror" if the image cannot be written or the upload throws an IOException.
            String res="";
            try {
                // The picture is read from the static field at run time, on the background thread,
                // not when the task was created.
                File file=SendRecruitActivity.bitmapToFile(advPic);
                if(file==null)
                {
                    return "uploaderror";
                }
                // The reply string is returned as-is; onClick compares it against "notenough" and
                // "uploaderror".
                res=UploadUtils.uploadParamAndFile(sendAdvertiseUrl,adverParam,file);
            } catch (IOException e) {
                e.printStackTrace();
                res="uploaderror";
            }
            return res;
        }
        @Override
        protected void onPostExecute(String res)
        {
            super.onPostExecute(res);
            if(listener!=null)
            {
                // onPostExecute runs on the main thread, so the listener can update views and show
                // toasts directly.
                listener.onResponse(res);
            }
        }

        /**
         * Generic single-method callback; in this class it is used only with String for the upload
         * reply.
         */
        public interface OnResponseListener<T> {
            public void onResponse(T response);
        }
    }
}
