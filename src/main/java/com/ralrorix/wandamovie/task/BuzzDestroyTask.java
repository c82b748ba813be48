/*
 * Deletes a single status by POSTing its id with the client id and access token to the statuses
 * destroy endpoint, then stores and logs the Response. Call setId before run, since doWork reads
 * id only then.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class BuzzDestroyTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/statuses/destroy.json";
    private static final String TAG = BuzzDestroyTask.class.getSimpleName();

    private String id;

    public BuzzDestroyTask() {
        setTaskId(TaskID.BUZZ_DESTROY_TASK);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // id is added without an emptiness check, unlike the optional fields in the blacklist
        // tasks.
        parameters.put("id", id);

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
