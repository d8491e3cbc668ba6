/*
 * Routes clicks on the "me" tab. The logout entry asks for confirmation, then logs out, clears the
 * notification and closes the activity. Every other entry opens its screen only when a fate id is
 * stored and sends the user to CheckLogin otherwise. The constructor loads the fate id and
 * membership tip from the "userInfo" SharedPreferences into static fields, so all instances share
 * the values from the latest construction. Each case runs its work inside a Utils.isFastClick
 * check. The personal-profile entry also checks the membership tip, and setBitmap supplies the
 * avatar URL that this entry passes to the profile screen.
 */
package jiguang.chat.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.my.IamStoreOwnerActivity;
import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.my.MyDiscountActivity;
import com.elvezo.android.my.MyIncomeActivity;
import com.elvezo.android.my.MyLevelActivity;
import com.elvezo.android.my.MySettingActivity;
import com.elvezo.android.my.MyTranslinkdiscActivity;
import com.elvezo.android.redbag.NeedSendAndSendActivity;
import com.elvezo.android.wxapi.util.Utils;

import jiguang.chat.activity.Person2CodeActivity;
import jiguang.chat.activity.PersonalActivity;
import jiguang.chat.activity.fragment.MeFragment;
import jiguang.chat.pickerimage.utils.StringUtil;

import uitls.ShowDialog;

/**
 * 我的fragment控制器
 */
public class MeController implements View.OnClickListener {

    /**
     * The fragment supplies the activity, the context, startActivity and the logout and
     * notification calls used by the handlers.
     */
    private MeFragment mContext;
    private Bitmap mBitmap;//头像bitmap
    private int mWidth;
    private Dialog mDialog;
    private String headimg;//头像url
    /**
     * Same text as the extra key written literally when PersonalActivity is opened.
     */
    public static final String PERSONAL_PHOTO = "personal_photo";

    //login fate id
    private static String fateid ,memtip;
    private SharedPreferences sp;


    public MeController(MeFragment context, int width) {
        mContext = context;
        mWidth = width;

        // Both keys default to empty strings when absent, which the handlers read as no login and
        // no recognised tip.
        sp = mContext.getActivity().
                getSharedPreferences("userInfo", Context.MODE_PRIVATE);
         // fateid is read only here, so a login stored after construction is seen only by a newly
         // built controller.
         fateid = sp.getString("ybid", "");
        memtip = sp.getString("memtip","");
    }

