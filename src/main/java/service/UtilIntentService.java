/*
 * Updates one profile field per intent: the "rt" extra selects which field, whose new value is
 * saved to the private "userInfo" preferences and then posted with the user's ybid to mmUrl. The
 * field name doubles as both the preference key and the form key, except for the invite code. An
 * unknown rt stores nothing and posts ybid alone.
 */
package service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;
import java.util.Map;

import tools.InterfaceUtils;

public class UtilIntentService extends IntentService {
    /**
     * Static and reassigned on each intent, so all instances share the latest preferences handle.
     */
    static SharedPreferences sp;
    static SharedPreferences.Editor editor;
    private static String mmUrl = "https://www.fate-service.example/fate-treasure/fate/resu/mm.action";

    public UtilIntentService() {
        super("UtilIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        sp = ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();

        final long endTime = System.currentTimeMillis() + 6 * 1000;
        while (System.currentTimeMillis() < endTime) {

            String reqType = intent.getStringExtra("rt");
            // Every post carries ybid; an unrecognised or null rt falls through all branches, so
            // only ybid is sent.
            Map<String, String> param = new HashMap<String, String>();
            String ybid = intent.getStringExtra("ybid");
            param.put("ybid", ybid);
            if ("birth".equals(reqType)) {
                String birthday = intent.getStringExtra("birthday");
                param.put("birthday", birthday);
                editor.putString("birthday", birthday);
                editor.commit();
            } else if ("nickname".equals(reqType)) {
                String nickname = intent.getStringExtra("nickname");
                // The server gets the emoji-aliased nickname while the preferences keep the raw
                // text, the opposite of DataIntentService, which stores the aliased form.
                param.put("nickname", EmojiParser.parseToAliases(nickname));
                editor.putString("nickname", nickname);
                editor.commit();
            } else if ("tel".equals(reqType)) {
                String tel = intent.getStringExtra("tel");
                param.put("tel", tel);
                editor.putString("tel", tel);
                editor.commit();
            } else if ("sex".equals(reqType)) {
                String sex = intent.getStringExtra("sex");
                param.put("sex", sex);
                editor.putString("sex", sex);
                editor.commit();
            } else if ("addr".equals(reqType)) {
                String addr = intent.getStringExtra("addr");
                param.put("addr", addr);
                editor.putString("addr", addr);
                editor.commit();
            } else if ("intro".equals(reqType)) {
                String intro = intent.getStringExtra("intro");
                param.put("intro", intro);
                editor.putString("intro", intro);
                editor.commit();
            } else if ("indus".equals(reqType)) {
                String indus = intent.getStringExtra("indus");
                param.put("indus", indus);
                editor.putString("indus", indus);
                editor.commit();
            } else if ("invitecode".equals(reqType)) {
                String invitecode = intent.getStringExtra("invitecode");
                param.put("invitecode", invitecode);
                // An invite code is posted with an extra invitesave=y flag, and locally it is
                // saved under the bindcode key rather than invitecode.
                param.put("invitesave", "y");
                editor.putString("bindcode", invitecode);
                editor.commit();
            }
            InterfaceUtils.submitPostData(param, "utf-8", mmUrl);
            // Ends the loop after one pass, so each intent produces one post.
            break;
        }
    }
}
