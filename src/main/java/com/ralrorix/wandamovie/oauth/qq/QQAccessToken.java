/*
 * Binds the shared token storage to preference keys with a qq prefix; refreshAccessToken always
 * returns false.
 */
package com.ralrorix.wandamovie.oauth.qq;

import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;

public class QQAccessToken extends OAuth2AccessToken {
    private static final long serialVersionUID = 1L;

    /**
     * Public, so these keys can be referenced outside the class.
     */
    public static final String QQ_UID = "qq_uid";
    public static final String QQ_ACCESS_TOKEN = "qq_access_token";
    public static final String QQ_REMIND_IN = "qq_remind_in";
    public static final String QQ_REFRESH_TOKEN = "qq_refresh_token";

    public QQAccessToken() {
        super(QQ_UID, QQ_ACCESS_TOKEN, QQ_REMIND_IN, QQ_REFRESH_TOKEN);
    }

    @Override
    public boolean refreshAccessToken() {
        return false;
    }
}
