/*
 * Posts a text status to Sina Weibo. doWork reads the Sina token from the user manager at run
 * time, POSTs its access token with the text as "status", and stores and logs the response. Set
 * text before the task runs; it is sent without length or null checks.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class SinaStatusesUpdateTask extends BaseTask {

    private static final String URL = "https://api.weibo.com/2/statuses/update.json";

    private static final String TAG = SinaStatusesUpdateTask.class.getSimpleName();

    private String text;

    public SinaStatusesUpdateTask() {
        setTaskId(TaskID.SINA_STATUSES_UPDATE_TASK);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", UserManager.getInstance().getSinaToken().getAccessToken());
        parameters.put("status", text);
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
