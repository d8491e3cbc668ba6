/*
 * Drives the real-name verification screen. onCreate reads the saved ybid from the "userInfo"
 * preferences and the status extras from the launching Intent into static fields, and initView
 * then fills the form and shows a dialog chosen by authflag. Every click goes through onClick,
 * which blocks editing once authflag is "y". The card images ask for camera and storage
 * permissions under request code 2 before opening the photo chooser, and picked photos return
 * through onActivityResult. Submit validates the form, posts it from a worker thread that has its
 * own Looper, and that thread shows the outcome dialog.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.vdurmont.emoji.EmojiParser;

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

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * Implements SelectAddressInterface so the gender dialog can report back through setGender, and
 * View.OnClickListener so one onClick serves every clickable row.
 */
public class MemberAuthActivity extends BaseActivity implements SelectAddressInterface,View.OnClickListener{

    private RelativeLayout mRl_memberName;
    private EditText mEt_memberName;
    private RelativeLayout mRl_gender;
    private TextView mTv_gender;
    private ImageView idcard_front;
    private ImageView idcard_back;
    private RelativeLayout mRl_submit_auth;
    private UserInfo mMyInfo;

    private SelectAddressDialog dialog;
    private ChoosePhoto mChoosePhoto;

    /**
     * frontbitmap is static and shared by every instance, unlike backbitmap; frontpath and
     * backpath must both be non-empty before submit passes validation.
     */
    public static Bitmap frontbitmap;
    public Bitmap backbitmap;
    public String frontpath;
    public String backpath;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private String ybid;

    //接收Intent传递的参数
    private static String authflag;
    /**
     * Like authflag, these extras are static, so each new instance's onCreate overwrites them for
     * all instances, and the anonymous dialog listeners read whatever value was stored last.
     */
    private static String realname;
    private static String sex;
    private static String idcardnum;
    private static String idcardfront;
    private static String idcardback;
    private static String refusereason;
    private static String memtip;
    private static String storetip;
    private static String partnertip;

    /**
     * Endpoint that the submit thread posts the name and sex to; picRoot is prefixed to the
     * relative image paths from the extras, e.g. picRoot + idcardfront.
     */
    private static String userAuthUrl = "https://www.service-host.example/app-root/fate/resu/authdeal.action";
    private static String picRoot = "https://www.service-host.example/app-root/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberauth);

        //获取SharedPreferences对象
        Context ctx = MemberAuthActivity.this;
        sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no ybid was saved; the same value goes to the photo
        // chooser and into the submit request.
        ybid = sp.getString("ybid","");

