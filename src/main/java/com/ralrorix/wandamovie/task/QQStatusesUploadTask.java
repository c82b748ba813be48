/*
 * Posts a status with a picture to the QQ weibo API. doWork reads the stored QQ token, passes its
 * access token and user id along with content and filePath to a multipart helper, POSTs the built
 * entity, and stores and logs the response.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQAccessToken;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import org.apache.http.entity.mime.MultipartEntity;

public class QQStatusesUploadTask extends BaseTask {
    
    private static final String URL = "https://open.t.qq.com/api/t/add_pic";
    
    private static final String TAG = QQStatusesUploadTask.class.getSimpleName();
    
    private String filePath;
    
    private String content;
    
    public QQStatusesUploadTask() {
        setTaskId(TaskID.QQ_STATUSES_UPLOAD_TASK);
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {
        // The token is read once into a local so the access token and the user id both come from
        // the same token object.
        QQAccessToken token = UserManager.getInstance().getQQToken();
        MultipartEntity entity = QQOAuth.constructMultipartEntity(token.getAccessToken(),
        		content, filePath, token.getUserId());
        Response resp = http.post(URL, entity);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
