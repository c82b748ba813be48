/*
 * Builds a header for RecommendActivity and hosts that activity below it. The constructor inflates
 * the layout, finds the views, wires both buttons and then runs init, in that order. init sets the
 * title and hides the right button. The only click acted on is the left button, which opens the
 * menu through the listener. initView hands RecommendActivity to setView under the key
 * "RecommendActivity".
 */
package com.ralrorix.wandamovie.module;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.RecommendActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class RecommendModule extends BaseModule {

	private View mRecommendLayout;
	
	public RecommendModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		mRecommendLayout = LayoutInflater.from(mContext).inflate(
				R.layout.recommend_layout, null);
		
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mRecommendLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mRecommendLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mRecommendLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mRecommendLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mRecommendLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mRecommendLayout.findViewById(R.id.imgNewMsgCount);
	}
	@Override
	public void setListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	@Override
	public void init() {
		// The title is a literal string rather than a string resource as in the other modules.
		// Resource qualifiers therefore do not change it.
		txvTitle.setText("应用推荐");
		// The right button is hidden but still registered in setListeners. onClick has no case for
		// it, so a click on it would do nothing.
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// The listener is dereferenced unchecked, so setOnOpenListener must be called before
			// any left click.
			mOnOpenListener.open();
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, RecommendActivity.class);
		setView("RecommendActivity", intent);
	}
	@Override
	public View getView() {
		return mRecommendLayout;
	}
	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}

}
