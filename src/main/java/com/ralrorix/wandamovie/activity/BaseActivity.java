package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.ExecuteAsyncTask;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.NetworkUtil;

/**
 * base activity: the title bar (btnLeft goes back, btnRight calls onClickRightButton), the tasks
 * and the dialogs every screen shares (1000 please wait, 1005 location off, 1006 sign-in needed,
 * 1007 exit).
 */
public class BaseActivity extends Activity implements ExecuteAsyncTask.TaskListener,
		View.OnClickListener {

	private ExecuteAsyncTask mAsynctask;

	private Button btnLeft;

	protected Button btnRight;

	protected TextView txvTitle;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			onClickRightButton();
			break;
		}
	}

	protected void onClickRightButton() {
	}

	@Override
	public void onTaskFinished(Object object) {
	}

	@Override
	public void onTaskStart(Object object) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			WeiboTopicApp.showToast(R.string.error_network_unreachable);
			mAsynctask.cancel(true);
		}
	}

	protected void executeTask(BaseTask task, ExecuteAsyncTask.TaskListener listener) {
		mAsynctask = new ExecuteAsyncTask(task, listener);
		// An array, so that the instance execute runs: a BaseTask alone is a Runnable, which
		// picks the static AsyncTask.execute(Runnable) instead.
		mAsynctask.execute(new BaseTask[] { task });
	}

	/**
	 * 初始化titlebar: the title and the back button.
	 */
	protected void initTitlebar(String title) {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		txvTitle = (TextView) findViewById(R.id.txvTitle);

		btnLeft.setOnClickListener(this);
		btnLeft.setBackgroundResource(R.drawable.back_button);

		txvTitle.setText(FormatUtil.parseTitle(title));
	}

	/**
	 * As above, with the back button's text, and a right button with that text: null hides it, an
	 * empty text shows it without one.
	 */
	protected void initTitlebar(String title, String leftText, String rightText) {
		initTitlebar(title);
		btnLeft.setText(leftText);
		if (rightText == null) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(rightText);
			btnRight.setOnClickListener(this);
		}
	}

	/**
	 * A guest is asked to sign in (dialog 1006) and may not go on.
	 */
	protected boolean validateAction() {
		if (UserManager.getInstance().isGuest()) {
			showDialog(Constants.DIALOG_SHOW_LOGIN);
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A screen embedded in a module has no window of its own: its dialogs go on the host's.
		Context context = getParent() != null ? getParent() : this;
		switch (id) {
		case Constants.DIALOG_PLEASE_WAIT: {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.please_waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;
		}
		case Constants.DIALOG_LOCATION_ERROR:
			return new AlertDialog.Builder(context)
					.setMessage(R.string.network_location_error)
					.setPositiveButton(R.string.network_location_error_ok, null)
					.create();
		case Constants.DIALOG_SHOW_LOGIN:
			return new AlertDialog.Builder(context)
					.setMessage(R.string.sdk_login_error)
					.setPositiveButton(R.string.sdk_login_error_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Request 14: the main screen takes the signed-in user on.
									Activity host = getParent() != null ? getParent() : BaseActivity.this;
									host.startActivityForResult(new Intent(host, LoginActivity.class), Constants.REQUEST_CODE_LOGIN);
								}
							})
					.setNegativeButton(R.string.sdk_login_error_cancel, null)
					.create();
		case Constants.DIALOG_SHOW_EXIST_CONFIRM:
			return new AlertDialog.Builder(context)
					.setTitle(R.string.exit_app)
					.setMessage(R.string.exit_app_tips)
					.setPositiveButton(R.string.sdk_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WeiboTopicApp.APP.exitClient();
						}
					})
					.setNegativeButton(R.string.sdk_no, null)
					.create();
		default:
			return super.onCreateDialog(id);
		}
	}
}