    /**
     * Only headimg reaches another screen, as the personal_photo extra; if this has not been
     * called, the extra is null.
     */
    public void setBitmap(Bitmap bitmap, String headimgurl) {
        mBitmap = bitmap;
        headimg = headimgurl;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
        switch (v.getId()) {
            //登出
            case R.id.exit:
                if (Utils.isFastClick()) {
                    ShowDialog logoutDialog = new ShowDialog();
                    // The logout steps run only from the positive button; the negative callback is
                    // empty, so cancelling leaves everything as it was.
                    logoutDialog.show(mContext.getActivity(), "温馨提示", "确定退出缘宝？",
                            new ShowDialog.OnBottomClickListener() {
                        @Override
                        public void positive() {
                            // Order of steps: log out, cancel the notification, then finish the
                            // hosting activity.
                            mContext.Logout();
                            //取消消息通知栏
                            mContext.cancelNotification();

                            mContext.getActivity().finish();
                        }

                        @Override
                        public void negative() {

                        }
                    });

                    break;
                }


            case R.id.rl_personal: //个人资料
                //个人资料跳转
                if(Utils.isFastClick()){
                    if(!StringUtil.isEmpty(fateid)){
                        // Re-read on each tap, so a tip written to preferences after construction
                        // decides the branch.
                        memtip = sp.getString("memtip", "");
                        //即将到期
                        if("todayexpire".equals(memtip)){
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(mContext.getContext(),"温馨提示",
                                    "您的会员权益今天即将到期，为避免影响正常使用，请及时充值",
                                    new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {
                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });

                            // The profile is started right after the warning is requested, not
                            // from its buttons, which are both empty.
                            Intent intent = new Intent(mContext.getContext(),PersonalActivity.class);
                            intent.putExtra("personal_photo", headimg);
                            mContext.startActivity(intent);
                        }
                        //已过期
                        if("expired".equals(memtip)) {
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(mContext.getContext(),"温馨提示",
                                    "您的会员权益已到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {
                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });

                        }

                        //跳转
                        if("notexpire".equals(memtip) || "nocharge".equals(memtip)){
                            // This branch starts the profile through the host activity, while the
                            // todayexpire branch uses the fragment; both pass the same photo
                            // extra.
                            Intent intent1 = new Intent(mContext.getActivity(), PersonalActivity.class);
                            intent1.putExtra("personal_photo", headimg);
                            mContext.getActivity().startActivity(intent1);
                        }

                    }else{
                        // No stored fate id means not logged in, so the login check screen opens
                        // instead of the profile.
                        Intent intent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(intent);
                    }
                    break;
                }

            case R.id.my_income://我的收入

                // This and each following entry share one rule: an empty fateid opens CheckLogin,
                // otherwise the entry's own screen opens with no extras.
                if(Utils.isFastClick()){
                    Intent incomIntent;
                    if(StringUtil.isEmpty(fateid)){
                        incomIntent =new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(incomIntent);
                    }else{
                        incomIntent = new Intent(mContext.getContext(), MyIncomeActivity.class);
                        mContext.startActivity(incomIntent);
                    }
                    break;
                }
            case R.id.my_level://我的星级

                if(Utils.isFastClick()){
                    Intent levelIntent;
                    if(StringUtil.isEmpty(fateid)){
                        levelIntent =new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(levelIntent);
                    }else{
                        levelIntent = new Intent(mContext.getContext(), MyLevelActivity.class);
                        mContext.startActivity(levelIntent);
                    }
                    break;
                }
            case R.id.my_invitecode: //邀请码
                if(Utils.isFastClick()){
                    Intent incomIntent;
                    if(StringUtil.isEmpty(fateid)){
                        incomIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(incomIntent);
                    }else{
                        incomIntent = new Intent(mContext.getContext(), Person2CodeActivity.class);
                        mContext.startActivity(incomIntent);
                    }
                    break;
                }
            case R.id.my_fate_ticket://我的卡券
                if(Utils.isFastClick()){
                    Intent incomIntent;
                    if(StringUtil.isEmpty(fateid)){
                        incomIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(incomIntent);
                    }else{
                        incomIntent = new Intent(mContext.getContext(), MyDiscountActivity.class);
                        mContext.startActivity(incomIntent);
                    }
                    break;
                }

            // The red bag discount entry opens NeedSendAndSendActivity, not a discount list.
            case R.id.my_discount://红包折扣
                if(Utils.isFastClick()){

                    Intent sendRed;
                    if(StringUtil.isEmpty(fateid)){
                        sendRed = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(sendRed);
                    }else{
                        sendRed = new Intent(mContext.getContext(), NeedSendAndSendActivity.class);
                        mContext.startActivity(sendRed);
                    }
                    break;
                }
            case R.id.my_translinkdisc:
                if(Utils.isFastClick()){
                    Intent transIntent;
                    if(StringUtil.isEmpty(fateid)){
                        transIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(transIntent);
                    }else{
                        transIntent = new Intent(mContext.getContext(), MyTranslinkdiscActivity.class);
                        mContext.startActivity(transIntent);
                    }
                    break;
                }
            // The advertise entry leads to IamStoreOwnerActivity, the store owner screen.
            case R.id.my_advertise://我的广告
                if(Utils.isFastClick()){
                    Intent advIntent;
                    if(StringUtil.isEmpty(fateid)){
                        advIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(advIntent);
                    }else{
                        advIntent = new Intent(mContext.getContext(), IamStoreOwnerActivity.class);
                        mContext.startActivity(advIntent);
                    }
                    break;
                }

            // The authentication entry opens MemberAuthAndPayActivity, which covers both
            // authentication and payment.
            case R.id.my_auth: //我的认证
                if(Utils.isFastClick()){
                    Intent authIntent;
                    if(StringUtil.isEmpty(fateid)){
                        authIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(authIntent);
                    }else{
                        authIntent = new Intent(mContext.getContext(), MemberAuthAndPayActivity.class);
                        mContext.startActivity(authIntent);
                    }
                    break;
                }
            case R.id.my_setting://设置
                if(Utils.isFastClick()){
                    Intent settingIntent;
                    if(StringUtil.isEmpty(fateid)){
                        settingIntent = new Intent(mContext.getContext(),CheckLogin.class);
                        mContext.startActivity(settingIntent);
                    }else{
                        settingIntent = new Intent(mContext.getContext(), MySettingActivity.class);
                        mContext.startActivity(settingIntent);
                    }
                }
                break;
        }

    }
}
