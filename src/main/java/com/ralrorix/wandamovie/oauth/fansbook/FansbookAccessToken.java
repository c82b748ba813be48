/*
 * Binds the shared token storage to Fansbook preference keys; the user id is stored under the
 * account id key.
 */
package com.ralrorix.wandamovie.oauth.fansbook;

import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;

public class FansbookAccessToken extends OAuth2AccessToken {

    private static final long serialVersionUID = 1L;

    private static final String FANSBOOK_ACCOUNT_ID = "fansbook_account_id";
    private static final String FANSBOOK_ACCESS_TOKEN = "fansbook_access_token";
    private static final String FANSBOOK_REMIND_IN = "fansbook_remind_in";
    private static final String FANSBOOK_REFRESH_TOKEN = "fansbook_refresh_token";
    private static final String FANSBOOK_USER_ID= "fansbook_user_id";

    public FansbookAccessToken() {
        // The four keys go in the order the base constructor expects: user id, access token,
        // expiry, refresh token.
        super(FANSBOOK_ACCOUNT_ID, FANSBOOK_ACCESS_TOKEN, FANSBOOK_REMIND_IN, FANSBOOK_REFRESH_TOKEN);
    }

    @Override
    public boolean refreshAccessToken() {
        return false;
    }
}
