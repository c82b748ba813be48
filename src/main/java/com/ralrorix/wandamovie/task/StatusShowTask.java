/*
 * Fetches one status by its id. doWork builds a form map with the client id, the current access
 * token and sourceId, and sends it as a GET. It then hands the response to setResponse and logs
 * it. setSourceId must be called before doWork runs.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class StatusShowTask extends BaseTask {

    private final static String TAG = StatusShowTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/statuses/show.json";

    private String sourceId;

    public StatusShowTask() {
        setTaskId(TaskID.BUZZ_DETAIL_SHOW_TASK);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // sourceId is sent exactly as given, with no empty check, unlike the optional fields in
        // the other tasks.
        parameters.put("id", sourceId);
        Response resp = http.get(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
