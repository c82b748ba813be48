/*
 * Builds the notification screen's header and turns its right button into a two-state filter
 * switch. The constructor inflates the layout, then finds the views, wires both buttons and sets
 * the title and the "all" label, in that order. Each right click flips isAllNotify and swaps the
 * label. It then broadcasts NotificationActivity.ACTION_DO_FILTER with RESULT_TYPE set to
 * RESULT_ALL or RESULT_UNREAD. initView hosts NotificationActivity through setView under the key
 * "NotificationActivity".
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
import com.ralrorix.wandamovie.activity.NotificationActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class NotificationModule extends BaseModule {
	
	private View mNotificationLayout;
	
	/**
	 * Starts false, which matches the "all" label that init sets. It is true after an odd number
	 * of right clicks and false after an even number. Only onClick changes it, and a new module
	 * instance always starts again at false.
	 */
	private boolean isAllNotify;
	/**
	 * Extra key and values read by whoever receives the NotificationActivity.ACTION_DO_FILTER
	 * broadcast; keep them in step with that receiver.
	 */
	public static final String RESULT_TYPE = "type";
	/**
	 * RESULT_UNREAD and RESULT_ALL are the only two values put under RESULT_TYPE. They are
	 * distinct ints, so a receiver can branch on them directly.
	 */
	public static final int RESULT_UNREAD = 1;
	public static final int RESULT_ALL = 2;

	public NotificationModule(Context context, LocalActivityManager mAM) {
		super(context, mAM);
		
		mNotificationLayout = LayoutInflater.from(mContext).inflate(
				R.layout.message_layout, null);
		
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		txvTitle = (TextView) mNotificationLayout.findViewById(R.id.txvTitle);
		btnLeft = (Button) mNotificationLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) mNotificationLayout.findViewById(R.id.btnRight);
		mLayoutContainer = (FrameLayout) mNotificationLayout.findViewById(R.id.layoutContainer);
		txvNewMsgCount = (TextView) mNotificationLayout.findViewById(R.id.txvNewMsgCount);
		imgNewMsgCount = (ImageView) mNotificationLayout.findViewById(R.id.imgNewMsgCount);
	}

	@Override
	public void setListeners() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void init() {
		txvTitle.setText(mContext.getString(R.string.notification));
		btnRight.setBackgroundResource(R.drawable.sdk_selector_btn_go);
		btnRight.setText(mContext.getString(R.string.all));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// Calls the listener field without a null check, so setOnOpenListener must come first.
			mOnOpenListener.open();
			break;
		case R.id.btnRight:
			// The notification screen's own action: the fans screen listens for "action_do_filter".
			Intent intent = new Intent(NotificationActivity.ACTION_DO_FILTER);
			// The label names the list the next click shows: the first click shows all with
			// RESULT_ALL and sets "unread", the next goes back to unread with RESULT_UNREAD.
			if (!isAllNotify) {
				btnRight.setText(mContext.getString(R.string.unreaded));
				isAllNotify = true;
				intent.putExtra(RESULT_TYPE, RESULT_ALL);
			} else {
				btnRight.setText(mContext.getString(R.string.all));
				isAllNotify = false;
				intent.putExtra(RESULT_TYPE, RESULT_UNREAD);
			}
			// The broadcast goes out once per click, after the flag and label have changed.
			// Nothing waits on a receiver, so the label flips even if none is registered and the
			// filter is not applied.
			mContext.sendBroadcast(intent);
			break;
		}
	}

	@Override
	public void initView() {
		Intent intent = new Intent(mContext, NotificationActivity.class);
		setView("NotificationActivity", intent);
	}

	@Override
	public View getView() {
		return mNotificationLayout;
	}

	@Override
	public void setOnOpenListener(PathFlipperLayout.OnOpenListener listener) {
		mOnOpenListener = listener;
	}

}
