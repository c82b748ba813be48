/*
 * Asks for a status count with one authenticated GET request, optionally starting after a given
 * since_id, and stores the response through the base task. The id is set through setSince_id
 * before the task runs. doWork builds the parameter map from the client id, the access token and
 * that id if it is non-empty, then logs the response before passing it to setResponse.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class WeiboStatusCountTask extends BaseTask{

    private static final String 
    TAG          = WeiboStatusCountTask.class.getSimpleName();

    private static final  String URL          = "https://api.service.example/weibo/statuses_count.json"; 

    /**
     * Stays null until set; a null or empty value means no since_id parameter is sent.
     */
    private String since_id ;

    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }

    public WeiboStatusCountTask() {
        super();
        setTaskId(TaskID.WEIBO_STATUS_COUNT_TASK);
    }


    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id" , WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token" , UserManager.getInstance().getToken().getAccessToken());
        // Only a non-empty id is added, so a blank string set by a caller behaves the same as
        // never calling setSince_id.
        if (!TextUtils.isEmpty(since_id)) {
            parameters.put("since_id" , since_id);
        }
        Response resp = http.get(URL , parameters);       
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);
    }


}
