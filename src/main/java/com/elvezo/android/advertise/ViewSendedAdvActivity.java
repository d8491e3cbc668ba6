/*
 * Shows one red-packet advertisement that the user has already sent, fetched from a server by the
 * id passed in the launching intent. onCreate reads the stored user id and the advertise id, then
 * initView binds every widget and starts GetAdvertiseTask, which posts the id off the main thread
 * and parses the JSON reply into an Advertise. The task hands the result back on the main thread
 * to a listener, which stores it in adv and calls initData to fill the title, description, up to
 * eight pictures, targeting choices, packet counts and expiry status. Tapping the customers row
 * opens ViewSeeAdvCustomersActivity with the same advertise id.
 */
package com.elvezo.android.advertise;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import org.json.JSONObject;

import service.BirthNumIntentService;

import tools.InterfaceUtils;

public class ViewSendedAdvActivity extends BaseActivity implements SelectAddressInterface,View.OnClickListener{

	public static final String NICK_NAME_KEY = "nick_name_key";
	public static final String SIGN_KEY = "sign_key";
	private Intent intentService;
	public static final int SIGN = 1;
	public static final int FLAGS_SIGN = 2;
	public static final int FLAGS_NICK = 3;
    public static final int NICK_NAME = 4;
    private UserInfo mMyInfo;
    private ChoosePhoto mChoosePhoto;
    private SelectAddressDialog dialog;
    int input;
    Intent intent;
    private Handler handler = new Handler();
    private EditText mEt_advertiseTitle;
    private TextView mTv_titlecount;
    private TextView mTv_desccount;
    private RelativeLayout mRl_distanceChoose;
    private TextView mTv_distance;
    private RelativeLayout mRl_indusChoose;
    private TextView mTv_indus;
    RadioGroup gender_rg,expiredate_rg;
    RadioButton gender_male,gender_female,gender_all;
    CheckBox cb_age_all,cb_2030,cb_3040,cb_4050,cb_5060,cb_60up;
    private RelativeLayout mRl_gender;
    private TextView mTv_gender;
    private RelativeLayout mRl_ageChoose;
    private TextView mTv_ageChoose;
    private EditText mEt_advertiseDesc,mEt_advertiseCount,mEt_advertiseAmount;
    private TextView mTv_advertiseTotal;
    RadioButton expireDate_10,expireDate_20,expireDate_30;
    TextView mTv_adv_sendtime;
    TextView mTv_adv_status;
    TextView mTv_adv_bagcount;
    TextView mTv_adv_sendedbag;
    TextView mTv_adv_needsendbag;
    TextView mTv_adv_expiredate;
    TextView mTv_adv_expiredeal;
    private ImageView mIv_photo;
	private ImageView mIv_advertise_pic;
	private ImageView mIv_advertise_pic2;
	private ImageView mIv_advertise_pic3;
	private ImageView mIv_advertise_pic4;
	private ImageView mIv_advertise_pic5;
	private ImageView mIv_advertise_pic6;
	private ImageView mIv_advertise_pic7;
	private ImageView mIv_advertise_pic8;
	RelativeLayout mRl_viewAdvCustomer;
	private String redbagAdvid;
	TextView mTv_viewAdvCustomer;
    private String ybid;
    private SharedPreferences preferences;
    private SharedPreferences sp;
    private Advertise adv;
    /**
     * Prefix for picture names from the server; each name is appended as is, so the prefix must
     * carry its own trailing slash.
     */
    private String picRoot = "https://www.adserver.example/fate-treasure/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewsendedadv);
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
    	ybid = preferences.getString("ybid", "");
    	// Must be read before initView, because initView starts the fetch with this id.
    	redbagAdvid = getIntent().getStringExtra("advertiseid");
        initView();
        // Runs after initView, since it registers listeners on views that initView looks up.
        initListener();
        intentService = new Intent(this, BirthNumIntentService.class);
	}
	private void initListener() {
		mRl_viewAdvCustomer.setOnClickListener(this);
		mRl_indusChoose.setOnClickListener(this);
	}

	/**
	 * Called only from the fetch listener with a non-null Advertise, so every getter result here
	 * comes from the parsed server reply.
	 */
	private void initData(Advertise adv) {
		advid = adv.getId();
		mEt_advertiseTitle.setText(adv.getAdvtitle());
		mEt_advertiseDesc.setText(adv.getAdvdetail());
		Glide.with(this)
			  .load(picRoot+adv.getAdvpic())
			  .dontAnimate()
			  .into(mIv_advertise_pic);
		// The first picture is always loaded; pictures two to eight are loaded, and their views
		// made visible, only when the server sent a non-empty name. dontAnimate turns off Glide's
		// fade-in.
		if(!StringUtil.isEmpty(adv.getAdvpic2())){
			mIv_advertise_pic2.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic2())
			  .dontAnimate()
			  .into(mIv_advertise_pic2);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic3())){
			mIv_advertise_pic3.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic3())
			  .dontAnimate()
			  .into(mIv_advertise_pic3);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic4())){
			mIv_advertise_pic4.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic4())
			  .dontAnimate()
			  .into(mIv_advertise_pic4);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic5())){
			mIv_advertise_pic5.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic5())
			  .dontAnimate()
			  .into(mIv_advertise_pic5);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic6())){
			mIv_advertise_pic6.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic6())
			  .dontAnimate()
			  .into(mIv_advertise_pic6);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic7())){
			mIv_advertise_pic7.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic7())
			  .dontAnimate()
			  .into(mIv_advertise_pic7);
		}
		if(!StringUtil.isEmpty(adv.getAdvpic8())){
			mIv_advertise_pic8.setVisibility(View.VISIBLE);
			Glide.with(this)
			  .load(picRoot+adv.getAdvpic8())
			  .dontAnimate()
			  .into(mIv_advertise_pic8);
		}
		mTv_indus.setText(adv.getIndus());
		mTv_distance.setText(adv.getDistance());
		//性别
		if("1".equals(adv.getSex())){
			// Sex codes map to the radio buttons as "1" male, "2" female and "12" all; any other
			// value checks nothing here.
			gender_male.setChecked(true);
		}else if("2".equals(adv.getSex())){
			gender_female.setChecked(true);
		}else if("12".equals(adv.getSex())){
			gender_all.setChecked(true);
		}
		//年龄
		if("all".equals(adv.getAge())){
			// "all" ticks every age box, including the all box itself.
			cb_2030.setChecked(true);
			cb_3040.setChecked(true);
			cb_4050.setChecked(true);
			cb_5060.setChecked(true);
			cb_60up.setChecked(true);
			cb_age_all.setChecked(true);
		}else{
			// Otherwise each box is ticked by substring match, so an age string such as "23,45"
			// ticks the 20-30 and 40-50 boxes and leaves the all box as the layout set it.
			if(adv.getAge().contains("23")){
				cb_2030.setChecked(true);
			}
			if(adv.getAge().contains("34")){
				cb_3040.setChecked(true);
			}
			if(adv.getAge().contains("45")){
				cb_4050.setChecked(true);
			}
			if(adv.getAge().contains("56")){
				cb_5060.setChecked(true);
			}		
			if(adv.getAge().contains("6+")){
				cb_60up.setChecked(true);
			}
		}
		//有效期
		if("10".equals(adv.getValidperiod())){
			expireDate_10.setChecked(true);
		}else if("20".equals(adv.getValidperiod())){
			expireDate_20.setChecked(true);
		}else if("30".equals(adv.getValidperiod())){
			expireDate_30.setChecked(true);
		}
		//总红包个数 单个红包金额
		mEt_advertiseCount.setText(adv.getTotalgift());
		mEt_advertiseAmount.setText(adv.getCostone());
		// The counts and costs are shown as the server's strings, without recalculation.
		mTv_advertiseTotal.setText(adv.getTotalcost());
		//发布时间
		mTv_adv_sendtime.setText(adv.getBegindate());
		//广告状态
		if("0".equals(adv.getLeftgift())){
			mTv_adv_status.setText("已结束");
		}else{
			mTv_adv_status.setText("已发布");
		}
		// Both counts must be integer strings, or the parseInt calls below throw
		// NumberFormatException.
		String totalgift = adv.getTotalgift();
		String leftgift = adv.getLeftgift();
		//总红包个数
		mTv_adv_bagcount.setText(totalgift);
		//已发放红包个数
		int getgift = Integer.parseInt(totalgift)-Integer.parseInt(leftgift);
		mTv_adv_sendedbag.setText(String.valueOf(getgift));
		//待发放红包个数
		mTv_adv_needsendbag.setText(leftgift);
		//截止日期
		mTv_adv_expiredate.setText(adv.getEnddate());
		//到期处理
		if(getNowDateTime().compareTo(adv.getEnddate())<0){
			//未过期
			mTv_adv_expiredeal.setText("未过期");
		}else{
			//已过期
			mTv_adv_expiredeal.setText("已过期");
			// Reached when the current time string is not before enddate; compareTo is a plain
			// string comparison, so it orders by time only when enddate uses the same zero-padded
			// yyyy-MM-dd HH:mm:ss pattern.
			int lefts = Integer.parseInt(leftgift);
			if(lefts>0){
				// A refund note replaces the expired label only when packets are left. The amount
				// is the single-packet cost times the left count, e.g. "1.50" × 3 = 4.50, printed
				// with two decimals.
				double leftAmount = 0;
				//剩余红包的退还金额
				leftAmount = Double.parseDouble(adv.getCostone())*Integer.parseInt(leftgift);
				String exptip = "本条广告已于" +adv.getEnddate() + "结束，已发放红包"+getgift+"个，剩余红包"+leftgift+"个，合计金额"+String.format("%.2f", leftAmount)+"元，已于当日退还到您的小金库中，请在【我的收益-交易明细】中查看详细信息";
				mTv_adv_expiredeal.setText(exptip);
			}
		}
		//查看广告客户
		mTv_viewAdvCustomer= (TextView) findViewById(R.id.tv_viewAdvCustomer);
		}
	
	/**
	* 得到现在时间
	* @return 字符串 yyyy-MM-dd HH:mm:ss
	*/
	public static String getNowDateTime(){
	// Builds a new formatter on each call, so concurrent callers share no SimpleDateFormat state.
	Date currentDate = new Date();//得到当前系统时间
	SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	String currentDateStr = localFormat.format(currentDate);//将当前时间格式化
	return currentDateStr; 
	}
	
	/**
	 * Static nested task, so it holds no implicit reference to the activity; the result reaches
	 * the screen only through the listener set before execute.
	 */
	static class GetAdvertiseTask
            extends AsyncTask<String,String,Advertise> {

        private OnResponseListener<Advertise> listener;

        /**
         * Stays null unless the reply holds a non-empty adv field that parses, so null is the one
         * failure signal.
         */
        private Advertise mdis;

        public GetAdvertiseTask(){

        }

        public void setListener(OnResponseListener<Advertise> listener) {
            this.listener = listener;
        }

        @Override
        protected Advertise doInBackground(String... params) {

            String encode = "utf-8";
            // The shared static endpoint; the advertise id is the only parameter sent.
            String url = getAdvUrl;
            Map<String, String> param = new HashMap<String, String>();
            // params[0] is the advertise id passed to execute.
            param.put("verid702", params[0]);

            String res = InterfaceUtils.submitPostData(param, encode, url);
            JSONObject resJson = InterfaceUtils.parseEasyJson(res);
            try {
            	// getString throws when the reply has no "res" key, which the catch below absorbs,
            	// leaving the result null.
            	resJson.getString("res");
            	String adv = resJson.getString("adv");
                if(!StringUtil.isEmpty(adv)){
                	// fastjson maps the adv JSON string onto Advertise fields.
                	mdis = JSON.parseObject(adv,Advertise.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs off the main thread, so it must not touch views; onPostExecute delivers the
            // value on the main thread.
            return mdis;
        }

        @Override
        protected void onPostExecute(Advertise mdis) {
            super.onPostExecute(mdis);
            // With no listener set the result is dropped.
            if(listener != null){
                listener.onResponse(mdis);
            }
        }

        /**
         * Single-method callback so the task can report to any caller without knowing the
         * activity.
         */
        public interface OnResponseListener<T>{
            void onResponse(T result);
        }
    }
	private static String getAdvUrl = "https://www.adserver.example/fate-treasure/fate/my/getadvbyid.action";
	/**
	 * Static, so it outlives this activity and is shared by every instance. initData sets it.
	 */
	private static String advid;


    private void initView() {
        // Sets the screen title bar through BaseActivity before the views are looked up.
        initTitle(true, true, "缘份红包广告","",false,"");
      
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        mEt_advertiseTitle = (EditText) findViewById(R.id.et_advertiseTitle);
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        mEt_advertiseDesc = (EditText) findViewById(R.id.et_advertiseDesc);
        mEt_advertiseAmount = (EditText) findViewById(R.id.et_advertiseAmount);
        mEt_advertiseCount = (EditText) findViewById(R.id.et_advertiseCount);
        mTv_advertiseTotal = (TextView) findViewById(R.id.tv_advertiseTotal);
        // Caps the title at 120 and the description at 300, as measured by NickSignActivity's
        // filter.
        mEt_advertiseTitle.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(120)});
        mEt_advertiseDesc.setFilters(new InputFilter[]{new NickSignActivity.MyLengthFilter(300)});
        mRl_distanceChoose = (RelativeLayout) findViewById(R.id.rl_distanceChoose);
        mTv_distance = (TextView) findViewById(R.id.tv_distance);
        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);
        
        mIv_advertise_pic = (ImageView) findViewById(R.id.iv_advertise_pic);
        mIv_advertise_pic2 = (ImageView) findViewById(R.id.iv_advertise_pic2);
        mIv_advertise_pic3 = (ImageView) findViewById(R.id.iv_advertise_pic3);
        mIv_advertise_pic4 = (ImageView) findViewById(R.id.iv_advertise_pic4);
        mIv_advertise_pic5 = (ImageView) findViewById(R.id.iv_advertise_pic5);
        mIv_advertise_pic6 = (ImageView) findViewById(R.id.iv_advertise_pic6);
        mIv_advertise_pic7 = (ImageView) findViewById(R.id.iv_advertise_pic7);
        mIv_advertise_pic8 = (ImageView) findViewById(R.id.iv_advertise_pic8);
        
        gender_rg = (RadioGroup) findViewById(R.id.gender_rg);
        expiredate_rg = (RadioGroup) findViewById(R.id.expireDate_rg);
        
        gender_male = (RadioButton) findViewById(R.id.gender_male);
        gender_female = (RadioButton) findViewById(R.id.gender_female);
        gender_all = (RadioButton) findViewById(R.id.gender_all);
        
        cb_2030 = (CheckBox) findViewById(R.id.cb_2030);
        cb_3040 = (CheckBox) findViewById(R.id.cb_3040);
        cb_4050 = (CheckBox) findViewById(R.id.cb_4050);
        cb_5060 = (CheckBox) findViewById(R.id.cb_5060);
        cb_60up = (CheckBox) findViewById(R.id.cb_60up);
        cb_age_all = (CheckBox) findViewById(R.id.cb_age_all);
        
        expireDate_10 = (RadioButton) findViewById(R.id.expireDate_10);
        expireDate_20 = (RadioButton) findViewById(R.id.expireDate_20);
        expireDate_30 = (RadioButton) findViewById(R.id.expireDate_30);
        
        mTv_adv_sendtime = (TextView) findViewById(R.id.tv_adv_sendtime);
        mTv_adv_status = (TextView) findViewById(R.id.tv_adv_status);
        mTv_adv_bagcount = (TextView) findViewById(R.id.tv_adv_bagcount);
        mTv_adv_sendedbag = (TextView) findViewById(R.id.tv_adv_sendedbag);
        mTv_adv_needsendbag = (TextView) findViewById(R.id.tv_adv_needsendbag);
        mTv_adv_expiredate = (TextView) findViewById(R.id.tv_adv_expiredate);
        mTv_adv_expiredeal = (TextView) findViewById(R.id.tv_adv_expiredeal);
        mTv_viewAdvCustomer= (TextView) findViewById(R.id.tv_viewAdvCustomer);
        mRl_viewAdvCustomer= (RelativeLayout) findViewById(R.id.rl_viewAdvCustomer);
        
        // Starting the fetch here means initData can only run after every field above is bound.
        GetAdvertiseTask distask = new GetAdvertiseTask();
        distask.setListener(new GetAdvertiseTask.OnResponseListener<Advertise>() {
            @Override
            public void onResponse(Advertise mdis) {
                // Skips a failed fetch, and a reply that arrives after the activity is destroyed,
                // so no views are updated on a dead screen.
                if (mdis == null || isDestroyed()) {
                    return;
                }
                adv = mdis;
                initData(adv);
            }
        });
        distask.execute(redbagAdvid);
    }

    /**
     * SelectAddressInterface callbacks write a chosen value into the matching text view.
     */
    @Override
    public void setDistance(String distance) {
        mTv_distance.setText(distance);
    }

    @Override
    public void setAreaString(String areaString) {
    }

    @Override
    public void setTime(String time) {
    }

    @Override
    public void setGender(String gender) {
        mTv_gender.setText(gender);
    }

    @Override
    public void setAge(String age) {
        mTv_ageChoose.setText(age);
    }

    @Override
    public void setIndus(String indus) {
        mTv_indus.setText(indus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 expects camera in grantResults[0] and storage in grantResults[1]; the
        // photo dialog opens only when both are granted, and the first denied one names itself in
        // the toast.
        switch (requestCode) {
            case 2:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                	Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                	Toast.makeText(this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_SHORT).show();
                } else {
                    mChoosePhoto.setInfo(this, true);
                    mChoosePhoto.showPhotoDialog(this);
                }
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        intent = new Intent(this, NickSignActivity.class);
        switch (v.getId()) {
            // Passes the same advertise id from the launching intent, not the one parsed from the
            // server.
            case R.id.rl_viewAdvCustomer:
                Intent intent1 = new Intent(this,ViewSeeAdvCustomersActivity.class);
                intent1.putExtra("advid",redbagAdvid);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera, gallery and request code 4 results are forwarded to the photo helper, which
            // handles each code.
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
                //选择相册、拍照的返回事件
                mChoosePhoto.photoUtils.onActivityResult(ViewSendedAdvActivity.this, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }
    

    /**
     * Formats to minute precision, unlike getNowDateTime, which includes seconds.
     */
    public String getDataTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }


	
}
