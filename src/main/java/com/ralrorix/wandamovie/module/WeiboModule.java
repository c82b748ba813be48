/*
 * Builds the main weibo header and hosts WeiboActivity under it. The header adds a third button,
 * btnRecommend, whose visibility init decides from WeiboTopicApp.APP.IS_RECOMMEND. The constructor
 * runs getViews, setListeners and init in that order, so all three buttons exist before they are
 * wired or hidden. A left click opens the menu, records the first-use value in UserManager and
 * shows a tip. A right click broadcasts a refresh. The recommend button starts RecommendActivity
 * as a separate activity. initView and close share the key "WeiboActivity".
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
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.RecommendActivity;
import com.ralrorix.wandamovie.activity.WeiboActivity;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class WeiboModule extends BaseModule {
	
	private static final String TAG = WeiboModule.class.getSimpleName();
	
	private View mWeiboLayout;
	/**
	 * Only this module has this button; it is found in getViews alongside the shared header views.
	 */
	private Button btnRecommend;
	
	public WeiboModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		mWeiboLayout = LayoutInflater.from(mContext).inflate(
				R.layout.weibo_layout, null);
		
		getViews();
		setListeners();
		init();
	}
	
	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}
	
	@Override
	public View getView() {
		return mWeiboLayout;
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mWeiboLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mWeiboLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mWeiboLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mWeiboLayout.findViewById(R.id.layoutContainer);
		btnRecommend = (Button) mWeiboLayout.findViewById(R.id.btnRecommend);
		txvNewMsgCount = (TextView) mWeiboLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mWeiboLayout.findViewById(R.id.imgNewMsgCount);
	}
	@Override
	public void setListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnRecommend.setOnClickListener(this);
	}
	@Override
	public void init() {
		txvTitle.setText(mContext.getString(R.string.weibo_title));
		// The flag is read once, when the module is built. Later changes to it do not show or hide
		// the button again.
		if(!WeiboTopicApp.APP.IS_RECOMMEND) {
			btnRecommend.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			mOnOpenListener.open();
			// UserManager's singleton gets the value 1 after the listener has been asked to open.
			// showTip is inherited and runs after both steps.
			UserManager.getInstance().setIsFirst(1);
			showTip();
			break;
		case R.id.btnRight:
			refresh();
			break;
		case R.id.btnRecommend:
			// RecommendActivity is started as its own activity through mContext, not hosted with
			// setView. It gets "from_menu" set to true.
			Intent intent = new Intent(mContext, RecommendActivity.class);
			intent.putExtra("from_menu", true);
			mContext.startActivity(intent);
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, WeiboActivity.class);
		setView("WeiboActivity", intent);
	}

	/**
	 * Broadcasts a refresh request.
	 */
	public void refresh() {
		Intent intent = new Intent("action_weibo_refresh_filter");
		mContext.sendBroadcast(intent);
	}
	
	public void close() {
		// The key must equal the one used in initView.
		clearView("WeiboActivity");
	}
}
