/*
 * Builds the gold-coin screen's header and hosts GoldCoinActivity beneath it. The constructor
 * inflates the layout, then runs getViews, setListeners and init in that order, because each step
 * uses the views the step before it found. A left click calls the open listener. A right click
 * shows a help dialog built from string resources. initView gives setView an intent for
 * GoldCoinActivity under the key "GoldCoinActivity". getView returns the inflated root so the host
 * can place it.
 */
package com.ralrorix.wandamovie.module;

import android.app.AlertDialog;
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
import com.ralrorix.wandamovie.activity.GoldCoinActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class GoldModule extends BaseModule {

	private View mGoldLayout;
	
	public GoldModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		// The layout is inflated with no parent, and the host attaches the root it gets from
		// getView. The layout must exist before getViews searches it, or every lookup would fail.
		mGoldLayout = LayoutInflater.from(mContext).inflate(
				R.layout.gold_layout, null);
		
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mGoldLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mGoldLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mGoldLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mGoldLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mGoldLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mGoldLayout.findViewById(R.id.imgNewMsgCount);
	}
	@Override
	public void setListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}
	@Override
	public void init() {
		// The title comes from a string resource, so it follows the device language. The right
		// button is restyled and relabelled here as the help entry point.
		txvTitle.setText(mContext.getResources().getString(R.string.gold_title));
		btnRight.setBackgroundResource(R.drawable.sdk_selector_btn_go);
		btnRight.setText(R.string.gold_coin_btn_help);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// setOnOpenListener must have run before the first left click, because open is called
			// on the field without a check.
			mOnOpenListener.open();
			break;
		case R.id.btnRight:
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(
					R.string.gold_coin_btn_help).setMessage(
					R.string.gold_coin_tips).show();
			// show() has already put the dialog on screen, so these flags apply to that visible
			// dialog. They let the back key or a tap outside it dismiss the dialog.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, GoldCoinActivity.class);
		setView("GoldCoinActivity", intent);
	}
	@Override
	public View getView() {
		return mGoldLayout;
	}
	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}

}
