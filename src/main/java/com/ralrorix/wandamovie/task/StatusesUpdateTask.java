/*
 * Publishes a plain-text status. doWork POSTs the client id, the current access token and, when
 * non-empty, the text. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 发布兰旗
 */
public class StatusesUpdateTask extends BaseTask {

    private final static String TAG = StatusesUpdateTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/statuses/update.json";

    private String text;

    public StatusesUpdateTask() {
        setTaskId(TaskID.STATUSES_UPDATE_TASK);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // Null or empty text is left out, so the request then carries only client_id and
        // oauth_token, and the server's reply to that decides the outcome.
        if (!TextUtils.isEmpty(text)) {
            parameters.put("text", text);
        }
        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
