/*
 * Looks up a QQ weibo user's profile with a GET. Unlike the QQ status tasks, it uses the token
 * given to its constructor rather than one from the user manager, so any token the caller holds
 * can be used; uid is set separately and sent as openid.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class QQUsersShowTask extends BaseTask {
    
    private static final String URL = "https://open.t.qq.com/api/user/info";
    
    private static final String TAG = QQUsersShowTask.class.getSimpleName();

    
    private String uid;
    
    /**
     * Fixed at construction and never checked, so a null token fails with a NullPointerException
     * only when doWork calls getAccessToken.
     */
    private OAuth2AccessToken token;
    
    public QQUsersShowTask(OAuth2AccessToken token) {
        this.token = token;
        setTaskId(TaskID.QQ_USERS_SHOW_TASK);
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("format","json");
        parameters.put("oauth_consumer_key",QQOAuth.QQ_APP_KEY);
        parameters.put("access_token",token.getAccessToken());
        parameters.put("openid",uid);
        parameters.put("oauth_version","2.a");
        parameters.put("scope","all");
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
