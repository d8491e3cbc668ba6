/*
 * Edits one text field, saves it in the background through UtilIntentService and returns the text
 * to the caller. onCreate picks the title and a UTF-8 byte cap from the intent flags and the rt
 * extra. It installs MyLengthFilter with that cap and a watcher that shows the bytes used.
 * Pressing save validates the text, starts the service, sets the result and closes the screen. An
 * unknown or missing rt is treated as intro, so the mode chosen in onCreate decides which field
 * save writes.
 */
package jiguang.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvezo.android.R;

import java.nio.charset.Charset;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import service.UtilIntentService;

/**
 * Edits one field: with intent flags 88 the referrer's invite code, otherwise the profile field
 * named by the extra "rt" (nickname, intro, tel or addr, as UtilIntentService names them; the
 * extra "value" is the current text). The field is saved through UtilIntentService, and the text
 * goes back as the result: an invite code as "invitecode" and "bindcode" with result code 89, a
 * profile field as "value" (and its "rt") with RESULT_OK.
 */
public class NickSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared against the whole of getFlags(), so any other flag set alongside 88 turns this into
     * a profile edit.
     */
    public static final int FLAGS_INVITECODE = 88;
    /**
     * The result code returned with a bound invite code, used in place of RESULT_OK.
     */
    public static final int INVITECODE = 89;

    private int mFlags;
    private String mRt;
    /**
     * The cap is counted in bytes: 20 for an invite code or phone, and three bytes per Chinese
     * character for the rest, e.g. 50 × 3 = 150 for an address.
     */
    private int mMaxBytes;
    private EditText mEd_sign;
    private TextView mTv_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_sign);
        mFlags = getIntent().getFlags();
        mRt = getIntent().getStringExtra("rt");
        mEd_sign = (EditText) findViewById(R.id.ed_sign);
        mTv_count = (TextView) findViewById(R.id.tv_count);
        Button save = (Button) findViewById(R.id.btn_sign_save);
        save.setOnClickListener(this);

        String title;
        if (mFlags == FLAGS_INVITECODE) {
            title = "绑定邀请码";
            mEd_sign.setHint("请输入推荐人邀请码");
            mMaxBytes = 20;
        } else if ("nickname".equals(mRt)) {
            title = "修改昵称";
            mMaxBytes = 20 * 3;
        } else if ("tel".equals(mRt)) {
            title = "联系电话";
            mMaxBytes = 20;
        } else if ("addr".equals(mRt)) {
            title = "地址";
            mMaxBytes = 50 * 3;
        } else {
            // rt is overwritten so that save also writes intro.
            mRt = "intro";
            title = "个人简介";
            mMaxBytes = 100 * 3;
        }
        initTitle(true, false, "", title, false, "");
        mEd_sign.setFilters(new InputFilter[]{new MyLengthFilter(mMaxBytes)});
        mEd_sign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts bytes, not characters: "你好a" shows 7/60 under the nickname cap.
                mTv_count.setText(s.toString().getBytes(Charset.forName("UTF-8")).length + "/" + mMaxBytes);
            }
        });
        String value = getIntent().getStringExtra("value");
        // Set after the filter and watcher are in place, so the initial text is counted and, since
        // setText runs the filters, cut to the cap.
        mEd_sign.setText(value == null ? "" : value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_save:
                String text = mEd_sign.getText().toString().trim();
                String ybid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
                Intent service = new Intent(this, UtilIntentService.class);
                service.putExtra("ybid", ybid);
                Intent data = new Intent();
                if (mFlags == FLAGS_INVITECODE) {
                    // An empty invite code stays on screen with a toast, and the break skips
                    // finish.
                    if (StringUtil.isEmpty(text)) {
                        ToastUtil.shortToast(this, "请输入邀请码");
                        break;
                    }
                    service.putExtra("rt", "invitecode");
                    service.putExtra("invitecode", text);
                    startService(service);
                    data.putExtra("invitecode", text);
                    data.putExtra("bindcode", text);
                    setResult(INVITECODE, data);
                } else {
                    // Only the nickname must be non-empty; the other fields may be saved blank.
                    if ("nickname".equals(mRt) && StringUtil.isEmpty(text)) {
                        ToastUtil.shortToast(this, "昵称不能为空");
                        break;
                    }
                    service.putExtra("rt", mRt);
                    // The text goes in an extra named after the field itself, for example "tel".
                    service.putExtra(mRt, text);
                    startService(service);
                    data.putExtra("rt", mRt);
                    data.putExtra("value", text);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }

    /**
     * Caps the text at a number of UTF-8 bytes (a Chinese character takes three).
     */
    public static class MyLengthFilter implements InputFilter {
        private final int mMax;

        public MyLengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Charset utf8 = Charset.forName("UTF-8");
            // keep is the byte room left outside the replaced range dstart to dend: with a cap of
            // 20 and 3 bytes kept, it is 17.
            int keep = mMax - (dest.subSequence(0, dstart).toString().getBytes(utf8).length
                    + dest.subSequence(dend, dest.length()).toString().getBytes(utf8).length);
            if (keep <= 0) {
                return "";
            }
            int bytes = 0;
            // Adds the new characters one at a time and cuts before the first that overflows.
            // Typing six Chinese characters (18 bytes) into a room of 17 keeps five of them.
            for (int i = start; i < end; i++) {
                bytes += source.subSequence(i, i + 1).toString().getBytes(utf8).length;
                if (bytes > keep) {
                    return source.subSequence(start, i);
                }
            }
            // Returning null tells Android to accept the source unchanged.
            return null;
        }
    }
}