        //接收Intent传递的参数
        Intent intent = getIntent();
        // A missing extra reads as null; each comparison below calls equals on a literal, so a
        // null flag simply matches no branch.
        authflag = intent.getStringExtra("authflag");
        realname = intent.getStringExtra("realname");
        sex = intent.getStringExtra("sex");
        idcardnum = intent.getStringExtra("idcardnum");
        idcardfront = intent.getStringExtra("idcardfront");
        idcardback = intent.getStringExtra("idcardback");
        refusereason = intent.getStringExtra("refusereason");
        memtip = intent.getStringExtra("memtip");  //会员充值状态标识
        storetip = intent.getStringExtra("storetip");
        partnertip = intent.getStringExtra("partnertip");
        // initView must run after the extras are read because it branches on authflag, and before
        // initListener, which needs the views that initView looks up.
        initView();
        initListener();
        initData();

    }

    /**
     * mMyInfo is used by the gender click, which sets its region before passing it to the gender
     * dialog.
     */
    private void initData() {
        //从JCHAT获取该用户个人信息
        mMyInfo = JMessageClient.getMyInfo();
    }

    private void initListener() {
        mRl_memberName.setOnClickListener(this);
        mRl_gender.setOnClickListener(this);
        idcard_front.setOnClickListener(this);
        idcard_back.setOnClickListener(this);
        mRl_submit_auth.setOnClickListener(this);
    }

    private void initView() {
        //设置标题
        initTitle(true,true,"实名认证","",false,"");
        mRl_memberName = (RelativeLayout) findViewById(R.id.rl_memberName);
        mEt_memberName = (EditText) findViewById(R.id.et_memberName);

        mRl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        mTv_gender = (TextView) findViewById(R.id.tv_gender);

        idcard_front = (ImageView) findViewById(R.id.id_card_front);
        idcard_back = (ImageView) findViewById(R.id.id_card_back);
        mRl_submit_auth = (RelativeLayout) findViewById(R.id.submit_auth);

        //传递参数给控件赋值
        if("y".equals(authflag)){  //通过
            mEt_memberName.setText(realname);
            // A sex of "1" shows 男, and any other value, null included, shows 女; submit encodes
            // the reverse, 男 to "1" and anything else to "2".
            mTv_gender.setText("1".equals(sex)?"男":"女");
            Glide.with(this).load(picRoot + idcardfront).dontAnimate().into(idcard_front);
            Glide.with(this).load(picRoot + idcardback).dontAnimate().into(idcard_back);
            mRl_submit_auth.setVisibility(View.INVISIBLE);

            //若是免费送存无会员，则提示是否充值为会员
            if("nocharge".equals(memtip) || "expired".equals(memtip)){
                String title = "认证成功";
                String tipinfo = "已完成实名认证！完成会员充值，就能跟大家一起抢缘份广告红包啦";

                ShowDialog showDialog = new ShowDialog();
                showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {

                        Intent intent = new Intent(MemberAuthActivity.this,MemAndStorePayActivity.class);
                        intent.putExtra("paytype","mempay");

                        intent.putExtra("memtip",memtip);
                        intent.putExtra("needpay","0.5");

                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void negative() {

                    }
                });

            }else{
                String title = "认证成功";
                String tipinfo = "实名认证成功，快去跟大家一起抢缘份广告红包吧";

                ShowDialog showDialog = new ShowDialog();
                showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {

                    }
                    @Override
                    public void negative() {

                    }
                });

            }

        }

        // Rejected: the reason from the extras is shown and the form stays editable, because
        // onClick locks it only for "y".
        if("n".equals(authflag)){  //失败
            String title = "认证未通过";
            String tipinfo = refusereason;

            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }
                @Override
                public void negative() {

                }
            });
        }

        if("0".equals(authflag)){  //未申请

        }

        // Created at the end of initView, before any click can arrive, since onClick and the
        // permission result both use it.
        mChoosePhoto = new ChoosePhoto();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the request made from the card rows with code 2. Results come in the order
        // they were asked for, camera then storage, and the length check skips an interrupted
        // request, which returns empty arrays. setIdcardChangeListener already stored the target
        // image before the request, so granting both opens the chooser for the row that was
        // tapped.
        if(requestCode==2 && grantResults.length >= 2){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"请在应用管理中打开“相机”访问权限！",Toast.LENGTH_SHORT).show();
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"请在应用管理中打开“读写存储”访问权限！",Toast.LENGTH_SHORT).show();
            } else{
                mChoosePhoto.setInfo(this,true);
                mChoosePhoto.showPhotoDialog(MemberAuthActivity.this);
            }
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Gender can change only before approval. The region "mauth" is set on the user info
            // before the dialog receives it, and the choice comes back through setGender.
            case R.id.rl_gender:
                if(!"y".equals(authflag)){
                    dialog = new SelectAddressDialog(MemberAuthActivity.this);
                    mMyInfo.setRegion("mauth");
                    dialog.showAuthGenderDialog(MemberAuthActivity.this,mMyInfo);
                }

                break;

            case R.id.id_card_front:
                if(!"y".equals(authflag)) {
                    // The target view and its side ("front" or "back") are registered before the
                    // permission check, so both the direct path and the later permission result
                    // open the chooser for this card.
                    mChoosePhoto.setIdcardChangeListener(this,idcard_front,2,ybid,"front");
                    if (ContextCompat.checkSelfPermission(MemberAuthActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MemberAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        mChoosePhoto.setInfo(this,true);
                        mChoosePhoto.showPhotoDialog(this);

                    } else {
                        // Asks for both permissions at once; the answer arrives in
                        // onRequestPermissionsResult under code 2.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;
            case R.id.id_card_back:
                if(!"y".equals(authflag)) {
                    mChoosePhoto.setIdcardChangeListener(MemberAuthActivity.this,idcard_back,2,ybid,"back");
                    if (ContextCompat.checkSelfPermission(MemberAuthActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MemberAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        mChoosePhoto.setInfo(MemberAuthActivity.this,true);
                        mChoosePhoto.showPhotoDialog(MemberAuthActivity.this);

                    } else {
                        ActivityCompat.requestPermissions(MemberAuthActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                }
                break;

            case R.id.submit_auth:
                String memname = mEt_memberName.getText().toString();
                String gender = mTv_gender.getText().toString();
                // Checks run in order and stop at the first gap: name, gender, then the front and
                // back image paths, each with a toast; both image checks show the same message.
                if(StringUtil.isEmpty(memname)){
                    ToastUtil.shortToast(this,"请填写姓名");
                }else if(StringUtil.isEmpty(gender)){
                    ToastUtil.shortToast(this,"请选择性别");
                }else if(StringUtil.isEmpty(frontpath)){
                    ToastUtil.shortToast(this,"请上传身份证");
                }else if(StringUtil.isEmpty(backpath)){
                    ToastUtil.shortToast(this,"请上传身份证");
                }else{

                    final String fname = memname;
                    // Maps the displayed gender to the sent code: "男" gives "1", and anything
                    // else, e.g. "女", gives "2".
                    final String fsex = "男".equals(gender)?"1":"2";
                    new Thread(new Runnable() {
                        public void run() {
                            // The worker thread needs its own Looper because the toast and dialogs
                            // below are created on it. The Looper is added to mWorkerLoopers, and
                            // Looper.loop at the end keeps the thread serving them until that
                            // Looper is quit.
                            Looper.prepare();
                            mWorkerLoopers.add(Looper.myLooper());

                            Map<String, String> param = new HashMap<String, String>();
                            // Only the ybid, auth type, name and sex are posted; the card images
                            // are not part of this request.
                            param.put("ybid0429630",ybid);
                            param.put("authtype","pauth");
                            // Emoji in the name are sent as text aliases, e.g. a smiling-face
                            // emoji becomes ":smile:".
                            param.put("realname", EmojiParser.parseToAliases(fname));
                            param.put("sex",fsex);

                            String res = InterfaceUtils.submitPostData(param,"utf-8",userAuthUrl);
                            String ret = "";
                            // A null parse result or a reply without "res" throws inside the try
                            // and leaves ret empty, so the flow falls to the final else: a busy
                            // toast, then finish. Any res other than "success" or "noneed" becomes
                            // "fail" and takes the same path.
                            JSONObject object = InterfaceUtils.parseEasyJson(res);
                            try {
                                if("success".equals(object.getString("res"))){
                                    ret = "success";
                                }else if("noneed".equals(object.getString("res"))) {
                                    ret = "noneed";
                                }else {
                                    ret = "fail";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if("success".equals(ret)){

                                // After a successful submit, a memtip other than "nocharge" or
                                // "expired" gets a confirmation whose positive button closes the
                                // screen; those two values instead get the payment offer with
                                // needpay "5".
                                if (!"nocharge".equals(memtip) && !"expired".equals(memtip)) {
                                    String title = "申请完成";
                                    String tipinfo = "实名认证申请成功，缘宝君会尽快完成审核";

                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                            finish();
                                        }
                                        @Override
                                        public void negative() {

                                        }
                                    });

                                } else {
                                    String title = "申请完成";
                                    String tipinfo = "交缘份好友、抢现金红包，更有超多会员福利等您来拿";

                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                            Intent intent = new Intent(MemberAuthActivity.this, MemAndStorePayActivity.class);
                                            intent.putExtra("paytype", "mempay");

                                            intent.putExtra("memtip", memtip);
                                            intent.putExtra("needpay", "5");

                                            startActivity(intent);
                                            finish();
                                        }
                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }
                            }else if("noneed".equals(ret)){
                                // For "noneed", only "nocharge" and "expired" users see a dialog,
                                // the payment offer; anyone else gets no feedback and the screen
                                // stays open.
                                if ("nocharge".equals(memtip) || "expired".equals(memtip)) {
                                    //若是免费送存无会员，则提示是否充值为会员
                                    String title = "申请成功";
                                    String tipinfo = "交缘份好友、抢现金红包，更有超多会员福利等您来拿";
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(MemberAuthActivity.this, title, tipinfo, new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                            Intent intent = new Intent(MemberAuthActivity.this,MemAndStorePayActivity.class);
                                            intent.putExtra("paytype","mempay");

                                            intent.putExtra("memtip",memtip);
                                            intent.putExtra("needpay","5");

                                            startActivity(intent);
                                            finish();
                                        }
                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }
                            }else{
                                Toast.makeText(MemberAuthActivity.this,"缘宝君有点忙，请稍后再试",Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            Looper.loop();
                        }
                    }).start();

                }
                break;

            default:
                break;
        }
    }


    /**
     * Of the SelectAddressInterface callbacks, only setGender is used here; the others are left
     * empty.
     */
    @Override
    public void setAreaString(String areaString) {

    }

    @Override
    public void setIndus(String indus) {

    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String gender) {

        // Writes the picked gender into the text view that submit reads and validates.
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
        // Results of the photo select and take intents, and of request code 4, are passed to the
        // chooser's PhotoUtils together with this activity.
        switch (requestCode){
            case PhotoUtils.INTENT_SELECT:
            case 4:
            case PhotoUtils.INTENT_TAKE:
                // 拍照/选图结果交给图片工具处理
                mChoosePhoto.photoUtils.onActivityResult(this,requestCode,resultCode,data);
                break;

            default:
                break;
        }
    }


}
