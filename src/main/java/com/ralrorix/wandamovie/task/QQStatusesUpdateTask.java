/*
 * Posts a text status to the QQ weibo API with the QQ token held by the user manager. The caller
 * sets uid and content; doWork POSTs them with the app key and fixed format, OAuth version and
 * scope fields, then stores and logs the response.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class QQStatusesUpdateTask extends BaseTask {
    
    private static final String URL = "https://open.t.qq.com/api/t/add";
    
    private static final String TAG = QQStatusesUpdateTask.class.getSimpleName();

    /**
     * Sent as the "openid" parameter; unlike the QQ upload task, this one does not read the id
     * from the stored QQ token.
     */
    private String uid;
    
    private String content;
    
    public QQStatusesUpdateTask() {
        setTaskId(TaskID.QQ_STATUSES_UPDATE_TASK);
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("format","json");
        parameters.put("oauth_consumer_key",QQOAuth.QQ_APP_KEY);
        parameters.put("access_token",UserManager.getInstance().getQQToken().getAccessToken());
        parameters.put("openid", uid);
        parameters.put("oauth_version","2.a");
        parameters.put("scope","all");
        parameters.put("content",content);
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
