/*
 * Clears the whole blacklist with a single POST that carries only the client id and the current
 * user's access token, so nothing needs to be set before running it. The Response is stored for
 * getResponse and then logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class BlackListAllDestroyTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/blacklists/destroy_all.json";
    private static final String TAG = BlackListAllDestroyTask.class.getSimpleName();

    public BlackListAllDestroyTask() {
        setTaskId(TaskID.BLACK_LIST_ALL_DESTROY_TASK);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
