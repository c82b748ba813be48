/*
 * Stores notifications in a content provider table keyed by a string id and reads them back per
 * receiver. addNotification queries by id, then updates the existing row or inserts a new one;
 * updates write only non-empty fields, so blanks never overwrite stored values. deleteNotification
 * removes one row, or the whole table when given null. getNotifications maps cursor rows back into
 * Notification objects, ordered by id descending.
 */
package com.ralrorix.wandamovie.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.provider.MetaData;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;

public class NotificationManager {

  private static NotificationManager mInstance;

  private static final String TAG = NotificationManager.class.getSimpleName();

  /**
   * Context taken from WeiboTopicApp, used only to get a ContentResolver for each operation.
   */
  private Context mContext;

  private NotificationManager() {
    mContext = WeiboTopicApp.getContext();
  }

  public static NotificationManager getInstance() {
    if (mInstance == null) {
      mInstance = new NotificationManager();
    }
    return mInstance;
  }

  /**
   * The existence query and the write are separate provider calls, and the row count from the
   * query decides which path runs. mInfo must be non-null because its id is read first. For
   * example, a cursor with one row sends the notification to updateNotification, while an empty or
   * null cursor sends it to insertNotification.
   */
  public void addNotification(Notification mInfo) {
    ContentResolver resolver = mContext.getContentResolver();
    if (resolver != null) {
      Cursor cursor = resolver.query(MetaData.CONTENT_URI_NOTIFICATION, null,
          "id=?", new String[] { mInfo.getId() }, null);
      if (cursor != null && cursor.getCount() > 0) {
        LogUtil
            .log(TAG,
                "addNotification and the Notification is allready exist! Update the notification~!");
        updateNotification(mInfo);
      } else {
        insertNotification(mInfo);
      }
      // The cursor is closed after the write in both branches.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    } else {
      LogUtil.log(TAG, "(addNotification) resolver is null");
    }
  }

  /**
   * Puts all twelve columns exactly as the getters return them, including the id that later
   * identifies the row.
   */
  private void insertNotification(Notification mInfo) {
    ContentResolver resolver = mContext.getContentResolver();
    if (resolver != null) {
      ContentValues values = new ContentValues();
      values.put("id", mInfo.getId());
      values.put("app_id", mInfo.getAppId());
      values.put(
          "receiver_account_id", mInfo.getReceiverAccountId());
      values.put("receiver_id", mInfo.getReceiverId());
      values.put("type", mInfo.getType());
      values.put("text", mInfo.getText());
      values.put("user_id", mInfo.getUserId());
      values.put("source_id", mInfo.getSourceId());
      values.put("source_url", mInfo.getSourceUrl());
      values.put("readed", mInfo.getReaded());
      values.put("sended_at", mInfo.getSendedAt());
      values.put("readed_at", mInfo.getReadedAt());
      resolver.insert(MetaData.CONTENT_URI_NOTIFICATION, values);
      LogUtil.log(TAG, "Insert Notification table " + mInfo.toString());
    } else {
      LogUtil.log(TAG, "(insertNotification) resolver is null");
    }
  }

  /**
   * Only fields with a non-empty value are put, so a partial object changes just those columns and
   * leaves the rest of the row as stored. The id is never put; it only selects the row. For
   * example, an object with only readed set changes only the readed column of the row with that
   * id.
   */
  public void updateNotification(Notification mInfo) {
    ContentResolver resolver = mContext.getContentResolver();
    if (resolver != null) {
      ContentValues values = new ContentValues();
      if (!TextUtils.isEmpty(mInfo.getAppId())) {
        values.put("app_id", mInfo.getAppId());
      }
      if (!TextUtils.isEmpty(mInfo.getReceiverAccountId())) {
        values
            .put("receiver_account_id", mInfo.getReceiverAccountId());
      }
      if (!TextUtils.isEmpty(mInfo.getReceiverId())) {
        values.put("receiver_id", mInfo.getReceiverId());
      }
      if (!TextUtils.isEmpty(mInfo.getType())) {
        values.put("type", mInfo.getType());
      }
      if (!TextUtils.isEmpty(mInfo.getText())) {
        values.put("text", mInfo.getText());
      }
      if (!TextUtils.isEmpty(mInfo.getUserId())) {
        values.put("user_id", mInfo.getUserId());
      }
      if (!TextUtils.isEmpty(mInfo.getSourceId())) {
        values.put("source_id", mInfo.getSourceId());
      }
      if (!TextUtils.isEmpty(mInfo.getSourceUrl())) {
        values.put("source_url", mInfo.getSourceUrl());
      }
      if (!TextUtils.isEmpty(mInfo.getReaded())) {
        values.put("readed", mInfo.getReaded());
      }
      if (!TextUtils.isEmpty(mInfo.getSendedAt())) {
        values.put("sended_at", mInfo.getSendedAt());
      }
      if (!TextUtils.isEmpty(mInfo.getReadedAt())) {
        values.put("readed_at", mInfo.getReadedAt());
      }

      // The result is the number of matching rows the provider reports; 0 means no row has this
      // id, and nothing is inserted in that case.
      int result = resolver.update(MetaData.CONTENT_URI_NOTIFICATION, values,
          "id=?",
          new String[] { mInfo.getId() });
      LogUtil
          .log(TAG, "Update notificationInfo ,the number of rows updated = "
              + result);
    } else {
      LogUtil.log(TAG, "(updateNotification) resolver is null");
    }
  }

