/*
 * Runs the phone-number login screen. Once the user accepts the privacy dialog, it signs in either
 * with a password or with a six-digit SMS code, then logs into the JMessageClient chat service and
 * opens IndexActivity. Both paths post the number to the login endpoint on a worker thread, read
 * the JSON reply field by field and copy the profile into the "userInfo" preferences before
 * calling JMessageClient.login. The code path stores the code it generated and the phone it sent
 * it to in SpUtils, and the later login checks the typed values against them before contacting the
 * server. Worker threads each run a Looper so they can show Toasts, and onDestroy quits those
 * Loopers.
 */
package com.elvezo.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.elvezo.android.wxapi.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jiguang.chat.application.JGApplication;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.DialogCreator;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.SpUtils;

import uitls.ShowPrivateDialog;

/**
 * Also acts as the click listener, so the send-code link and the login button share the switch in
 * onClick.
 */
public class CheckLogin extends AppCompatActivity implements View.OnClickListener
{

    private Handler handler;
    private Runnable runnable;
    /**
     * Login endpoint shared by password login (loginCheck) and code login. The code path sends
     * validatemode0429016=y in place of a password.
     */
    private static String userLoginUrl = "https://www.service.example/fate-treasure/fate/resu/login.action";
    private static String wxUserLoginUrl = "https://www.service.example/fate-treasure/fate/resu/wxlogin.action";
    private static String wxUserCreateUrl = "https://www.service.example/fate-treasure/fate/resu/wxsave.action";
    /**
     * The authcode_link branch posts the phone number and the generated code here.
     */
    private static String sendSmsUrl = "https://www.service.example/fate-treasure/fate/tools/sendsms.action";
    private Intent intentService;
    /**
     * Static handle on the "userInfo" preferences, assigned in onCreate. Both login threads write
     * the profile through editor and read openid through sp, so onCreate must have run before any
     * login.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    private static String res = "";
    private static final String JCHAT_CONFIGS = "JChat_configs";
    /**
     * Privacy consent flag. It is static, so it keeps its value across instances of this activity
     * while the process lives. Until it is true, tapping common_login only reopens the dialog.
     */
    private static boolean isCheck = false;
    private IWXAPI api;
    private static final String APP_ID="YOUR_WX_APP_ID";
    /**
     * 验证码发送计时器
     */
    private TimeCount mTimeCount;
    /**
     * 发送验证码
     */
    private TextView authcode_link;

    private RelativeLayout common_login;
    /**
     * Loopers of the worker threads started by onClick and loginCheck. Each of those threads ends
     * in Looper.loop() and stays blocked there until its Looper is quit in onDestroy. The list is
     * synchronized because threads add themselves while the main thread may iterate it.
     */
    private final List<Looper> mWorkerLoopers = Collections.synchronizedList(new ArrayList<Looper>());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar !=null){
            actionBar.hide();
        }
