/*
 * Holds a chat message, either parsed from JSON or assembled through setters. The JSON constructor
 * copies every scalar key as a string. When sender or receiver objects are present, it parses them
 * as User and copies their name, avatar and gender into flat fields, so the message can be read
 * without the nested objects. constructMessages builds one instance per element of a messages
 * array.
 */
package com.ralrorix.wandamovie.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信: a chat message, as the message replies and the XMPP bodies carry it and as a row of the
 * provider's message table (its columns are these fields; readed is the text "true" or "false").
 */
public class Message {

    private String id;
    private String appId;
    private String senderAccountId;
    private String senderId;
    private String senderName;
    private String senderAvatar;
    private String senderGender;
    private String receiverAccountId;
    private String receiverId;
    private String receiverName;
    private String receiverAvatar;
    private String receiverGender;
    private String type;
    private String text;
    private String sourceId;
    private String sourceUrl;
    /**
     * Kept as the string the JSON holds rather than parsed into a boolean.
     */
    private String readed;
    private String sendedAt;
    private String readedAt;
    /**
     * Read only from JSON: it has no setter, so a message built through setters keeps it null.
     */
    private String blocked;
    /**
     * Never set by the JSON constructor; it is filled only through setUnreadedCount, so a parsed
     * message returns null here.
     */
    private String unreadedCount;
    /**
     * Set only by the JSON constructor. A message built with the empty constructor and setters
     * keeps both null, even when its flat sender and receiver fields are filled.
     */
    private User sender;
    private User receiver;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public Message() {
    }

    /**
     * The nested sender and receiver also fill the flat name, avatar and gender fields that a row
     * of the message table holds.
     */
    public Message(JSONObject obj) {
        // Every scalar uses optString with no default, so a missing key gives an empty string
        // rather than null.
        id = obj.optString("id");
        appId = obj.optString("app_id");
        senderAccountId = obj.optString("sender_account_id");
        senderId = obj.optString("sender_id");
        receiverAccountId = obj.optString("receiver_account_id");
        receiverId = obj.optString("receiver_id");
        // type stays a string here, unlike Buzz, which reads its type as an int.
        type = obj.optString("type");
        text = obj.optString("text");
        sourceId = obj.optString("source_id");
        sourceUrl = obj.optString("source_url");
        readed = obj.optString("readed");
        // Timestamps stay in whatever text form the server sends; nothing here parses them.
        sendedAt = obj.optString("sended_at");
        readedAt = obj.optString("readed_at");
        blocked = obj.optString("blocked");
        // Without a sender object, the flat sender name, avatar and gender stay null rather than
        // empty.
        JSONObject child = obj.optJSONObject("sender");
        if (child != null) {
            sender = new User(child);
            // Values are copied once here. A later setSenderName or similar call changes only the
            // flat field, not the nested User, and User.setName does not update these fields
            // either.
            senderName = sender.getName();
            senderAvatar = sender.getAvatar();
            senderGender = sender.getGender();
        }
        child = obj.optJSONObject("receiver");
        if (child != null) {
            // The receiver is handled independently of the sender, so either may be present
            // without the other.
            receiver = new User(child);
            receiverName = receiver.getName();
            receiverAvatar = receiver.getAvatar();
            receiverGender = receiver.getGender();
        }
    }

    /**
     * The messages of a messages/unread.json reply ({"messages":[...]}); empty for a null json.
     */
    public static ArrayList<Message> constructMessages(JSONObject json) {
        ArrayList<Message> list = new ArrayList<Message>();
        JSONArray arr = json == null ? null : json.optJSONArray("messages");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // One message per array element, in the array's order.
                list.add(new Message(arr.optJSONObject(i)));
            }
        }
        return list;
    }

    public User getSender() {
        return sender;
    }

    public User getReceiver() {
        return receiver;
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

    public String getSenderAccountId() {
        return senderAccountId;
    }

    public void setSenderAccountId(String senderAccountId) {
        this.senderAccountId = senderAccountId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getSenderGender() {
        return senderGender;
    }

    public void setSenderGender(String senderGender) {
        this.senderGender = senderGender;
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

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public String getReceiverGender() {
        return receiverGender;
    }

    public void setReceiverGender(String receiverGender) {
        this.receiverGender = receiverGender;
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

    public String getBlocked() {
        return blocked;
    }

    public String getUnreadedCount() {
        return unreadedCount;
    }

    public void setUnreadedCount(String unreadedCount) {
        this.unreadedCount = unreadedCount;
    }
}
