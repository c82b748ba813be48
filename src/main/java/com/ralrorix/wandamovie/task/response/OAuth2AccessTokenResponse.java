/*
 * Copies the fields of a JSON OAuth2 token reply into a read-only object: the access and refresh
 * tokens, the expiry, and the user and account ids. The constructor reads them in order with
 * throwing getters and only logs a failure, so a reply missing one key leaves that field and every
 * later one at its default.
 */
package com.ralrorix.wandamovie.task.response;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2AccessTokenResponse {
	
	private static final String TAG = OAuth2AccessTokenResponse.class.getSimpleName();
	
	private String  accessToken;
	private String  refreshToken;
	private long    expiresIn;
	private String  userId;
	private String  accountId;

	/**
	 * Constructor
	 */
	public OAuth2AccessTokenResponse(JSONObject jsonObject) {
		try {
			// Read order matters on failure: if refresh_token is missing, accessToken is set, but
			// expiresIn stays 0 and both ids stay null.
			accessToken =  jsonObject.getString("access_token");
			refreshToken = jsonObject.getString("refresh_token");
			// Stored exactly as received, with no conversion into an absolute time.
			expiresIn =    jsonObject.getLong("expires_in");
			userId =       jsonObject.getString("user_id");
			accountId =    jsonObject.getString("account_id");	
		} catch (JSONException e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccountId() {
		return accountId;
	}

	@Override
	public String toString() {
		return "Oauth2AccessTokenResponse [accessToken=" + accessToken
				+ ", refreshToken=" + refreshToken + ", expiresIn="
				+ expiresIn + ", userId=" + userId + ", accountId=" + accountId
				+ "]";
	}
	
	
}
