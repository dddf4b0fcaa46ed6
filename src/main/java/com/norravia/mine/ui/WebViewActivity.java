/*
 * Shows the page whose address comes in the "url" extra, keeps link navigation inside the WebView
 * and puts each reported page title in the header.
 */
package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;

/**
 * Shows the page under the "url" extra; links open inside this view and the header takes the
 * page's title.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    public static void launch(Context mContext, String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The header starts with an empty title until the page reports one.
        addBackHeaderView(this, R.id.bhv_nav, "");
        mWebView = findView(this, R.id.wv_webview);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the link here stops the system from handing it to a
                // browser app.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The header is set again for every title the page reports, including after each
                // in-view navigation.
                addBackHeaderView(WebViewActivity.this, R.id.bhv_nav, title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty extra leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
