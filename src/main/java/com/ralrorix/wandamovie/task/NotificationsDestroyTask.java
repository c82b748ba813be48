/*
 * Sends a POST to the notifications destroy endpoint with the client id and access token. id is
 * added only when set. The Response is stored and logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class NotificationsDestroyTask extends BaseTask
{
    private static final String TAG = NotificationsUnreadTask.class
            .getSimpleName();
    private static final String URL = "https://api.ralrorix.com/notifications/destroy.json";
    private String id;

    public NotificationsDestroyTask()
    {
        setTaskId(TaskID.NOTIFICATIONS_DESTROY_TASK);
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());

        // An empty or null id leaves the key out, so only the credentials are posted.
        if (!TextUtils.isEmpty(id))
        {
            parameters.put("id", id);
        }

        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
