/*
 * Sign-in task that sends the open id under tencent_open_id and the open name under tencent_name
 * to the tencent_weibo_sign_in URL.
 */
package com.ralrorix.wandamovie.task;

public class OAuth2QQSignInTask extends OAuth2SignInTask
{
    private static final String URL = "https://api.ralrorix.com/oauth2/tencent_weibo_sign_in";
    private static final String UID_KEY = "tencent_open_id";
    private static final String NAME_KEY = "tencent_name";

    public OAuth2QQSignInTask()
    {
        super(URL, UID_KEY, TaskID.OAUTH2_QQ_SIGNIN_TASK);
        setNameKey(NAME_KEY);
    }
    
}
