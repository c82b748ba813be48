/*
 * Posts a new comment. The caller sets type, sourceId and text before run, and doWork sends them
 * with the client id and access token to the comments create endpoint. The Response is then stored
 * and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class CommentsCreateTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/comments/create.json";
    private static final String TAG = CommentsCreateTask.class.getSimpleName();

    private String type;
    private String sourceId;
    private String text;

    public CommentsCreateTask() {
        setTaskId(TaskID.COMMENTS_CREATE_TASK);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // None of the three fields is checked, so any setter left uncalled puts a null value under
        // its key. Note that sourceId is sent under the key source_id.
        parameters.put("type", type);
        parameters.put("source_id", sourceId);
        parameters.put("text", text);

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
