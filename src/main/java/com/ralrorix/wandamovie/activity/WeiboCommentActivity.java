/*
 * Runs a screen where the user writes up to 140 characters and sends them either as a new comment
 * on the item whose id came in the intent, or as a reply to a passed-in comment. onCreate looks up
 * the views, wires the text listener and keyboard, then reads the intent extras. The title bar's
 * right button starts a create or reply task under a wait dialog. onTaskFinished receives each
 * task's result and, on success, chains a repost of the newly created item. A successful repost
 * closes the screen with RESULT_OK.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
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

public class WeiboCommentActivity extends BaseActivity implements InitView, TextWatcher{
    private static final String TAG = WeiboCommentActivity.class.getSimpleName();
    private EditText edtInput;
    private TextView txvMaxLength;
    /**
     * Text captured when the send button is pressed; the follow-up repost reuses it, so it must
     * not change between the two tasks.
     */
    private String status;
    private String weiboId;
    /**
     * Id of the comment or reply returned by the first task; it becomes the source id of the
     * follow-up repost.
     */
    private String statusId;
    /**
     * Comment being replied to, or null for a plain comment; this choice decides which task
     * onClickRightButton starts.
     */
    private Comments mComments;
    
    public static final String EXTRA_STATUS_ID = "extra_status_id";
    public static final String EXTRA_IS_REPLY_COMMENT = "extra_is_reply_comment";
    /**
     * 评论
     */
    public static final String EXTRA_COMMENT = "extra_comment";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_comment_layout);
        getViews();
        setListeners();
        init();
    } 
    
    @Override
    public void getViews() {
        edtInput = (EditText) findViewById(R.id.edtInput);
        txvMaxLength = (TextView) findViewById(R.id.txvMaxLength);
    }

    @Override
    public void setListeners() {
        
        edtInput.addTextChangedListener(this);
        
        edtInput.setFocusable(true);
        edtInput.setFocusableInTouchMode(true);
        // The field is given focus first because showSoftInput only opens the keyboard for the
        // view that currently has focus.
        edtInput.requestFocus();
        InputMethodManager inputManager =
                  (InputMethodManager)edtInput.getContext()
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edtInput, 0);
        
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.weibo_comment_title),
                getString(R.string.title_back), getString(R.string.comment));
        // Source id for both the create and reply tasks; it is read under this literal key.
        weiboId = getIntent().getStringExtra("weiboId");
        mComments = (Comments) getIntent().getSerializableExtra(EXTRA_COMMENT);
    }

    @Override
    public void onTaskFinished(Object obj) { 
        BaseTask task = (BaseTask) obj;
        Response resp = task.getResponse();
        // With no response the dialog is simply dismissed, and no toast is shown.
        if(resp == null) {
            removeDialog(Constants.DIALOG_PLEASE_WAIT);
        } else {
            // Ids 13 and 15 do not finish the flow: on success each starts a repost of the new
            // item, and only id 20 closes the screen with RESULT_OK. The progress dialog stays
            // open until then, or until a failure.
            switch (task.getTaskId()) {
                case TaskID.COMMENTS_CREATE_TASK:
                    if(resp.getStatusCode() == 200) {
                        Comments comments = new Comments(resp.asJsonObject());
                        if(comments!=null){
                            statusId = comments.getId();
                            doStatusesPostTask();
                        }
                    } else {
                        removeDialog(Constants.DIALOG_PLEASE_WAIT);
                        WeiboTopicApp.showToast(getString(R.string.comment)
                                + getString(R.string.failure));
                    } 
                    break;
                case TaskID.COMMENTS_REPLY_TASK:
                    if(resp.getStatusCode() == 200) {
                        Comments comments = new Comments(resp.asJsonObject());
                        if(comments!=null){
                            statusId = comments.getId();
                            doStatusesRepostTask();
                        }
                    } else {
                        removeDialog(Constants.DIALOG_PLEASE_WAIT);
                        WeiboTopicApp.showToast(getString(R.string.reply)
                                + getString(R.string.failure));
                    } 
                    break;
                case TaskID.STATUSES_REPOST_TASK:
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    if(resp.getStatusCode() == 200) {
                        WeiboTopicApp.showToast(getString(R.string.comment)
                                + getString(R.string.success));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        removeDialog(Constants.DIALOG_PLEASE_WAIT);
                        WeiboTopicApp.showToast(getString(R.string.comment)
                                + getString(R.string.repost)
                                + getString(R.string.failure));
                    }
                    break;
            }
        }
    }
    @Override
    protected void onClickRightButton(){
        // Sending empty text is refused here; text over 140 characters cannot reach this point
        // because onTextChanged disables the button.
        status = edtInput.getText().toString();
        // Check if nothing added
        if(TextUtils.isEmpty(status)) {
            WeiboTopicApp.showToast(R.string.weibo_comment_empty);
        } else {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            // Without a comment to answer, the text is posted as a new comment; otherwise it is
            // sent as a reply to mComments.
            if(mComments==null){
                doCommentsCreateTask();
            } else {
                doCommentsReplyTask();
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
        
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        // The counter is recomputed from the whole field on every change, not from the changed
        // range.
        String mText = edtInput.getText().toString();
        int len = mText.length();
        // Either way the counter shows a distance from 140: with 100 characters it shows gray 40
        // and the button is enabled; with 150 it shows red 10 and the button is disabled.
        if (len <= 140) {
            long needInputNum = 140 - len;//需要输入的数字
            txvMaxLength.setTextColor(Color.GRAY);
            btnRight.setEnabled(true);
            txvMaxLength.setText(String.valueOf(needInputNum));
        } else {
            long beyondSizeNum = len - 140;//超过规定的数字
            txvMaxLength.setTextColor(Color.RED);
            btnRight.setEnabled(false);
            txvMaxLength.setText(String.valueOf(beyondSizeNum));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
        
    }
    
    /**
     * Follows a created comment: it reposts the new item with the text exactly as typed.
     */
    private void doStatusesPostTask() {
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);
        task.setText(status); 
        task.setType("3");
        executeTask(task, this);
    }
    
    private void doCommentsCreateTask() {
        CommentsCreateTask task = new CommentsCreateTask();
        task.setSourceId(weiboId);
        task.setText(status); 
        task.setType("11");
        executeTask(task, this);
    }
    /**
     * Builds the reply text as the reply label, a space, the formatted speaker phrase and then the
     * typed text. If the user's name is empty, the account id is used instead; for account id 42
     * that part becomes "42".
     */
    private void doCommentsReplyTask() {
        CommentsReplyTask task = new CommentsReplyTask();
        task.setSourceId(weiboId);
        task.setCommentId(mComments.getId());
        
        String str = mComments.getUser().getName();
         if(TextUtils.isEmpty(str)){
             str = ""+ mComments.getUser().getAccountId();
         }
         str = getString(R.string.reply) + " "+String.format(getString(R.string.buzz_comment_say), str)+status;
        task.setText(str); 
        task.setType("11");
        executeTask(task, this);
    }
    /**
     * Follows a successful reply. It may read mComments without a null check because the reply
     * task is only started when mComments is set. The repost text is built the same way as the
     * reply's, with the same fallback to the account id.
     */
    private void doStatusesRepostTask() {
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);
        String str = mComments.getUser().getName();
        if(TextUtils.isEmpty(str)){
            str = ""+ mComments.getUser().getAccountId();
        }
        str = getString(R.string.reply) + " "+String.format(getString(R.string.buzz_comment_say), str)+status;
        task.setText(str); 
        task.setType("3");
        executeTask(task, this);
    }
}
