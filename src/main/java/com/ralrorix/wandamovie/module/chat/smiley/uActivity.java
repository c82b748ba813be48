/*
 * Base activity for the app's screens. On create it caches a layout inflater and registers a
 * content observer on the message URI; on destroy it unregisters that observer and tears down the
 * root view. Analytics pause and resume calls bracket the time the screen is visible. executeTask
 * starts an ExecuteAsyncTask and keeps it in mAsynctask, and the onTaskStart callback cancels that
 * stored task when the network is down, so it depends on executeTask having run first. Subclasses
 * override onIMChange to react to message changes, and call initTitlebar after their layout is
 * set.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.provider.MetaData;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.ExecuteAsyncTask;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * base activity
 * 
 */
public abstract class uActivity extends FragmentActivity implements ExecuteAsyncTask.TaskListener,
		View.OnClickListener {

	private static final String TAG = uActivity.class.getSimpleName();

	/**
	 * Most recent task started by executeTask; each call replaces it, and onTaskStart cancels
	 * whichever one it holds.
	 */
	private ExecuteAsyncTask mAsynctask;

	protected LayoutInflater mLayoutInflater;

	protected Button mTitlebarLeftButton;

	protected Button mTitlebarRightButton;

	protected TextView mTitlebarText;

	/**
	 * One observer instance, so the same object registered in onCreate is the one unregistered in
	 * onDestroy.
	 */
	private ContentObserver mIMObserver = new IMObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an inflater that a subclass assigned before calling super.onCreate; otherwise
		// takes the activity's own.
		if (mLayoutInflater == null) {
			mLayoutInflater = getLayoutInflater();
		}
		registerContentObserver();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Only the title bar back button is handled here, by closing the activity; any other id falls
	 * through with no action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	/**
	 * Empty default, so subclasses override only the callbacks they need.
	 */
	@Override
	public void onTaskFinished(Object object) {

	}

	/**
	 * 初始化titlebar
	 * 
	 */
	protected void initTitlebar(String title) {

		// setContentView must have run with a layout holding btnLeft, btnRight and txvTitle, since
		// findViewById returns null otherwise and the calls below would throw.
		mTitlebarLeftButton = (Button) findViewById(R.id.btnLeft);
		mTitlebarRightButton = (Button) findViewById(R.id.btnRight);
		mTitlebarText = (TextView) findViewById(R.id.txvTitle);

		// Sends back-button clicks to onClick above, which finishes the activity; the right button
		// is only looked up, for subclasses to set up.
		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarLeftButton.setBackgroundResource(R.drawable.back_button);

		mTitlebarText.setText(FormatUtil.parseTitle(title));
	}

	/**
	 * Get current login user id
	 * 
	 */
	protected int getLoginUserId() {
		// Needs UserManager to hold a user object, since getId is called on it directly.
		return UserManager.getInstance().getUser().getId();
	}

	/**
	 * Check is current user
	 * 
	 */
	protected boolean isCurrentUser(String userId) {
		// True only for the signed-in user's own id, and only while a user with a positive id is
		// logged in.
		return getLoginUserId() > 0 && String.valueOf(getLoginUserId()).equals(userId);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Shown through showDialog with this id: an indeterminate spinner the user can cancel;
		// other ids get the framework default.
		case Constants.DIALOG_PLEASE_WAIT: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.please_waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * hide soft keyboard
	 * 
	 */
	protected void hideSoftKeyboard() {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Falls back to the decor view when nothing has focus, so a window token can still be
		// found; with no token the call is skipped.
		if (view == null) {
			view = getWindow().getDecorView();
		}
		if (view != null) {
			final IBinder binder = view.getWindowToken();
			if (binder != null) {
				inputMethodManager.hideSoftInputFromWindow(binder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * show soft keyboard
	 * 
	 */
	protected void showSoftKeyboard() {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view == null) {
			view = getWindow().getDecorView();
		}
		// Same focus fallback as hideSoftKeyboard; the token check only confirms the view is
		// attached before asking for input.
		if (view != null) {
			final IBinder binder = view.getWindowToken();
			if (binder != null) {
				inputMethodManager.showSoftInput(view,
						InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * Show Toast
	 * 
	 */
	protected void showToast(String msg, int length) {
		// length is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(this, msg, length).show();
	}

	/**
	 * Show Toast
	 * 
	 */
	protected void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	@Override
	public void onTaskStart(Object object) {
		// Cancels the task stored by executeTask rather than the one passed in as object.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			WeiboTopicApp.showToast(R.string.error_network_unreachable);

			mAsynctask.cancel(true);
		}

	}

	protected void executeTask(BaseTask task, ExecuteAsyncTask.TaskListener listener) {
		// Replaces the stored reference; an earlier task keeps running and is no longer reachable
		// from onTaskStart.
		mAsynctask = new ExecuteAsyncTask(task, listener);
		// An array, so that the instance execute runs: a BaseTask alone is a Runnable, which
		// picks the static AsyncTask.execute(Runnable) instead.
		mAsynctask.execute(new BaseTask[] { task });
	}

	/**
	 * on IM changed
	 * 
	 * @param conversationId
	 */
	protected void onIMChange(String conversationId) {
	}

	@Override
	protected void onDestroy() {

		// Unregistered before the view teardown, so no message change reaches onIMChange while the
		// views are being destroyed.
		unregisterContentObserver();
		// Expects the root layout to carry the id root_view.
		ViewUtil.destroyView(findViewById(R.id.root_view));
		System.gc();

		super.onDestroy();
	}

	private void unregisterContentObserver() {
		getContentResolver().unregisterContentObserver(mIMObserver);
	}

	private void registerContentObserver() {
		getContentResolver().registerContentObserver(MetaData.CONTENT_URI_MESSAGE, true, mIMObserver);
	}

	private class IMObserver extends ContentObserver {

		public IMObserver() {
			// A no-argument Handler binds to the current thread's looper; the observer is built
			// during the activity's field setup on the main thread, so onChange runs there.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning true also delivers changes that were notified with this observer given as
			// their source.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.log(TAG, "mIMObserver,onChange,selfChange=" + selfChange);
			// onChange(boolean) carries no conversation id, so overrides always receive an empty
			// string and must not rely on it.
			onIMChange("");
		}
	}

}
