/*
 * Parses a RenRen user-info response, a JSON array whose first element describes the user, into a
 * serializable profile read through getters. All parsing happens in the constructor. An empty
 * array leaves every field at its default. A JSONException stops parsing at the failing field and
 * is only logged, so fields set before it are kept.
 */
package com.ralrorix.wandamovie.oauth.renren;

import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenRenUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = RenRenUser.class.getSimpleName();

    private String openId;
    private String userName;
    private String nickName;
    private String avatarUrl;
    /**
     * birthday holds FormatUtil's conversion of the date parts, while birth keeps the raw response
     * string.
     */
    private String birthday;
    private String location;
    /**
     * The raw sex integer from the response, not mapped to any other value.
     */
    private int gender;
    private String birth;
    private String intro;

    public RenRenUser (String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int userCount = jsonArray.length();
            if (userCount > 0) {
                JSONObject userObject = jsonArray.getJSONObject(0);
                openId = userObject.getString("uid");
                userName = userObject.getString("name");
                // userName and nickName both come from the single name field.
                nickName = userObject.getString("name");
                avatarUrl = userObject.getString("headurl");
                gender = userObject.getInt("sex");
                // isNull is true for a missing key and for an explicit JSON null alike, so either
                // one skips the block.
                if (!userObject.isNull("birthday")) {
                    birth = userObject.getString("birthday");
                    String[] birthList = birth.split("-");
                    // Only exactly three dash-separated parts are converted, e.g. "1990-05-12"
                    // splits into "1990", "05", "12", each passed through string2Int; any other
                    // shape leaves birthday null.
                    if (birthList != null && birthList.length == 3) {
                        birthday = FormatUtil.parseBirthdayBySeconds(
                                FormatUtil.string2Int(birthList[0]),
                                FormatUtil.string2Int(birthList[1]),
                                FormatUtil.string2Int(birthList[2]));
                    }
                }

                if (!userObject.isNull("description")) {
                    intro = userObject.getString("description");
                }

                if (!userObject.isNull("hometown_location")) {
                    // userObject is reassigned to the nested object, so any read after this comes
                    // from hometown_location and not from the user.
                    userObject = userObject.getJSONObject("hometown_location");
                    // Joins three values with dashes, e.g. country A, province B, city C gives
                    // "A-B-C"; a missing sub-key throws and leaves location null.
                    location = userObject.getString("country") + "-"
                            + userObject.getString("province") + "-"
                            + userObject.getString("city");
                }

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
        // Prints the raw birth string, not the converted birthday.
        return "QQUser [openId=" + openId + ", userName=" + userName + ", nickName=" + nickName
                + "; birthday" + birth;
    }
}
