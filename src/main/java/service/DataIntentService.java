/*
 * Copies login and profile extras from the intent into the private "userInfo" SharedPreferences
 * when the request type extra "rt" is "wxentry"; any other type reads the extras and writes
 * nothing. Required fields are stored as received, while five optional fields (openid, headpic,
 * nickname, sex, location) are stored only when present and non-empty. The nickname is converted
 * with EmojiParser before it is saved. The loop has no break, so the same reads and commit repeat
 * until six seconds have passed.
 */
package service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;

import jiguang.chat.pickerimage.utils.StringUtil;

public class DataIntentService extends IntentService {
    /**
     * Static, so every instance shares them; each handled intent reassigns both before use.
     */
    static SharedPreferences sp;
    static SharedPreferences.Editor editor;
    private static String mmUrl = "https://www.fate-service.example/fate-treasure/fate/resu/mm.action";

    public DataIntentService() {
        super("DataIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();

        // With no break below, the body runs over and over until six seconds pass, committing the
        // same values on each pass.
        final long endTime = System.currentTimeMillis() + 6 * 1000;
        while (System.currentTimeMillis() < endTime) {

            String reqType = intent.getStringExtra("rt");
            new HashMap<String, String>();
            String ybid = intent.getStringExtra("ybid");
            String uname = intent.getStringExtra("username");
            String pwd = intent.getStringExtra("pwd");
            String utype = intent.getStringExtra("usertype");
            String indus = intent.getStringExtra("indus");
            String tel = intent.getStringExtra("tel");
            String status = intent.getStringExtra("status");

            // The five optional fields start as empty strings, so a later StringUtil.isEmpty check
            // can tell "not supplied" apart from a real value.
            String openid = "";
            String headpic = "";
            String nickname = "";
            String sex = "";
            String location = "";

            // A value replaces the empty default only when the extra is both non-null and
            // non-empty.
            if (intent.getStringExtra("openid") != null && !StringUtil.isEmpty(intent.getStringExtra("openid"))){
                openid = intent.getStringExtra("openid");
            }
            if (intent.getStringExtra("headpic") != null && !StringUtil.isEmpty(intent.getStringExtra("headpic"))){
                headpic = intent.getStringExtra("headpic");
            }
            if (intent.getStringExtra("nickname") != null && !StringUtil.isEmpty(intent.getStringExtra("nickname"))){
                nickname = intent.getStringExtra("nickname");
            }
            if (intent.getStringExtra("sex") != null && !StringUtil.isEmpty(intent.getStringExtra("sex"))){
                sex = intent.getStringExtra("sex");
            }
            if (intent.getStringExtra("location") != null && !StringUtil.isEmpty(intent.getStringExtra("location"))){
                location = intent.getStringExtra("location");
            }

            String invitecode = intent.getStringExtra("invitecode");
            String bindcode = intent.getStringExtra("bindcode");
            String leadid = intent.getStringExtra("leadid");
            String birthday = intent.getStringExtra("birthday");
            String addr = intent.getStringExtra("addr");
            String intro = intent.getStringExtra("intro");
            String lunardate = intent.getStringExtra("lunardate");

            // Only this request type writes anything; a null or different rt leaves the stored
            // profile as it was.
            if ("wxentry".equals(reqType)) {
                // These fields are written unconditionally, so whatever the intent carries,
                // including an absent extra, replaces the stored entry.
                editor.putString("ybid", ybid);
                editor.putString("username", uname);
                editor.putString("pwd", pwd);
                editor.putString("usertype", utype);
                editor.putString("indus", indus);
                editor.putString("tel", tel);
                editor.putString("status", status);
                // Optional fields are written only when non-empty, so a login lacking them keeps
                // the values saved earlier.
                if (!StringUtil.isEmpty(openid)){
                    editor.putString("openid",openid);
                }
                if (!StringUtil.isEmpty(headpic)){
                    editor.putString("headpic",headpic);
                }
                if (!StringUtil.isEmpty(nickname)){
                    // parseToAliases turns emoji characters in the nickname into their text
                    // aliases before storing.
                    editor.putString("nickname",EmojiParser.parseToAliases(nickname));
                }
                if (!StringUtil.isEmpty(sex)){
                    editor.putString("sex",sex);
                }
                if (!StringUtil.isEmpty(location)){
                    editor.putString("location",location);
                }
                editor.putString("invitecode", invitecode);
                editor.putString("bindcode", bindcode);
                editor.putString("leadid", leadid);
                editor.putString("birthday", birthday);
                editor.putString("addr", addr);
                editor.putString("intro", intro);
                editor.putString("lunardate", lunardate);
                // commit writes synchronously and blocks this worker thread until the preferences
                // file is saved.
                editor.commit();
            }
        }
    }
}
