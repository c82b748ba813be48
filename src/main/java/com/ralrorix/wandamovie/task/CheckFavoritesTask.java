/*
 * Checks the favorite status of the item whose id has been set, using a GET that carries the
 * client id and access token, then stores and logs the Response.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class CheckFavoritesTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/weibo/is_favorite.json";
    private static final String TAG = CheckFavoritesTask.class.getSimpleName();

    private String id;

    public CheckFavoritesTask() {
        setTaskId(TaskID.WEIBO_CHECK_FAVORITES_TASK);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());

        // An unset or empty id is left out, so the request then goes out with the credentials
        // alone.
        if (!TextUtils.isEmpty(id)) {
            parameters.put("id", id);
        }

        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
