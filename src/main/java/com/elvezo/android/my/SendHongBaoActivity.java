/*
 * Collects the settings for a red-packet advertisement (target distance, gender and age bands,
 * expiry, industry, title, description, per-packet amount, packet count and up to eight pictures)
 * and submits them to a server. onCreate runs initView, initData and initListener in that order.
 * After that, every click goes through onClick, which opens pickers, asks for camera and storage
 * permission, previews the target audience, or validates the form and sends it. Gender, expiry and
 * the eight picture bitmaps are static fields, shared between the listeners, the validation and
 * the static SendAdvertiseTask. Sending writes each non-null bitmap to a JPEG file and uploads the
 * files with the form fields off the main thread. Unless the response is one of the two error
 * markers, the activity then finishes with result code 1 after 800 ms.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.R;
import com.elvezo.android.advertise.ViewAdvCustomersActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import jiguang.chat.utils.dialog.LoadDialog;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import service.BirthNumIntentService;

import tools.UploadUtils;
import tools.XmlParserUtil;

/**
 * As the SelectAddressInterface, this activity is handed to each SelectAddressDialog built in
 * onClick. As the OnClickListener, it receives every click registered in initListener in one
 * switch.
 */
public class SendHongBaoActivity extends BaseActivity implements SelectAddressInterface, View.OnClickListener {

    Intent intent;
    public static final int FLAGS_SIGN = 2;
    public static final int FLAGS_NICK = 3;
    // 接收返回的key
    @SuppressWarnings("unused")
    public static final String SIGN_KEY = "sign_key";
    @SuppressWarnings("unused")
    public static final String NICK_NAME_KEY = "nick_name_key";
    public static final int SIGN = 1;
    public static final int NICK_NAME = 4;

    private UserInfo mMyInfo;
    private ImageView mIv_photo;
    private Button mRl_advertiseSend;

    private Button mRl_customerView;
    private ChoosePhoto mChoosePhoto;
    private TextView mTv_titlecount;
    private EditText mEt_advertiseTitle;
    private TextView mTv_desccount;
    private EditText mEt_advertiseDesc;
    private RelativeLayout mRl_distanceChoose;
    private TextView mTv_distance;
    private RelativeLayout mRl_gender;
    private TextView mTv_gender;
    private RelativeLayout mRl_ageChoose;
    private TextView mTv_ageChoose;
    private RelativeLayout mRl_indusChoose;

    private TextView mTv_indus;
    private EditText mEt_advertiseAmount;
    private EditText mEt_advertiseCount;
    private TextView mTv_advertiseTotal;
    private SelectAddressDialog dialog;


    private ImageView mIv_advertise_pic;
    private ImageView mIv_advertise_pic2;
    private ImageView mIv_advertise_pic3;
    private ImageView mIv_advertise_pic4;
    private ImageView mIv_advertise_pic5;
    private ImageView mIv_advertise_pic6;
    private ImageView mIv_advertise_pic7;
    private ImageView mIv_advertise_pic8;

    /**
     * Created during construction, which happens on the main thread, so the success Runnable
     * posted from the task listener runs on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Picture slots 1 to 8. This class only reads them: send validation requires advPic, and
     * SendAdvertiseTask uploads each slot that is non-null. Being static, they outlive a single
     * instance of the activity within the process.
     */
    public static Bitmap advPic;
    public static Bitmap advPic2;
    public static Bitmap advPic3;
    public static Bitmap advPic4;
    public static Bitmap advPic5;
    public static Bitmap advPic6;
    public static Bitmap advPic7;
    public static Bitmap advPic8;

	/**
	 * Written only by the radio-group listeners. Because they are static, a value chosen in an
	 * earlier instance of this activity in the same process is still set and passes validation
	 * here.
	 */
	private static String expiredate;
	private static String gender;
	private static String area;
	RadioGroup gender_rg;
	RadioGroup expiredate_rg;

	/**
	 * Age-band boxes, mapped in onClick to the codes "23", "34", "45", "56" and "6+". cB_age_all
	 * maps to "all" and takes precedence over the others.
	 */
	private CheckBox cB_2030;
	private CheckBox cB_3040;
	private CheckBox cB_4050;
	private CheckBox cB_5060;
	private CheckBox cB_60up;
	private CheckBox cB_age_all;

	int input;

	private Intent intentService;

