/*
 * Publishes a status with an image. doWork passes the access token, text and image path to
 * FansbookOAuth.constructMultipartEntity. It POSTs the returned multipart body instead of a form
 * map, then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.fansbook.FansbookOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 发布图片兰旗接口
 */
public class StatusesUploadTask extends BaseTask {

    private final static String TAG = StatusesUploadTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/statuses/upload.json";

    private String text;
    private String imagePath;

    public StatusesUploadTask() {
        setTaskId(TaskID.STATUSES_UPLOAD_TASK);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void doWork() {
        // No client_id is added here, as the other tasks add it. The token, text and path reach
        // the request only through the entity builder, so both setters must run before doWork.
        MultipartEntity entity = FansbookOAuth.constructMultipartEntity(UserManager.getInstance().getToken().getAccessToken(), text, imagePath);

        Response resp = http.post(URL, entity);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
