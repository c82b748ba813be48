/*
 * Fetches the RenRen profile for the token given to the constructor via the users.getInfo method.
 * Parameters come from two index-aligned arrays; their key=value pairs, joined without separators
 * and followed by the app secret, are MD5-hashed into "sig" before the POST, and the response is
 * stored and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;

import java.util.HashMap;

public class RenRenUsersShowTask extends BaseTask {

    private static final String URL = "https://api.renren.com/restserver.do";
    
    private static final String TAG = RenRenUsersShowTask.class.getSimpleName();
    
    private OAuth2AccessToken token;
    
    public RenRenUsersShowTask(OAuth2AccessToken token) {
        this.token = token;
        setTaskId(TaskID.RENREN_USERS_SHOW_TASK);
    }

    @Override
    public void doWork() {
        String[] keys = { 
                "access_token", 
                "format",
                "method",
                "url",
                "v" 
        };
        // The url entry is an empty string, yet it still goes into the map and adds "url=" to the
        // signature text; removing it changes the signature.
        String[] values = { 
                token.getAccessToken(),
                "json",
                "users.getInfo",
                "",
                "1.0" 
        };
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Signature base: key=value pairs concatenated in key order, followed by the app secret
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], values[i]);
            sb.append(keys[i] + "=" + values[i]);
        }
        String secret = MD5Util.getMD5(sb.toString() + RenRenOAuth.RENREN_APP_SECRET);
        parameters.put("sig", secret);
        LogUtil.log(TAG,URL);
        // Logs only the parameter names; a HashMap's key order is unspecified, so this list need
        // not match the signing order.
        LogUtil.log(TAG,parameters.keySet().toString());
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
