/*
 * Sign-in task that sends the open id under renren_uid; it sets no name key, so the open name is
 * never sent.
 */
package com.ralrorix.wandamovie.task;

public class OAuth2RenRenSignInTask extends OAuth2SignInTask
{
    private static final String URL = "https://api.ralrorix.com/oauth2/renren_sign_in";
    private static final String UID_KEY = "renren_uid";
    
    public OAuth2RenRenSignInTask()
    {
        super(URL, UID_KEY, TaskID.OAUTH2_RENREN_SIGNIN_TASK);
    }
}
