/*
 * Fetches a page of hot statuses with one authenticated GET request and stores the response
 * through the base task. Callers may set any of since_id, max_id, count and page beforehand, all
 * as strings. doWork adds only the non-empty ones to a map that already holds the client id and
 * access token, sends it, and hands the response to setResponse before logging it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class WeiboHotStatusTask extends BaseTask {

    private static final String 
    TAG          = WeiboHotStatusTask.class.getSimpleName();

    private static final  String URL          = "https://api.service.example/weibo/hot_statuses.json"; 
    
    /**
     * Paging filters. Each is left out of the request when null or empty, and each is passed
     * through as given with no numeric check.
     */
    private String since_id, max_id, count, page;

    
    public WeiboHotStatusTask() {
        super();
        setTaskId(TaskID.WEIBO_HOT_STATUS_TASK);
    }


    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }


    public void setMax_id(String max_id) {
        this.max_id = max_id;
    }


    public void setCount(String count) {
        this.count = count;
    }


    public void setPage(String page) {
        this.page = page;
    }



    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id" , WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token" , UserManager.getInstance().getToken().getAccessToken());
        
        // Each filter is tested on its own, so any mix can be sent; for example, with count "20"
        // and page "2" set and both ids unset, the map ends with four entries: client_id,
        // oauth_token, count and page.
        if (!TextUtils.isEmpty(since_id)) {
            parameters.put("since_id" , since_id);
        }
        
        if (!TextUtils.isEmpty(max_id)) {
            parameters.put("max_id" , max_id);
        }
        
        if (!TextUtils.isEmpty(count)) {
            parameters.put("count" , count);
        }
        
        if (!TextUtils.isEmpty(page)) {
            parameters.put("page" , page);
        }        
        
        // The same map object is sent whatever filters were added; only its contents differ
        // between calls.
        Response resp = http.get(URL , parameters);       
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
