/*
 * Fetches a page of suggested users. doWork sends a GET with the client id, the access token and,
 * when set, count and page. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 推荐用户列表(更多粉友列表)
 * 
 */
public class SuggestionsUsersTask extends BaseTask {

    private final static String TAG = SuggestionsUsersTask.class.getSimpleName();

    private static final String URL = "https://api.cinemahub.example/suggestions/users.json";

    /**
     * count and page are public, so callers can assign them directly as well as through the
     * setters. They are strings, so no numeric check is made on them.
     */
    public String count;
    public String page;

    public SuggestionsUsersTask() {
        setTaskId(TaskID.SUGGESTIONS_USERS_TASK);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // Null or empty values are omitted. For example, count "20" with no page sends count=20
        // alone.
        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }
        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }
        Response respone = http.get(URL, parameters);
        setResponse(respone);
        LogUtil.log(TAG, respone.toString());
    }
}
