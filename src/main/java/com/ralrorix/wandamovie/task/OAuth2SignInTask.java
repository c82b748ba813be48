/*
 * Posts sign-in or registration data to a URL fixed by each subclass. It always sends the client
 * credentials and the open id under a key chosen by the subclass. The open name and profile fields
 * are added only when set. An avatar switches the request from a plain form POST to a multipart
 * entity, and the Response is stored and logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.fansbook.FansbookOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;

public class OAuth2SignInTask extends BaseTask
{
    
    private static final String TAG = OAuth2SignInTask.class
            .getSimpleName();
    
    private String url;
    private String openId;
    private String name;
    private String password;
    private String email;
    private String gender;
    private String birthday;
    private String avatar;
    /**
     * When empty, openName is not sent at all.
     */
    private String nameKey;
    private String openName;
    private String openKey;
    
    /**
     * Sets no url, openKey or task id.
     */
    public OAuth2SignInTask()
    {   
    }
    
    /**
     * Subclasses pass their endpoint, the key for openId and their task id here.
     */
    public OAuth2SignInTask(String url, String openKey, int taskId)
    {
        this.url = url;
        this.openKey = openKey;
        setTaskId(taskId);
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public void setNameKey(String nameKey)
    {
        this.nameKey = nameKey;
    }

    public void setOpenName(String openName)
    {
        this.openName = openName;
    }

    public void setOpenKey(String openKey)
    {
        this.openKey = openKey;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    
    @Override
    public void doWork()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("client_secret", WeiboTopicApp.CLIENT_SECRET);
        // The key comes from openKey, so the same code serves each provider; openId is put even
        // when null.
        parameters.put(openKey, openId);
        
        if(!TextUtils.isEmpty(nameKey)) {
        	parameters.put(nameKey, openName);
        }
        
        // Each optional field is added only when it is neither null nor "".
        if (!TextUtils.isEmpty(name))
        {
            parameters.put("name", name);
        }
        // "******" is the masked placeholder, not a real password
        if (!TextUtils.isEmpty(password) && !password.equals("******"))
        {
            parameters.put("password", password);
        }
        if (!TextUtils.isEmpty(email))
        {
            parameters.put("email", email);
        }
        if (!TextUtils.isEmpty(gender))
        {
            parameters.put("gender", gender);
        }
        if (!TextUtils.isEmpty(birthday))
        {
            parameters.put("birthday", birthday);
        }
        if (!TextUtils.isEmpty(avatar))
        {
            parameters.put("avatar", avatar);
        }

        Response resp;
        // Example: name "bob" and password "******" with no avatar give client_id, client_secret,
        // the open id and name, sent as a plain form POST.
        if (TextUtils.isEmpty(avatar))
        {
            resp = http.post(url, parameters);
        }
        else
        {
            // The avatar value is both in the map and passed as the part named "avatar";
            // constructMultipartEntity decides how they are combined.
            MultipartEntity entity = FansbookOAuth.constructMultipartEntity(
                    parameters, "avatar", avatar);
            resp = http.post(url, entity);
        }

        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
    
}
