/*
 * Keeps the signed-in user and the per-service OAuth tokens for the whole app in one lazily
 * created singleton. The user is also stored as JSON in preferences. getUser rebuilds the
 * in-memory User from that JSON whenever the field is empty, and isCurrentUser and isGuest both go
 * through getUser, so they still answer after a restart. Tokens live only in memory, and each
 * token getter creates a new token object on first use. The new-user and first-run flags are read
 * from and written to preferences directly, with no caching.
 */
package com.ralrorix.wandamovie.manager;

import android.text.TextUtils;

import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.oauth.fansbook.FansbookAccessToken;
import com.ralrorix.wandamovie.oauth.qq.QQAccessToken;
import com.ralrorix.wandamovie.oauth.renren.RenRenAccessToken;
import com.ralrorix.wandamovie.oauth.sina.SinaAccessToken;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    public static final String IS_NEW_USER = "is_new_user";
    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_JSON = "user_json";
    public static final String USER_LAST_REGISTER_TIME = "last_register_time";

    public static final int GUEST_ACCOUNT_ID = 10000;
    public static final String IS_FIRST = "is_first";

    private static UserManager instance;

    private UserManager() {
    }

    /**
     * synchronized so that two threads calling at once cannot create two instances; every caller
     * then shares the same user and token fields.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private User user;
    private OAuth2AccessToken token;
    private SinaAccessToken sinaToken;
    private QQAccessToken qqToken;
    private RenRenAccessToken renrenToken;

    /**
     * Clears only the in-memory fields; the USER_JSON preference stays, so the next getUser call
     * reloads the same user from storage.
     */
    public void clear() {
        user = null;
        token = null;
        sinaToken = null;
        qqToken = null;
        renrenToken = null;
    }

    public boolean isCurrentUser(String id) {
        // Integer.parseInt throws NumberFormatException for a non-numeric or empty id instead of
        // returning false.
        return isCurrentUser(Integer.parseInt(id));
    }

    public boolean isCurrentUser(int id) {
        user = getUser();
        return user != null && user.getId() == id;
    }

    public boolean isNewUser() {
        String isNewUser = PreferenceUtil.getInstance().getString(IS_NEW_USER);
        // Only the exact string "true" counts as new; a missing key or any other value means not
        // new. setOldUser removes the key rather than storing "false".
        return isNewUser != null && isNewUser.equals("true");
    }

    public void setNewUser() {
        PreferenceUtil.getInstance().putString(IS_NEW_USER, "true");
    }

    public void setOldUser() {
        PreferenceUtil.getInstance().remove(IS_NEW_USER);
    }

    public boolean isValid() {
        return false;
    }

    public User getUser() {
        if (user == null) {
            String jsonStr = PreferenceUtil.getInstance().getString(USER_JSON);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    user = new User(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    public void setUser(JSONObject jobj) {
        user = new User(jobj);
        // Persists the raw JSON so that getUser can rebuild the same User later; the overload
        // below only sets memory.
        PreferenceUtil.getInstance().putString(USER_JSON, jobj.toString());
    }

    public void setUser(User user) {
        // Memory only: nothing is written to preferences, so after clear() getUser returns
        // whatever JSON setUser(JSONObject) saved last.
        this.user = user;
    }

    public boolean isGuest() {
        user = getUser();
        // No stored user counts as a guest. Otherwise the account id is compared as text, so an id
        // of "10000" is a guest and "10001" is not.
        return user == null || String.valueOf(GUEST_ACCOUNT_ID).equals(user.getAccountId());
    }

    public OAuth2AccessToken getToken() {
        if (token == null) {
            // With no token set, a new FansbookAccessToken is made and kept, so later calls return
            // that same object until setToken or clear replaces it.
            token = new FansbookAccessToken();
        }
        return token;
    }

    public void setToken(OAuth2AccessToken token) {
        this.token = token;
    }

    public SinaAccessToken getSinaToken() {
        if (sinaToken == null) {
            sinaToken = new SinaAccessToken();
        }
        return sinaToken;
    }

    public void setSinaToken(SinaAccessToken sinaToken) {
        this.sinaToken = sinaToken;
    }

    public QQAccessToken getQQToken() {
        if (qqToken == null) {
            qqToken = new QQAccessToken();
        }
        return qqToken;
    }

    public void setQQToken(QQAccessToken qqToken) {
        this.qqToken = qqToken;
    }

    public RenRenAccessToken getRenrenToken() {
        if (renrenToken == null) {
            renrenToken = new RenRenAccessToken();
        }
        return renrenToken;
    }

    public void setRenrenToken(RenRenAccessToken renrenToken) {
        this.renrenToken = renrenToken;
    }

    public void setIsFirst(int is) {
        PreferenceUtil.getInstance().putInt(IS_FIRST, is);
    }

    public int getIsFirst() {
        // showTip in BaseModule treats a value of 0 here as the state that shows the tip image.
        return PreferenceUtil.getInstance().getInt(IS_FIRST);
    }

}
