/*
 * Screen for composing and publishing a fate ticket. The user fills in a title, description, usage
 * notes, prices, a category and a 10, 20 or 30 day term, picks a picture, and taps send. The click
 * handler checks the fields in a fixed order and stops at the first failure with a toast.
 * Otherwise it starts SendFateTicketTask with an eight-string array that doInBackground reads by
 * index. The task turns the term into an end date, writes the static fateTicketPic bitmap to a
 * JPEG file, and passes the fields and file to UploadUtils.uploadParamAndFiles on a background
 * thread. The reply comes back on the UI thread: "uploaderror" shows a retry toast, and anything
 * else sets result code 1 and closes the screen.
 */
package com.elvezo.android.my;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import service.BirthNumIntentService;

import tools.UploadUtils;
import tools.XmlParserUtil;

/**
 * Implements SelectAddressInterface so the category dialog can report back to this screen; of its
 * setters, only setIndus does anything here.
 */
public class SendFateTicketActivity extends BaseActivity implements SelectAddressInterface,View.OnClickListener{
    // 缘分券图片
    private ImageView mIv_fateTicket_pic;
    // 缘分券标题
    private EditText mEt_fateTicketTitle;
    // 缘分券描述
    private EditText mEt_fateTicketDesc;
    // 缘分券图片
    private ImageView mIv_photo;
    // 用户信息
    private UserInfo mMyInfo;
    // 行业选择
    private RelativeLayout mRl_indusChoose;
    private TextView mTv_indus;
    //发缘分券过期日期选择
    RadioGroup expiredate_rg;
    // 发缘分券按键
    private Button mRl_fateTicketSend;
    private SharedPreferences preferences;
    private Intent intentService;

