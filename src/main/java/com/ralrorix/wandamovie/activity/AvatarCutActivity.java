/*
 * Lets the signed-in user replace their avatar with a photo taken by the camera or picked from the
 * gallery. Either source comes back through onActivityResult, which sends the image URI to the
 * system crop activity. The crop writes a 180x180 PNG to mFile and also returns a bitmap, which is
 * shown as a preview. The finish button uploads mFile as a post, reads the new post's source id
 * from the reply and sends it in an avatar update; when that reply arrives the activity closes
 * with RESULT_OK. Dialog 1000 stays up from the start of the upload until a null response or the
 * final step.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Status;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.StatusesUploadTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersUpdateAvatarTask;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.MD5Util;

import java.io.File;

public class AvatarCutActivity extends CommonActivity implements InitView, View.OnClickListener {

    private ImageView mIvPhoto;
    private Button mBtnCamera;
    private Button mBtnGallery;

    private String fileName;
    /**
     * Static, so the camera target set in doCamera is shared with any new instance of this
     * activity in the same process when the camera returns.
     */
    private static Uri mAvatarUri;

    /**
     * Null until a crop starts; the finish button does nothing until this file exists.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_avatar_edit_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mIvPhoto = (ImageView) findViewById(R.id.zone_avatar_photo);
        mBtnCamera = (Button) findViewById(R.id.zone_avatar_camera);
        mBtnGallery = (Button) findViewById(R.id.zone_avatar_gallery);
    }

    @Override
    public void setListeners() {
        mIvPhoto.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mBtnGallery.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.zone_avatar_label), getString(R.string.title_back),
                getString(R.string.zone_avatar_btn_finish));

        final String avatar = UserManager.getInstance().getUser().getAvatar();
        if (avatar != null) {
            // The user's current avatar, if they have one, is loaded as the first preview.
            AsyncImageLoader.getInstance().load(avatar, ImageSDCard.MIDDLE, mIvPhoto);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_avatar_camera:
                doCamera();
                break;
            case R.id.zone_avatar_gallery:
                doPickPhotoFromGallery();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onClickRightButton() {
        // Uploads only if the crop wrote its output file; otherwise the finish button is silently
        // ignored.
        if (mFile != null && mFile.exists()) {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            doStatusesUploadTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and super.onActivityResult is reached only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 1 is the camera, which already wrote to mAvatarUri; code 2 is the gallery,
                // whose URI comes in data; code 3 is the crop result.
                case Constants.REQUEST_CODE_TAKE_PHOTO:
                    startPhotoZoom(mAvatarUri);
                    break;
                case Constants.REQUEST_CODE_SELECT_PHOTO:
                    mAvatarUri = data.getData();
                    startPhotoZoom(mAvatarUri);
                    break;
                case Constants.REQUEST_CODE_CUT_PHOTO:
                    setPhoto2Avatar(data);
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response closes the progress dialog and stops there, so the avatar is not
        // changed.
        if (resp == null) {
            removeDialog(Constants.DIALOG_PLEASE_WAIT);
            return;
        }

        switch (task.getTaskId()) {
            // Ids 42 and 53 are both handled as the upload reply; only a positive source id moves
            // on to the avatar update.
            case TaskID.STATUSES_UPLOAD_TASK:
            case TaskID.PHOTOS_UPLOAD_TASK:
                Status status = new Status(resp.asJsonObject());
                if (status != null && status.getSource_id() > 0) {
                    doUpdateAvatarTask(status.getSource_id());
                } else {
                    // 上传图片失败
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    WeiboTopicApp.showToast("修改头像失败");
                }
                break;
            // Id 52 is the avatar update reply, and it leads to doFinish without checking the
            // status code.
            case TaskID.USERS_UPDATE_AVATAR_TASK:
                doFinish();
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        if (uri != null) {
            // 保存裁切后的图片
            fileName = "" + System.currentTimeMillis();
            mFile = new File(ImageSDCard.AVATAR_PATH + "/" + MD5Util.getMD5(fileName) + ".png");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 开启裁剪功能
            intent.putExtra("crop", "true");

            // A 1:1 aspect ratio with a 180x180 output gives a square avatar.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪图片的大小
            intent.putExtra("outputX", 180);
            intent.putExtra("outputY", 180);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
            intent.putExtra("outputFormat", "PNG");
            // 是否将数据返回
            intent.putExtra("return-data", true);
            startActivityForResult(intent, Constants.REQUEST_CODE_CUT_PHOTO);
        }
    }

    /**
     * 设置图片为头像
     */
    private void setPhoto2Avatar(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Only the preview changes here; mFile is still what gets uploaded.
            Bitmap photo = (Bitmap) extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(photo);
            mIvPhoto.setImageDrawable(drawable);
        }
    }

    private void doCamera() {
        // The camera writes to the same temp.png each time, overwriting the previous shot.
        File temp = new File(ImageSDCard.IMAGE_PATH, "temp.png");
        mAvatarUri = Uri.fromFile(temp);

        // 启动照相功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
        startActivityForResult(intent, Constants.REQUEST_CODE_TAKE_PHOTO);
    }

    private void doPickPhotoFromGallery() {
        // 启动图库, 选取图像
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PHOTO);
    }

    private void doFinish() {
        removeDialog(Constants.DIALOG_PLEASE_WAIT);

        WeiboTopicApp.showToast("修改头像成功");
        // RESULT_OK tells the caller that the avatar update finished.
        setResult(RESULT_OK);
        finish();
    }

    private void doStatusesUploadTask() {
        StatusesUploadTask task = new StatusesUploadTask();
        // Posts the cropped image with the share-photo text; the server's reply to this post
        // carries the source id used for the avatar.
        task.setText(getString(R.string.share_photo));
        task.setImagePath(mFile.getPath());
        executeTask(task, this);
    }

    private void doUpdateAvatarTask(int sourceId) {
        UsersUpdateAvatarTask task = new UsersUpdateAvatarTask();
        task.setSourceId(sourceId);
        executeTask(task, this);
    }
}
