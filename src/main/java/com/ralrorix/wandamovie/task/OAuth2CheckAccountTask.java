/*
 * Asks the service whether an account exists for a caller-given type and value. doWork sends a GET
 * carrying the app's client id and client secret plus those two fields, then stores the response
 * for the task's consumer and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class OAuth2CheckAccountTask extends BaseTask {
    private static final String URL = "https://api.sampleservice.example/oauth2/check_account";

    private static final String TAG = OAuth2CheckAccountTask.class.getSimpleName();

    /**
     * Sent unchanged as "type"; an unset field leaves a null value in the parameter map.
     */
    private String type;
    
    private String value;

    public OAuth2CheckAccountTask() {
        setTaskId(TaskID.OAUTH2_CHECK_ACCOUNT_TASK);
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("client_secret", WeiboTopicApp.CLIENT_SECRET);
        parameters.put("type", type);
        parameters.put("value", value);
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
