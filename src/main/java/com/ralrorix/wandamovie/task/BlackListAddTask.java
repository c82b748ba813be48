/*
 * Adds a user to the blacklist by POSTing the user id with the client id and access token, then
 * keeps and logs the Response. At this layer the user id is optional.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class BlackListAddTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/blacklists/create.json";
    private static final String TAG = BlackListAddTask.class.getSimpleName();

    private String userId;

    public BlackListAddTask() {
        setTaskId(TaskID.BLACK_LIST_ADD_TASK);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());

        // TextUtils.isEmpty is true for both null and "", so an unset or empty userId leaves
        // user_id out of the request entirely instead of sending a null or blank value.
        if (!TextUtils.isEmpty(userId)) {
            parameters.put("user_id", userId);
        }

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
