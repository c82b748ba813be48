/*
 * Parses a comment from JSON. A nested user object becomes a User, while a nested weibo_user is
 * flattened into its id, screen name and avatar strings. constructComments builds one instance per
 * element of the comments array.
 */
package com.ralrorix.wandamovie.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论: by an app user (user) or, on a Weibo, by a Weibo user (weibo_user, and no user).
 */
public class Comments implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private String createdAt;
    private User user;
    /**
     * These three stay null unless weibo_user is present, and user stays null unless user is
     * present, so callers tell the author apart by checking which one was filled.
     */
    private String weiboUserId;
    private String weiboUserName;
    private String weiboUserAvatar;

    public Comments(JSONObject obj) {
        id = obj.optString("id");
        text = obj.optString("text");
        createdAt = obj.optString("created_at");
        JSONObject child = obj.optJSONObject("user");
        if (child != null) {
            user = new User(child);
        }
        child = obj.optJSONObject("weibo_user");
        if (child != null) {
            // The Weibo user object's screen_name supplies the name and its profile_image_url the
            // avatar link.
            weiboUserId = child.optString("id");
            weiboUserName = child.optString("screen_name");
            weiboUserAvatar = child.optString("profile_image_url");
        }
    }

    /**
     * The comments of a comments.json reply ({"comments":[...]}); empty for a null json.
     */
    public static ArrayList<Comments> constructComments(JSONObject json) {
        ArrayList<Comments> list = new ArrayList<Comments>();
        JSONArray arr = json == null ? null : json.optJSONArray("comments");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // One comment per array element, kept in the array's order.
                list.add(new Comments(arr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public User getUser() {
        return user;
    }

    public String getWeiboUserId() {
        return weiboUserId;
    }

    public String getWeiboUserName() {
        return weiboUserName;
    }

    public String getWeiboUserAvatar() {
        return weiboUserAvatar;
    }
}
