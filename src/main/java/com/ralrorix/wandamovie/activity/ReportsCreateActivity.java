/*
 * Lets the user write a report about another user and send it. init reads the target id from the
 * intent and sets a title bar whose right button sends. Each edit turns that button on or off by a
 * 140-character limit. Tapping send rejects empty text or starts a ReportsCreateTask.
 * onTaskFinished closes the screen once the reply confirms the report.
 */
package com.ralrorix.wandamovie.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.ReportsCreateTask;
import com.ralrorix.wandamovie.task.TaskID;

public class ReportsCreateActivity extends CommonActivity implements TextWatcher, InitView {

    private static final String TAG = ReportsCreateActivity.class.getSimpleName();

    /**
     * Intent extra key for the int id of the user being reported.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";

    private EditText mTextEditText;

    /**
     * Read from the edit box on each send tap and then used by doFeedbacksCreateTask.
     */
    private String text;

    private int toUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.reports_create_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {

        mTextEditText = (EditText) findViewById(R.id.reports_create_layout_text_edittext);
    }

    @Override
    public void setListeners() {

        mTextEditText.addTextChangedListener(this);
    }

    @Override
    public void init() {

        initTitlebar(getString(R.string.report_reason), getString(R.string.title_back), getString(R.string.send));
        // If the extra is missing, the id is 0, and the task is sent "0".
        toUserId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
    }

    @Override
    protected void onClickRightButton() {

        text = mTextEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            WeiboTopicApp.showToast(getString(R.string.report_empty_words));
        } else {
            doFeedbacksCreateTask();
        }

        // The superclass handler runs after both branches, including when the text is empty.
        super.onClickRightButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String mText = mTextEditText.getText().toString();
        // For example, 141 characters disables send and shows a toast on every further change;
        // deleting back to 140 turns it on again.
        if (mText.length() > 140) {
            btnRight.setEnabled(false);
            WeiboTopicApp.showToast(getString(R.string.report_error_more_words));
        } else {
            btnRight.setEnabled(true);
        }
    }

    @Override
    public void onTaskFinished(Object object) {

        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null or non-200 response shows nothing and leaves the screen open.
        if (resp != null && resp.getStatusCode() == 200) {
            switch (task.getTaskId()) {
                case TaskID.REPORTS_CREATE_TASK:
                    // Success means the text "id" appears anywhere in the response string; the
                    // response is not parsed.
                    if (resp != null && resp.toString().contains("id")) {
                        WeiboTopicApp.showToast(getString(R.string.report_success));
                        finish();
                    } else {
                        WeiboTopicApp.showToast(getString(R.string.report_send_failed));
                    }
                    break;
            }
        }
    }

    private void doFeedbacksCreateTask() {

        // The int id becomes a decimal string, so 42 is sent as "42".
        ReportsCreateTask task = new ReportsCreateTask(toUserId + "", text);
        executeTask(task, this);
    }

}
