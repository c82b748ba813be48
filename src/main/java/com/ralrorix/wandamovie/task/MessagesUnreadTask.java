/*
 * Fetches the unread messages endpoint with a GET that carries only the client id and the user's
 * access token, then stores and logs the Response.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class MessagesUnreadTask extends BaseTask
{
    private static final String TAG = MessagesUnreadTask.class.getSimpleName();
    private static final String URL = "https://api.ralrorix.com/messages/unread.json";
    
    public MessagesUnreadTask()
    {
        setTaskId(TaskID.MESSAGES_UNREAD_TASK);
    }
    
    @Override
    public void doWork()
    {
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        
        // Uses get rather than post, with the same two parameters the other message tasks send.
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        
        LogUtil.log(TAG, resp.toString());
    }
}
