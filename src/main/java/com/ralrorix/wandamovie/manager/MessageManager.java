/*
 * Stores chat messages through the message content provider, with each message's id as the key,
 * and builds conversation views from them. addMessage sends an incoming Message to either an
 * insert or an update, depending on whether a row with that id already exists; both paths write
 * only fields that are non-empty. The read methods take the current user's id from PreferenceUtil
 * under "user_id". A conversation is every row where that user and one friend appear as sender and
 * receiver, in either direction. Read state is held as the strings "true" and "false" in the
 * readed column, and getFriendMessages sets unread rows to "true" before it returns a page of
 * messages.
 */
package com.ralrorix.wandamovie.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.provider.MetaData;
import com.ralrorix.wandamovie.provider.WeiboTopicProvider;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * One shared instance is handed out by getInstance. It keeps no state besides the context, so
 * every method reads current data from the provider on each call.
 */
public class MessageManager {
    private static final String TAG = MessageManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class clears
     * it.
     */
    private static MessageManager mInstance;
    /**
     * Taken once from WeiboTopicApp.getContext() in the constructor and used only to get the
     * ContentResolver.
     */
    private Context mContext;

    private MessageManager() {
        mContext = WeiboTopicApp.getContext();
    }

    /**
     * Builds the instance lazily on first use and returns that same object on every later call.
     */
    public static MessageManager getInstance() {
        if (mInstance == null) {
            mInstance = new MessageManager();
        }
        return mInstance;
    }

