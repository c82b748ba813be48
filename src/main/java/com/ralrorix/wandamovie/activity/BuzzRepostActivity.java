/*
 * Screen that reposts the buzz whose id comes in the intent, with text limited to 140 characters.
 * Tapping the right title button shows a wait dialog, takes a snapshot of the text and sends a
 * repost task. When the repost succeeds, the same id and text go out at once as a comment task,
 * and the screen closes. Both task results come back through onTaskFinished, told apart by task
 * id.
 */
package com.ralrorix.wandamovie.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CommentsCreateTask;
import com.ralrorix.wandamovie.task.StatusesRepostTask;
import com.ralrorix.wandamovie.task.TaskID;

/**
 * 微博转发/评论Activity
 */
public class BuzzRepostActivity extends CommonActivity implements InitView,
		TextWatcher {

	/**
	 * Intent extra key for the id of the buzz being reposted; read in init.
	 */
	public static final String EXTRA_ID = "extra_id";

	/**
	 * Type value sent with the comment task.
	 */
	private static final String COMMENT_TYPE_STATUS = "1";
	/**
	 * Type value sent with the repost task.
	 */
	private static final String REPOST_BUZZ = "2";

	private EditText mInputEditText;
	private TextView mMaxLengthTextView;
	private CheckBox mWhetherCommentCheckBox;

	/**
	 * Source id used by both the repost and the comment task.
	 */
	private String mId;
	/**
	 * Text taken from the input when the button is tapped; both tasks send this same text.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buzz_repost_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {

		mInputEditText = (EditText) findViewById(R.id.buzz_repost_layout_input_edittext);
		mMaxLengthTextView = (TextView) findViewById(R.id.buzz_repost_layout_max_length_textview);
		mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.buzz_repost_layout_whether_comment_checkbox);

		// The checkbox is hidden, so whether a comment follows a repost does not depend on it.
		mWhetherCommentCheckBox.setVisibility(View.GONE);
	}

	@Override
	public void setListeners() {
		mInputEditText.addTextChangedListener(this);
	}

	@Override
	public void init() {
		mId = getIntent().getStringExtra(BuzzRepostActivity.EXTRA_ID);
		initTitlebar(getString(R.string.repost) + getString(R.string.buzz),
				getString(R.string.title_back), getString(R.string.repost));
	}

	private void doStatusesRepostTask() {
		StatusesRepostTask task = new StatusesRepostTask();
		task.setSourceId(mId);
		task.setText(status);
		task.setType(REPOST_BUZZ);
		executeTask(task, this);
	}

	private void doCommentsCreateTask() {
		CommentsCreateTask task = new CommentsCreateTask();
		task.setSourceId(mId);
		task.setText(status);
		task.setType(COMMENT_TYPE_STATUS);
		executeTask(task, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 转发
		case R.id.btnRight:
			// The dialog is removed first thing in onTaskFinished, whatever the result.
			showDialog(Constants.DIALOG_PLEASE_WAIT);
			status = mInputEditText.getText().toString();
			doStatusesRepostTask();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows characters left up to 140 and the excess beyond it. For example, 100
		// characters shows 40 in gray, while 150 shows 10 in red and disables the send button.
		String mText = mInputEditText.getText().toString();
		int len = mText.length();
		if (len <= 140) {
			len = 140 - len;

			mMaxLengthTextView.setTextColor(Color.GRAY);

			btnRight.setEnabled(true);
		} else {
			len = len - 140;

			mMaxLengthTextView.setTextColor(Color.RED);

			btnRight.setEnabled(false);
		}

		mMaxLengthTextView.setText(String.valueOf(len));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onTaskFinished(Object object) {

		// Removed before the null check, so a task with no response still clears the dialog, with
		// no toast.
		removeDialog(Constants.DIALOG_PLEASE_WAIT);
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			return;
		}

		switch (task.getTaskId()) {
		case TaskID.STATUSES_REPOST_TASK:
			if (resp.getStatusCode() == 200) {// 微博转发成功
				// The comment is sent and the screen closes right away, without waiting for the
				// comment's own result.
				doCommentsCreateTask();
				WeiboTopicApp.showToast(getString(R.string.repost)
						+ getString(R.string.success));
				finish();
			} else {// 微博转发失败
				WeiboTopicApp.showToast(getString(R.string.repost)
						+ getString(R.string.failure));
			}
			break;
		case TaskID.COMMENTS_CREATE_TASK:
			// A comment result is also reported with the repost success or failure text.
			if (resp.getStatusCode() == 200) {
				WeiboTopicApp.showToast(getString(R.string.repost)
						+ getString(R.string.success));
				finish();
			} else {
				WeiboTopicApp.showToast(getString(R.string.repost)
						+ getString(R.string.failure));
			}
			break;
		}
	}
}
