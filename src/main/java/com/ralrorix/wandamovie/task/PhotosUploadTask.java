/*
 * Uploads one photo for the signed-in user. A multipart helper packs the user's access token and
 * the file at filePath into a body, which is POSTed; the response is stored and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.fansbook.FansbookOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

public class PhotosUploadTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/photos/upload.json";

    private static final String TAG = PhotosUploadTask.class.getSimpleName();

    /**
     * Local path handed to the multipart helper; set it with setFilePath before doWork runs.
     */
    private String filePath;

    public PhotosUploadTask() {
        setTaskId(TaskID.PHOTOS_UPLOAD_TASK);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {
        MultipartEntity entity = FansbookOAuth.constructMultipartEntity(
                UserManager.getInstance().getToken().getAccessToken(), null, filePath);
        Response resp = http.post(URL, entity);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
