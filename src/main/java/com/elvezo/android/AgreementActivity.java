package com.elvezo.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jiguang.chat.activity.BaseActivity;

/**
 * Shows the web page of extra "pageaddr" (agreement, privacy, introduction, help).
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initTitle(true, true, "关于缘宝", "", false, "");
        WebView webView = (WebView) findViewById(R.id.wv_agreement);
        // keep links inside this screen
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("pageaddr"));
    }
}
