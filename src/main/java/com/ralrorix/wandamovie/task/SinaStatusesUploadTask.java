/*
 * Posts a Sina Weibo status with an image. doWork hands the stored Sina access token, the text and
 * the file path to a multipart helper, POSTs the built entity, then stores and logs the response.
 * Both text and filePath come from setters that must be called before the task runs.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

public class SinaStatusesUploadTask extends BaseTask {

    private static final String URL = "https://api.weibo.com/2/statuses/upload.json";

    private static final String TAG = SinaStatusesUploadTask.class.getSimpleName();

    private String text;

    private String filePath;

    public SinaStatusesUploadTask() {
        setTaskId(TaskID.SINA_STATUSES_UPLOAD_TASK);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {
        MultipartEntity entity = SinaOAuth.constructMultipartEntity(UserManager.getInstance()
                .getSinaToken().getAccessToken(), text, filePath);
        Response resp = http.post(URL, entity);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
