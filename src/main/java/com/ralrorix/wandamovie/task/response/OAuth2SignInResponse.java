/*
 * Holds the account id, user id and new-user flag read from a JSON sign-in reply; the no-argument
 * constructor gives an instance with every field at its default.
 */
package com.ralrorix.wandamovie.task.response;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2SignInResponse {
    private static final String	TAG = OAuth2SignInResponse.class.getSimpleName();
    
    private String	accountId;
    private String	userId;
    private boolean	isNewUser;

    /**
     * Constructor
     */
    public OAuth2SignInResponse(JSONObject jsonObject) {
        try {
            // account_id and user_id are required. A missing one is only logged, and because
            // is_new_user is read after them, isNewUser then also stays false.
            accountId = jsonObject.getString("account_id");
            userId = jsonObject.getString("user_id");
            // is_new_user is optional; without it, isNewUser stays false.
            if(jsonObject.has("is_new_user")) {
                isNewUser = jsonObject.getBoolean("is_new_user");
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, e.toString());
        }
    }

	/**
	 * Constructor
	 */
	public OAuth2SignInResponse() {
	}
	
	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	@Override
	public String toString() {
		return "OAuth2SignInResponse [accountId=" + accountId + ", userId="
				+ userId + ", isNewUser=" + isNewUser + "]";
	}
}
