/*
 * Binds the shared OAuth2 access-token base to four rr_-prefixed keys, passed to the superclass in
 * uid, access token, remind-in, refresh token order.
 */
package com.ralrorix.wandamovie.oauth.renren;

import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;

public class RenRenAccessToken extends OAuth2AccessToken {

    private static final long serialVersionUID = 1L;

    public RenRenAccessToken() {
        super(RenRenAccessToken.RENREN_UID,
                RenRenAccessToken.RENREN_ACCESS_TOKEN,
                RenRenAccessToken.RENREN_REMIND_IN,
                RenRenAccessToken.RENREN_REFRESH_TOKEN);
    }

    /**
     * The rr_ prefix keeps these keys apart from the sina_ keys SinaAccessToken passes to the same
     * base class.
     */
    public static final String RENREN_UID = "rr_uid";
    public static final String RENREN_ACCESS_TOKEN = "rr_access_token";
    public static final String RENREN_REMIND_IN = "rr_remind_in";
    public static final String RENREN_REFRESH_TOKEN = "rr_refresh_token";

    /**
     * Makes no request and always reports false.
     */
    @Override
    public boolean refreshAccessToken() {
        return false;
    }
}
