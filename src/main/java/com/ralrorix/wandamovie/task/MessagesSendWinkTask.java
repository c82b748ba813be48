/*
 * Sends a POST to the send_wink endpoint with the client id and the user's access token.
 * receiver_id is added only when set. The Response is stored with setResponse and logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class MessagesSendWinkTask extends BaseTask
{
    private static final String TAG = MessagesSendWinkTask.class.getSimpleName();
    private static final String URL = "https://api.ralrorix.com/messages/send_wink.json";
    
    private String receiverId;
    
    public MessagesSendWinkTask()
    {
        setTaskId(TaskID.MESSAGES_SEND_WINK_TASK);
    }
    
    public void setReceiverId(String receiverId)
    {
        this.receiverId = receiverId;
    }
    
    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        
        // TextUtils.isEmpty is true for null and "", and either one leaves receiver_id out of the
        // request.
        if(!TextUtils.isEmpty(receiverId)) {
        	parameters.put("receiver_id", receiverId);
        }
        
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        
        LogUtil.log(TAG, resp.toString());
    }
}
