/*
 * Base for per-service OAuth2 tokens; it keeps each value in memory and mirrors it into
 * PreferenceUtil under a key supplied by the subclass. Getters read the in-memory field and fall
 * back to the stored preference only when that field is empty, so values survive process restarts.
 * Setters write both places. Expiry is kept as an absolute epoch time in milliseconds.
 */
package com.ralrorix.wandamovie.oauth;

import android.text.TextUtils;

import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.io.Serializable;

public abstract class OAuth2AccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each value field is paired with a ...Tag field holding its preference key, set once by the
     * constructor.
     */
    protected String userId;
    protected String userIdTag;
    protected String accessToken;
    protected String accessTokenTag;
    protected long remindIn;
    protected String remindInTag;
    protected String refreshToken;
    protected String refreshTokenTag;

    protected OAuth2AccessToken(String userIdTag, String accessTokenTag, String remindInTag, String refreshTokenTag) {
        this.userIdTag = userIdTag;
        this.accessTokenTag = accessTokenTag;
        this.remindInTag = remindInTag;
        this.refreshTokenTag = refreshTokenTag;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PreferenceUtil.getInstance().getString(userIdTag);
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        PreferenceUtil.getInstance().putString(userIdTag, this.userId);
    }

    public String getAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = PreferenceUtil.getInstance().getString(accessTokenTag);
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        PreferenceUtil.getInstance().putString(accessTokenTag, this.accessToken);
    }

    public boolean isAccessTokenValid() {
        // Zero means not loaded yet, so the stored expiry is read before comparing against the
        // current time.
        if (remindIn == 0) {
            remindIn = PreferenceUtil.getInstance().getLong(remindInTag);
        }
        return System.currentTimeMillis() < remindIn;
    }

    /**
     * Returns the field as is without consulting preferences, so it reads 0 until setRemindIn or
     * isAccessTokenValid has filled it.
     */
    public long getRemindIn() {
        return remindIn;
    }

    public void setRemindIn(long remindIn) {
        // Input is seconds from now; for example 3600 set at time T stores T + 3,600,000 ms.
        this.remindIn = System.currentTimeMillis() + remindIn * 1000;
        PreferenceUtil.getInstance().putLong(remindInTag, this.remindIn);
    }

    public String getRefreshToken() {
        if (TextUtils.isEmpty(refreshToken)) {
            refreshToken = PreferenceUtil.getInstance().getString(refreshTokenTag);
        }
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        PreferenceUtil.getInstance().putString(refreshTokenTag, this.refreshToken);
    }

    public abstract boolean refreshAccessToken();
}
