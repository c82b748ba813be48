/*
 * Requests an access token by POSTing the client id, client secret and a grant type. The fields
 * sent with them depend on that grant type. Callers set the grant type and its fields through the
 * setters before doWork runs, and the Response is stored and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class OAuth2AccessTokenTask extends BaseTask
{
    
    private static final String TAG = OAuth2AccessTokenTask.class
            .getSimpleName();
    private static final String URL = "https://api.ralrorix.com/oauth2/access_token";
    
    /**
     * Values for setGrantType; the password grant takes a different branch in doWork from all the
     * others.
     */
    public static final String GRANT_TYPE_GUEST = "guest";
    public static final String GRANT_TYPE_PWD = "password";
    public static final String GRANT_TYPE_SINA = "sina_weibo";
    public static final String GRANT_TYPE_QQ = "tencent_weibo";
    public static final String GRANT_TYPE_RENREN = "renren";
    
    private static final String PARAM_GRANT_TYPE_QQ_OPEN_ID = "tencent_open_id";
    private static final String PARAM_GRANT_TYPE_RENREN_OPEN_ID = "renren_uid";
    
    private String grantType;
    private String password;
    private String email;
    /**
     * The account's id on the external service named by grantType; doWork sends it under a key
     * chosen by that type.
     */
    private String grantValue;
    private String accountId;
    
    public OAuth2AccessTokenTask()
    {
        setTaskId(TaskID.OAUTH2_ACCESS_TOKEN_TASK);
    }
    
    public void setGrantType(String grantType)
    {
        this.grantType = grantType;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setGrantValue(String grantValue)
    {
        this.grantValue = grantValue;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    /**
     * grantType must be set first, since grantType.equals throws NullPointerException on null.
     */
    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("client_secret", WeiboTopicApp.CLIENT_SECRET);
        parameters.put("grant_type", grantType);
        
        // The password grant sends only email and password, with no account_id.
        if (grantType.equals(GRANT_TYPE_PWD))
        {
            parameters.put("email", email);
            parameters.put("password", password);
        }
        else 
        {
            // For example, grantType "tencent_weibo" gives client_id, client_secret, grant_type,
            // tencent_open_id=grantValue and account_id. "guest" matches no branch and adds only
            // account_id.
            if (grantType.equals(GRANT_TYPE_SINA))
            {
                parameters.put("sina_weibo", grantValue);
            }
            else if (grantType.equals(GRANT_TYPE_QQ))
            {
                parameters.put("tencent_open_id", grantValue);
            }
            else if (grantType.equals(GRANT_TYPE_RENREN))
            {
                parameters.put("renren_uid", grantValue);
            }
            parameters.put("account_id", accountId);
        }
        
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        
        LogUtil.log(TAG, resp.toString());
    }
    
}
