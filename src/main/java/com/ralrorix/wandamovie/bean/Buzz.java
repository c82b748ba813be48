/*
 * Parses a buzz from a JSON object, reading each field with the opt accessors, so a missing key
 * yields an empty string or zero instead of an exception. Nested user, reposted buzz and Weibo
 * status objects become their own beans. A reposted buzz goes through this same constructor, so
 * repost chains nest as deep as the JSON does. constructBuzz turns a timeline reply into a list,
 * and getCount reads the reply's total separately.
 */
package com.ralrorix.wandamovie.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 身边点滴的一条状态 (a buzz): text, photo, repost, gift or Weibo, by type. A repost carries the
 * reposted buzz, a Weibo buzz its Weibo status.
 */
public class Buzz implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String appId;
    private String accountId;
    private String userId;
    private int type;
    private String text;
    private String sourceId;
    private String sourceUrl;
    /**
     * "0" is the default both for a buzz built with the empty constructor and for JSON that lacks
     * the key, since the constructor passes the same default to optString.
     */
    private String repostsCount = "0";
    private String commentsCount = "0";
    private String createdAt;
    private String distance;
    private User user;
    private Buzz repostedStatus;
    private WeiboStatus weiboStatus;

    /**
     * An empty placeholder, not yet loaded: its app id is null.
     */
    public Buzz() {
    }

    public Buzz(JSONObject obj) {
        id = obj.optString("id");
        appId = obj.optString("app_id");
        accountId = obj.optString("account_id");
        userId = obj.optString("user_id");
        type = obj.optInt("type");
        text = obj.optString("text");
        sourceId = obj.optString("source_id");
        sourceUrl = obj.optString("source_url");
        repostsCount = obj.optString("reposts_count", "0");
        commentsCount = obj.optString("comments_count", "0");
        createdAt = obj.optString("created_at");
        distance = obj.optString("distance");
        // Each nested object is parsed only when present; otherwise its field stays null, so
        // callers must check getUser, getRepostedStatus and getWeiboStatus before using them.
        JSONObject child = obj.optJSONObject("user");
        if (child != null) {
            user = new User(child);
        }
        child = obj.optJSONObject("reposted_status");
        if (child != null) {
            // Recursive: a reposted buzz can carry its own reposted_status.
            repostedStatus = new Buzz(child);
        }
        child = obj.optJSONObject("weibo_status");
        if (child != null) {
            weiboStatus = new WeiboStatus(child);
        }
    }

    /**
     * The buzzes of a timeline reply ({"statuses":[...]}); empty for a null json or a missing
     * array.
     */
    public static ArrayList<Buzz> constructBuzz(JSONObject json) {
        ArrayList<Buzz> list = new ArrayList<Buzz>();
        JSONArray arr = json == null ? null : json.optJSONArray("statuses");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // One buzz per array element, in the array's order.
                list.add(new Buzz(arr.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * The total number of buzzes the timeline holds, beyond the page returned.
     */
    public static int getCount(JSONObject json) {
        // optInt returns 0 when total_number is missing, the same result as for a null json.
        return json == null ? 0 : json.optInt("total_number");
    }

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getRepostsCount() {
        return repostsCount;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDistance() {
        return distance;
    }

    public User getUser() {
        return user;
    }

    public Buzz getRepostedStatus() {
        return repostedStatus;
    }

    public WeiboStatus getWeiboStatus() {
        return weiboStatus;
    }
}