    /**
     * Works as an upsert on the id column. message.getId() is the only key, so a Message whose id
     * matches a stored row overwrites that row's non-empty fields instead of adding a second row.
     */
    public void addMessage(Message message) {
        ContentResolver cr = mContext.getContentResolver();
        String where = "id=?";
        String[] whereArgs = {message.getId()};
        // A null projection fetches all columns, but only the row count is used here.
        Cursor cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, null);
        // A null cursor is handled like an empty result, so the message is inserted.
        if (cursor != null && cursor.getCount() > 0) {
            LogUtil.log(TAG, "add message and the message is allready exist! update the message~!");
            updateMessage(message);
        } else {
            insertMessage(message);
        }
        // The cursor is closed after the write rather than before it; neither the insert nor the
        // update reads from it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    //insert the message into the table
    private void insertMessage(Message message) {
        // Builds a ContentValues with the id always set and every other column set only when its
        // value is non-empty. Absent fields are left out of the insert, and the row gets whatever
        // the table defines for those columns. Sender and receiver name, avatar and gender come
        // from the nested sender and receiver objects, and each is skipped when that object is
        // null.
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        // The id is written unconditionally, since addMessage has already looked the row up by
        // this same value.
        values.put("id", message.getId());
        if (!TextUtils.isEmpty(message.getAppId())) {
            values.put("app_id", message.getAppId());
        }
        if (!TextUtils.isEmpty(message.getSenderAccountId())) {
            values.put("sender_account_id", message.getSenderAccountId());
        }
        if (!TextUtils.isEmpty(message.getSenderId())) {
            values.put("sender_id", message.getSenderId());
        }
        // The null check on getSender() guards each nested read. A Message with no sender object
        // is still inserted, just without the three sender_* columns.
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getName())) {
            values.put("sender_name", message.getSender().getName());
        }
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getAvatar())) {
            values.put("sender_avatar", message.getSender().getAvatar());
        }
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getGender())) {
            values.put("sender_gender", message.getSender().getGender());
        }
        if (!TextUtils.isEmpty(message.getReceiverAccountId())) {
            values.put("receiver_account_id", message.getReceiverAccountId());
        }
        if (!TextUtils.isEmpty(message.getReceiverId())) {
            values.put("receiver_id", message.getReceiverId());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getName())) {
            values.put("receiver_name", message.getReceiver().getName());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getAvatar())) {
            values.put("receiver_avatar", message.getReceiver().getAvatar());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getGender())) {
            values.put("receiver_gender", message.getReceiver().getGender());
        }
        if (!TextUtils.isEmpty(message.getType())) {
            values.put("type", message.getType());
        }
        if (!TextUtils.isEmpty(message.getText())) {
            values.put("text", message.getText());
        }
        if (!TextUtils.isEmpty(message.getSourceId())) {
            values.put("source_id", message.getSourceId());
        }
        if (!TextUtils.isEmpty(message.getSourceUrl())) {
            values.put("source_url", message.getSourceUrl());
        }
        // readed is stored as the string the Message holds. The queries below treat a row as
        // unread only when this column equals "false".
        if (!TextUtils.isEmpty(message.getReaded())) {
            values.put("readed", message.getReaded());
        }
        if (!TextUtils.isEmpty(message.getSendedAt())) {
            values.put("sended_at", message.getSendedAt());
        }
        if (!TextUtils.isEmpty(message.getReadedAt())) {
            values.put("readed_at", message.getReadedAt());
        }
        // MetaData.CONTENT_URI_MESSAGE is the same URI that every query, update and delete through
        // the resolver in this class targets.
        cr.insert(MetaData.CONTENT_URI_MESSAGE, values);
        LogUtil.log(TAG, "insert message table " + message.toString());
    }

    //update the message in the table
    private void updateMessage(Message message) {
        // Mirrors insertMessage but leaves out the id, which only selects the row. Empty values
        // are omitted rather than written, so an update can set columns but never clear them. For
        // example, a Message whose text is "" leaves the stored text unchanged.
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(message.getAppId())) {
            values.put("app_id", message.getAppId());
        }
        if (!TextUtils.isEmpty(message.getSenderAccountId())) {
            values.put("sender_account_id", message.getSenderAccountId());
        }
        if (!TextUtils.isEmpty(message.getSenderId())) {
            values.put("sender_id", message.getSenderId());
        }
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getName())) {
            values.put("sender_name", message.getSender().getName());
        }
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getAvatar())) {
            values.put("sender_avatar", message.getSender().getAvatar());
        }
        if (message.getSender() != null && !TextUtils.isEmpty(message.getSender().getGender())) {
            values.put("sender_gender", message.getSender().getGender());
        }
        if (!TextUtils.isEmpty(message.getReceiverAccountId())) {
            values.put("receiver_account_id", message.getReceiverAccountId());
        }
        if (!TextUtils.isEmpty(message.getReceiverId())) {
            values.put("receiver_id", message.getReceiverId());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getName())) {
            values.put("receiver_name", message.getReceiver().getName());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getAvatar())) {
            values.put("receiver_avatar", message.getReceiver().getAvatar());
        }
        if (message.getReceiver() != null && !TextUtils.isEmpty(message.getReceiver().getGender())) {
            values.put("receiver_gender", message.getReceiver().getGender());
        }
        if (!TextUtils.isEmpty(message.getType())) {
            values.put("type", message.getType());
        }
        if (!TextUtils.isEmpty(message.getText())) {
            values.put("text", message.getText());
        }
        if (!TextUtils.isEmpty(message.getSourceId())) {
            values.put("source_id", message.getSourceId());
        }
        if (!TextUtils.isEmpty(message.getSourceUrl())) {
            values.put("source_url", message.getSourceUrl());
        }
        if (!TextUtils.isEmpty(message.getReaded())) {
            values.put("readed", message.getReaded());
        }
        if (!TextUtils.isEmpty(message.getSendedAt())) {
            values.put("sended_at", message.getSendedAt());
        }
        if (!TextUtils.isEmpty(message.getReadedAt())) {
            values.put("readed_at", message.getReadedAt());
        }
        // The row is selected by id, the same key addMessage used to decide that the row exists.
        String where = "id=?";
        String[] whereArgs = {message.getId()};
        // Every row with a matching id is updated; the returned row count is only logged.
        int result = cr.update(MetaData.CONTENT_URI_MESSAGE, values, where, whereArgs);
        LogUtil.log(TAG, "update message ,the number of rows updated = " + result);
    }

    //get the friend IDs list
    private ArrayList<String> getFriendIDsList(String userID) {
        // Collects the ids of everyone the user has exchanged messages with. The first pass takes
        // the receivers of messages the user sent, skipping empty ids. The second pass takes the
        // senders of messages the user received, skipping ids already in the list. Example: the
        // user sent to A and B and received from B and C, which gives [A, B, C], receivers first
        // and then the new senders.
        ArrayList<String> friendIDs = new ArrayList<>();
        ContentResolver cr = mContext.getContentResolver();
        String where = "sender_id=? GROUPBY receiver_id";
        String[] whereArgs = new String[]{userID};
        String orderBy = "id ASC";
        Cursor cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, orderBy);
        // An empty result skips the loop, and the cursor is still closed below.
        if (cursor.moveToFirst()) {
            int receiverIdIndex = cursor.getColumnIndex("receiver_id");
            do {
                String receiverId = cursor.getString(receiverIdIndex);
                if (!TextUtils.isEmpty(receiverId)) {
                    friendIDs.add(receiverId);
                }
            } while (cursor.moveToNext());
        }
        // The first cursor is closed before the variable is reused for the second query.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        where = "receiver_id=? GROUPBY sender_id";
        whereArgs = new String[]{userID};
        orderBy = "id ASC";
        // Second pass: messages addressed to the user, read by their sender column.
        cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, orderBy);
        if (cursor.moveToFirst()) {
            int senderIdIndex = cursor.getColumnIndex("sender_id");
            do {
                String senderId = cursor.getString(senderIdIndex);
                // The contains check stops a friend who both sent and received messages from
                // appearing twice.
                if (!friendIDs.contains(senderId)) {
                    friendIDs.add(senderId);
                }
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Removes the user's own id, which is present when the user messaged themself.
        // ArrayList.remove(Object) drops only the first occurrence.
        friendIDs.remove(userID);
        LogUtil.log(TAG, "friendIDs size:" + friendIDs.size());
        return friendIDs;
    }

    //get the latest message of each chatting friend, with the unread count
    public ArrayList<Message> getFriendListMessage() {
        // Builds one summary Message per friend from getFriendIDsList. For each friend it first
        // queries unread rows in either direction, highest id first. If any exist, the first row
        // supplies the fields and the unread count is taken from those rows. If none exist, it
        // falls back to the highest-id row of the whole conversation and leaves the unread count
        // unset.
        String userID = PreferenceUtil.getInstance().getString("user_id");
        ArrayList<Message> friendMessages = new ArrayList<>();
        Message message;
        ContentResolver cr = mContext.getContentResolver();
        String where;
        String[] whereArgs;
        String orderBy;
        Cursor cursor;

        // Friend ids are found first, then one or two more queries run per friend, so the number
        // of queries grows with the number of friends.
        ArrayList<String> friendIDs = getFriendIDsList(userID);

        for (String friendID : friendIDs) {
            where = "(sender_id=? AND receiver_id=? AND readed=?) OR (sender_id=? AND receiver_id=? AND readed=?)";
            // The arguments fill the two bracketed branches in order: friend to user, then user to
            // friend. Each branch also requires readed to equal "false".
            whereArgs = new String[]{friendID, userID, "false", userID, friendID, "false"};
            orderBy = "id DESC";
            cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, orderBy);
            // Column indices are looked up once per friend and reused for subCursor in the
            // fallback branch. This relies on both queries returning all columns of the same
            // provider table in the same order.
            int idIndex = cursor.getColumnIndex("id");
            int appIdIndex = cursor.getColumnIndex("app_id");
            int senderAccountIdIndex = cursor.getColumnIndex("sender_account_id");
            int senderIdIndex = cursor.getColumnIndex("sender_id");
            int senderNameIndex = cursor.getColumnIndex("sender_name");
            int senderAvatarIndex = cursor.getColumnIndex("sender_avatar");
            int senderGenderIndex = cursor.getColumnIndex("sender_gender");
            int receiverAccountIdIndex = cursor.getColumnIndex("receiver_account_id");
            int receiverIdIndex = cursor.getColumnIndex("receiver_id");
            int receiverNameIndex = cursor.getColumnIndex("receiver_name");
            int receiverAvatarIndex = cursor.getColumnIndex("receiver_avatar");
            int receiverGenderIndex = cursor.getColumnIndex("receiver_gender");
            int typeIndex = cursor.getColumnIndex("type");
            int textIndex = cursor.getColumnIndex("text");
            int sourceIdIndex = cursor.getColumnIndex("source_id");
            int sourceUrlIndex = cursor.getColumnIndex("source_url");
            int readedIndex = cursor.getColumnIndex("readed");
            int sendedAtIndex = cursor.getColumnIndex("sended_at");
            int readedAtIndex = cursor.getColumnIndex("readed_at");

            // moveToFirst lands on the highest id among the unread rows, so the summary shows that
            // message.
            if (cursor.moveToFirst()) {
                message = new Message();
                String id = cursor.getString(idIndex);
                String appId = cursor.getString(appIdIndex);
                String senderAccountId = cursor.getString(senderAccountIdIndex);
                String senderId = cursor.getString(senderIdIndex);
                String senderName = cursor.getString(senderNameIndex);
                String senderAvatar = cursor.getString(senderAvatarIndex);
                String senderGender = cursor.getString(senderGenderIndex);
                String receiverAccountId = cursor.getString(receiverAccountIdIndex);
                String receiverId = cursor.getString(receiverIdIndex);
                String receiverName = cursor.getString(receiverNameIndex);
                String receiverAvatar = cursor.getString(receiverAvatarIndex);
                String receiverGender = cursor.getString(receiverGenderIndex);
                String type = cursor.getString(typeIndex);
                String text = cursor.getString(textIndex);
                String sourceId = cursor.getString(sourceIdIndex);
                String sourceUrl = cursor.getString(sourceUrlIndex);
                String readed = cursor.getString(readedIndex);
                String sendedAt = cursor.getString(sendedAtIndex);
                String readedAt = cursor.getString(readedAtIndex);
                // Each value is copied only when non-empty, so a NULL or "" column leaves the
                // matching Message field at whatever the Message constructor sets.
                if (!TextUtils.isEmpty(id)) {
                    message.setId(id);
                }
                if (!TextUtils.isEmpty(appId)) {
                    message.setAppId(appId);
                }
                if (!TextUtils.isEmpty(senderAccountId)) {
                    message.setSenderAccountId(senderAccountId);
                }
                if (!TextUtils.isEmpty(senderId)) {
                    message.setSenderId(senderId);
                }
                if (!TextUtils.isEmpty(senderName)) {
                    message.setSenderName(senderName);
                }
                if (!TextUtils.isEmpty(senderAvatar)) {
                    message.setSenderAvatar(senderAvatar);
                }
                if (!TextUtils.isEmpty(senderGender)) {
                    message.setSenderGender(senderGender);
                }
                if (!TextUtils.isEmpty(receiverAccountId)) {
                    message.setReceiverAccountId(receiverAccountId);
                }
                if (!TextUtils.isEmpty(receiverId)) {
                    message.setReceiverId(receiverId);
                }
                if (!TextUtils.isEmpty(receiverName)) {
                    message.setReceiverName(receiverName);
                }
                if (!TextUtils.isEmpty(receiverAvatar)) {
                    message.setReceiverAvatar(receiverAvatar);
                }
                if (!TextUtils.isEmpty(receiverGender)) {
                    message.setReceiverGender(receiverGender);
                }
                if (!TextUtils.isEmpty(type)) {
                    message.setType(type);
                }
                if (!TextUtils.isEmpty(text)) {
                    message.setText(text);
                }
                if (!TextUtils.isEmpty(sourceId)) {
                    message.setSourceId(sourceId);
                }
                if (!TextUtils.isEmpty(sourceUrl)) {
                    message.setSourceUrl(sourceUrl);
                }
                if (!TextUtils.isEmpty(readed)) {
                    message.setReaded(readed);
                }
                if (!TextUtils.isEmpty(sendedAt)) {
                    message.setSendedAt(sendedAt);
                }
                if (!TextUtils.isEmpty(readedAt)) {
                    message.setReadedAt(readedAt);
                }
                // count only the unread messages received by the current user
                int cnt = 0;
                // The first row is counted here because the loop below starts from the second.
                // Example: unread ids 9 and 7 from the friend and 5 from the user give the cursor
                // order 9, 7, 5. Row 9 sets cnt to 1, the loop adds 1 for row 7 and nothing for
                // row 5, so the count is "2".
                if (!TextUtils.isEmpty(receiverId) && receiverId.equals(userID)) {
                    cnt++;
                }
                // moveToNext continues after the row already read, so each row is visited once.
                while (cursor.moveToNext()) {
                    receiverId = cursor.getString(receiverIdIndex);
                    if (!TextUtils.isEmpty(receiverId) && receiverId.equals(userID)) {
                        cnt++;
                    }
                }
                // The count is stored as a string, for example "2"; only this branch sets it.
                message.setUnreadedCount(String.valueOf(cnt));
                friendMessages.add(message);
            } else {
                where = "(sender_id=? AND receiver_id=?) OR (sender_id=? AND receiver_id=?)";
                // No unread rows exist for this friend, so the latest message of the conversation
                // in either direction is used instead, with readed taken from the row as stored.
                whereArgs = new String[]{friendID, userID, userID, friendID};
                orderBy = "id DESC";
                Cursor subCursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, orderBy);
                // moveToFirst picks the highest-id row of the conversation, and its fields are
                // read with the indices taken from the first cursor.
                subCursor.moveToFirst();
                message = new Message();
                String id = subCursor.getString(idIndex);
                String appId = subCursor.getString(appIdIndex);
                String senderAccountId = subCursor.getString(senderAccountIdIndex);
                String senderId = subCursor.getString(senderIdIndex);
                String senderName = subCursor.getString(senderNameIndex);
                String senderAvatar = subCursor.getString(senderAvatarIndex);
                String senderGender = subCursor.getString(senderGenderIndex);
                String receiverAccountId = subCursor.getString(receiverAccountIdIndex);
                String receiverId = subCursor.getString(receiverIdIndex);
                String receiverName = subCursor.getString(receiverNameIndex);
                String receiverAvatar = subCursor.getString(receiverAvatarIndex);
                String receiverGender = subCursor.getString(receiverGenderIndex);
                String type = subCursor.getString(typeIndex);
                String text = subCursor.getString(textIndex);
                String sourceId = subCursor.getString(sourceIdIndex);
                String sourceUrl = subCursor.getString(sourceUrlIndex);
                String readed = subCursor.getString(readedIndex);
                String sendedAt = subCursor.getString(sendedAtIndex);
                String readedAt = subCursor.getString(readedAtIndex);
                if (!TextUtils.isEmpty(id)) {
                    message.setId(id);
                }
                if (!TextUtils.isEmpty(appId)) {
                    message.setAppId(appId);
                }
                if (!TextUtils.isEmpty(senderAccountId)) {
                    message.setSenderAccountId(senderAccountId);
                }
                if (!TextUtils.isEmpty(senderId)) {
                    message.setSenderId(senderId);
                }
                if (!TextUtils.isEmpty(senderName)) {
                    message.setSenderName(senderName);
                }
                if (!TextUtils.isEmpty(senderAvatar)) {
                    message.setSenderAvatar(senderAvatar);
                }
                if (!TextUtils.isEmpty(senderGender)) {
                    message.setSenderGender(senderGender);
                }
                if (!TextUtils.isEmpty(receiverAccountId)) {
                    message.setReceiverAccountId(receiverAccountId);
                }
                if (!TextUtils.isEmpty(receiverId)) {
                    message.setReceiverId(receiverId);
                }
                if (!TextUtils.isEmpty(receiverName)) {
                    message.setReceiverName(receiverName);
                }
                if (!TextUtils.isEmpty(receiverAvatar)) {
                    message.setReceiverAvatar(receiverAvatar);
                }
                if (!TextUtils.isEmpty(receiverGender)) {
                    message.setReceiverGender(receiverGender);
                }
                if (!TextUtils.isEmpty(type)) {
                    message.setType(type);
                }
                if (!TextUtils.isEmpty(text)) {
                    message.setText(text);
                }
                if (!TextUtils.isEmpty(sourceId)) {
                    message.setSourceId(sourceId);
                }
                if (!TextUtils.isEmpty(sourceUrl)) {
                    message.setSourceUrl(sourceUrl);
                }
                if (!TextUtils.isEmpty(readed)) {
                    message.setReaded(readed);
                }
                if (!TextUtils.isEmpty(sendedAt)) {
                    message.setSendedAt(sendedAt);
                }
                if (!TextUtils.isEmpty(readedAt)) {
                    message.setReadedAt(readedAt);
                }
                friendMessages.add(message);
                if (!subCursor.isClosed()) {
                    subCursor.close();
                }
            }
            // The unread cursor stays open through the fallback branch and is closed at the end of
            // each friend's iteration, after subCursor.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Holds one entry per friend id, in the order getFriendIDsList returned them; no sorting
        // by time is applied.
        return friendMessages;
    }

    //mark the unread messages with the friend as read and return the latest messages
    public ArrayList<Message> getFriendMessages(String friendID, String count) {
        // Opens a conversation in two steps. First, every unread row between the user and
        // friendID, in either direction, is set to readed "true", one row at a time. Then up to
        // count rows of the conversation are read, highest id first. Because the marking runs
        // before the read, the returned messages already show readed "true".
        String userID = PreferenceUtil.getInstance().getString("user_id");
        ArrayList<Message> friendMessages = new ArrayList<>();
        Message message;
        ContentResolver cr = mContext.getContentResolver();
        String where;
        String[] whereArgs;
        String orderBy;

        where = "(sender_id=? AND receiver_id=? AND readed=?) OR (sender_id=? AND receiver_id=? AND readed=?)";
        // Uses the same two-direction unread filter as getFriendListMessage: friend to user, then
        // user to friend.
        whereArgs = new String[]{friendID, userID, "false", userID, friendID, "false"};
        orderBy = "id DESC";
        Cursor cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, orderBy);
        // These indices come from the provider cursor but are used to read subCursor below, which
        // queries message_table directly. Both must list the same columns in the same order.
        int idIndex = cursor.getColumnIndex("id");
        int appIdIndex = cursor.getColumnIndex("app_id");
        int senderAccountIdIndex = cursor.getColumnIndex("sender_account_id");
        int senderIdIndex = cursor.getColumnIndex("sender_id");
        int senderNameIndex = cursor.getColumnIndex("sender_name");
        int senderAvatarIndex = cursor.getColumnIndex("sender_avatar");
        int senderGenderIndex = cursor.getColumnIndex("sender_gender");
        int receiverAccountIdIndex = cursor.getColumnIndex("receiver_account_id");
        int receiverIdIndex = cursor.getColumnIndex("receiver_id");
        int receiverNameIndex = cursor.getColumnIndex("receiver_name");
        int receiverAvatarIndex = cursor.getColumnIndex("receiver_avatar");
        int receiverGenderIndex = cursor.getColumnIndex("receiver_gender");
        int typeIndex = cursor.getColumnIndex("type");
        int textIndex = cursor.getColumnIndex("text");
        int sourceIdIndex = cursor.getColumnIndex("source_id");
        int sourceUrlIndex = cursor.getColumnIndex("source_url");
        int readedIndex = cursor.getColumnIndex("readed");
        int sendedAtIndex = cursor.getColumnIndex("sended_at");
        int readedAtIndex = cursor.getColumnIndex("readed_at");

        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(idIndex);

                // Each unread row gets its own single-row update, keyed by its id.
                ContentValues values = new ContentValues();
                // The string "true" takes a row out of every readed="false" filter in this class.
                values.put("readed", "true");
                String where1 = "id=?";
                String[] whereArgs1 = {id};
                cr.update(MetaData.CONTENT_URI_MESSAGE, values, where1, whereArgs1);

            } while (cursor.moveToNext());
            // getCount here is the number of rows just marked as read.
            LogUtil.log(TAG, "getFriendMessages(String friendID) ,the count of cursor = " + cursor.getCount());
        }

        where = "(sender_id=? AND receiver_id=?) OR (sender_id=? AND receiver_id=?)";
        whereArgs = new String[]{friendID, userID, userID, friendID};
        orderBy = "id DESC";
        // This read goes straight to the database through WeiboTopicProvider.DatabaseHelper.
        // SQLiteDatabase.query takes count as its LIMIT argument, which the five-argument
        // ContentResolver.query used elsewhere has no slot for.
        WeiboTopicProvider.DatabaseHelper dbHelper = new WeiboTopicProvider.DatabaseHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count is passed as the SQL LIMIT string, so "20" returns at most twenty rows and a null
        // count returns the whole conversation.
        Cursor subCursor = db.query("message_table", null, where, whereArgs,
                null, null, orderBy, count);

        // An empty conversation leaves the returned list empty.
        if (subCursor.moveToFirst()) {
            do {
                message = new Message();
                String id = subCursor.getString(idIndex);
                String appId = subCursor.getString(appIdIndex);
                String senderAccountId = subCursor.getString(senderAccountIdIndex);
                String senderId = subCursor.getString(senderIdIndex);
                String senderName = subCursor.getString(senderNameIndex);
                String senderAvatar = subCursor.getString(senderAvatarIndex);
                String senderGender = subCursor.getString(senderGenderIndex);
                String receiverAccountId = subCursor.getString(receiverAccountIdIndex);
                String receiverId = subCursor.getString(receiverIdIndex);
                String receiverName = subCursor.getString(receiverNameIndex);
                String receiverAvatar = subCursor.getString(receiverAvatarIndex);
                String receiverGender = subCursor.getString(receiverGenderIndex);
                String type = subCursor.getString(typeIndex);
                String text = subCursor.getString(textIndex);
                String sourceId = subCursor.getString(sourceIdIndex);
                String sourceUrl = subCursor.getString(sourceUrlIndex);
                String readed = subCursor.getString(readedIndex);
                String sendedAt = subCursor.getString(sendedAtIndex);
                String readedAt = subCursor.getString(readedAtIndex);
                if (!TextUtils.isEmpty(id)) {
                    message.setId(id);
                }
                if (!TextUtils.isEmpty(appId)) {
                    message.setAppId(appId);
                }
                if (!TextUtils.isEmpty(senderAccountId)) {
                    message.setSenderAccountId(senderAccountId);
                }
                if (!TextUtils.isEmpty(senderId)) {
                    message.setSenderId(senderId);
                }
                if (!TextUtils.isEmpty(senderName)) {
                    message.setSenderName(senderName);
                }
                if (!TextUtils.isEmpty(senderAvatar)) {
                    message.setSenderAvatar(senderAvatar);
                }
                if (!TextUtils.isEmpty(senderGender)) {
                    message.setSenderGender(senderGender);
                }
                if (!TextUtils.isEmpty(receiverAccountId)) {
                    message.setReceiverAccountId(receiverAccountId);
                }
                if (!TextUtils.isEmpty(receiverId)) {
                    message.setReceiverId(receiverId);
                }
                if (!TextUtils.isEmpty(receiverName)) {
                    message.setReceiverName(receiverName);
                }
                if (!TextUtils.isEmpty(receiverAvatar)) {
                    message.setReceiverAvatar(receiverAvatar);
                }
                if (!TextUtils.isEmpty(receiverGender)) {
                    message.setReceiverGender(receiverGender);
                }
                if (!TextUtils.isEmpty(type)) {
                    message.setType(type);
                }
                if (!TextUtils.isEmpty(text)) {
                    message.setText(text);
                }
                if (!TextUtils.isEmpty(sourceId)) {
                    message.setSourceId(sourceId);
                }
                if (!TextUtils.isEmpty(sourceUrl)) {
                    message.setSourceUrl(sourceUrl);
                }
                if (!TextUtils.isEmpty(readed)) {
                    message.setReaded(readed);
                }
                if (!TextUtils.isEmpty(sendedAt)) {
                    message.setSendedAt(sendedAt);
                }
                if (!TextUtils.isEmpty(readedAt)) {
                    message.setReadedAt(readedAt);
                }
                friendMessages.add(message);
            } while (subCursor.moveToNext());
            LogUtil.log(TAG, "getFriendMessages(String friendID) ,the count of subCursor = " + subCursor.getCount());
        }

        // subCursor and db are closed before the provider cursor, which has stayed open since the
        // marking loop even though it is no longer read.
        if (!subCursor.isClosed()) {
            subCursor.close();
        }
        // The helper was created for this call alone, and its database is closed once the page has
        // been read.
        if (db.isOpen()) {
            db.close();
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Rows come highest id first, so the message with the largest id is at index 0.
        return friendMessages;
    }

    //get the total unread count of message
    public int checkoutUnreadCount() {
        // Counts rows addressed to the user with readed "false", across all senders. Unread
        // messages the user sent are not counted, which matches the rule getFriendListMessage uses
        // for its per-friend counts.
        String userID = PreferenceUtil.getInstance().getString("user_id");
        ContentResolver cr = mContext.getContentResolver();
        String where = "(receiver_id=? AND readed=?)";
        String[] whereArgs = {userID, "false"};
        Cursor cursor = cr.query(MetaData.CONTENT_URI_MESSAGE, null, where, whereArgs, null);
        // Only the row count is needed, though all columns are fetched because the projection is
        // null.
        int num = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return num;
    }

    //delete all messages of the specified friend
    public void deleteFriendALLMessages(String friendID) {
        // Removes the whole conversation in both directions with one provider delete.
        String userID = PreferenceUtil.getInstance().getString("user_id");
        ContentResolver cr = mContext.getContentResolver();
        String where = "(sender_id=? AND receiver_id=?) OR (sender_id=? AND receiver_id=?)";
        // Argument order matches the two bracketed branches: friend to user, then user to friend.
        String[] whereArgs = {friendID, userID, userID, friendID};
        // The number of deleted rows is logged, not returned, so callers cannot tell whether
        // anything matched.
        int result = cr.delete(MetaData.CONTENT_URI_MESSAGE, where, whereArgs);
        LogUtil.log(TAG, "delete message ,the number of rows deleted = " + result);
    }
}
