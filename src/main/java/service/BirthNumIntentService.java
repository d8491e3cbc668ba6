/*
 * Reads four birth-related string extras from the incoming intent and posts them as a UTF-8 form
 * to mmUrl through InterfaceUtils.submitPostData, on the worker thread that IntentService gives
 * onHandleIntent.
 */
package service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import tools.InterfaceUtils;

public class BirthNumIntentService extends IntentService {


    private static String mmUrl = "https://www.fate-service.example/fate-treasure/fate/resu/mm.action";

    public BirthNumIntentService() {
        super("birthNum");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The loop body ends in break, so it makes one pass and sends one post; the ten-second
        // deadline only bounds whether that pass starts.
        final long endTime = System.currentTimeMillis() + 10 * 1000;
        while (System.currentTimeMillis() < endTime) { synchronized (this) {

            String ybid = intent.getStringExtra("ybid");
            String birthday = intent.getStringExtra("birthday");
            String upbirth = intent.getStringExtra("upbirth");
            String lunarbirthdate = intent.getStringExtra("lunarbirthdate");

            // getStringExtra returns null for an absent extra, and HashMap accepts that null as a
            // value, so missing fields still go into the map.
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid", ybid);
            param.put("birthday", birthday);
            param.put("upbirth", upbirth);
            param.put("lunarbirthdate", lunarbirthdate);

            InterfaceUtils.submitPostData(param, "utf-8", mmUrl);
            break;

        }}

    }

}