//顶部状态栏透明，状态栏图标使用深色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // On API 23 and later the layout draws behind the status bar: LIGHT_STATUS_BAR makes
            // the status icons dark, and LAYOUT_FULLSCREEN with LAYOUT_STABLE extends content
            // under the bar with steady insets.
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The privacy dialog opens each time this screen is created. No login proceeds until a
        // positive callback sets isCheck.
        final ShowPrivateDialog privateDialog = new ShowPrivateDialog();
        privateDialog.show(this, "隐私政策", "", new ShowPrivateDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                // Application setup through fateInit waits for consent, and is skipped when
                // JMessageClient already reports a logged-in user.
                if (JMessageClient.getMyInfo() == null) {
                    ((JGApplication)CheckLogin.this.getApplication()).fateInit();
                }
                isCheck = true;
                // Recolours the login button after consent. common_login is already set here,
                // because initEvent runs inside onCreate before the user can tap the dialog.
                common_login.setBackgroundColor(Color.parseColor("#6AAFFF"));
            }

            @Override
            public void negative() {

            }
        });

        // Must be assigned before the login handlers can fire, since every login path writes
        // through editor.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Wires authcode_link and common_login to onClick and builds the 60-second resend timer.
        initEvent();//初始化验证码发送计时器

        // Switches between password and SMS-code modes. The mode is kept as text in the hidden
        // hide_param field, which onClick reads to choose a login path. Any value other than
        // "pwd_mode" switches to password mode here, and onClick treats such a value as code mode.
        findViewById(R.id.authcode_pwd_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView passwd_authcode_title = findViewById(R.id.passwd_authcode_title);
                EditText hide_param = findViewById(R.id.hide_param);
                TextView authcode_pwd_login = findViewById(R.id.authcode_pwd_login);
                TextView authcode_link = findViewById(R.id.authcode_link);
                EditText passwd_authcode = findViewById(R.id.passwd_authcode);
                if("pwd_mode".equals(hide_param.getText().toString())){
                    hide_param.setText("authcode_mode");
                    // Code mode shows input in clear text, clears anything already typed and makes
                    // the send-code link visible.
                    passwd_authcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwd_authcode.setText("");
                    passwd_authcode.setHint("6位数字验证码");
                    passwd_authcode_title.setText("验证码");
                    authcode_link.setVisibility(View.VISIBLE);
                    authcode_pwd_login.setText("密码登录");
                }
                else{
                    hide_param.setText("pwd_mode");
                    // Password mode masks input again. The send-code link is hidden with
                    // INVISIBLE, so its layout space is kept.
                    passwd_authcode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwd_authcode.setText("");
                    passwd_authcode.setHint("6位数字密码");
                    passwd_authcode_title.setText("密码");
                    authcode_link.setVisibility(View.INVISIBLE);
                    authcode_pwd_login.setText("验证码登录");
                }
            }
        });

        findViewById(R.id.register_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckLogin.this, Register.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_resetpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckLogin.this, ResetPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks three permissions one at a time and requests each missing one in a separate request.
     * All three requests use request code 1.
     */
    private void checkPermission()
    {
        int permission2 = ContextCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE");
        if(permission2!=PackageManager.PERMISSION_GRANTED)
        {
            //没有权限申请权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        int permission = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        if(permission!=PackageManager.PERMISSION_GRANTED)
        {
            //没有权限申请权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
        int permission3 = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
        if(permission3!=PackageManager.PERMISSION_GRANTED)
        {
            //没有权限申请权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // All three inputs are read and trimmed before the switch. loginCheck reads the fields
        // again itself, without trimming.
        final String validateNum = ((EditText) findViewById(R.id.passwd_authcode)).getText().toString().trim();
        final String userName = ((EditText) findViewById(R.id.username)).getText().toString().trim();
        final String hideParam = ((EditText) findViewById(R.id.hide_param)).getText().toString().trim();
        switch (view.getId())
        {
            //发送验证码
            case R.id.authcode_link:
                // Sending a code needs a non-empty number that passes checkTel, for example
                // "13812345678"; otherwise a Toast asks for the number.
                if (!userName.equals("")) {
                    if (checkTel(userName)) {
                        // The code is generated on the device and stored together with the target
                        // phone before the request is sent. A later code login checks the typed
                        // code and phone against these two values and does not ask the server to
                        // verify the code.
                        final String randomCode = SpUtils.getRandomCode();
                        // Both values are stored with the same third argument, 300.
                        SpUtils.getInstance(CheckLogin.this).setString("validatecode",randomCode,300);
                        SpUtils.getInstance(CheckLogin.this).setString("validatephone",userName,300);
                        // Starts the 60-second countdown at once, which disables the link whatever
                        // the SMS request returns.
                        mTimeCount.start();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Prepares a Looper so Toasts can be made from this thread and
                                // registers it so onDestroy can quit it. The thread then ends in
                                // Looper.loop(), which blocks until quit.
                                Looper.prepare();
                                mWorkerLoopers.add(Looper.myLooper());
                                Map<String, String> param = new HashMap<>();
                                param.put("phonenum0429030",userName);
                                param.put("code0429030",randomCode);
                                // Blocking POST of the phone and code under the parameter keys the
                                // endpoint reads.
                                String res = InterfaceUtils.submitPostData(param, "utf-8",sendSmsUrl);
                                String ret="";
                                try {
                                    // A parse failure or a missing "res" leaves ret empty. No
                                    // branch acts on the result, so the screen looks the same
                                    // whether the send worked or not.
                                    ret = InterfaceUtils.parseEasyJson(res).getString("res");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if ( "OK".equals(ret)) {
                                }
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        Toast.makeText(CheckLogin.this, "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(CheckLogin.this, "请输入手机号码",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.common_login:
                // Continues only when Utils.isFastClick() returns true; otherwise the tap is
                // ignored.
                if(Utils.isFastClick())
                {
                    if (!userName.equals(""))
                    {
                        if(checkTel(userName))
                        {
                            // Without consent, the tap only reopens the privacy dialog in the else
                            // branch below.
                            if (isCheck) {
                                //密码登录模式
                                if("pwd_mode".equals(hideParam))
                                {
                                    // loginCheck checks the fields itself, then does the network
                                    // work on its own thread.
                                    loginCheck();
                                }
                                //验证码登录模式
                                else{

                                    if (!validateNum.equals(""))
                                    {
                                        // Local check: the typed code must equal the stored
                                        // validatecode and the number must equal the stored
                                        // validatephone. This stops a code sent to one number from
                                        // logging in another.
                                        final String validatecode = SpUtils.getInstance(this).getString("validatecode", "");
                                        if (validatecode.equals(validateNum) && userName.equals(SpUtils.getInstance(this).getString("validatephone", "")))
                                        {
                                            // Code login thread. It uses the same Looper pattern
                                            // as the send thread, then sends a login request that
                                            // carries validatemode0429016=y and no password.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Looper.prepare();
                                                    mWorkerLoopers.add(Looper.myLooper());
                                                    // Every field starts empty, so any key the reply
                                                    // lacks stays empty.
                                                    String ret = "";
                                                    String pwd = "";
                                                    String cpwd = "";
                                                    String ybid = "";
                                                    String headpic = "";
                                                    String nickname = "";
                                                    String memexp = "";
                                                    String sex = "";
                                                    String location = "";
                                                    String usertype = "";
                                                    String indus = "";
                                                    String tel = "";
                                                    String status = "";
                                                    String openid = "";
                                                    String invitecode = "";
                                                    String bindcode = "";
                                                    String leadid = "";
                                                    String birthday = "";
                                                    String addr = "";
                                                    String intro = "";
                                                    String lunardate = "";
                                                    String locmode = "";
                                                    String storeloc = "";

                                                    Map<String, String> vparam = new HashMap<>();
                                                    vparam.put("name0429016",userName);
                                                    vparam.put("validatemode0429016","y");
                                                    String res = InterfaceUtils.submitPostData(vparam, "utf-8", userLoginUrl);
                                                    try {
                                                        // org.json getString throws on a missing key, so
                                                        // reading stops at the first absent field. For
                                                        // example, a reply without "cpwd" leaves cpwd and
                                                        // every field read after it empty, while ret and pwd
                                                        // keep their values.
                                                        JSONObject jsobj = InterfaceUtils.parseEasyJson(res);
                                                        ret = jsobj.getString("res");
                                                        pwd = jsobj.getString("pwd");
                                                        cpwd = jsobj.getString("cpwd");
                                                        ybid = jsobj.getString("ybid");
                                                        headpic = jsobj.getString("headpic");
                                                        nickname = jsobj.getString("nickname");
                                                        memexp = jsobj.getString("memexp");
                                                        sex = jsobj.getString("sex");
                                                        location = jsobj.getString("location");
                                                        usertype = jsobj.getString("usertype");
                                                        indus = jsobj.getString("indus");
                                                        tel = jsobj.getString("tel");
                                                        status = jsobj.getString("status");
                                                        openid = jsobj.getString("openid");
                                                        invitecode = jsobj.getString("invitecode");
                                                        bindcode = jsobj.getString("bindcode");
                                                        leadid = jsobj.getString("leadid");
                                                        birthday = jsobj.getString("birthday");
                                                        addr = jsobj.getString("addr");
                                                        intro = jsobj.getString("intro");
                                                        lunardate = jsobj.getString("lunardate");
                                                        locmode = jsobj.getString("locmode");
                                                        storeloc = jsobj.getString("storeloc");

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Final copies, so the anonymous chat callback below
                                                    // can capture them.
                                                    final String password = pwd;
                                                    final String chatpassword = cpwd;
                                                    final String fnickname = nickname;
                                                    final String fmemexp = memexp;
                                                    final String fheadpic = headpic;
                                                    final String fsex = sex;
                                                    final String flocation = location;
                                                    final String fusertype = usertype;
                                                    final String findus = indus;
                                                    final String ftel = tel;
                                                    final String fstatus = status;
                                                    final String fopenid = openid;
                                                    final String finvitecode = invitecode;
                                                    final String fbindcode = bindcode;
                                                    final String fleadid = leadid;
                                                    final String fbirthday = birthday;
                                                    final String faddr = addr;
                                                    final String fintro = intro;
                                                    final String flunardate = lunardate;
                                                    final String flocmode = locmode;

                                                    // ticketerror and ybunregistuser are handled first.
                                                    // Any other reply counts as success only when pwd is
                                                    // non-empty; otherwise nothing is stored or shown
                                                    // and the thread just keeps looping.
                                                    if ("ticketerror".equals(ret)) {
                                                        Toast.makeText(CheckLogin.this, "验证码有误，请再试一次",Toast.LENGTH_SHORT).show();
                                                    }
                                                    else
                                                    if ("ybunregistuser".equals(ret)) {
                                                        // An unregistered number opens Register, and this
                                                        // screen stays underneath it.
                                                        Toast.makeText(CheckLogin.this, "账号尚未注册，请先完成注册", Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(CheckLogin.this, Register.class);
                                                        startActivity(intent);
                                                    }else {
                                                        // The pwd saved on this path is the value from the
                                                        // server, while password login saves the password
                                                        // the user typed.
                                                        if (!"".equals(pwd)) {
                                                            final String loginybid = ybid;
                                                            editor.putString("ybid", loginybid);
                                                            editor.putString("username", userName);
                                                            editor.putString("pwd", password);
                                                            editor.putString("cpwd", chatpassword);
                                                            editor.putString("headpic", fheadpic);
                                                            editor.putString("nickname", fnickname);
                                                            editor.putString("expdate", fmemexp);
                                                            editor.putString("sex", fsex);
                                                            editor.putString("location", flocation);
                                                            editor.putString("usertype", fusertype);
                                                            editor.putString("indus", findus);
                                                            editor.putString("tel", ftel);
                                                            editor.putString("status", fstatus);
                                                            // An openid already stored is kept. The reply's
                                                            // openid is written only when the stored one is
                                                            // empty.
                                                            if(StringUtil.isEmpty(sp.getString("openid",""))) {
                                                                editor.putString("openid", fopenid);
                                                            }
                                                            editor.putString("invitecode", finvitecode);
                                                            editor.putString("bindcode", fbindcode);
                                                            editor.putString("leadid", fleadid);
                                                            editor.putString("birthday", fbirthday);
                                                            editor.putString("addr", faddr);
                                                            editor.putString("intro", fintro);
                                                            editor.putString("lunardate", flunardate);
                                                            editor.putString("locmode", flocmode);
                                                            editor.putString("storeloc", storeloc);
                                                            // commit writes synchronously on this worker thread,
                                                            // so the profile is saved before the chat login
                                                            // starts.
                                                            editor.commit();
                                                            // Shown from the worker thread and dismissed in both
                                                            // branches of the chat callback.
                                                            final Dialog dialog = DialogCreator.createLoadingDialog(CheckLogin.this, "登录中");
                                                            dialog.show();

                                                            // Chat login with the server's ybid and chat
                                                            // password. Only result 0 opens IndexActivity with
                                                            // the id and both passwords, then finishes this
                                                            // screen so Back does not return to it. Any other
                                                            // result shows a network message and leaves the user
                                                            // here. This path never calls
                                                            // JMessageClient.register.
                                                            JMessageClient.login(loginybid, chatpassword, new BasicCallback() {
                                                                @Override
                                                                public void gotResult(int i, String s) {
                                                                    if (i == 0) {
                                                                        dialog.dismiss();
                                                                        Intent intent = new Intent(CheckLogin.this, IndexActivity.class);
                                                                        intent.putExtra("loginid", loginybid);
                                                                        intent.putExtra("loginpwd", password);
                                                                        intent.putExtra("loginpwd2", chatpassword);
                                                                        startActivity(intent);
                                                                        Toast.makeText(CheckLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
                                                                        CheckLogin.this.finish();
                                                                    }else {
                                                                        dialog.dismiss();
                                                                        Toast.makeText(CheckLogin.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                    // Keeps the thread alive for the Toasts above. The
                                                    // thread exits only when onDestroy quits its Looper.
                                                    Looper.loop();
                                                }
                                            }).start();
                                        } else {
                                            // Covers both a wrong code and a number that differs
                                            // from the one the code was sent to.
                                            Toast.makeText(this, "验证码有误或失效，请再试一次", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            else
                            {
                                // This consent dialog only sets isCheck. The button is not
                                // recoloured, and the user must tap it again to log in.
                                final ShowPrivateDialog privateDialog = new ShowPrivateDialog();
                                privateDialog.show(this, "隐私政策", "", new ShowPrivateDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                        isCheck = true;
                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            }
                        }
                        else{
                            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Password login. It checks the input on the calling thread, then posts the untrimmed phone
     * number and the typed password from a worker thread that reports results by Toast.
     */
    public void loginCheck()
    {
        EditText username = findViewById(R.id.username);
        EditText passwd = findViewById(R.id.passwd_authcode);
        final String name = username.getText().toString();
        final  String password = passwd.getText().toString();//password是密码框上输入的密码，保持原始密码登录系统
        // Only emptiness is checked here; onClick has already matched the trimmed number against
        // checkTel.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare(); // 添加这一行，让该线程获得一个Looper对象
                    mWorkerLoopers.add(Looper.myLooper());
                    Map<String,String> param = new HashMap<>();
                    param.put("name0429016",name);
                    param.put("password0429016",password);
                    String res = InterfaceUtils.submitPostData(param, "utf-8", userLoginUrl);
                    String ret = "";
                    String ybid = "";
                    String cpwd = "";
                    String nickname = "";
                    String memexp = "";
                    String headpic = "";
                    String sex = "";
                    String location = "";
                    String usertype = "";
                    String indus = "";
                    String tel ="";
                    String status = "";
                    String openid = "";
                    String invitecode = "";
                    String bindcode = "";
                    String leadid = "";
                    String birthday = "";
                    String addr = "";
                    String intro = "";
                    String lunardate = "";
                    String locmode = "";
                    String storeloc = "";
                    JSONObject jsobj = InterfaceUtils.parseEasyJson(res);
                    // Keys are read in order, and getString throws at the first missing one. For
                    // example, a reply with res and ybid but no cpwd leaves cpwd and every later
                    // field empty.
                    try {
                        ret = jsobj.getString("res");
                        ybid = jsobj.getString("ybid");
                        cpwd = jsobj.getString("cpwd");
                        nickname = jsobj.getString("nickname");
                        memexp = jsobj.getString("memexp");
                        headpic = jsobj.getString("headpic");
                        sex = jsobj.getString("sex");
                        location = jsobj.getString("location");
                        usertype = jsobj.getString("usertype");
                        indus = jsobj.getString("indus");
                        tel = jsobj.getString("tel");
                        status = jsobj.getString("status");
                        openid = jsobj.getString("openid");
                        invitecode = jsobj.getString("invitecode");
                        bindcode = jsobj.getString("bindcode");
                        leadid = jsobj.getString("leadid");
                        birthday = jsobj.getString("birthday");
                        addr = jsobj.getString("addr");
                        intro = jsobj.getString("intro");
                        lunardate = jsobj.getString("lunardate");
                        locmode = jsobj.getString("locmode");
                        storeloc = jsobj.getString("storeloc");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Replies are handled in this order: ticketerror means a wrong number or
                    // password, ybunregistuser opens Register, an empty ret (no reply or no "res")
                    // is reported as a network problem, and anything else is taken as success.
                    if ("ticketerror".equals(ret))
                    {
                        Toast.makeText(CheckLogin.this, "手机号码或密码有误，请再试一次",Toast.LENGTH_SHORT).show();
                    }
                    else if ("ybunregistuser".equals(ret)) {
                        Toast.makeText(CheckLogin.this, "账号还没注册，请先去注册吧", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(CheckLogin.this, Register.class);
                        startActivity(intent);
                    } else if ("".equals(ret)) {
                        // 没有收到服务器的回复
                        Toast.makeText(CheckLogin.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        final String loginybid = ybid;
                        final String fcpwd = cpwd;
                        final String loginnickname = nickname;
                        final String loginmemexp = memexp;
                        final String loginheadpic = headpic;
                        final String loginsex = sex;
                        final String loginlocation = location;
                        final String loginusertype = usertype;
                        final String loginindus = indus;
                        final String logintel = tel;
                        final String logintatus = status;
                        final String loginopenid = openid;
                        final String finvitecode = invitecode;
                        final String fbindcode = bindcode;
                        final String fleadid = leadid;
                        final String fbirthday = birthday;
                        final String faddr = addr;
                        final String fintro = intro;
                        final String flunardate = lunardate;
                        final String flocmode = locmode;
                        final String fstoreloc = storeloc;
                        // Unlike code login, the password saved here is the one the user typed.
                        editor.putString("ybid", loginybid);
                        editor.putString("cpwd",fcpwd);
                        editor.putString("username", name);
                        editor.putString("pwd", password);
                        editor.putString("nickname",loginnickname);
                        editor.putString("expdate",loginmemexp);
                        editor.putString("headpic",loginheadpic);
                        editor.putString("sex",loginsex);
                        editor.putString("location",loginlocation);
                        editor.putString("usertype",loginusertype);
                        editor.putString("indus",loginindus);
                        editor.putString("tel",logintel);
                        editor.putString("status",logintatus);
                        // Same openid rule as code login: a non-empty stored value is not
                        // overwritten.
                        if(StringUtil.isEmpty(sp.getString("openid","")))
                        {
                            editor.putString("openid",loginopenid);
                        }
                        editor.putString("invitecode",finvitecode);
                        editor.putString("bindcode",fbindcode);
                        editor.putString("leadid",fleadid);
                        editor.putString("birthday",fbirthday);
                        editor.putString("addr",faddr);
                        editor.putString("intro",fintro);
                        editor.putString("lunardate",flunardate);
                        editor.putString("locmode",flocmode);
                        editor.putString("storeloc",fstoreloc);
                        // Saved before the chat login, so the profile stays stored even if the
                        // chat login below fails.
                        editor.commit();
                        final Dialog dialog = DialogCreator.createLoadingDialog(CheckLogin.this, "登录中");
                        dialog.show();

                        // Chat login with the server's ybid and cpwd. Result 0 goes straight to
                        // IndexActivity. Result 801003 first registers that id and password with
                        // JMessageClient and continues only if registration returns 0. Any other
                        // result closes the dialog and reports a network problem.
                        JMessageClient.login(loginybid, fcpwd, new BasicCallback() {
                            @Override
                            public void gotResult(final int responseCode, String responseMessage) {
                                if (responseCode == 0) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CheckLogin.this, IndexActivity.class);
                                    intent.putExtra("loginid",loginybid);
                                    intent.putExtra("loginpwd",password);
                                    intent.putExtra("loginpwd2",fcpwd);
                                    startActivity(intent);
                                    Toast.makeText(CheckLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    CheckLogin.this.finish();
                                }else if (responseCode == 801003) {
                                    //极光IM注册
                                    JMessageClient.register(loginybid, fcpwd, new BasicCallback() {
                                        @Override
                                        public void gotResult(int responseCode, String responseMessage) {
                                                // The loading dialog is closed before the result is
                                                // checked, so it closes on both outcomes.
                                                dialog.dismiss();
                                                if (responseCode != 0) {
                                                    Toast.makeText(CheckLogin.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Same extras as the direct-success branch, so
                                                // IndexActivity gets the same data either way.
                                                Intent intent = new Intent(CheckLogin.this, IndexActivity.class);
                                                intent.putExtra("loginid",loginybid);
                                                intent.putExtra("loginpwd",password);
                                                intent.putExtra("loginpwd2",fcpwd);
                                                startActivity(intent);
                                                Toast.makeText(CheckLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
                                                CheckLogin.this.finish();
                                        }
                                    });
                                }else {
                                    dialog.dismiss();
                                    Toast.makeText(CheckLogin.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    Looper.loop(); // 在该线程上运行的代码段，必须等这个Looper对象循环来取消息，所以是线程不退出
                }
            }).start();
        }

    }

    /**
     * Must run after setContentView, because it looks up views. The activity is the click handler
     * for both views, so their taps land in the switch in onClick.
     */
    private void initEvent()
    {
        //发送验证码
        authcode_link = (TextView)findViewById(R.id.authcode_link);
        //立即登录
        common_login = (RelativeLayout)findViewById(R.id.common_login);
        authcode_link.setOnClickListener(this);
        common_login.setOnClickListener(this);

        // 60000 ms in total with a tick every 1000 ms, so the link counts down through whole
        // seconds before it is re-enabled.
        mTimeCount = new TimeCount(60000, 1000);
    }

    /**
     * Matches exactly 11 characters: a 1, then one character from the listed class, then nine
     * digits. For example, "13812345678" passes, "12812345678" fails on its second digit, and any
     * 10- or 12-digit input fails. The pattern is compiled on every call.
     */
    public static boolean checkTel(String tel)
    {
        String check = "^[1][3,4,5,6,7,8,9][0-9]{9}$"; //正则表达式
        Pattern regex = Pattern.compile(check);
        return regex.matcher(tel).matches();
    }
    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Unclickable while counting, so no second code is sent during the countdown. The
            // seconds come from integer division; for example, 45300 ms left gives "45s重新获取".
            authcode_link.setClickable(false);
            authcode_link.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            // When time runs out, the link becomes clickable again and shows the send label.
            authcode_link.setClickable(true);
            authcode_link.setText("获取验证码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits each worker Looper so its thread can return from Looper.loop(). Iteration holds
        // the list's lock, as a synchronizedList requires, so threads trying to add themselves
        // wait until the list is cleared.
        synchronized (mWorkerLoopers) {
            for (Looper looper : mWorkerLoopers) {
                looper.quit();
            }
            mWorkerLoopers.clear();
        }
    }


}
