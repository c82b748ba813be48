/*
 * Copies four fields from a users/show.json object in order. The first missing key stops the copy,
 * leaving that field and the later ones null, and the error is only logged.
 */
package com.ralrorix.wandamovie.oauth.sina;

import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Sina Weibo user, as Sina's users/show.json returns it; gender is "m", "f" or "n".
 */
public class SinaUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = SinaUser.class.getSimpleName();

    private String name;
    private String gender;
    private String avatarLarge;
    private String description;

    public SinaUser(JSONObject userObject) {
        try {
            // getString throws for a missing key, which is what ends the copy early.
            name = userObject.getString("screen_name");
            gender = userObject.getString("gender");
            avatarLarge = userObject.getString("avatar_large");
            description = userObject.getString("description");
        } catch (JSONException e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public String getDescription() {
        return description;
    }
}
