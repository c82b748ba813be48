/*
 * Parses a user profile from JSON into typed fields: ints for the id and counts, a double for
 * distance, booleans for the three account bindings, and strings for the rest. constructUsers
 * builds one User per element of a users array. Some fields can be changed after parsing through
 * setters, and setBind only ever turns binding flags on.
 */
package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.task.OpenAccountBindTask;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户, as users/show.json and the user lists return it; also nested in buzz, comments and
 * messages. Missing keys keep their defaults.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A number, unlike the string ids of the other beans; optInt gives 0 when id is missing or not
     * numeric.
     */
    private int id;
    private String accountId;
    private String name;
    private String email;
    private String avatar;
    private String gender;
    private String birthday;
    private String introduction;
    private String job;
    private String interest;
    /**
     * optDouble is given 0 explicitly, because without a fallback it returns NaN for a missing
     * key.
     */
    private double distance;
    private int points;
    private int followersCount;
    private int statusesCount;
    private int giftsCount;
    private boolean bindSina;
    private boolean bindQQ;
    private boolean bindRenRen;

    public User(JSONObject obj) {
        id = obj.optInt("id");
        accountId = obj.optString("account_id");
        name = obj.optString("name");
        email = obj.optString("email");
        avatar = obj.optString("avatar");
        gender = obj.optString("gender");
        birthday = obj.optString("birthday");
        introduction = obj.optString("introduction");
        job = obj.optString("job");
        interest = obj.optString("interest");
        distance = obj.optDouble("distance", 0);
        points = obj.optInt("points");
        followersCount = obj.optInt("followers_count");
        statusesCount = obj.optInt("statuses_count");
        giftsCount = obj.optInt("gifts_count");
        // optBoolean gives false for a missing key, so an account counts as unbound unless the
        // server says otherwise.
        bindSina = obj.optBoolean("is_bind_sina");
        bindQQ = obj.optBoolean("is_bind_qq");
        bindRenRen = obj.optBoolean("is_bind_renren");
    }

    /**
     * The users of a list reply ({"users":[...]}); empty for a null json or a missing array.
     */
    public static ArrayList<User> constructUsers(JSONObject json) {
        ArrayList<User> users = new ArrayList<User>();
        JSONArray list = json == null ? null : json.optJSONArray("users");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // One user per array element, in order.
                users.add(new User(list.optJSONObject(i)));
            }
        }
        return users;
    }

    public int getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    /**
     * The setters change this object only; other beans that copied a value, such as Message's flat
     * sender name, keep the old one.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getJob() {
        return job;
    }

    public String getInterest() {
        return interest;
    }

    public double getDistance() {
        return distance;
    }

    public int getPoints() {
        return points;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public int getGiftsCount() {
        return giftsCount;
    }

    public boolean isBindSina() {
        return bindSina;
    }

    public boolean isBindQQ() {
        return bindQQ;
    }

    public boolean isBindRenRen() {
        return bindRenRen;
    }

    /** Marks the account bound to the service of an OpenAccountBindTask type, as its bind answered. */
    public void setBind(int type) {
        // Each flag is or-ed with its own test, so the flag whose constant equals type becomes
        // true, flags already true stay true, and a type matching none of the three constants
        // changes nothing. For example, setBind(OpenAccountBindTask.TYPE_TENCENT) on a user bound
        // only to Sina leaves bindSina true and sets bindQQ.
        bindSina |= type == OpenAccountBindTask.TYPE_SINA;
        bindQQ |= type == OpenAccountBindTask.TYPE_TENCENT;
        bindRenRen |= type == OpenAccountBindTask.TYPE_RENREN;
    }
}
