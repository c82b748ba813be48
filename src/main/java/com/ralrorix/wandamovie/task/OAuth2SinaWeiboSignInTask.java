/*
 * Holds no logic of its own: it passes its endpoint, uid key and task id to the sign-in superclass
 * and sets a name key there.
 */
package com.ralrorix.wandamovie.task;

public class OAuth2SinaWeiboSignInTask extends OAuth2SignInTask {

    private static final String NAME_KEY = "sina_weibo";

    private static final String UID_KEY = "sina_weibo_uid";

    private static final String URL = "https://api.sampleservice.example/oauth2/sina_weibo_sign_in";

    public OAuth2SinaWeiboSignInTask() {
        super(URL, UID_KEY, TaskID.OAUTH2_SINA_WEIBO_SIGNIN_TASK);
        setNameKey(NAME_KEY);
    }

}