	/**
	 * Target passed to UploadUtils.uploadParamAndFiles together with the field map and picture
	 * files built in doInBackground.
	 */
	private static String sendAdvertiseUrl = "https://api.example/fate-treasure/fate/my/advsend.action";
	private SharedPreferences preferences;
	private SharedPreferences sp;
	/**
	 * Read once in onCreate from the "userInfo" preferences and sent as the first task parameter,
	 * under the key "fateid0429623".
	 */
	private String ybid;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendhongbao);

		// Private preferences file "userInfo". Only the "ybid" entry is read here, with an
		// empty-string default when it is absent.
		preferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		ybid = preferences.getString("ybid", "");

		// The order matters: initData and initListener dereference the view fields that initView
		// assigns, so running either one first would throw a NullPointerException.
		initView();
		initData();
		initListener();

		intentService = new Intent(this, BirthNumIntentService.class);
	}

	private void initListener() {

		mRl_distanceChoose.setOnClickListener(this);
		mRl_indusChoose.setOnClickListener(this);
		mIv_advertise_pic.setOnClickListener(this);
		mIv_advertise_pic2.setOnClickListener(this);
		mIv_advertise_pic3.setOnClickListener(this);
		mIv_advertise_pic4.setOnClickListener(this);
		mIv_advertise_pic5.setOnClickListener(this);
		mIv_advertise_pic6.setOnClickListener(this);
		mIv_advertise_pic7.setOnClickListener(this);
		mIv_advertise_pic8.setOnClickListener(this);

		mRl_advertiseSend.setOnClickListener(this);
		mRl_customerView.setOnClickListener(this);

		// Maps the checked gender button to a code: male gives "1", female gives "2", and any
		// other id gives "12". gender stays as it was until the first check change.
		gender_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,
										 int checkedId) {
				if (checkedId== R.id.gender_male){
					gender = "1";
				}else if (checkedId== R.id.gender_female){
					gender="2";
				}else{
					gender="12";
				}
			}
		});


		// Maps the expiry choice to "10" or "20". Any other checked id, including a third button,
		// gives "30".
		expiredate_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId== R.id.expireDate_10){
					expiredate = "10";
				}else if (checkedId== R.id.expireDate_20){
					expiredate="20";
				}else{
					expiredate="30";
				}
			}
		});

		// The link runs one way only: the all box checks or clears all five bands, but toggling a
		// band never updates the all box. At send time a checked all box still wins over the
		// individual bands.
		cB_age_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cB_2030.setChecked(true);
					cB_3040.setChecked(true);
					cB_4050.setChecked(true);
					cB_5060.setChecked(true);
					cB_60up.setChecked(true);
				}
				else{
					cB_2030.setChecked(false);
					cB_3040.setChecked(false);
					cB_4050.setChecked(false);
					cB_5060.setChecked(false);
					cB_60up.setChecked(false);
				}

			}
		});
	}

	/**
	 * Attaches text watchers that keep the remaining-length counters and the computed total up to
	 * date as the user types.
	 */
	private void initData() {
		mEt_advertiseTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String charSequence = s.toString().substring(start);
				input = charSequence.getBytes().length;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Counts remaining characters as 40 minus the UTF-8 byte length divided by 3. Four
				// Chinese characters are 12 bytes, giving 36. Two ASCII letters are 2 bytes, which
				// divides down to 0, so the counter still shows 40.
				int num = 40 - (s.toString().getBytes().length / 3);
				mTv_titlecount.setText("" + num);

			}
		});

		mEt_advertiseDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String charSequence = s.toString().substring(start);
				input = charSequence.getBytes().length;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Same scheme with a base of 100. Thirty Chinese characters are 90 bytes, giving
				// 100 - 30 = 70.
				int num = 100 - (s.toString().getBytes().length / 3);
				mTv_desccount.setText("" + num);

			}
		});

		mEt_advertiseAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String charSequence = s.toString().substring(start);
				input = charSequence.getBytes().length;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Recomputes the total only when both fields are non-empty, as amount times count
				// to one decimal: "0.5" and "3" give "1.5". Here the count is parsed as an
				// integer, so a count like "2.5" throws, is caught, and leaves the previous total
				// on screen.
				if (!StringUtil.isEmpty(s.toString()) && !StringUtil.isEmpty(mEt_advertiseCount.getText().toString())) {
					try {
						float num = Float.valueOf(s.toString()) * Integer.valueOf(mEt_advertiseCount.getText().toString());
						mTv_advertiseTotal.setText(String.format("%.1f", num));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});

		mEt_advertiseCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String charSequence = s.toString().substring(start);
				input = charSequence.getBytes().length;
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!StringUtil.isEmpty(s.toString()) && !StringUtil.isEmpty(mEt_advertiseAmount.getText().toString())) {
					try {
						// Mirror of the amount watcher, triggered by the count. It parses both
						// fields as floats, so "2.5" × "0.4" shows "1.0".
						float num = Float.valueOf(s.toString()) * Float.valueOf(mEt_advertiseAmount.getText().toString());
						mTv_advertiseTotal.setText(String.format("%.1f", num));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {

        //初始化页面的基本信息
        initTitle(true, true, "缘份红包广告", "", false, "");
        mTv_titlecount = (TextView) findViewById(R.id.tv_titlecount);
        mEt_advertiseTitle = (EditText) findViewById(R.id.et_advertiseTitle);
        mTv_desccount = (TextView) findViewById(R.id.tv_desccount);
        mEt_advertiseDesc = (EditText) findViewById(R.id.et_advertiseDesc);
        mEt_advertiseAmount = (EditText) findViewById(R.id.et_advertiseAmount);
        mEt_advertiseCount = (EditText) findViewById(R.id.et_advertiseCount);
        mTv_advertiseTotal = (TextView) findViewById(R.id.tv_advertiseTotal);

        mRl_advertiseSend = (Button) findViewById(R.id.rl_advertiseSend);
        mRl_customerView = (Button) findViewById(R.id.rl_customerView);

		// The filter arguments 120 and 300 are three times the counter bases 40 and 100 used by
		// the watchers in initData.
		mEt_advertiseTitle.setFilters(new InputFilter[] { new NickSignActivity.MyLengthFilter(120) });
		mEt_advertiseDesc.setFilters(new InputFilter[] { new NickSignActivity.MyLengthFilter(300) });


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
		expiredate_rg  = (RadioGroup) findViewById(R.id.expireDate_rg);
		cB_2030 = (CheckBox) findViewById(R.id.cb_2030);
		cB_3040 = (CheckBox) findViewById(R.id.cb_3040);
		cB_4050 = (CheckBox) findViewById(R.id.cb_4050);
		cB_5060 = (CheckBox) findViewById(R.id.cb_5060);
		cB_60up = (CheckBox) findViewById(R.id.cb_60up);
		cB_age_all = (CheckBox) findViewById(R.id.cb_age_all);
		// A single ChoosePhoto serves all eight slots. Each picture click calls
		// setAdvertisePicListener on it to retarget it before the picker dialog opens.
		mChoosePhoto = new ChoosePhoto(); //图片选取/裁剪 一体化
    }

    /**
     * Dialog callback. The text placed in mTv_distance is read back in onClick, where the no-limit
     * label is replaced before use.
     */
    @Override
    public void setDistance(String distance) {
        mTv_distance.setText(distance);
    }

    @Override
    public void setGender(String gender) {
        mTv_gender.setText(gender);
    }

    @Override
    public void setAge(String age) {
        mTv_ageChoose.setText(age);
    }

    /**
     * The chosen industry text becomes advindus at send time, and sending is refused while it is
     * empty.
     */
    @Override
    public void setIndus(String indus) {
        mTv_indus.setText(indus);
    }

    @Override
    public void setAreaString(String area) {

    }

    @Override
    public void setTime(String time) {

    }

    /**
     * Handles the result of the request that onClick makes with code 2. The camera result sits at
     * index 0 and storage at index 1, matching the order of the request array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check skips an interrupted request, which returns an empty grant array. A
        // refused camera permission is reported before storage is even checked.
        if (requestCode == 2 && grantResults.length >= 2) {
        	if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        		Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
        	} else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
        		Toast.makeText(this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_SHORT).show();
			} else {
				// Both permissions were granted, so the picker opens for the slot that the last
				// picture click targeted.
				mChoosePhoto.setInfo(this, true);
		        mChoosePhoto.showPhotoDialog(this);
			}
        }
    }

    @SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {

		this.intent = new Intent(this, NickSignActivity.class);
        switch (v.getId()) {

        	// Industry options come from XmlParserUtil and go to a dialog with mode 1. The dialog
        	// is given this activity as its callback, which is how setIndus can be reached.
        	case R.id.rl_indusChoose:
        		String[] indus = new XmlParserUtil().getAdvIndus(this);
        		this.dialog = new SelectAddressDialog(this, this, 1, indus, mMyInfo, "sendHongBao");
                this.dialog.showDialog();
                break;
			case R.id.iv_advertise_pic:
				// The picker is retargeted to slot 1 with tag "p1" before the permission check. If
				// permission first has to be requested, onRequestPermissionsResult then opens the
				// dialog for this same slot.
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic, "p1");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
			        mChoosePhoto.showPhotoDialog(this);
				} else {
					// Asks for camera and read-storage permission together under request code 2.
					// No dialog opens until the result arrives.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic2:
				// Same flow as slot 1 for slot 2 with tag "p2". The cases for slots 3 to 8 differ
				// only in the image view and the tag.
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic2, "p2");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic3:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic3, "p3");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic4:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic4, "p4");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic5:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic5, "p5");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic6:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic6, "p6");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic7:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic7, "p7");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.iv_advertise_pic8:
				mChoosePhoto.setAdvertisePicListener(this, mIv_advertise_pic8, "p8");
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					mChoosePhoto.setInfo(this, true);
					mChoosePhoto.showPhotoDialog(this);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
				}
				break;
			case R.id.rl_distanceChoose:
				// A fresh dialog is built on each click and replaces the one held in this.dialog.
				this.dialog = new SelectAddressDialog(this);
				this.dialog.showDistanceDialog(this, mMyInfo);
				break;
			case R.id.rl_customerView:
				// 预览目标客群
				String dis = mTv_distance.getText().toString();
				// The no-limit label is passed on as the literal "666". Any other label text is
				// passed exactly as displayed.
				if ("距离不限".equals(dis)) {
					dis = "666";
				}
				// Collects a code plus a comma for each checked band. For example, checking 20–30
				// and 40–50 builds "23,45,", and the trailing comma is cut below to give "23,45".
				StringBuffer agesc = new StringBuffer("");
				if(cB_2030.isChecked()) {
					agesc = agesc.append("23").append(",");
				}
				if(cB_3040.isChecked()) {
					agesc = agesc.append("34").append(",");
				}
				if(cB_4050.isChecked()) {
					agesc = agesc.append("45").append(",");
				}
				if(cB_5060.isChecked()) {
					agesc = agesc.append("56").append(",");
				}
				if(cB_60up.isChecked()) {
					agesc = agesc.append("6+").append(",");
				}
				String finalAgec = "";

				if(cB_age_all.isChecked()){
					finalAgec = "all";
				}else if(agesc.toString().length()>0){
					// This branch runs only when at least one band appended text, so removing the
					// last character always removes a comma.
					finalAgec = agesc.toString().substring(0, agesc.length() - 1);
				}

				// A preview needs gender, age and distance. If any is missing, a hint toast is
				// shown and nothing is launched.
				if (StringUtil.isEmpty(gender) || StringUtil.isEmpty(finalAgec) || StringUtil.isEmpty(dis)) {
					ToastUtil.longToast(this, "设置 距离/性别/年龄，可帮助您更加精准高效锁定目标顾客");
				} else {
					final String fdis = dis;
					final String ffAgec = finalAgec;

					// Hands the three criteria to ViewAdvCustomersActivity as the extras
					// "distance", "gender" and "age".
					Intent intent = new Intent(this, ViewAdvCustomersActivity.class);
					intent.putExtra("distance", fdis);
					intent.putExtra("gender", gender);
					intent.putExtra("age", ffAgec);
					startActivity(intent);
				}
				break;
			case R.id.rl_advertiseSend:

				// Same distance and age derivation as the preview case, repeated so that the
				// values sent match what the preview would show.
				String distance = mTv_distance.getText().toString();
				if ("距离不限".equals(distance)) {
					distance = "666";
				}

                StringBuffer ages = new StringBuffer("");
				if(cB_2030.isChecked()) {
					ages = ages.append("23").append(",");
				}
				if(cB_3040.isChecked()) {
					ages = ages.append("34").append(",");
				}
				if(cB_4050.isChecked()) {
					ages = ages.append("45").append(",");
				}
				if(cB_5060.isChecked()) {
					ages = ages.append("56").append(",");
				}
				if(cB_60up.isChecked()) {
					ages = ages.append("6+").append(",");
				}

				String finalAge = "";
				if(cB_age_all.isChecked()){
					finalAge = "all";
				}else if(ages.toString().length()>0){
					finalAge = ages.toString().substring(0, ages.length() - 1);
				}

				final String advindus = mTv_indus.getText().toString();
				final String advtitle = mEt_advertiseTitle.getText().toString();
				final String advdesc = mEt_advertiseDesc.getText().toString();
				// This local copy only shadows the static field. SendAdvertiseTask reads all eight
				// static slots itself.
				final Bitmap advPic = SendHongBaoActivity.advPic;
				final String advamount = mEt_advertiseAmount.getText().toString();
				final String advcount = mEt_advertiseCount.getText().toString();
				final String advtotal = mTv_advertiseTotal.getText().toString();


				// Checks run in a fixed order and stop at the first failure: target criteria,
				// expiry, industry, title, description, first picture, amount, amount range,
				// count.
				if (StringUtil.isEmpty(gender) || StringUtil.isEmpty(finalAge) || StringUtil.isEmpty(distance) ) {

					ToastUtil.shortToast(this, "请设定目标顾客的距离、性别、年龄");
				}else{

					if (StringUtil.isEmpty(expiredate)){
						ToastUtil.shortToast(this, "请选择广告期限");
					}
					else if(StringUtil.isEmpty(advindus)){
						ToastUtil.shortToast(this, "请选择广告推送栏目");
					}
					else if(StringUtil.isEmpty(advtitle)){
						ToastUtil.shortToast(this, "给广告起个响亮的标题吧");
					}else if(StringUtil.isEmpty(advdesc)){
						ToastUtil.longToast(this, "广告内容很关键，可以让顾客快速了解您的产品，快来描述一下吧");
					}else if(SendHongBaoActivity.advPic ==null){
						ToastUtil.shortToast(this, "请选择广告图片");
					}else if(StringUtil.isEmpty(advamount)){
						ToastUtil.shortToast(this, "请填写红包金额");
					}else{
						// Text that cannot be parsed becomes 0, so it fails with the below-minimum
						// message.
						float num;
						try {
							num = Float.valueOf(advamount);
						} catch (NumberFormatException e) {
							num = 0;
						}
						// The allowed range is 0.1 to 2 inclusive. "0.1" is accepted because the
						// float 0.1f is slightly larger than the double 0.1. "0.05" and "2.5" are
						// rejected.
						if  (num<0.1){
							ToastUtil.shortToast(this, "单个红包金额不得小于0.1元");
						}else if (num>2.0f){
							ToastUtil.shortToast(this, "单个红包金额不得大于2元");
						}else if(StringUtil.isEmpty(advcount)){
							ToastUtil.shortToast(this, "请填写广告(红包)数量");
						}else{
							final String fdistance = distance;
							final String fage = finalAge;

							// A new task is built on every send, since an AsyncTask instance can
							// be executed only once.
							SendAdvertiseTask task = new SendAdvertiseTask();
							task.setListener(new SendAdvertiseTask.OnResponseListener<String>() {

								@Override
								public void onResponse(String res) {

									// "notenough" and "uploaderror" are the only failure outcomes.
									// Any other response text is treated as success.
									if ("notenough".equals(res)) {
										LoadDialog.dismiss(SendHongBaoActivity.this);
										ToastUtil.shortToast(SendHongBaoActivity.this, "账户余额不足，请充值后再发布广告");
									} else if ("uploaderror".equals(res)) {
										ToastUtil.shortToast(SendHongBaoActivity.this, "缘宝君有点忙，请稍后再试");
									}
									else{

										// Success waits 800 ms, then shows the toast, sets result
										// code 1 and finishes, so the caller can react in its
										// onActivityResult.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {

												ToastUtil.shortToast(getBaseContext(), "广告创建成功，请耐心等待审核结果");
												Intent intent=new Intent();
												SendHongBaoActivity.this.setResult(1,intent);

												SendHongBaoActivity.this.finish();
											}
										}, 800);
									}

								}
							});
							// The argument order is fixed: doInBackground reads these values by
							// index 0 to 11, ending with the expiry code at index 11.
							task.execute(ybid, fdistance, gender, fage, advindus, advtitle, advdesc, advamount, advcount, advtotal, area, expiredate);
						}
					}
				}

            // The send case has no break, so it falls into default, which only breaks.
            default:
                break;
        }


    }


    /**
     * 发送广告异步任务
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, String> {

        /**
         * Set through setListener before execute. A null listener silently drops the response.
         */
        private OnResponseListener<String> listener;
        private String res;

        public SendAdvertiseTask() {

        }

        /**
         * Receives the raw server response, or "uploaderror" when the upload throws IOException.
         */
        public static interface OnResponseListener<T> {
            void onResponse(T response);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a worker thread, so the network upload and file writes stay off the main thread.
         */
        @Override
        protected String doInBackground(String... params) {

            // Maps the positional parameters to form fields. The amount goes to "costone", the
            // displayed total to "totalcost", and gender to "sex".
            Map<String, String> adverParam = new HashMap<String, String>();
            adverParam.put("fateid0429623", params[0]);
            adverParam.put("distance", params[1]);
            adverParam.put("sex", params[2]);
            adverParam.put("age", params[3]);
            adverParam.put("indus", params[4]);
            adverParam.put("advtitle", params[5]);
            adverParam.put("advdetail", params[6]);
            adverParam.put("costone", params[7]);
            adverParam.put("totalgift", params[8]);
            adverParam.put("totalcost", params[9]);
            adverParam.put("validperiod", "");
            // "leftgift" is sent with the same count as "totalgift".
            adverParam.put("leftgift", params[8]);
            adverParam.put("expiredate",params[11]);

            String res = "";
            // Files are added in slot order, skipping empty slots. With slots 1 and 3 filled, the
            // list is temp.jpg followed by temp3.jpg.
            List<File> pics = new ArrayList<>();
            if (advPic != null) {
                pics.add(bitmapToFile(advPic));
            }
            if (advPic2 != null) {
                pics.add(bitmapToFile2(advPic2));
            }
            if (advPic3 != null) {
                pics.add(bitmapToFile3(advPic3));
            }
            if (advPic4 != null) {
                pics.add(bitmapToFile4(advPic4));
            }
            if (advPic5 != null) {
                pics.add(bitmapToFile5(advPic5));
            }
            if (advPic6 != null) {
                pics.add(bitmapToFile6(advPic6));
            }
            if (advPic7 != null) {
                pics.add(bitmapToFile7(advPic7));
            }
            if (advPic8 != null) {
                pics.add(bitmapToFile8(advPic8));
            }


            // An IOException becomes the marker "uploaderror", which the listener in onClick
            // recognises. Otherwise the server's text is returned unchanged.
            try {
                res = UploadUtils.uploadParamAndFiles(sendAdvertiseUrl, adverParam, pics);
            } catch (IOException e) {
                e.printStackTrace();
                res = "uploaderror";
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
    }


	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile(Bitmap pic) {
		File file = null;
		// Returns null only when pic is null. When writing fails, the exception is printed and the
		// partial file is deleted, so the upload that reads it fails.
		if (pic != null) {
			// The bitmap is encoded fully into memory first, then copied to disk.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			// Fixed path at the root of external storage. Every call overwrites the previous
			// temp.jpg.
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					// Copies the encoded bytes in 100 KB chunks until read returns -1.
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile2(Bitmap pic) {
		// Identical to bitmapToFile except that it writes temp2.jpg. Each slot has its own file
		// name, so one upload's pictures never overwrite each other.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp2.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile3(Bitmap pic) {
		// Same as bitmapToFile, writing temp3.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp3.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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


	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile4(Bitmap pic) {
		// Same as bitmapToFile, writing temp4.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp4.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile5(Bitmap pic) {
		// Same as bitmapToFile, writing temp5.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp5.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile6(Bitmap pic) {
		// Same as bitmapToFile, writing temp6.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp6.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile7(Bitmap pic) {
		// Same as bitmapToFile, writing temp7.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp7.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

	/**
	 * bitmap转为file
	 */
	private static File bitmapToFile8(Bitmap pic) {
		// Same as bitmapToFile, writing temp8.jpg.
		File file = null;
		if (pic != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pic.compress(Bitmap.CompressFormat.JPEG, 50, baos);// CompressFormat转换的格式，Quality图片质量的等级，100为最佳，stream写入的流
			file = new File(Environment.getExternalStorageDirectory() + "/" + "temp8.jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					InputStream is = new ByteArrayInputStream(baos.toByteArray());
					byte[] b = new byte[1024 * 100];
					int x;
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

    /**
     * 意图数据的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the photo capture and selection results, plus request code 4, to the shared
        // picker's PhotoUtils. All other request codes are ignored.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
            	mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode, data);
            	break;
            default:
                break;
        }
    }

	/**
	 * Formats a date to minute precision as "yyyy-MM-dd HH:mm", with no seconds. A new formatter
	 * is made on each call, so no SimpleDateFormat instance is shared between callers.
	 */
	public String getDataTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		String time = format.format(date);
		return time;
	}

}
