/*
 * Posts a status with a photo to RenRen. A multipart helper combines the stored RenRen access
 * token, content and filePath; the entity is POSTed to the REST endpoint, and the response is
 * logged and then stored. No signature is computed here, unlike the plain update task.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

public class RenRenStatusesUploadTask extends BaseTask {
    
    private static final String URL = "https://api.renren.com/restserver.do";

    private static final String TAG = RenRenStatusesUploadTask.class.getSimpleName();

    /**
     * Path of the image to attach; set it with setFilePath before doWork runs.
     */
    private String filePath;
    
    private String content;
    
    public RenRenStatusesUploadTask() {
        setTaskId(TaskID.RENREN_STATUSES_UPLOAD_TASK);
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {
        MultipartEntity entity = RenRenOAuth.constructMultipartEntity(
                UserManager.getInstance().getRenrenToken().getAccessToken(),
                content, filePath);
        Response resp = http.post(URL, entity);
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);
    }
}
