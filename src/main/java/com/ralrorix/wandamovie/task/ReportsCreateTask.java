/*
 * Files a report against another user. The constructor takes the target user id and the report
 * text, and doWork POSTs them with the client id and the signed-in user's token, then stores and
 * logs the response. There are no setters, so both values are fixed per task instance.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class ReportsCreateTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/reports/create.json";

    private static final String TAG = ReportsCreateTask.class.getSimpleName();

    private String toUserId;
    private String text;

    public ReportsCreateTask(String toUserId, String text) {
        this.toUserId = toUserId;
        this.text = text;
        setTaskId(TaskID.REPORTS_CREATE_TASK);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("to_user_id", toUserId);
        parameters.put("text", text);
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
