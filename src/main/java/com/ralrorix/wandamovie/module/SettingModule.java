/*
 * Builds the settings header and hosts SettingsActivity under it. The constructor inflates the
 * layout and runs getViews, setListeners and init in that order, because each later step uses the
 * views that getViews found. The header shows only the left button. A click on it calls the open
 * listener. initView gives setView an intent for SettingsActivity under the key
 * "SettingsActivity".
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
import com.ralrorix.wandamovie.activity.SettingsActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class SettingModule extends BaseModule {

	private View mSettingLayout;
	
	public SettingModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		// Inflated with no parent; getView hands this root to the host to attach.
		mSettingLayout = LayoutInflater.from(mContext).inflate(
				R.layout.setting_layout, null);
		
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
		return mSettingLayout;
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mSettingLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mSettingLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mSettingLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mSettingLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mSettingLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mSettingLayout.findViewById(R.id.imgNewMsgCount);
	}

	@Override
	public void setListeners() {
		// Only the left button gets a listener. The right button is hidden in init and has no case
		// in onClick.
		btnLeft.setOnClickListener(this);
	}

	@Override
	public void init() {
		txvTitle.setText(mContext.getResources().getString(R.string.setting_title));
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// open is called on the field directly, so setOnOpenListener must have been called
			// first.
			mOnOpenListener.open();
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		setView("SettingsActivity", intent);
	}

}
