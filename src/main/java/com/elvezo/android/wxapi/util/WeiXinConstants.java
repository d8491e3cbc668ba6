/*
 * Holds the fixed WeChat app ID, partner ID and pay package value as public string constants.
 */
package com.elvezo.android.wxapi.util;

public class WeiXinConstants {
    /** 注册到微信的id */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    public static final String PACKAGE_VALUE = "Sign=WXPay";
}
