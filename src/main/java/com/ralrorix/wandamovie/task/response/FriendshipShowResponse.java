/*
 * Parses a JSON description of the relationship between two users into two User records, one from
 * the from_user object and one from the to_user object. Both records exist from construction, so
 * callers can read them even after a parse failure, and isOK tells whether every required key was
 * read. Each required field is read with a throwing getter, while the two blocking flags are
 * optional.
 */
package com.ralrorix.wandamovie.task.response;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipShowResponse {
    private static final String TAG = FriendshipShowResponse.class
            .getSimpleName();

    /**
     * Starts true and is cleared only when a JSONException is caught; check it before relying on
     * the User fields.
     */
    public boolean isOK = true;

    /**
     * Created eagerly so they are never null; any field not parsed keeps its default, null for
     * strings and false for flags.
     */
    public User mFromUser = new User();
    public User mToUser = new User();

    private static final String
    // json key
    TAG_FROM_USER = "from_user", TAG_TO_USER = "to_user",

    // user key
    KEY_USER_ID = "id", KEY_USER_APP_ID = "app_id", KEY_USER_ACCOUNT_ID = "account_id", KEY_USER_NAME = "name", KEY_USER_FOLLOWED = "following", KEY_USER_FOLLOWED_BY = "followed_by", KEY_USER_BLOCKED = "blocking", KEY_USER_BLOCKED_BY = "blocked_by";

    /**
     * Constructor
     */
    public FriendshipShowResponse(JSONObject jsonObject) {
        try {
            // A missing from_user or to_user object, or a missing or wrongly typed required key,
            // jumps to the catch, so fields read before the failure stay set and later ones keep
            // defaults. For example, if to_user lacks name, mToUser keeps id, appId and accountId,
            // but name stays null and both follow flags stay false.
            JSONObject obj = jsonObject.getJSONObject(TAG_FROM_USER);
            mFromUser.id = obj.getString(KEY_USER_ID);
            mFromUser.appId = obj.getString(KEY_USER_APP_ID);
            mFromUser.accountId = obj.getString(KEY_USER_ACCOUNT_ID);
            mFromUser.name = obj.getString(KEY_USER_NAME);
            mFromUser.followed = obj.getBoolean(KEY_USER_FOLLOWED);
            mFromUser.followedBy = obj.getBoolean(KEY_USER_FOLLOWED_BY);
            // has() guards the optional flags, so if they are absent they stay false instead of
            // failing the whole parse.
            if (obj.has(KEY_USER_BLOCKED))
                mFromUser.blocked = obj.getBoolean(KEY_USER_BLOCKED);
            if (obj.has(KEY_USER_BLOCKED_BY))
                mFromUser.blockedBy = obj.getBoolean(KEY_USER_BLOCKED_BY);

            // obj is reused for the second user; the from_user values are already copied into
            // mFromUser.
            obj = jsonObject.getJSONObject(TAG_TO_USER);
            mToUser.id = obj.getString(KEY_USER_ID);
            mToUser.appId = obj.getString(KEY_USER_APP_ID);
            mToUser.accountId = obj.getString(KEY_USER_ACCOUNT_ID);
            mToUser.name = obj.getString(KEY_USER_NAME);
            mToUser.followed = obj.getBoolean(KEY_USER_FOLLOWED);
            mToUser.followedBy = obj.getBoolean(KEY_USER_FOLLOWED_BY);
            if (obj.has(KEY_USER_BLOCKED))
                mToUser.blocked = obj.getBoolean(KEY_USER_BLOCKED);
            if (obj.has(KEY_USER_BLOCKED_BY))
                mToUser.blockedBy = obj.getBoolean(KEY_USER_BLOCKED_BY);

        } catch (JSONException e) {
            isOK = false;
            LogUtil.log(TAG, e.toString());
        }
    }

    /**
     * Inner, non-static class, so each User is bound to an enclosing response instance, and
     * creating one from outside needs that instance.
     */
    public class User {
        public String id;
        public String appId;
        public String accountId;
        public String name;
        public boolean followed;
        public boolean followedBy;
        public boolean blocked;
        public boolean blockedBy;
    }
}
