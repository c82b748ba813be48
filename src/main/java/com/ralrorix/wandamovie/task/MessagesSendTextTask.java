/*
 * Sends a POST to the send_text endpoint with the client credentials, receiver_id and text. The
 * Response is stored with setResponse and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class MessagesSendTextTask extends BaseTask
{
    private static final String TAG = MessagesSendTextTask.class.getSimpleName();
    private static final String URL = "https://api.ralrorix.com/messages/send_text.json";
    private String receiverId;
    private String text;
    
    public MessagesSendTextTask()
    {
        setTaskId(TaskID.MESSAGES_SEND_TEXT_TASK);
    }
    
    public void setReceiverId(String receiverId)
    {
        this.receiverId = receiverId;
    }
    
    public void setText(String text)
    {
        this.text = text;
    }
    
    /**
     * Returns the text exactly as set, so callers can read back what this task sends.
     */
    public String getText()
    {
        return text;
    }
    
    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // Unlike the other message tasks, both values are put without an emptiness check, so an
        // unset field goes into the map as null.
        parameters.put("receiver_id", receiverId);
        parameters.put("text", text);
        
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        
        LogUtil.log(TAG, resp.toString());
        
    }
    
}
