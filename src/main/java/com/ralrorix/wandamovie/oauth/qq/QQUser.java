/*
 * Builds a serializable QQ user profile from the API's JSON response, reading fields from its data
 * object, and offers sized avatar URLs derived from the head address.
 */
package com.ralrorix.wandamovie.oauth.qq;

import android.text.TextUtils;

import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = QQUser.class.getSimpleName();

    private String openId;
    private String userName;
    private String nickName;
    private String location;
    private String avatarUrl;
    private String intro;
    private String birthday;
    private String birth;
    private int gender;

    public QQUser(JSONObject userObject) {
        try {
            // Fields are read in order and any missing key throws; the catch logs it, so fields
            // read before the failure keep their values and the rest stay null or 0.
            JSONObject data = userObject.getJSONObject("data");
            openId = data.getString("openid");
            userName = data.getString("name");
            nickName = data.getString("nick");
            avatarUrl = data.getString("head");
            gender = data.getInt("sex");
            location = data.getString("location");
            intro = data.getString("introduction");
            // Birth fields are read only when birth_year is present and not null; then birth_month
            // and birth_day must exist too.
            if (!data.isNull("birth_year")) {
                birthday = FormatUtil.parseBirthdayBySeconds(FormatUtil.string2Int(data.getString("birth_year")), FormatUtil.string2Int(data.getString("birth_month")),
                    FormatUtil.string2Int(data.getString("birth_day")));
                // Plain concatenation without separators, e.g. year 1990, month 5, day 3 gives
                // 199053.
                birth = data.getString("birth_year") + data.getString("birth_month") + data.getString("birth_day");
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Size variants append a path suffix to the head URL: 100, 180 or 0.
     */
    public String getSmallAvatarUrl() {
        return avatarUrl + "/100";
    }

    public String getMiddleAvatarUrl() {
        // Only this variant checks for an empty URL and returns an empty string instead of
        // appending.
        return TextUtils.isEmpty(avatarUrl) ? "" : avatarUrl + "/180";
    }

    public String getBigAvatarUrl() {
        return avatarUrl + "/0";
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLocation() {
        return location;
    }

    public String getIntro() {
        return intro;
    }

    @Override
    public String toString() {
        return "QQUser [openId=" + openId + ", userName=" + userName
                + ", nickName=" + nickName + "; birthday" + birth;
    }
}
