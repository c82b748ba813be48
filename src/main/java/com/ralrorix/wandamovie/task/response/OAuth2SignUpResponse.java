/*
 * Holds the account id, user id and name read from a JSON sign-up reply, with a no-argument
 * constructor that leaves all three null.
 */
package com.ralrorix.wandamovie.task.response;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2SignUpResponse {
    private static final String TAG = OAuth2SignUpResponse.class.getSimpleName();

    private String	accountId;
    private String	userId;
    private String	name;

    /**
     * Constructor
     */
    public OAuth2SignUpResponse(JSONObject jsonObject) {
        try {
            // A missing account_id or user_id is only logged; fields after the failing key are not
            // read and stay null.
            accountId = jsonObject.getString("account_id");
            userId    = jsonObject.getString("user_id");
            // optString does not throw and yields "" when name is absent, so name is null only if
            // an earlier required key failed.
            name      = jsonObject.optString("name", "");
        } catch (JSONException e) {
            LogUtil.log(TAG, e.toString());
        }
    }

    /**
     * Constructor
     */

    public OAuth2SignUpResponse() {
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
