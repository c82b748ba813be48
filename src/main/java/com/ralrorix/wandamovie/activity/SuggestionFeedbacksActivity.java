/*
 * A feedback form with an email field and a text field, submitted by the title bar's right button.
 * Submitting checks the email with CommonUtil.isEmail and that the text is non-empty, then runs
 * FeedbacksCreateTask. A text watcher disables the submit button while the text is over 140
 * characters. When the task finishes with HTTP 200 and the response mentions "id", a success toast
 * is shown and the screen closes.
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
import com.ralrorix.wandamovie.task.FeedbacksCreateTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.CommonUtil;

import java.net.HttpURLConnection;

public class SuggestionFeedbacksActivity extends CommonActivity implements TextWatcher,InitView
{
    private static final String TAG = SuggestionFeedbacksActivity.class.getSimpleName();
    
    private EditText mEmailEditText;
    private EditText mTextEditText;
    
    /**
     * Captured from the fields when submit is pressed and passed to the task.
     */
    private String email;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_feedback_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mEmailEditText = (EditText)findViewById(R.id.suggestion_feedback_layout_email_edittext);
        mTextEditText = (EditText)findViewById(R.id.suggestion_feedback_layout_text_edittext);
    }

    @Override
    public void setListeners() {
        // Only the text field is watched, so email edits never change the submit button.
        mTextEditText.addTextChangedListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.main_about_suggest_title),
                getString(R.string.title_back),getString(R.string.setting_about_suggest_label_submit));
    }

    private void doFeedbacksCreateTask() {
        FeedbacksCreateTask task = new FeedbacksCreateTask(email, text);
        executeTask(task, this);
    }
    
    @Override
    protected void onClickRightButton() {
        email = mEmailEditText.getText().toString();
        text = mTextEditText.getText().toString();
        
        // The email is checked first: if both are invalid, only the email error shows and focus
        // moves to the email field.
        if (!CommonUtil.isEmail(email) || TextUtils.isEmpty(text)) {
            if (!CommonUtil.isEmail(email)) {
                WeiboTopicApp.showToast(getString(R.string.main_about_suggest_error_email_format));
                mEmailEditText.requestFocus();
            } else if(TextUtils.isEmpty(text)){
                // An empty text shows this toast and, unlike the email case, leaves focus where it
                // is.
                WeiboTopicApp.showToast(getString(R.string.main_about_suggest_error_empty_email));
            }
            return;
        }
        doFeedbacksCreateTask();
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String mText = mTextEditText.getText().toString();
        // 140 characters is allowed, while 141 disables btnRight; the toast repeats on every
        // change while the text is over the limit.
        if (mText.length() > 140) {
            btnRight.setEnabled(false);
            WeiboTopicApp.showToast(getString(R.string.main_about_suggest_error_more_words));
        }else{
            btnRight.setEnabled(true);
        }
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        
        // A null or non-200 response shows nothing, and the screen stays open.
        if (null != resp && resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
            switch (task.getTaskId()) {
            case TaskID.FEEDBACKS_CREATE_TASK:
                // Success is judged by whether the response's string form contains "id"; otherwise
                // the error toast shows and the form stays open.
                if (null != resp && resp.toString().contains("id")) {
                    WeiboTopicApp.showToast(getString(R.string.main_about_suggest_submit_success));
                    finish();
                }else{
                    WeiboTopicApp.showToast(getString(R.string.main_about_suggest_submit_error));
                }
                break;
    
            default:
                break;
            }
        }
    }

}
