/*
 * Shows the signed-in user's profile from the userInfo preferences and lets each field be changed.
 * Free-text fields go through editField to another screen and come back in onActivityResult. Sex,
 * industry and birthday are chosen in dialogs inside onClick. Each choice updates its label at
 * once and is sent by save to the background service, together with the stored ybid. The labels
 * are not reloaded from the preferences after onCreate, so the screen shows what this screen last
 * set.
 */
package jiguang.chat.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.vdurmont.emoji.EmojiParser;

import java.util.Calendar;

import jiguang.chat.controller.MeController;
import jiguang.chat.pickerimage.utils.StringUtil;

import service.UtilIntentService;

import tools.XmlParserUtil;

/**
 * My profile. Text fields open NickSignActivity; sex, birthday and industry are picked here. Each
 * change is saved through UtilIntentService, which also stores it in the preferences.
 * Extra personal_photo: the avatar URL (may be missing).
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed by editField and checked in onActivityResult to recognise the editor's
     * answer.
     */
    private static final int REQUEST_FIELD = 1;

    /**
     * The userInfo preferences. onClick reads current values from them each time an editor is
     * opened, and nothing in this class writes to them.
     */
    private SharedPreferences sp;
    /**
     * User id, read once in onCreate and attached to every save.
     */
    private String ybid;
    private TextView mTv_fateid;
    private TextView mTv_nickname;
    private TextView mTv_sex;
    private TextView mTv_birthday;
    private TextView mTv_tel;
    private TextView mTv_addr;
    private TextView mTv_indus;
    private TextView mTv_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initTitle(true, false, "", "个人资料", false, "");
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = sp.getString("ybid", "");

        ImageView photo = (ImageView) findViewById(R.id.iv_personal_photo);
        String photoUrl = getIntent().getStringExtra(MeController.PERSONAL_PHOTO);
        // The literal sentinel selects the bundled drawable instead of a URL. An empty or missing
        // extra leaves the layout's default image.
        if ("yuanbaojun".equals(photoUrl)) {
            photo.setImageResource(R.drawable.yuanbaojun);
        } else if (!StringUtil.isEmpty(photoUrl)) {
            Glide.with(this).load(photoUrl).dontAnimate().into(photo);
        }
        mTv_fateid = (TextView) findViewById(R.id.tv_personal_fateid);
        mTv_nickname = (TextView) findViewById(R.id.tv_personal_nickname);
        mTv_sex = (TextView) findViewById(R.id.tv_personal_sex);
        mTv_birthday = (TextView) findViewById(R.id.tv_personal_birthday);
        mTv_tel = (TextView) findViewById(R.id.tv_personal_tel);
        mTv_addr = (TextView) findViewById(R.id.tv_personal_addr);
        mTv_indus = (TextView) findViewById(R.id.tv_personal_indus);
        mTv_intro = (TextView) findViewById(R.id.tv_personal_intro);
        mTv_nickname.setOnClickListener(this);
        mTv_sex.setOnClickListener(this);
        mTv_birthday.setOnClickListener(this);
        mTv_tel.setOnClickListener(this);
        mTv_addr.setOnClickListener(this);
        mTv_indus.setOnClickListener(this);
        mTv_intro.setOnClickListener(this);

        String sex = sp.getString("sex", "");
        mTv_fateid.setText("缘宝号：" + ybid);
        // The nickname is stored with emoji aliases, which parseToUnicode turns back into emoji
        // for display.
        mTv_nickname.setText("昵称：" + EmojiParser.parseToUnicode(sp.getString("nickname", "")));
        // Sex is stored as a code: "1" shows 男 and "2" shows 女. Anything else, including a missing
        // value, shows nothing after the colon.
        mTv_sex.setText("性别：" + ("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : ""));
        mTv_birthday.setText("生日：" + sp.getString("birthday", ""));
        mTv_tel.setText("电话：" + sp.getString("tel", ""));
        mTv_addr.setText("地址：" + sp.getString("addr", ""));
        mTv_indus.setText("行业：" + sp.getString("indus", ""));
        mTv_intro.setText("个人简介：" + sp.getString("intro", ""));
    }

    /**
     * Saves one field: rt and the extra name as UtilIntentService reads them.
     */
    private void save(String rt, String key, String value) {
        Intent intent = new Intent(this, UtilIntentService.class);
        intent.putExtra("ybid", ybid);
        intent.putExtra("rt", rt);
        intent.putExtra(key, value);
        // The service runs apart from this screen, so the label has already changed before the
        // value is stored. Nothing here learns whether the save worked.
        startService(intent);
    }

    /**
     * Opens the text editor for field rt with its current value. The answer returns through
     * onActivityResult under REQUEST_FIELD.
     */
    private void editField(String rt, String value) {
        Intent intent = new Intent(this, NickSignActivity.class);
        intent.putExtra("rt", rt);
        intent.putExtra("value", value);
        startActivityForResult(intent, REQUEST_FIELD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_personal_nickname:
                // The editor receives the nickname with its emoji already restored, as the label
                // shows it.
                editField("nickname", EmojiParser.parseToUnicode(sp.getString("nickname", "")));
                break;
            case R.id.tv_personal_tel:
                editField("tel", sp.getString("tel", ""));
                break;
            case R.id.tv_personal_addr:
                editField("addr", sp.getString("addr", ""));
                break;
            case R.id.tv_personal_intro:
                editField("intro", sp.getString("intro", ""));
                break;
            case R.id.tv_personal_sex:
                final String[] sexes = {"男", "女"};
                new AlertDialog.Builder(this).setTitle("性别").setItems(sexes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTv_sex.setText("性别：" + sexes[which]);
                        // Index 0 (男) is saved as "1" and index 1 (女) as "2", the same codes
                        // onCreate decodes.
                        save("sex", "sex", which == 0 ? "1" : "2");
                    }
                }).show();
                break;
            case R.id.tv_personal_indus:
                // The industry list is loaded anew on each tap, and the chosen entry's text is
                // saved, not its index.
                final String[] indus = new XmlParserUtil().getIndus(this);
                new AlertDialog.Builder(this).setTitle("行业").setItems(indus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTv_indus.setText("行业：" + indus[which]);
                        save("indus", "indus", indus[which]);
                    }
                }).show();
                break;
            case R.id.tv_personal_birthday:
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1: year 1999, month 0, day 5
                        // gives "1999-01-05".
                        String birthday = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                        mTv_birthday.setText("生日：" + birthday);
                        // The service is told rt "birth", while the value travels under the extra
                        // key "birthday", the same key onCreate reads from the preferences.
                        save("birth", "birthday", birthday);
                    }
                }, c.get(Calendar.YEAR) - 25, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or an answer without data changes nothing.
        if (requestCode == REQUEST_FIELD && resultCode == RESULT_OK && data != null) {
            // NickSignActivity has started the save; the preference follows when it is done.
            String value = data.getStringExtra("value");
            String rt = data.getStringExtra("rt");
            // An rt other than the four text fields is ignored, and the returned value is shown as
            // it arrives.
            if ("nickname".equals(rt)) {
                mTv_nickname.setText("昵称：" + value);
            } else if ("tel".equals(rt)) {
                mTv_tel.setText("电话：" + value);
            } else if ("addr".equals(rt)) {
                mTv_addr.setText("地址：" + value);
            } else if ("intro".equals(rt)) {
                mTv_intro.setText("个人简介：" + value);
            }
        }
    }
}
