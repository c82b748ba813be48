/*
 * Composes a status of up to 140 characters, optionally with a photo, and posts it to the app's
 * own service. Once that succeeds, it mirrors the status to any of three other networks the user
 * toggled on. A photo comes from the camera (request 8) or the gallery (request 9), passes through
 * the edit-photo screen, and comes back as a file path (request 20). That path both fills the
 * preview and selects the upload branch. The right title button calls onClickRightButton, which
 * starts either the image task or the text task. onTaskFinished then starts the mirror tasks and
 * closes the activity with RESULT_OK. The three share flags are shared by onClick, onRestart and
 * onTaskFinished.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.QQStatusesUpdateTask;
import com.ralrorix.wandamovie.task.QQStatusesUploadTask;
import com.ralrorix.wandamovie.task.RenRenStatusesUpdateTask;
import com.ralrorix.wandamovie.task.RenRenStatusesUploadTask;
import com.ralrorix.wandamovie.task.SinaStatusesUpdateTask;
import com.ralrorix.wandamovie.task.SinaStatusesUploadTask;
import com.ralrorix.wandamovie.task.StatusesUpdateTask;
import com.ralrorix.wandamovie.task.StatusesUploadTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.BitmapUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.io.File;

public class PublishStatusActivity extends CommonActivity implements TextWatcher, InitView {
    private static final String TAG = PublishStatusActivity.class.getSimpleName();
    public static final int IN_SAMPLE_SIZE = 3;
    /**
     * Drives the live counter and limits text-only posts. Posts with a photo are not checked
     * against it.
     */
    private static final int MAX_LENGTH = 140;
    private TextView mMaxInputLengthTextView;
    private EditText mStatusInputEditText;
    private ImageView mPhotoPreviewImageView;
    private Button mUploadPhotoButton;
    /**
     * Path of the edited image. When it is non-empty, onClickRightButton takes the upload branch.
     */
    private String mImagePath;
    /**
     * Preview bitmap. It is recycled in onDestroy and before each OK result is handled.
     */
    private Bitmap mPic;
    /**
     * Latest input text. It is refreshed on every text change and re-read before an image upload,
     * and the mirror tasks read it after the main post returns.
     */
    private String mSaysayText;

    private boolean isShare2Sina = false; // 是否同步到新浪微博
    private boolean isShare2QQ = false; // 是否同步到腾讯微博
    private boolean isShare2RenRen = false; // 是否同步到人人

    private ImageView mIVShare2Sina;
    private ImageView mIVShare2QQ;
    private ImageView mIVShare2RenRen;

    /**
     * Being static, it outlives this instance, so the camera's output location is still known when
     * request 8 returns.
     */
    private static Uri mAvatarUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_status_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    protected void onRestart() {
        // When the user comes back, for example from an authorization web view, a flag stays on
        // only if that network's token is now valid. Otherwise the flag clears and the icon
        // resets, so a login that did not complete leaves sharing off.
        isShare2Sina = isShare2Sina && UserManager.getInstance().getSinaToken().isAccessTokenValid();
        if (!isShare2Sina) {
            mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_normal);
        }

        isShare2QQ = isShare2QQ && UserManager.getInstance().getQQToken().isAccessTokenValid();
        if (!isShare2QQ) {
            mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_normal);
        }

        isShare2RenRen = isShare2RenRen && UserManager.getInstance().getRenrenToken().isAccessTokenValid();
        if (!isShare2RenRen) {
            mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_normal);
        }

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (mPic != null) {
            mPic.recycle();
            mPic = null;
        }
        super.onDestroy();
    }

    @Override
    public void getViews() {
        mStatusInputEditText = (EditText) findViewById(R.id.publish_status_layout_status_input_edittext);
        mUploadPhotoButton = (Button) findViewById(R.id.publish_status_layout_upload_photo_button);
        mPhotoPreviewImageView = (ImageView) findViewById(R.id.publish_status_layout_photo_preview_imageview);
        mMaxInputLengthTextView = (TextView) findViewById(R.id.publish_status_layout_max_length_textview);
        mIVShare2Sina = (ImageView) findViewById(R.id.iv_sync_to_sina_weibo);
        mIVShare2QQ = (ImageView) findViewById(R.id.iv_sync_to_qq_weibo);
        mIVShare2RenRen = (ImageView) findViewById(R.id.iv_sync_to_renren);
    }

    @Override
    public void setListeners() {
        mStatusInputEditText.addTextChangedListener(this);
        mUploadPhotoButton.setOnClickListener(this);
        mIVShare2Sina.setOnClickListener(this);
        mIVShare2QQ.setOnClickListener(this);
        mIVShare2RenRen.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.say_say), getString(R.string.title_back), getString(R.string.title_go));
        // Any extras at all open the photo-source chooser right away.
        if (getIntent().getExtras() != null) {
            showDialog(Constants.DIALOG_CHOOSE_PHOTO_IN_WHERE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored
        // entirely.
        if (resultCode == RESULT_OK) {
            if (mPic != null) {
                mPic.recycle();
                mPic = null;
                mPhotoPreviewImageView.setImageBitmap(null);
            }
            switch (requestCode) {
                case Constants.REQUEST_CAPTURE_IMAGE:// 拍照
                    // The camera wrote to mAvatarUri, set in doCamera, so the intent data is not
                    // needed here.
                    ActivityUtil.showEditPhotoActivity(this,mAvatarUri);
                    break;
                case Constants.REQUEST_CODE_GALLERY:// 从相册中选择
                    ActivityUtil.showEditPhotoActivity(this,data.getData());
                    break;
                case Constants.REQUEST_CODE_IMAGE_ROTATE:// 编辑上传图片
                    // The edit screen returns the saved file path under "imgUrl".
                    mImagePath = data.getStringExtra("imgUrl");
                    setPhoto();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter shows the characters left, or the overflow in red. For example, 100
        // characters shows 40 in gray, and 150 characters shows 10 in red.
        mSaysayText = mStatusInputEditText.getText().toString();
        int len = mSaysayText.length();
        if (len <= MAX_LENGTH) {
            len = MAX_LENGTH - len;
            mMaxInputLengthTextView.setTextColor(getResources().getColor(R.color.sdk_gray));
        } else {
            len = len - MAX_LENGTH;
            mMaxInputLengthTextView.setTextColor(Color.RED);
        }
        mMaxInputLengthTextView.setText(String.valueOf(len));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Each share icon toggles its flag. Turning one on without a valid token opens that
        // network's OAuth web view with request code 1, 3 or 5. onRestart later clears the flag if
        // the token is still invalid.
        switch (v.getId()) {
            case R.id.publish_status_layout_upload_photo_button:// 选择图片
                showDialog(Constants.DIALOG_CHOOSE_PHOTO_IN_WHERE);
                break;
            case R.id.iv_sync_to_sina_weibo: // 同步到sina
                isShare2Sina = !isShare2Sina;
                if (isShare2Sina) {
                    mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_selected);
                    if (!UserManager.getInstance().getSinaToken().isAccessTokenValid()) {
                        ActivityUtil.showWebViewActivity(this, SinaOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_SINA);
                    }
                } else {
                    mIVShare2Sina.setImageResource(R.drawable.ic_share_sina_normal);
                }
                break;
            case R.id.iv_sync_to_qq_weibo: // 同步到qq
                isShare2QQ = !isShare2QQ;
                if (isShare2QQ) {
                    mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_selected);
                    if (!UserManager.getInstance().getQQToken().isAccessTokenValid()) {
                        ActivityUtil.showWebViewActivity(this, QQOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_QQ);
                    }
                } else {
                    mIVShare2QQ.setImageResource(R.drawable.ic_share_qq_normal);
                }
                break;
            case R.id.iv_sync_to_renren: // 同步到人人
                isShare2RenRen = !isShare2RenRen;
                if (isShare2RenRen) {
                    mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_selected);
                    if (!UserManager.getInstance().getRenrenToken().isAccessTokenValid()) {
                        ActivityUtil.showWebViewActivity(this, RenRenOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_RENREN);
                    }
                } else {
                    mIVShare2RenRen.setImageResource(R.drawable.ic_share_renren_normal);
                }
                break;
        }

        // The base class still receives every click after the local handling.
        super.onClick(v);
    }

    @Override
    protected void onClickRightButton() {
        // Text-only posts need 1 to 140 characters. With a photo, any length is accepted, and
        // empty text is replaced by a default caption.
        if (TextUtils.isEmpty(mImagePath)) {
            int len = mStatusInputEditText.getText().toString().length();
            if (len > 0 && len <= MAX_LENGTH) {
                doStatusesUpdateTask();
            } else {
                WeiboTopicApp.showToast(R.string.publish_error);
            }
        } else {
            doStatusesUploadTask();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case Constants.DIALOG_CHOOSE_PHOTO_IN_WHERE:
                // Item 0 starts the camera; any other item opens the gallery.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                CharSequence[] items = {getString(R.string.capture_photo), getString(R.string.mobile_album)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            doCamera();
                        } else {
                            doPickPhotoFromGallery();
                        }
                        dialog.dismiss();
                    }
                });
                result = builder.create();
                result.setTitle(getString(R.string.upload_photo));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null) {
            removeDialog(Constants.DIALOG_PLEASE_WAIT);
            WeiboTopicApp.showToast(getString(R.string.publish_failure));
            return;
        }
        switch (task.getTaskId()) {
            // A successful reply with id 41 starts the text-only mirrors, and one with id 42
            // starts the image mirrors. Both then close the screen through doSuccessFinish right
            // after starting them, without waiting for the mirror replies.
            case TaskID.STATUSES_UPDATE_TASK:
                if (resp.getStatusCode() == 200) {
                    if (isShare2Sina) {
                        doSinaStatusesUpdateTask();
                    }
                    if (isShare2QQ) {
                        doQQStatusesUpdateTask();
                    }
                    if (isShare2RenRen) {
                        doRenRenStatusesUpdateTask();
                    }
                    doSuccessFinish();
                } else {
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast(getString(R.string.publish_failure));
                }
                break;
            case TaskID.STATUSES_UPLOAD_TASK:
                if (resp.getStatusCode() == 200) {
                    if (isShare2Sina) {
                        doSinaStatusesUploadTask();
                    }
                    if (isShare2QQ) {
                        doQQStatusesUploadTask();
                    }
                    if (isShare2RenRen) {
                        doRenRenStatusesUploadTask();
                    }
                    doSuccessFinish();
                } else {
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast(getString(R.string.publish_failure));
                }
                break;
            // Ids 43 and 44 are handled like the main post. Status 200 finishes with RESULT_OK;
            // anything else removes the dialog and shows the failure toast.
            case TaskID.SINA_STATUSES_UPDATE_TASK:
                if (resp.getStatusCode() == 200) {
                    doSuccessFinish();
                } else {
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast(getString(R.string.publish_failure));
                }
                break;
            case TaskID.SINA_STATUSES_UPLOAD_TASK:
                if (resp.getStatusCode() == 200) {
                    doSuccessFinish();
                } else {
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast(getString(R.string.publish_failure));
                }
                break;
        }
    }

    /**
     * Removes the progress dialog, shows the success toast and returns RESULT_OK to the caller
     * before closing.
     */
    private void doSuccessFinish() {
        removeDialog(Constants.DIALOG_PLEASE_WAIT);
        WeiboTopicApp.showToast(getString(R.string.publish_success));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Method for uploading statuses with image.
     */
    private void doStatusesUploadTask() {
        // Re-reads the text so mSaysayText is set even if the user never typed. The mirror upload
        // tasks then apply the same default-caption rule to it.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        mSaysayText = mStatusInputEditText.getText().toString();
        StatusesUploadTask task = new StatusesUploadTask();
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setText(getString(R.string.share_photo));
        } else {
            task.setText(mSaysayText);
        }
        task.setImagePath(mImagePath);
        executeTask(task, this);
    }

    /**
     * Method for updating statuses with text.
     */
    private void doStatusesUpdateTask() {
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        StatusesUpdateTask task = new StatusesUpdateTask();
        // Uses mSaysayText from the last text change. onClickRightButton has already checked that
        // its length is 1 to 140.
        task.setText(mSaysayText);
        executeTask(task, this);
    }

    /**
     * Sina Method for updating statuses with text
     */
    private void doSinaStatusesUpdateTask() {
        SinaStatusesUpdateTask task = new SinaStatusesUpdateTask();
        task.setText(mSaysayText);
        executeTask(task, this);
    }

    /**
     * Sina Method for uploading statuses with image
     */
    private void doSinaStatusesUploadTask() {
        SinaStatusesUploadTask task = new SinaStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setText(getString(R.string.share_photo));
        } else {
            task.setText(mSaysayText);
        }
        executeTask(task, this);
    }

    /**
     * QQ Method for updating statuses with text
     */
    private void doQQStatusesUpdateTask() {
        QQStatusesUpdateTask task = new QQStatusesUpdateTask();
        // The QQ mirror sends the user id stored with the QQ token.
        task.setUid(UserManager.getInstance().getQQToken().getUserId());
        task.setContent(mSaysayText);
        executeTask(task, this);
    }

    /**
     * QQ Method for uploading statuses with image.
     */
    private void doQQStatusesUploadTask() {
        QQStatusesUploadTask task = new QQStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setContent(getString(R.string.share_photo));
        } else {
            task.setContent(mSaysayText);
        }
        executeTask(task, this);
    }

    /**
     * RenRen Method for updating statuses with text
     */
    private void doRenRenStatusesUpdateTask() {
        RenRenStatusesUpdateTask task = new RenRenStatusesUpdateTask();
        task.setContent(mSaysayText);
        executeTask(task, this);
    }


    /**
     * RenRen Method for uploading statuses with image
     */
    private void doRenRenStatusesUploadTask() {
        RenRenStatusesUploadTask task = new RenRenStatusesUploadTask();
        task.setFilePath(mImagePath);
        if (TextUtils.isEmpty(mSaysayText)) {
            task.setContent(getString(R.string.share_photo));
        } else {
            task.setContent(mSaysayText);
        }
        executeTask(task, this);
    }

    private void doCamera() {
        // The photo is always written to the same temp.png under ImageSDCard.IMAGE_PATH, so each
        // capture overwrites the previous one.
        File temp = new File(ImageSDCard.IMAGE_PATH, "temp.png");
        mAvatarUri = Uri.fromFile(temp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
        startActivityForResult(intent, Constants.REQUEST_CAPTURE_IMAGE);
    }

    private void doPickPhotoFromGallery() {
        // Any image type may be picked. The chosen Uri comes back as data.getData() for request 9.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, Constants.REQUEST_CODE_GALLERY);
    }

    private void setPhoto() {
        Uri uri = Uri.fromFile(new File(mImagePath));
        // If adjustBitmap returns null, the old preview stays, but mImagePath already points at
        // the new file.
        mPic = BitmapUtil.adjustBitmap(this, uri);
        if (mPic != null) {
            mPhotoPreviewImageView.setImageBitmap(mPic);
        }
    }
}
