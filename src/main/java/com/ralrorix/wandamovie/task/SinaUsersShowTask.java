/*
 * Fetches a Sina Weibo user's profile by uid with a GET. The access token comes from the
 * constructor, not the user manager, so any token the caller holds can be used; uid is set
 * separately and sent unchanged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class SinaUsersShowTask extends BaseTask {

    private static final String URL = "https://api.weibo.com/2/users/show.json";

    private static final String TAG = SinaUsersShowTask.class.getSimpleName();

    private String uid;

    private OAuth2AccessToken token;

    public SinaUsersShowTask(OAuth2AccessToken token) {
        this.token = token;
        setTaskId(TaskID.SINA_USERS_SHOW_TASK);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", token.getAccessToken());
        // uid is not checked; if it was never set, the map holds a null value.
        parameters.put("uid", uid);
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
