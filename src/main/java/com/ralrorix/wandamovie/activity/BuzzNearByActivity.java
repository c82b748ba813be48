/*
 * Lists nearby buzzes with BuzzNearByTask in a pull-to-refresh screen, starting again from page 1
 * each time init runs.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.content.Intent;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.task.BuzzNearByTask;

/**
 * 附近的消息
 * 
 */
public class BuzzNearByActivity extends BuzzPullToRefreshActivity {
	@Override
	public void init() {
		super.init();

		mPage = 1;
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		doTask();
	}

	@Override
	protected void doTask() {
		BuzzNearByTask task = new BuzzNearByTask();
		task.setPage("" + mPage);
		executeTask(task, this);
	}

	/**
	 * Only RESULT_OK results are handled: a REQUEST_CODE_BUZZ result reloads from page 1, and
	 * non-OK results never reach the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == Constants.REQUEST_CODE_BUZZ){
				init();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Public entry that forwards a result into onActivityResult for callers outside the activity.
	 */
	public void handActivityResult(int requestCode, int resultCode, Intent data){
		onActivityResult(requestCode, resultCode, data);
	}

}
