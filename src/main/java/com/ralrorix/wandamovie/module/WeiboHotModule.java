/*
 * Builds the hot-topics header and hosts WeiboHotActivity beneath it. The constructor inflates the
 * layout, then finds the views, wires both buttons and sets the title, in that order. A left click
 * opens the menu through the listener. A right click calls refresh, which broadcasts
 * "action_weibo_refresh_filter". initView and close use the same key, "WeiboHotActivity", so close
 * clears the view that initView set up.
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
import com.ralrorix.wandamovie.activity.WeiboHotActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class WeiboHotModule extends BaseModule {

	private View mWeiboLayout;
	
	public WeiboHotModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		mWeiboLayout = LayoutInflater.from(mContext).inflate(
				R.layout.weibo_hot_layout, null);
		
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mWeiboLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mWeiboLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mWeiboLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mWeiboLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mWeiboLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mWeiboLayout.findViewById(R.id.imgNewMsgCount);
	}
	@Override
	public void setListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	@Override
	public void init() {
		// Unlike most modules, init neither hides nor restyles btnRight. It keeps the look the
		// layout gives it and acts as the refresh trigger.
		txvTitle.setText(mContext.getString(R.string.weibo_hot_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// Requires setOnOpenListener to have been called, because the field is used without a
			// check.
			mOnOpenListener.open();
			break;
		case R.id.btnRight:
			refresh();
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, WeiboHotActivity.class);
		setView("WeiboHotActivity", intent);
	}
	@Override
	public View getView() {
		return mWeiboLayout;
	}
	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}
	
	/**
	 * Broadcasts a refresh request.
	 */
	public void refresh() {
		// The broadcast is implicit and carries no extras. WeiboModule sends the same action
		// string, so any receiver for it cannot tell which screen asked.
		Intent intent = new Intent("action_weibo_refresh_filter");
		mContext.sendBroadcast(intent);
	}
	
	public void close() {
		// The key must match the one passed to setView in initView, or the wrong entry would be
		// cleared.
		clearView("WeiboHotActivity");
	}
}
