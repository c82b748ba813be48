/*
 * Fetches one status by id with an authenticated GET request and stores the response through the
 * base task. The id comes from setId, which is called before the task runs. doWork sends it with
 * the client id and access token, logs the response, then passes it to setResponse.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class WeiboStatusShowTask extends BaseTask{

    private static final String 
    TAG          = WeiboStatusShowTask.class.getSimpleName();

    private static final  String URL          = "https://api.service.example/weibo/status_show.json"; 
    
    /**
     * Id of the status to show; it stays null until setId is called.
     */
    private String id ;

    public void setId(String id) {
        this.id = id;
    }

    public WeiboStatusShowTask() {
        super();
        setTaskId(TaskID.WEIBO_STATUS_SHOW_TASK);
    }

    
    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id" , WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token" , UserManager.getInstance().getToken().getAccessToken());
        // An unset or empty id is left out instead of stopping the task, so the request then goes
        // out with only client_id and oauth_token.
        if (!TextUtils.isEmpty(id)) {
            parameters.put("id" , id);
        }
        Response resp = http.get(URL , parameters);       
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);
    }

}
