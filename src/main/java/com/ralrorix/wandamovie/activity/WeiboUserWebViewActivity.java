/*
 * Shows a web page for a user. It reads the "weibo_name" and "url" extras, titles the bar with the
 * name and a back label, enables JavaScript, hides both scrollbars and loads the url. onCreate
 * calls getViews before init because init uses mWebView.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.view.ProgressWebView;

public class WeiboUserWebViewActivity extends BaseActivity implements InitView {
	
	private ProgressWebView mWebView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_user_webview_layout);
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

	}

	@Override
	public void init() {
		Intent intent = getIntent();
		String userName = intent.getStringExtra("weibo_name");
		String url = intent.getStringExtra("url");
		// A missing "weibo_name" extra passes null as the title.
		initTitlebar(userName, getString(R.string.title_back), null);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.loadUrl(url);
	}
	
}
