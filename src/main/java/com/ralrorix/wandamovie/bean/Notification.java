/*
 * Holds a server notification as a set of strings. constructNotifications is the only code here
 * that reads JSON. It creates an empty instance per element of the notifications array and assigns
 * each field directly from that element's keys, because the class has no JSON constructor. The
 * setters let callers build or change a notification without JSON.
 */
package com.ralrorix.wandamovie.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知: a server notification (a follow, a comment, points, a Weibo), as notifications/unread.json
 * returns it and as a row of the provider's notification table (readed is "true" or "false").
 */
public class Notification {

    /**
     * All fields are strings, ids and timestamps included, so no value is parsed or checked here.
     */
    private String id;
    private String appId;
    private String receiverAccountId;
    private String receiverId;
    private String type;
    private String text;
    private String userId;
    private String sourceId;
    private String sourceUrl;
    private String readed;
    private String sendedAt;
    private String readedAt;

    /**
     * The notifications of a notifications/unread.json reply ({"notifications":[...]}); empty for
     * a null json.
     */
    public static ArrayList<Notification> constructNotifications(JSONObject json) {
        ArrayList<Notification> list = new ArrayList<Notification>();
        // A reply without a notifications array also gives an empty list; the method never returns
        // null.
        JSONArray arr = json == null ? null : json.optJSONArray("notifications");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // The implicit no-argument constructor leaves every field null; the assignments
                // below replace each one.
                Notification notification = new Notification();
                // optString without a default gives an empty string for a missing key, so every
                // field of a parsed notification is non-null even when the server omits it.
                notification.id = obj.optString("id");
                notification.appId = obj.optString("app_id");
                notification.receiverAccountId = obj.optString("receiver_account_id");
                notification.receiverId = obj.optString("receiver_id");
                notification.type = obj.optString("type");
                notification.text = obj.optString("text");
                // Only the user id is kept; unlike Buzz, no nested user object is parsed.
                notification.userId = obj.optString("user_id");
                notification.sourceId = obj.optString("source_id");
                notification.sourceUrl = obj.optString("source_url");
                notification.readed = obj.optString("readed");
                notification.sendedAt = obj.optString("sended_at");
                notification.readedAt = obj.optString("readed_at");
                // Appended in array order, so the list keeps the server's ordering.
                list.add(notification);
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getReceiverAccountId() {
        return receiverAccountId;
    }

    public void setReceiverAccountId(String receiverAccountId) {
        this.receiverAccountId = receiverAccountId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getReaded() {
        return readed;
    }

    /**
     * Stores the given text unchanged; no value is checked.
     */
    public void setReaded(String readed) {
        this.readed = readed;
    }

    public String getSendedAt() {
        return sendedAt;
    }

    public void setSendedAt(String sendedAt) {
        this.sendedAt = sendedAt;
    }

    public String getReadedAt() {
        return readedAt;
    }

    public void setReadedAt(String readedAt) {
        this.readedAt = readedAt;
    }
}
