/*
 * Sends one authenticated GET request to the share verification endpoint and stores the response
 * through the base task. Besides the client id and the access token, it always sends a fixed
 * os_type value; it takes no caller-set fields.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class WeiboVerifyShareTask extends BaseTask {

    private static final String TAG = WeiboVerifyShareTask.class
            .getSimpleName();

    private static final String URL = "https://api.service.example"
            + "/weibo/verify_share.json";

    public WeiboVerifyShareTask() {
        super();
        setTaskId(TaskID.WEIBO_VERIFY_SHARE_TASK);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // The same constant is sent on every call, and no setter lets a caller change it.
        parameters.put("os_type", "1");
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