  /**
   * A null argument is not rejected: it deletes every row in the table, so pass a real
   * notification to remove just one.
   */
  public void deleteNotification(Notification mInfo) {
    ContentResolver resolver = mContext.getContentResolver();
    if (resolver != null) {
      if (mInfo != null) {
        int result = resolver.delete(MetaData.CONTENT_URI_NOTIFICATION,
            "id=?", new String[] { mInfo.getId() });
        LogUtil.log(
            TAG, "delete notification ,The number of rows deleted = " + result);
      } else {
        int result = resolver
            .delete(MetaData.CONTENT_URI_NOTIFICATION, null, null);
        LogUtil
            .log(TAG, "delete all notifications ,The number of rows deleted = "
                + result);
      }

    } else {
      LogUtil.log(TAG, "(deleteNotification) resolver is null");
    }
  }

  /**
   * When isReaded is true, the readed filter is dropped and all of the receiver's notifications
   * are returned. When false, only rows whose readed column matches the string "false" are
   * returned. In both cases rows come back sorted by id descending.
   */
  public ArrayList<Notification>
      getNotifications(String userID, boolean isReaded) {
    ArrayList<Notification> notificationsList = new ArrayList<Notification>();
    ContentResolver resolver = mContext.getContentResolver();
    if (resolver != null) {
      Cursor cursor;
      if (isReaded) {
        cursor = resolver.query(MetaData.CONTENT_URI_NOTIFICATION, null,
            "receiver_id=?", new String[] { userID },
            "id DESC");
      } else {
        // Boolean.toString(false) gives "false", so unread rows must store readed as that exact
        // text to match.
        cursor = resolver.query(MetaData.CONTENT_URI_NOTIFICATION, null,
            "receiver_id=? AND readed=?", new String[] { userID,
                Boolean.toString(isReaded)
            }, "id DESC");
      }

      // If moveToFirst returns false there are no matching rows, and the list is returned empty.
      if (cursor.moveToFirst()) {
        // Column indexes are looked up once before the loop and reused for every row.
        int idColumnIndex = cursor.getColumnIndex("id");
        int appIdColumnIndex = cursor.getColumnIndex("app_id");
        int receiverAccountIdColumnIndex = cursor
            .getColumnIndex("receiver_account_id");
        int receiverIdColumnIndex = cursor
            .getColumnIndex("receiver_id");
        int typeColumnIndex = cursor.getColumnIndex("type");
        int textColumnIndex = cursor.getColumnIndex("text");
        int userIdColumnIndex = cursor.getColumnIndex("user_id");
        int sourceIdColumnIndex = cursor
            .getColumnIndex("source_id");
        int sourceUrlColumnIndex = cursor
            .getColumnIndex("source_url");
        int readedColumnIndex = cursor.getColumnIndex("readed");
        int sendedAtColumnIndex = cursor
            .getColumnIndex("sended_at");
        int readedAtColumnIndex = cursor
            .getColumnIndex("readed_at");
        do {
          Notification notificationInfo = new Notification();
          String id = cursor.getString(idColumnIndex);
          String appId = cursor.getString(appIdColumnIndex);
          String receiverAccountId = cursor
              .getString(receiverAccountIdColumnIndex);
          String receiverId = cursor.getString(receiverIdColumnIndex);
          String type = cursor.getString(typeColumnIndex);
          String text = cursor.getString(textColumnIndex);
          String userId = cursor.getString(userIdColumnIndex);
          String sourceId = cursor.getString(sourceIdColumnIndex);
          String sourceUrl = cursor.getString(sourceUrlColumnIndex);
          String readed = cursor.getString(readedColumnIndex);
          String sendedAt = cursor.getString(sendedAtColumnIndex);
          String readedAt = cursor.getString(readedAtColumnIndex);

          // Empty or null column values are skipped, leaving the Notification's own default for
          // that field; this matches how updateNotification ignores empty fields.
          if (!TextUtils.isEmpty(id)) {
            notificationInfo.setId(id);
          }
          if (!TextUtils.isEmpty(appId)) {
            notificationInfo.setAppId(appId);
          }
          if (!TextUtils.isEmpty(receiverAccountId)) {
            notificationInfo.setReceiverAccountId(receiverAccountId);
          }
          if (!TextUtils.isEmpty(receiverId)) {
            notificationInfo.setReceiverId(receiverId);
          }
          if (!TextUtils.isEmpty(type)) {
            notificationInfo.setType(type);
          }
          if (!TextUtils.isEmpty(text)) {
            notificationInfo.setText(text);
          }
          if (!TextUtils.isEmpty(userId)) {
            notificationInfo.setUserId(userId);
          }
          if (!TextUtils.isEmpty(sourceId)) {
            notificationInfo.setSourceId(sourceId);
          }
          if (!TextUtils.isEmpty(sourceUrl)) {
            notificationInfo.setSourceUrl(sourceUrl);
          }
          if (!TextUtils.isEmpty(readed)) {
            notificationInfo.setReaded(readed);
          }
          if (!TextUtils.isEmpty(sendedAt)) {
            notificationInfo.setSendedAt(sendedAt);
          }
          if (!TextUtils.isEmpty(readedAt)) {
            notificationInfo.setReadedAt(readedAt);
          }
          notificationsList.add(notificationInfo);
        } while (cursor.moveToNext());
      }
      // The cursor is closed whether or not rows were found, after every value has been copied
      // out.
      if (!cursor.isClosed()) {
        cursor.close();
      }
      LogUtil.log(TAG,
          "the number of all notification is " + notificationsList.size());
    } else {
      LogUtil.log(TAG, "(getNotifications) resolver is null");
    }
    return notificationsList;
  }

}
