/*
 * Opens a promotion page in a ProgressWebView with JavaScript enabled and scroll bars hidden. Any
 * download the page starts is handed to another app through an ACTION_VIEW intent.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.view.ProgressWebView;

/**
 * 推广页面
 */

public class PopularizeWebViewActivity extends BaseActivity implements InitView,DownloadListener {
    private ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popularize_webview_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mWebView = (ProgressWebView) findViewById(R.id.mWebView);
    }

    @Override
    public void setListeners() {
         // The download listener is set before init loads the page, so downloads started by the
         // page reach onDownloadStart.
         mWebView.setDownloadListener(this);
    }

    @Override
    public void init() {
        initTitlebar("粉书通行证可登录", getString(R.string.title_back), null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.loadUrl("http://m.nduoa.com/search?q=ralrorix");
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only http and https URLs are passed on. A null URL or any other scheme is dropped
        // without feedback.
        if(url!=null && (url.startsWith("http://") || url.startsWith("https://"))){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
