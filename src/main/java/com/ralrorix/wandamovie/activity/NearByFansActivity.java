/*
 * Searches users in a pull-to-refresh list and narrows the results by gender, by time window or by
 * keyword. An ACTION_DO_FILTER broadcast, registered in onCreate and unregistered in onDestroy,
 * either shows the search bar (type 1) or hides it and opens filter dialog 1008 (type 2). The
 * dialog's radio buttons write mSex and mTime, and its OK button restarts from page 1. The search
 * button stores keyword and clears both filters. doTask builds one SearchUsersTask from these
 * fields and mPage.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.module.FansModule;
import com.ralrorix.wandamovie.task.SearchUsersTask;

public class NearByFansActivity extends FansPullToRefreshActivity implements
		View.OnClickListener {
	/**
	 * Shared broadcast action: the type extra picks search (1) or filter (2), and any other value
	 * does nothing.
	 */
	public static final String ACTION_DO_FILTER = "action_do_filter";
	private static final String TAG = NearByFansActivity.class.getSimpleName();

	private RadioButton mSexRadioButton0;
	private RadioButton mSexRadioButton1;
	private RadioButton mSexRadioButton2;

	private RadioButton mTimeradioButton0;
	private RadioButton mTimeradioButton3;
	private RadioButton mTimeradioButton4;

	private EditText edtKeyWord;
	/**
	 * Gender filter: null for any, "m" or "f". Only the dialog's radio buttons set it, and
	 * doSearch clears it.
	 */
	private String mSex;
	/**
	 * Time filter in seconds, as a string: null, D1 or D3.
	 */
	private String mTime;

	private String keyword;

	/**
	 * One day in seconds: 1 * 24 * 60 * 60 = 86400. D3 is three days, 259200.
	 */
	private static final String D1 = String.valueOf(1 * 24 * 60 * 60);
	private static final String D3 = String.valueOf(3 * 24 * 60 * 60);

	private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_DO_FILTER)) {
				int type = intent.getIntExtra(FansModule.RESULT_TYPE, 0);
				switch (type) {
				// search
				case FansModule.RESULT_SEARCH_FANS:
					showSearchBar();
					break;
				// filter
				case FansModule.RESULT_FILTER_FANS:
					hideSearchBar();
					showDialog(Constants.DIALOG_DO_FILTER);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_DO_FILTER);
		registerReceiver(mFilterReceiver, filter);
	}

	@Override
	public void init() {
		mPage = 1;
		// progress dialog
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		doTask();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFilterReceiver);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// filter condition dialog
		case Constants.DIALOG_DO_FILTER:
			// Android builds a managed dialog once and caches it, so later showDialog(Constants.DIALOG_DO_FILTER) calls
			// reuse these views and keep the last radio choices. The builder takes the parent
			// activity as its context.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.filter_condition);

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialogitem_view_do_filter_layout, null);
			mSexRadioButton0 = (RadioButton) view.findViewById(R.id.radio_button_sex_0);
			mSexRadioButton1 = (RadioButton) view.findViewById(R.id.radio_button_sex_1);
			mSexRadioButton2 = (RadioButton) view.findViewById(R.id.radio_button_sex_2);

			mTimeradioButton0 = (RadioButton) view.findViewById(R.id.radio_button_time_0);
			mTimeradioButton3 = (RadioButton) view.findViewById(R.id.radio_button_time_3);
			mTimeradioButton4 = (RadioButton) view.findViewById(R.id.radio_button_time_4);
			// These defaults match the null mSex and mTime that the fields start with.
			mSexRadioButton0.setChecked(true);
			mSexRadioButton0.setOnClickListener(this);
			mSexRadioButton1.setOnClickListener(this);
			mSexRadioButton2.setOnClickListener(this);
			mTimeradioButton0.setChecked(true);
			mTimeradioButton0.setOnClickListener(this);
			mTimeradioButton3.setOnClickListener(this);
			mTimeradioButton4.setOnClickListener(this);

			builder.setView(view);

			builder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A changed filter starts over at the first page.
							mPage = 1;
							doTask();
						}
					})
					.setNegativeButton(R.string.comment_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void doTask() {
		SearchUsersTask task = new SearchUsersTask();
		task.setGender(mSex);
		task.setPage(String.valueOf(mPage));
		task.setKeyWord(keyword);
		// The chosen active time, or a year when none is chosen.
		task.setTime(mTime != null ? mTime : String.valueOf(365*24*60*60));
		executeTask(task, this);
	}

	@Override
	public void onClick(View v) {
		// Each radio case checks its own button and unchecks the other two by hand.
		switch (v.getId()) {
		case R.id.radio_button_sex_0:
			mSex = null;
			mSexRadioButton0.setChecked(true);
			mSexRadioButton1.setChecked(false);
			mSexRadioButton2.setChecked(false);
			break;
		case R.id.radio_button_sex_1:
			mSex = "m";
			mSexRadioButton0.setChecked(false);
			mSexRadioButton1.setChecked(true);
			mSexRadioButton2.setChecked(false);
			break;
		case R.id.radio_button_sex_2:
			mSex = "f";
			mSexRadioButton0.setChecked(false);
			mSexRadioButton1.setChecked(false);
			mSexRadioButton2.setChecked(true);
			break;
		case R.id.radio_button_time_0:
			mTime = null;
			mTimeradioButton0.setChecked(true);
			mTimeradioButton3.setChecked(false);
			mTimeradioButton4.setChecked(false);
			break;
		case R.id.radio_button_time_3:
			// The third time button maps to one day and the fourth to three days.
			mTime = D1;
			mTimeradioButton0.setChecked(false);
			mTimeradioButton3.setChecked(true);
			mTimeradioButton4.setChecked(false);
			break;
		case R.id.radio_button_time_4:
			mTime = D3;
			mTimeradioButton0.setChecked(false);
			mTimeradioButton3.setChecked(false);
			mTimeradioButton4.setChecked(true);
			break;
		case R.id.delete_img:
			hideSearchBar();
			break;
		case R.id.search_img:
			doSearch();
			break;
		}
		// Every click, whether handled here or not, is also passed to the base class.
		super.onClick(v);
	}

	private void showSearchBar() {
		// Looked up on each call. doSearch reads this field, and the search button's listener is
		// only registered below, so the field is set before any search runs.
		edtKeyWord = (EditText) findViewById(R.id.fans_search_content);
		edtKeyWord.requestFocus();
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		// Top padding of 50 pixels leaves room for the search layout; hideSearchBar sets it back
		// to 0.
		mPullToRefreshListView.setPadding(0, 50, 0, 0);
		findViewById(R.id.delete_img).setOnClickListener(this);
		findViewById(R.id.search_img).setOnClickListener(this);
	}

	private void hideSearchBar() {
		findViewById(R.id.search_layout).setVisibility(View.GONE);
		mPullToRefreshListView.setPadding(0, 0, 0, 0);
		// Dropping the keyword means the next doTask is no longer filtered by keyword.
		keyword = null;
		// the search bar may never have been shown
		if (edtKeyWord != null) {
			edtKeyWord.setText("");
		}
	}
	
	private void doSearch(){
		// Example: an empty field shows the filter_error toast and sends nothing, while "abc"
		// resets to page 1, clears gender and time, and searches by keyword alone.
		keyword = edtKeyWord.getText().toString();
		if (!TextUtils.isEmpty(keyword)) {
			mPage = 1;
			mSex = null;
			mTime = null;
			doTask();
		} else {
			WeiboTopicApp.showToast(R.string.filter_error);
		}
	}
}
