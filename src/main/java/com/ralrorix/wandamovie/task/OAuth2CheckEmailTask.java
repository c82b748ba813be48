/*
 * Queries the check_email endpoint with a GET carrying the client id, the client secret and the
 * email, then stores the Response and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class OAuth2CheckEmailTask extends BaseTask
{

    private static final String TAG = OAuth2CheckEmailTask.class
            .getSimpleName();
    private static final String URL = "https://api.ralrorix.com/oauth2/check_email";
    private String email;

    public OAuth2CheckEmailTask()
    {
        setTaskId(TaskID.OAUTH2_CHECK_EMAIL_TASK);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * doWork is protected here, while the other tasks in this package declare it public.
     */
    @Override
    protected void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("client_secret", WeiboTopicApp.CLIENT_SECRET);
        parameters.put("email", email);
        
        Response resp = http.get(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