    private ChoosePhoto mChoosePhoto;
    Intent intent;
    //发布缘分券
    private static String sendFateTicketUrl = "https://www.ticket-host.example/fate-treasure/fate/discount/ftsend.action";
    // 缘分券input 长度计数
    private TextView mTv_titlecount;
    private TextView mTv_desccount;
    private TextView mTv_needKnowCount;
    int input;
    // 原价
    private EditText mEt_oldprice;
    //现价
    private TextView mEt_curprice;
    private EditText mEt_fateticketprice;
    // 缘分券使用说明
    private EditText mEt_needKnow;
    /**
     * Static, but reset to null in onCreate, so it stays null until a radio button is checked on
     * this screen.
     */
    private static String expiredate;
    public static final int SIGN = 1;
    public static final String SIGN_KEY = "sign_key";
    public static final int FLAGS_SIGN = 2;
    public static final int FLAGS_NICK = 3;
    public static final int NICK_NAME = 4;
    public static final String NICK_NAME_KEY = "nick_name_key";
    // 图片（bitmap格式）
    public static Bitmap fateTicketPic;
    private String ybid;
    private SharedPreferences sp;
    private SelectAddressDialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread. It provides the 500 ms pause before closing after a successful send.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfateticket);
        //获取数据
        preferences = getSharedPreferences("userInfo", 0);
        expiredate = null;
        // The user id comes from the "userInfo" preferences. If the key is absent it is "", and
        // that is still sent as the first upload field.
        ybid = preferences.getString("ybid", "");
        // initView must run first, because initData and initListener attach watchers and listeners
        // to the views it looks up and would otherwise hit null fields.
        initView();
        initData();
        initListener();
        intentService = new Intent(this, BirthNumIntentService.class);
    }

    private void initListener() {
        mRl_indusChoose.setOnClickListener(this);
        mIv_fateTicket_pic.setOnClickListener(this);
        // The first radio check sets expiredate, and until then sending is refused. Any id other
        // than the 10 and 20 buttons, including the 30 button, maps to "30".
        expiredate_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.expireDate_10:
                        expiredate = "10";
                        break ;
                    case R.id.expireDate_20:
                        expiredate = "20";
                        break ;
                    case R.id.expireDate_30:
                    default:
                        expiredate = "30";
                        break ;
                }
            }
        });
        mRl_fateTicketSend.setOnClickListener(this);
    }

    private void initData() {
        // 缘分券名称 输入文字长度监听
        mEt_fateTicketTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = s.toString().substring(start).getBytes().length;

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows the slots left: the byte length in the default charset is
                // divided by 3 with integer division. With Android's UTF-8 default, a Chinese
                // character is 3 bytes, so two of them give 40 - 6/3 = 38, while two ASCII letters
                // give 40 - 2/3 = 40.
                int num = 40 - s.toString().getBytes().length / 3;
                mTv_titlecount.setText(num+"");
            }
        });
        // 缘分券描述 输入文字长度监听
        mEt_fateTicketDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = s.toString().substring(start).getBytes().length;

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the title counter but starting from 100: ten Chinese characters (30
                // bytes) leave 90.
                int num = 100 - s.toString().getBytes().length / 3;
                mTv_desccount.setText(num+"");
            }
        });
        // 购买须知 输入文字长度监听
        mEt_needKnow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = s.toString().substring(start).getBytes().length;

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same computation as the description counter, shown for the usage notes.
                int num = 100 - s.toString().getBytes().length / 3;
                mTv_needKnowCount.setText(num+"");
            }
        });
    }

    private void initView() {
        initTitle(true, true, "发缘分券", "", false, "");
        //缘分券名称输入计数
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        //缘分券名称
        mEt_fateTicketTitle = (EditText) findViewById(R.id.et_fateTicketTitle);
        //缘分券描述字数计数
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        // 缘分券描述
        mEt_fateTicketDesc = (EditText) findViewById(R.id.et_fateTicketDesc);
        //购买须知字数计数
        mTv_needKnowCount = (TextView) findViewById(R.id.tv_needKnow);
        //缘分券购买须知
        mEt_needKnow = (EditText) findViewById(R.id.et_needKnow);

        mEt_oldprice = (EditText) findViewById(R.id.et_oldprice);
        // The current price is cast to TextView. On send its text is parsed as a double, so empty
        // or non-numeric text stops the send with the price-format toast.
        mEt_curprice = (TextView) findViewById(R.id.et_curprice);
        mRl_fateTicketSend = (Button) findViewById(R.id.rl_fateTicketSend);

        // The filter limits are three times the 40 and 100 the text watchers start from, the same
        // factor they divide byte lengths by.
        mEt_fateTicketTitle.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(40*3)});
        mEt_fateTicketDesc.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(100*3)});
        mEt_needKnow.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(100*3)});

        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);
        mIv_fateTicket_pic = (ImageView) findViewById(R.id.iv_fateTicket_pic);

        expiredate_rg = (RadioGroup) findViewById(R.id.expireDate_rg) ;

        // One ChoosePhoto instance is kept for the whole screen, because the permission result and
        // onActivityResult both route back to it.
        mChoosePhoto = new ChoosePhoto();
    }

    @Override
    public void setDistance(String str) {

    }

    @Override
    public void setGender(String str) {

    }

    @Override
    public void setAge(String str) {

    }

    @Override
    public void setIndus(String str) {
        // Fills the category text, which the send branch reads back as ftindus; an empty text
        // blocks sending.
        mTv_indus.setText(str);
    }

    @Override
    public void setAreaString(String str) {

    }

    @Override
    public void setTime(String str) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the request made in onClick. Results follow that request's order, camera
        // first and storage second. With fewer than two results, such as an empty array from a
        // cancelled request, nothing happens.
        if (requestCode == 2 && grantResults.length >= 2) {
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
        intent = new Intent(this, NickSignActivity.class);
        switch (v.getId()) {
            case R.id.rl_indusChoose:
                XmlParserUtil x = new XmlParserUtil();
                String[] indus = x.getAdvIndus(this);
                dialog = new SelectAddressDialog(this, this, 1, indus, mMyInfo, "sendFateTicket");
                dialog.showDialog();
                break;
            case R.id.iv_fateTicket_pic:
                // The picture listener is registered before the permission check, so it is in
                // place whether the dialog opens at once or later from onRequestPermissionsResult.
                mChoosePhoto.setFateTicketPicListener(this,mIv_fateTicket_pic,"p1");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    mChoosePhoto.setInfo(this, true);
                    mChoosePhoto.showPhotoDialog(this);
                } else {
                    // Request code 2 and the CAMERA-then-storage order here are what
                    // onRequestPermissionsResult relies on.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                }
                break;
            case R.id.rl_fateTicketSend:
                //步骤1:获取输入的缘分券内容
                String ftindus = mTv_indus.getText().toString();
                String fttitle = mEt_fateTicketTitle.getText().toString();
                String ftdesc = mEt_fateTicketDesc.getText().toString();

                String oldprice = mEt_oldprice.getText().toString();
                String curprice = mEt_curprice.getText().toString();
                String needknow = mEt_needKnow.getText().toString();
                //步骤2:进行非空判断
                if (StringUtil.isEmpty(fttitle)) {
                    ToastUtil.shortToast(this, "请填写缘分券名称");
                    return;
                }
                if (StringUtil.isEmpty(ftdesc)) {
                    ToastUtil.shortToast(this, "请填写活动介绍");
                    return;
                }
                if (fateTicketPic == null) {
                    ToastUtil.shortToast(this, "缘分券需要一张介绍图片");
                    return;
                }
                if (StringUtil.isEmpty(expiredate)) {
                    ToastUtil.shortToast(this, "请选择活动期限");
                    return;
                }
                if (StringUtil.isEmpty(ftindus)) {
                    ToastUtil.shortToast(this, "请选择所属类别");
                    return;
                }
                if (StringUtil.isEmpty(oldprice)) {
                    ToastUtil.shortToast(this, "请填写宝贝原价");
                    return;
                }
                // Both prices are parsed as doubles. An old price of 50 with a current price of 80
                // is rejected, while equal prices pass. A parse failure on either, such as an
                // empty current price, shows the format toast instead.
                try {
                    if (Double.parseDouble(oldprice) < Double.parseDouble(curprice)) {
                        ToastUtil.shortToast(this, "原价不可低于活动价");
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtil.shortToast(this, "请填写正确的价格");
                    return;
                }
                if (StringUtil.isEmpty(needknow)) {
                    ToastUtil.shortToast(this, "请填写购买须知");
                    return;
                }
                //开始发布缘分券
                SendFateTicketTask discountTask = new SendFateTicketTask();
                //设置回调监听事件
                discountTask.setListener(new SendFateTicketTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Only the exact string "uploaderror", which the task also returns when
                        // the upload throws, counts as failure. Any other reply takes the success
                        // path.
                        if ("uploaderror".equals(s)) {
                            ToastUtil.shortToast(SendFateTicketActivity.this, "缘宝君有点忙，请稍后再试");
                        } else {
                            // After 500 ms the success toast shows, result code 1 is set and the
                            // screen finishes. The controller starts this screen with request code
                            // 1.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.longToast(getBaseContext(), "缘分券创建成功，请耐心等待审核结果");
                                    Intent intent = new Intent();
                                    intent.setClass(SendFateTicketActivity.this, MyFateTicketActivity.class);
                                    setResult(1, intent);
                                    finish();
                                }
                            }, 500);
                        }
                    }
                });
                //执行缘分券发布
                discountTask.execute(new String[]{ybid, fttitle, ftdesc, expiredate, ftindus, oldprice, curprice, needknow});
                break;
        }
    }

    /**
     * Static nested task, so it holds no reference to the activity except through the listener; it
     * reads the static bitmap and URL directly.
     */
    static class SendFateTicketTask extends AsyncTask<String, String, String> {
        private String res;
        private OnResponseListener<String> listener;

        public SendFateTicketTask() {
        }

        //设置回调接口监听事件
        public void setListener(OnResponseListener<String> responseListener) {
            listener = responseListener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. The map keys are the request field names, and enddate is the
            // term in days turned into an absolute timestamp by addDateAfterXDays.
            Map<String, String> ticketParam = new HashMap<String, String>();
            ticketParam.put("fateid755fts", params[0]);
            ticketParam.put("prodname", params[1]);
            ticketParam.put("prodinfo", params[2]);
            ticketParam.put("enddate", addDateAfterXDays(params[3]));
            ticketParam.put("prodtype", params[4]);
            ticketParam.put("oldprice", params[5]);
            ticketParam.put("curprice", params[6]);
            ticketParam.put("needknow", params[7]);
            List<File> pics = new ArrayList<File>();
            String res = "";
            // The static field is read again here on the worker thread. With a bitmap,
            // bitmapToFile returns a non-null file and pics holds one entry; without one, pics
            // stays empty.
            if (fateTicketPic != null) {
                File file = bitmapToFile(fateTicketPic);
                pics.add(file);
            }
            // An IOException sets res to "uploaderror", and that is what onPostExecute passes
            // on.
            try {
                res = UploadUtils.uploadParamAndFiles(sendFateTicketUrl, ticketParam, pics);
            } catch (IOException e) {
                e.printStackTrace();
                res = "uploaderror";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (listener != null) {
                listener.onResponse(s);
            }
        }

        //回调接口，发布完成后返回服务器结果
        public interface OnResponseListener<T> {
            void onResponse(T s);
        }
    }
    //bitmap转换为file
    private static File bitmapToFile(Bitmap bitmap) {
        // Compresses as JPEG at quality 50 into one fixed file, temp.jpg in the external storage
        // root, overwritten on each call. Returns null only for a null bitmap. If writing fails,
        // the partial file is deleted, so the upload that reads it fails.
        File file = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            InputStream is = new ByteArrayInputStream(baos
                    .toByteArray());
            int x = 0;
            byte[] b = new byte[1024 * 100];
            // 建立临时文件，注意.jpg是创建出来文件的扩展名
            String path = Environment.getExternalStorageDirectory() + "/temp.jpg";
            file = new File(path);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Copies the in-memory JPEG in chunks of up to 102400 bytes until read returns
                    // -1. The finally closes fos even if a write throws.
                    while ((x = is.read(b)) != -1) {
                        fos.write(b, 0, x);
                    }
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return file;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Take, select and request code 4 results all go to the same photo helper. Any other
        // request code is ignored, and super is not called.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode,
                        data);
                break;
            case PhotoUtils.INTENT_SELECT:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode,
                        data);
                break;
            case 4:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode,
                        data);
                break;
        }
    }
    //获取系统时间的时间格式
    public String getDataTime(Date date){
        // Minute precision: four-digit year, month and day, then 24-hour hour and minute, with no
        // seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTime = simpleDateFormat.format(date);
        return nowTime;
    }
    /**
     * Formats now with the seconds pattern, parses it back and adds i days. That string is always
     * 19 characters, so the length test picks the same seconds pattern, and the result uses it
     * too; the round trip drops milliseconds. With i = "10" the result is ten calendar days after
     * now, to the second. A ParseException is only printed and leaves the calendar at now with no
     * days added. A non-numeric i throws NumberFormatException, which is not caught here.
     */
    private static String addDateAfterXDays(String i) {
        String date;
        Date currentDate = new Date();
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateStr = localFormat.format(currentDate);
        Calendar currentdate = Calendar.getInstance();
        SimpleDateFormat sdf;
        if(currentDateStr.length()>12){
            sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
            sdf =new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
            Date date1 = sdf.parse(currentDateStr);
            currentdate.setTime(date1);
            currentdate.add(Calendar.DATE,Integer.parseInt(i));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date finalday = currentdate.getTime();
        date = sdf.format(finalday);
        return date;
    }

}
