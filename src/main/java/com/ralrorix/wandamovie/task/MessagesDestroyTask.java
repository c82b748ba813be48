/*
 * Sends a POST to the messages destroy endpoint with the client id and the current user's access
 * token. with_user_id is added only when set. The Response is stored with setResponse and logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class MessagesDestroyTask extends BaseTask
{
    private static final String TAG = MessagesDestroyTask.class.getSimpleName();
    private static final String URL = "https://api.ralrorix.com/messages/destroy.json";
    
    private String withUserId;
    
    public MessagesDestroyTask()
    {
        setTaskId(TaskID.MESSAGES_DESTROY_TASK);
    }
    
    public void setWithUserId(String withUserId) {
		this.withUserId = withUserId;
	}

    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        // getToken() must not return null here, or this chained call throws before any request is
        // sent.
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        
        // A null or empty withUserId leaves the key out, so the request carries only the two
        // credentials.
        if(!TextUtils.isEmpty(withUserId)) {
        	parameters.put("with_user_id", withUserId);
        }
        
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        
        LogUtil.log(TAG, resp.toString());
    }
}
