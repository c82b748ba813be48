/*
 * Lets the user write a comment on a status, or a reply to an existing comment, and sends it from
 * the title bar's right button. The status id, the comment being replied to and a reply flag come
 * from intent extras read in init. The flag only picks the title, while a null or non-null comment
 * picks which tasks run. Each send starts two tasks together, a repost plus either a comment
 * create or a comment reply, and both report to onTaskFinished. The screen closes with RESULT_OK
 * only when the comment or reply task succeeds, and the repost's result is acted on only when it
 * fails.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CommentsCreateTask;
import com.ralrorix.wandamovie.task.CommentsReplyTask;
import com.ralrorix.wandamovie.task.StatusesRepostTask;
import com.ralrorix.wandamovie.task.TaskID;

public class BuzzCommentActivity extends BaseActivity implements InitView,
        TextWatcher {
    public static final String EXTRA_STATUS_ID = "extra_status_id";
    public static final String EXTRA_COMMENT = "extra_comment";
    public static final String EXTRA_IS_REPLY_COMMENT = "extra_is_reply_comment";

    /**
     * Passed as the type of both repost tasks; COMMENT_TYPE_STATUS below is the type for comment
     * create and reply tasks.
     */
    private static final String REPOST_BUZZ = "2";
    private static final String COMMENT_TYPE_STATUS = "1";
    
    private EditText mInputEditText;
    private TextView mMaxLengthTextView;
    private String statusId;
    /**
     * Text captured from the editor when send is pressed. All task builders read it, so it must be
     * set before they run.
     */
    private String status;
    /**
     * Null means a plain comment. Otherwise it is the comment being replied to, and it supplies
     * the reply id and the author's name.
     */
    private Comments comment;
    private boolean isReplyComment;
    private CheckBox mWhetherCommentCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting view
        setContentView(R.layout.buzz_comment_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mInputEditText = (EditText) findViewById(R.id.buzz_comment_layout_input_edittext);
        mMaxLengthTextView = (TextView) findViewById(R.id.buzz_comment_layout_max_length_textview);
        mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.buzz_comment_layout_whether_comment_checkbox);
        mWhetherCommentCheckBox.setVisibility(View.GONE);

    }

    @Override
    public void setListeners() {
        mInputEditText.addTextChangedListener(this);

        // Show edittext's keyboard
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) mInputEditText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mInputEditText, 0);
    }

    @Override
    public void init() {
        // getting status id and set title
        statusId = getIntent().getStringExtra(EXTRA_STATUS_ID);
        // Absent when not replying, which leaves comment null and selects the plain comment path
        // in onClick.
        comment = (Comments) getIntent().getSerializableExtra(EXTRA_COMMENT);
        isReplyComment = getIntent().getBooleanExtra(EXTRA_IS_REPLY_COMMENT,
                false);

        String title;
        if (isReplyComment) {
            title = getString(R.string.reply) + getString(R.string.comment);
        } else {
            title = getString(R.string.buzz) + getString(R.string.comment);
        }

        initTitlebar(title, getString(R.string.title_back),
                getString(R.string.comment));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // The wait dialog is shown before the two tasks start; onTaskFinished removes it.
                this.showDialog(Constants.DIALOG_PLEASE_WAIT);
                status = mInputEditText.getText().toString();

                if (comment == null) {
                    this.doStatusesPostTask();
                    this.doCommentsCreateTask();
                } else {
                    doStatusesRepostTask();
                    doCommentsReplyTask();
                }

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
        String mText = mInputEditText.getText().toString();
        int len = mText.length();

        // Counts against a 140-character limit. For example, 100 characters shows 40 in gray with
        // send enabled, and 150 shows 10 in red with send disabled.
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
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response from either task only closes the dialog, with no toast.
        if (resp == null) {
            this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
            return;
        }
        switch (task.getTaskId()) {
        	// repost finished
        	case TaskID.STATUSES_REPOST_TASK:
        		// A successful repost does nothing, so the dialog stays up until the comment or
        		// reply task finishes.
        		if(resp.getStatusCode()!=200)
                {
                    this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast(getString(R.string.comment)
                            + getString(R.string.repost) + getString(R.string.failure));
                }
        		 break;
            // reply finished
            case TaskID.COMMENTS_REPLY_TASK:
                this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
                if(resp.getStatusCode()==200)
                {
                    WeiboTopicApp.showToast(getString(R.string.reply)
                            + getString(R.string.success));
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    WeiboTopicApp.showToast(getString(R.string.reply)
                            + getString(R.string.failure));
                }

                break;
            // comment finished
            case TaskID.COMMENTS_CREATE_TASK:
                this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
                if(resp.getStatusCode()==200)
                {
                    WeiboTopicApp.showToast(getString(R.string.comment)
                            + getString(R.string.success));
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    WeiboTopicApp.showToast(getString(R.string.comment)
                            + getString(R.string.failure));
                }
                break;
            default:
                break;
        }
    }

    private void doStatusesPostTask() {
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);
        task.setText(status);
        task.setType(REPOST_BUZZ);
        executeTask(task, this);
    }

    private void doStatusesRepostTask() {
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);
        String str = comment.getUser().getName();
        // Falls back to the account id when the author has no name; an empty name with account id
        // 42 gives "42".
        if (TextUtils.isEmpty(str)) {
            str = comment.getUser().getAccountId() + "";
        }
        // Builds the reply label, a space, the formatted buzz_comment_say string with the author,
        // then the user's own text.
        str = getString(R.string.reply) + " "
                + String.format(getString(R.string.buzz_comment_say), str) + status;

        task.setText(str);
        task.setType(REPOST_BUZZ);
        executeTask(task, this);
    }

    private void doCommentsCreateTask() {
        CommentsCreateTask task = new CommentsCreateTask();
        task.setSourceId(statusId);
        task.setText(status);
        task.setType(COMMENT_TYPE_STATUS);

        executeTask(task, this);
    }

    private void doCommentsReplyTask() {
        CommentsReplyTask task = new CommentsReplyTask();
        task.setSourceId(statusId);
        // Links the reply to the comment being answered; the same prefixed text as the repost is
        // used as its body.
        task.setCommentId(comment.getId());
        String str = comment.getUser().getName();
        if (TextUtils.isEmpty(str)) {
            str = comment.getUser().getAccountId() + "";
        }
        str = getString(R.string.reply) + " "
                + String.format(getString(R.string.buzz_comment_say), str) + status;

        task.setText(str);
        task.setType(COMMENT_TYPE_STATUS);

        executeTask(task, this);
    }
}
