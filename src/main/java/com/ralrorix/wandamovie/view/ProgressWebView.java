/*
 * The constructor adds a horizontal ProgressBar as a child of the WebView, and the
 * WebChromeClient's progress callback drives it.
 */
package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin bar along its top that shows how far the page has loaded.
 */
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// This is 3 dp in pixels; a density of 2 gives 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// The WebView's own LayoutParams places the bar at x 0, y 0.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once loading reaches 100.
				mProgressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
