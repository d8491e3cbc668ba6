/*
 * Shows the shop verification form, fills it from an earlier application, and posts a new
 * application to the server. onCreate reads the user id from preferences and the earlier
 * application's values from the launching intent into static fields. initView then either fills
 * the form read-only when authflag is "y" or shows the refusal reason when it is "n". onClick
 * drives the pickers: the industry and gender dialogs report back through setIndus and setGender,
 * each photo tap first names a target image and then checks camera and storage permission, and the
 * location row starts a map picker whose result reaches onActivityResult. Submit checks the fields
 * in a fixed order and posts them from a worker thread that runs its own Looper so it can show
 * toasts and dialogs.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.baidu.location.LocationClient;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.location.activity.MapPickerActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.DialogCreator;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.XmlParserUtil;

import uitls.ShowDialog;

/**
 * 1、实现商家认证
 */
public class StoreAuthActivity extends BaseActivity implements SelectAddressInterface,View.OnClickListener{


    private RelativeLayout mRl_storeName;
    private EditText mEt_storeName;
    private RelativeLayout mRl_indusChoose;
    private TextView mTv_indus;
    private RelativeLayout mRl_addr;
    private RelativeLayout mRl_locationChoose;
    private RelativeLayout mRl_storetel;
    private RelativeLayout mRl_storeIntroduce;
    private EditText mEt_storeIntroduce;
    private RelativeLayout mRl_storeownerName;
    private EditText mEt_storeownerName;
    private RelativeLayout mRl_gender;
    private TextView mTv_gender;
    private RelativeLayout mRl_onBusiness;
    private EditText mEt_onBusiness;
    private RelativeLayout mRl_submit_auth;
    private TextView mTv_location;
    private EditText mEt_addr;
    private EditText mEt_storetel;
    private EditText mEt_storewx;
    private UserInfo mMyInfo;
    private SelectAddressDialog dialog;
    private SharedPreferences sp;
    /**
     * Read from the "userInfo" preferences in onCreate; onClick declares a local ybid that hides
     * this field, so the request sends the local value instead.
     */
    private static String ybid;
    /**
     * Static, so every instance of this activity shares them, and onCreate overwrites them from
     * each launching intent; an extra that is missing becomes null here.
     */
    private static String authflag,refusereason,storename,indus,storedesc,realname,sex,idcardnum,onbusiness,storeaddr,storetel,storewx,idcardfront,idcardback,licence,storepic;
    private ImageView idcard_front;
    private ImageView idcard_back;
    private ImageView id_license;
    private ImageView id_store_face;
    private ChoosePhoto mChoosePhoto;
    /**
     * Public and not assigned within this class; submit stops with a toast until each of these
     * four paths is non-empty.
     */
    public String frontpath;
    public String backpath;
    public String lic;
    public String storeface;
    /**
     * Set only by the map picker result in onActivityResult and sent as the "storeloc" request
     * parameter; submit refuses to go on while it is empty.
     */
    private static String storeloc;
    private static String storeAuthUrl = "https://api.example/app/fate/resu/authdeal.action";
    /**
     * Prefix joined to the relative image paths from the intent when loading the stored photos
     * with Glide.
     */
    private static String picRoot = "https://api.example/app/";
    public LocationClient mLocationClient;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeauth);
        // onCreate reads the id and intent extras before initView because initView branches on
        // authflag and fills the form from these fields.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        ybid = sp.getString("ybid","");
        Intent intent = getIntent();
        authflag = intent.getStringExtra("authflag");
        refusereason = intent.getStringExtra("refusereason");
        storename = intent.getStringExtra("storename");
        indus = intent.getStringExtra("indus");
        storedesc = intent.getStringExtra("storedesc");
        realname = intent.getStringExtra("realname");
        sex = intent.getStringExtra("sex");
        idcardnum = intent.getStringExtra("idcardnum");
        onbusiness = intent.getStringExtra("onbusiness");
        storeaddr = intent.getStringExtra("storeaddr");
        storetel = intent.getStringExtra("storetel");
        storewx = intent.getStringExtra("storewx");
        idcardfront = intent.getStringExtra("idcardfront");
        idcardback = intent.getStringExtra("idcardback");
        licence = intent.getStringExtra("licence");
        storepic = intent.getStringExtra("storepic");

        // initView must run before initListener, which calls setOnClickListener on the views it
        // looks up, and initData sets mMyInfo, which every onClick later reads.
        initView();
        initListener();
        initData();
    }


    private void initData() {
        Dialog dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading));
        dialog.show();
        dialog.dismiss();
        // onClick reads the user name from this object and passes it to the industry and gender
        // dialogs, so the click handlers depend on it being set here.
        mMyInfo = JMessageClient.getMyInfo();
    }

    private void initListener() {
        mRl_gender.setOnClickListener(this);
        idcard_front.setOnClickListener(this);
        idcard_back.setOnClickListener(this);
        id_license.setOnClickListener(this);
        id_store_face.setOnClickListener(this);
        mRl_submit_auth.setOnClickListener(this);
        mRl_indusChoose.setOnClickListener(this);
        mRl_locationChoose.setOnClickListener(this);
    }

    private void initView() {
        // The title, the location client and all view references are set up first, and the later
        // branches fill those views.
        initTitle(true, true, "缘宝店铺认证","", false, "");

        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
        }
        mRl_storeName = (RelativeLayout) findViewById(R.id.rl_store_name);
        mEt_storeName = (EditText) findViewById(R.id.et_store_name);
        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);
        mRl_locationChoose = (RelativeLayout) findViewById(R.id.rl_locationChoose);
        mTv_location = (TextView) findViewById(R.id.tv_location);
        mRl_storeIntroduce = (RelativeLayout) findViewById(R.id.rl_store_introduce);
        mEt_storeIntroduce = (EditText) findViewById(R.id.et_store_introduce);
        mRl_storeownerName = (RelativeLayout) findViewById(R.id.rl_storeowner_name);
        mEt_storeownerName = (EditText) findViewById(R.id.et_storeowner_name);
        mRl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        mTv_gender = (TextView) findViewById(R.id.tv_gender);
        mRl_onBusiness = (RelativeLayout) findViewById(R.id.rl_onBusiness);
        mEt_onBusiness = (EditText) findViewById(R.id.et_onBusiness);
        mRl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        mEt_addr = (EditText) findViewById(R.id.et_addr);
        mRl_storetel = (RelativeLayout) findViewById(R.id.rl_storetel);
        mEt_storetel = (EditText) findViewById(R.id.et_storetel);
        mEt_storewx = (EditText) findViewById(R.id.et_storewx);
        idcard_front = (ImageView) findViewById(R.id.id_card_front);
        idcard_back = (ImageView) findViewById(R.id.id_card_back);
        id_license = (ImageView) findViewById(R.id.id_license);
        id_store_face = (ImageView) findViewById(R.id.id_store_face);
        mRl_submit_auth = (RelativeLayout) findViewById(R.id.submit_auth);
        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);


        // "y" marks an approved application: every field is filled from the intent, the submit row
        // is hidden, and the picker and photo handlers in onClick skip their work. Any other
        // value, null included, leaves the form editable.
        if("y".equals(authflag)){
            mEt_storeName.setText(storename);
            mTv_indus.setText(indus);
            mEt_storeIntroduce.setText(storedesc);
            mEt_storeownerName.setText(realname);
            // The stored sex code is shown as a label: "1" becomes "男" and any other value, null
            // included, becomes "女". Submit reverses this mapping.
            mTv_gender.setText("1".equals(sex) ? "男":"女");
            mEt_onBusiness.setText(onbusiness);
            mEt_storetel.setText(storetel);
            mEt_storewx.setText(storewx);
            // Shows the located state but does not set storeloc; that happens only in
            // onActivityResult.
            mTv_location.setText("已定位");
            mEt_addr.setText(storeaddr);
            Glide.with(this).load(picRoot+idcardfront).dontAnimate().into(idcard_front);
            Glide.with(this).load(picRoot+idcardback).dontAnimate().into(idcard_back);
            Glide.with(this).load(picRoot+licence).dontAnimate().into(id_license);
            Glide.with(this).load(picRoot+storepic).dontAnimate().into(id_store_face);
            // INVISIBLE hides the submit row but keeps its space in the layout, so an approved
            // application cannot be sent again.
            mRl_submit_auth.setVisibility(View.INVISIBLE);
            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(StoreAuthActivity.this, "认证成功", "缘宝店铺认证成功，完成店铺充值，缘份红包广告、缘份券促销、店主有缘分类推荐，各种揽客绝招瞬间到手",new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {
                }
                @Override
                public void negative() {
                }
            });
        }
        // "n" marks a refused application: the dialog shows the server's refusal reason, and the
        // form stays editable for a new submission.
        if("n".equals(authflag)){
            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(StoreAuthActivity.this, "认证未通过", refusereason,new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {
                }
                @Override
                public void negative() {
                }
            });
        }
        // onClick uses this object to target a photo, and onActivityResult and
        // onRequestPermissionsResult use it to open the photo dialog and handle its results.
        mChoosePhoto = new ChoosePhoto();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 matches the requestPermissions calls in onClick. The result order follows
        // the request array, so index 0 is the camera and index 1 is storage.
        switch (requestCode){
            case 2:
                // An interrupted request can return fewer results than were asked for; nothing
                // happens then, and the user must tap the photo again.
                if (grantResults.length < 2) {
                    break;
                }
                // Only the first denied permission gets a toast: with the camera denied, the
                // storage result is not checked.
                if (grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"请在应用管理中打开“相机”访问权限！",Toast.LENGTH_SHORT).show();
                }else if (grantResults[1]!= PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this,"请在应用管理中打开“读写存储”访问权限！",Toast.LENGTH_SHORT).show();
                }else {
                    // The target image was set in onClick before the request, so the photo dialog
                    // opens for that same image once both permissions are granted.
                    mChoosePhoto.setInfo(this,true);
                    mChoosePhoto.showPhotoDialog(this);
                }
                break;
            default:
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // This local hides the static ybid field, so the photo listeners and the submit request
        // receive the chat user's name, not the preference value.
        String ybid = mMyInfo.getUserName();
        switch (v.getId()){
            case R.id.rl_indusChoose:
                // Each picker and photo case is guarded the same way, so an approved application
                // cannot be edited; the location row below has no such guard.
                if(!"y".equals(authflag)) {
                    String[] indus = new XmlParserUtil().getIndus(StoreAuthActivity.this);
                    dialog = new SelectAddressDialog(StoreAuthActivity.this, StoreAuthActivity.this, 1, indus, mMyInfo, "sendHongBao");
                    dialog.showDialog();
                }
                break;
            case R.id.rl_gender:
                if(!"y".equals(authflag)) {
                    dialog = new SelectAddressDialog(StoreAuthActivity.this);
                    // The region on the shared user object is set to "sauth" before the gender
                    // dialog opens and receives that object.
                    mMyInfo.setRegion("sauth");
                    dialog.showAuthGenderDialog(StoreAuthActivity.this, mMyInfo);
                }
                break;
            case R.id.id_card_front:
                if(!"y".equals(authflag)) {
                    // The listener is set to the tapped image before the permission check, so it
                    // stays in place while the permission request is pending.
                    mChoosePhoto.setIdcardChangeListener(StoreAuthActivity.this, idcard_front, 2, ybid, "front");
                    // Both camera and storage must already be granted to open the photo dialog at
                    // once; otherwise both are requested together, and the dialog opens from
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        mChoosePhoto.setInfo(StoreAuthActivity.this, true);
                        mChoosePhoto.showPhotoDialog(StoreAuthActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(StoreAuthActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;
                case R.id.id_card_back:
                    if(!"y".equals(authflag)) {
                    mChoosePhoto.setIdcardChangeListener(StoreAuthActivity.this, idcard_back, 2, ybid, "back");
                    if (ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        mChoosePhoto.setInfo(StoreAuthActivity.this, true);
                        mChoosePhoto.showPhotoDialog(StoreAuthActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(StoreAuthActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;
                case R.id.id_license:
                    if(!"y".equals(authflag)) {
                        mChoosePhoto.setIdcardChangeListener(StoreAuthActivity.this, id_license, 2, ybid, "lic");
                        if (ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            mChoosePhoto.setInfo(StoreAuthActivity.this, true);
                            mChoosePhoto.showPhotoDialog(StoreAuthActivity.this);
                        } else {
                            ActivityCompat.requestPermissions(StoreAuthActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    break;
                case R.id.id_store_face:
                    if(!"y".equals(authflag)) {
                        mChoosePhoto.setIdcardChangeListener(StoreAuthActivity.this, id_store_face, 2, ybid, "store");
                        if (ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(StoreAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            mChoosePhoto.setInfo(StoreAuthActivity.this, true);
                            mChoosePhoto.showPhotoDialog(StoreAuthActivity.this);
                        } else {
                            ActivityCompat.requestPermissions(StoreAuthActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    break;
                case R.id.submit_auth:
                    // The values come from the views, not the static fields. The gender and
                    // industry values are the text shown in their labels.
                    String storename = mEt_storeName.getText().toString();
                    String storeindus = mTv_indus.getText().toString();
                    String storeindro = mEt_storeIntroduce.getText().toString();
                    String storeownername = mEt_storeownerName.getText().toString();
                    String sex = mTv_gender.getText().toString();
                    String onbusiness = mEt_onBusiness.getText().toString();
                    String storeaddr = mEt_addr.getText().toString();
                    String storetel = mEt_storetel.getText().toString();
                    String storewx = mEt_storewx.getText().toString();
                    // Each check shows one toast and breaks out of the switch, so only the first
                    // problem is reported. For example, with a name but no industry, the user sees
                    // the industry prompt and nothing is sent.
                    if (StringUtil.isEmpty(storename)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请填写店铺名称");
                        break;
                    }
                    if (StringUtil.isEmpty(storeindus)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请选择所属行业");
                        break;
                    }
                    if (StringUtil.isEmpty(storeloc)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请先完成店铺定位");
                        break;
                    }
                    if (StringUtil.isEmpty(storeindro)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请填写商铺主营项目");
                        break;
                    }
                    if (StringUtil.isEmpty(storeownername)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请填写店主");
                        break;
                    }
                    if (StringUtil.isEmpty(sex)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请选择性别");
                        break;
                    }
                    if (StringUtil.isEmpty(storeaddr)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请填写店铺地址");
                        break;
                    }
                    // The phone number and the WeChat id can be left empty one at a time, but not
                    // both: one filled contact is enough.
                    if (StringUtil.isEmpty(storetel) && StringUtil.isEmpty(storewx)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请至少填写联系电话或微信号的其中一项");
                        break;
                    }
                    // Both ID card checks show the same prompt, so the user cannot tell whether
                    // the front or the back is missing.
                    if (StringUtil.isEmpty(frontpath)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请上传身份证");
                        break;
                    }
                    if (StringUtil.isEmpty(backpath)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请上传身份证");
                        break;
                    }
                    if (StringUtil.isEmpty(lic)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请上传营业执照");
                        break;
                    }
                    if (StringUtil.isEmpty(storeface)) {
                        ToastUtil.shortToast(StoreAuthActivity.this, "请上传店铺门脸照");
                        break;
                    }
                    // EmojiParser.parseToAliases replaces emoji with their :alias: text in the
                    // name, owner and address; the description, business and contact fields are
                    // sent unchanged.
                    final 	String fstorename = EmojiParser.parseToAliases(storename);
                    final String fstoreindus = storeindus;
                    final String fstoreindro = storeindro;
                    final String fstoreownername = EmojiParser.parseToAliases(storeownername);
                    // The label text goes back to the server code: "男" becomes "1" and any other
                    // label becomes "2".
                    if("男".equals(sex)){
                        sex = "1";
                    }else {
                        sex = "2";
                    }
                    // The anonymous Runnable can only capture final or effectively final locals,
                    // so the checked values are copied into final variables first.
                    final String fsex = sex;
                    final String fonbusiness = onbusiness;
                    final String fstoreaddr = EmojiParser.parseToAliases(storeaddr);
                    final String fstoretel = storetel;
                    final String fstorewx = storewx;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The thread needs its own Looper before it creates toasts or dialogs.
                            // The Looper is added to mWorkerLoopers, which is inherited from
                            // BaseActivity, since this class does not declare it.
                            Looper.prepare();
                            mWorkerLoopers.add(Looper.myLooper());
                            Map<String, String> param = new HashMap<String, String>();
                            // ybid here is the local user name from the start of onClick, not the
                            // preference value.
                            param.put("ybid0429630", ybid);
                            param.put("authtype",  "sauth");
                            param.put("realname", fstoreownername);
                            param.put("sex", fsex);
                            param.put("storename", fstorename);
                            param.put("storeindus", fstoreindus);
                            param.put("storedesc", fstoreindro);
                            param.put("storeaddr", fstoreaddr);
                            param.put("onbusiness", fonbusiness);
                            param.put("storetel", fstoretel);
                            param.put("storewx", fstorewx);
                            param.put("storeloc", storeloc);
                            // The checked photo paths are not among the parameters sent with this
                            // request.
                            String res = InterfaceUtils.submitPostData(param, "utf-8", storeAuthUrl);
                            String ret = "";
                            // If the response cannot be parsed into an object, getString fails,
                            // the exception is caught, ret stays "", and the generic busy toast
                            // runs.
                            JSONObject object = InterfaceUtils.parseEasyJson(res);
                            try {
                                ret = object.getString("res");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // "success" shows a confirmation dialog and keeps the activity open,
                            // while "noneed" and any other reply show a toast and finish it.
                            if ("success".equals(ret)) {
                                String tipinfo ="缘宝店铺申请成功，缘宝君会尽快完成审核";
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(StoreAuthActivity.this, "申请完成", tipinfo,new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                    }
                                    @Override
                                    public void negative() {
                                    }
                                });
                            } else if("noneed".equals(ret)) {
                                Toast.makeText(StoreAuthActivity.this, "已完成缘宝店铺认证，无需重复认证", Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(StoreAuthActivity.this, "缘宝君有点忙，请稍后再试", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        // loop() blocks this thread so it can process the queued work for the
                        // toasts and dialog; it does not return on its own.
                        Looper.loop();
                        }
                    }).start();
                    break;
            case R.id.rl_locationChoose:
                // Request code 108 ties this launch to the case in onActivityResult that reads the
                // chosen place.
                Intent intent = new Intent(this, MapPickerActivity.class);
                startActivityForResult(intent,108);
                break;
        }
    }


    @Override
    public void setAreaString(String area) {

    }

    @Override
    public void setIndus(String indust) {
        // The industry dialog calls this back: the label and the static indus both change, and
        // submit reads the label.
        mTv_indus.setText(indust);
        indus = indust;
    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String gender) {
        // Only the label changes here; submit reads this text and turns it into the "1" or "2"
        // code.
        mTv_gender.setText(gender);
    }

    @Override
    public void setDistance(String distance) {

    }

    @Override
    public void setAge(String age) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Results from taking, choosing and the third photo step (code 4) all go to the photo
            // helper, which updates the image that onClick last targeted.
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
                mChoosePhoto.photoUtils.onActivityResult(StoreAuthActivity.this, requestCode, resultCode, data);
                break;
            case 108:
                // the map picker returns no data when it is left without choosing a place
                if (data == null) {
                    break;
                }
                // "locdesc" becomes storeloc for the request, while "addrdesc" only fills the
                // editable address field, which the user can still change before submitting.
                String loc = data.getStringExtra("locdesc");
                String addr = data.getStringExtra("addrdesc");
                mTv_location.setText("已定位");
                mEt_addr.setText(addr);
                // Storing this value satisfies the location check in submit; it stays set across
                // instances because the field is static.
                storeloc = loc;

        }
    }
}
