/*
 * Builds the zone header and hosts ZoneActivity beneath it. The constructor inflates the layout
 * and runs getViews, setListeners and init in that order, because each later step uses the views
 * that getViews found. init sets the title and hides the right button, so only the left click is
 * handled, and it opens the menu through the listener. initView alone among these modules adds an
 * extra and a flag to its intent before passing it to setView under the key "ZoneActivity".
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
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class ZoneModule extends BaseModule {

	private View mZoneLayout;
	public ZoneModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		mZoneLayout = LayoutInflater.from(mContext).inflate(
				R.layout.zone_layout, null);
		
		getViews();
		setListeners();
		init();
	}
	@Override
	public void getViews() {
		txvTitle = (TextView) mZoneLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mZoneLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mZoneLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mZoneLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mZoneLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mZoneLayout.findViewById(R.id.imgNewMsgCount);
	}
	@Override
	public void setListeners() {
		// The right button is hidden in init and gets no listener; onClick has no case for it.
		btnLeft.setOnClickListener(this);
	}
	@Override
	public void init() {
		txvTitle.setText(mContext.getResources().getString(R.string.zone_title));
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// setOnOpenListener must run before a left click, since the field is not checked.
			mOnOpenListener.open();
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, ZoneActivity.class);
		// ZoneActivity reads "extra_type", and this intent always passes that activity's own
		// TYPE_FROM_ME constant.
		intent.putExtra("extra_type", ZoneActivity.TYPE_FROM_ME);
		// setFlags replaces any flags already on the intent rather than adding to them, so
		// CLEAR_TOP is the only flag set.
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setView("ZoneActivity", intent);
	}
	
	@Override
	public View getView() {
		return mZoneLayout;
	}
	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}

}
