/*
 * Binds the shared OAuth2 access-token base to four sina_-prefixed keys, passed to the superclass
 * in uid, access token, remind-in, refresh token order.
 */
package com.ralrorix.wandamovie.oauth.sina;

import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;

public class SinaAccessToken extends OAuth2AccessToken {
    private static final long serialVersionUID = 1L;

    /**
     * The sina_ prefix keeps these keys apart from the rr_ keys used by the RenRen token class.
     */
    public static final String SINA_UID = "sina_uid";
    public static final String SINA_ACCESS_TOKEN = "sina_access_token";
    public static final String SINA_REMIND_IN = "sina_remind_in";
    public static final String SINA_REFRESH_TOKEN = "sina_refresh_token";

    public SinaAccessToken() {
        super(SinaAccessToken.SINA_UID,
                SinaAccessToken.SINA_ACCESS_TOKEN,
                SinaAccessToken.SINA_REMIND_IN,
                SinaAccessToken.SINA_REFRESH_TOKEN);
    }

    /**
     * Makes no request and always reports false.
     */
    @Override
    public boolean refreshAccessToken() {
        return false;
    }
}
