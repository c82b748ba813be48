/*
 * Binds an external account to the signed-in user. doWork POSTs the client id, the current user's
 * access token, a numeric account type and, when present, the external openid, then stores and
 * logs the response. Callers set type and openid before the task runs.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class OpenAccountBindTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/account/bind.json";

    private static final String TAG = OpenAccountBindTask.class.getSimpleName();

    /**
     * Values meant for setType; the type is sent as its decimal string, so TYPE_TENCENT becomes
     * "2", and an unset type goes out as "0".
     */
    public static final int TYPE_SINA = 1;
    public static final int TYPE_TENCENT = 2;
    public static final int TYPE_RENREN = 3;
    
    private int type;
    
    private String openid;

    public OpenAccountBindTask() {
        setTaskId(TaskID.OPEN_ACCOUNT_BIND_TASK);
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public String getOpenid() {
        return openid;
    }
    
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    
    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("type", String.valueOf(type));
        // The openid is optional: null or an empty string omits the "value" parameter instead of
        // sending it blank.
        if (!TextUtils.isEmpty(openid)) {
            parameters.put("value", openid);
        }
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
