package com.jalnoren.bbmodule.plugin.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app web screen of PluginWebView: one WebView showing EXTRA_URL. With EXTRA_JUMP, the links
 * in the page open in the browser; without, they open here. Back goes back in the page's history.
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_JUMP = "jump";
    public static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean jump = getIntent().getBooleanExtra(EXTRA_JUMP, false);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (jump) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return jump;
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
