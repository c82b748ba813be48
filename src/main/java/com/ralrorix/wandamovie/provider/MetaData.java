/*
 * Holds the shared constants for the app's content provider. Each of four data sets gets a URI
 * match code, a path segment, a table name derived from that path and a content URI. Nested
 * classes list the column names for each table. The two sort orders are built on the id column
 * name, which all four column sets spell the same way, so either can be used for any table.
 */
package com.ralrorix.wandamovie.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class MetaData {
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + WeiboTopicProvider.CONTENT_URI);

    /**
     * Codes 1 to 4 label the four data sets, and nothing here enforces uniqueness, so a new set
     * needs an unused number.
     */
    public static final int URI_MATCH_NOTIFICATION_ID = 1;
    public static final String PATH_NOTIFICATION = "notification";
    /**
     * The table name is the path plus _table, e.g. notification_table, so renaming a path renames
     * its table too.
     */
    public static final String NOTIFICATION_TABLE = PATH_NOTIFICATION + "_table";
    public static final Uri CONTENT_URI_NOTIFICATION = Uri.parse(CONTENT_URI + "/"
            + PATH_NOTIFICATION);

    public static final int URI_MATCH_SINA_WEIBO_STATUS_ID = 2;
    public static final String PATH_SINA_WEIBO_STATUS = "sina_weibo_status";
    public static final String SINA_WEIBO_STATUS_TABLE = PATH_SINA_WEIBO_STATUS + "_table";
    public static final Uri CONTENT_URI_SINA_WEIBO_STATUS = Uri.parse(CONTENT_URI + "/"
            + PATH_SINA_WEIBO_STATUS);

    public static final int URI_MATCH_BUZZ_ID = 3;
    public static final String PATH_BUZZ = "buzz";
    public static final String BUZZ_TABLE = PATH_BUZZ + "_table";
    public static final Uri CONTENT_URI_BUZZ = Uri.parse(CONTENT_URI + "/" + PATH_BUZZ);

    public static final int URI_MATCH_MESSAGE_ID = 4;
    public static final String PATH_MESSAGE = "message";
    public static final String MESSAGE_TABLE = PATH_MESSAGE + "_table";
    public static final Uri CONTENT_URI_MESSAGE = Uri.parse(CONTENT_URI + "/" + PATH_MESSAGE);

    /**
     * Orders by the "id" column, not the "_id" column that BaseColumns supplies as _ID.
     */
    public static final String SORT_ORDER_DESC = MetaData.NotificationColumns.DATABASE_ID
            + " DESC";
    public static final String SORT_ORDER_ASC = MetaData.NotificationColumns.DATABASE_ID + " ASC";

    /**
     * Implementing BaseColumns adds _ID and _COUNT to each column set alongside these names.
     */
    public static class NotificationColumns implements BaseColumns {
        public static final String DATABASE_ID = "id";
        public static final String DATABASE_USER_ID = "user_id";
        public static final String DATABASE_TYPE = "type";
        public static final String DATABASE_TEXT = "text";
        public static final String DATABASE_RECEIVER_ACCOUNT_ID = "receiver_account_id";
        public static final String DATABASE_RECEIVER_ID = "receiver_id";
        /**
         * The string values, not the constant names, are what reach queries, so the spellings
         * sended_at and readed must stay as they are.
         */
        public static final String DATABASE_SENDED_AT = "sended_at";
        public static final String DATABASE_READED_AT = "readed_at";
        public static final String DATABASE_READED = "readed";
        public static final String DATABASE_SOURCE_ID = "source_id";
        public static final String DATABASE_SOURCE_URL = "source_url";
        public static final String DATABASE_APP_ID = "app_id";
    }

    /**
     * Flattens a status and the status it retweets into one row: status_ columns for the post and
     * its author, retweeted_status_ columns for the quoted post, with thumbnail, bmiddle and
     * original picture columns for each.
     */
    public static class SinaWeiboStatusColumns implements BaseColumns {
        public static final String DATABASE_ID = "id";

        public static final String DATABASE_STATUS_CREATED_AT = "status_created_at";
        public static final String DATABASE_STATUS_TEXT = "status_text";
        public static final String DATABASE_STATUS_SOURCE = "status_source";
        public static final String DATABASE_STATUS_THUMBNAIL_PIC = "status_thumbnail_pic";
        public static final String DATABASE_STATUS_BMIDDLE_PIC = "status_bmiddle_pic";
        public static final String DATABASE_STATUS_ORIGINAL_PIC = "status_original_pic";
        public static final String DATABASE_STATUS_RETWEETEDS = "status_retweeteds";
        public static final String DATABASE_STATUS_COMMENTS = "status_comments";

        public static final String DATABASE_STATUS_USER_SCREEN_NAME = "status_user_screen_name";
        public static final String DATABASE_STATUS_USER_URL = "status_user_url";
        public static final String DATABASE_STATUS_USER_IS_VERIFIED = "status_user_is_verified";

        public static final String DATABASE_RETWEETED_STATUS_TEXT = "retweeted_status_text";
        public static final String DATABASE_RETWEETED_STATUS_USER_SCREEN_NAME = "retweeted_status_user_screen_name";
        public static final String DATABASE_RETWEETED_STATUS_THUMBNAIL_PIC = "retweeted_status_thumbnail_pic";
        public static final String DATABASE_RETWEETED_STATUS_BMIDDLE_PIC = "retweeted_status_bmiddle_pic";
        public static final String DATABASE_RETWEETED_STATUS_ORIGINAL_PIC = "retweeted_status_original_pic";
    }

    /**
     * One row mixes post data such as text, counts and created_at with the poster's profile data
     * such as name, avatar, city and online flag.
     */
    public static class BuzzColumns implements BaseColumns {
        public static final String DATABASE_ID = "id";
        public static final String DATABASE_TYPE = "type";
        public static final String DATABASE_TEXT = "text";
        public static final String DATABASE_REPOSTS_COUNT = "reposts_count";
        public static final String DATABASE_COMMENTS_COUNT = "comments_count";
        public static final String DATABASE_FAVORITES_COUNT = "favorites_count";
        public static final String DATABASE_CREATED_AT = "created_at";
        public static final String DATABASE_SOURCE_ID = "source_id";
        public static final String DATABASE_SOURCE_URL = "source_url";
        public static final String DATABASE_DISTANCE = "distance";
        public static final String DATABASE_USER_ID = "user_id";
        public static final String DATABASE_NAME = "name";
        public static final String DATABASE_AVATAR = "avatar";
        public static final String DATABASE_ACCOUNT_ID = "account_id";
        public static final String DATABASE_APP_ID = "app_id";
        public static final String DATABASE_CITY = "city";
        public static final String DATABASE_IS_ONLINE = "is_online";
        public static final String DATABASE_INTRODUCTION = "introduction";
        public static final String DATABASE_SIGNATURE = "signature";
    }

    /**
     * Each row stores id, name, avatar, gender and account for both sender and receiver, so it
     * carries both parties' display data.
     */
    public static class MessageColumns implements BaseColumns {
        public static final String DATABASE_ID = "id";
        public static final String DATABASE_TYPE = "type";
        public static final String DATABASE_TEXT = "text";
        public static final String DATABASE_SOURCE_ID = "source_id";
        public static final String DATABASE_SOURCE_URL = "source_url";
        public static final String DATABASE_SENDER_ID = "sender_id";
        public static final String DATABASE_SENDER_NAME = "sender_name";
        public static final String DATABASE_SENDER_AVATAR = "sender_avatar";
        public static final String DATABASE_SENDER_GENDER = "sender_gender";
        public static final String DATABASE_SENDED_AT = "sended_at";
        public static final String DATABASE_SENDER_ACCOUNT_ID = "sender_account_id";
        public static final String DATABASE_RECEIVER_ID = "receiver_id";
        public static final String DATABASE_RECEIVER_NAME = "receiver_name";
        public static final String DATABASE_RECEIVER_AVATAR = "receiver_avatar";
        public static final String DATABASE_RECEIVER_GENDER = "receiver_gender";
        public static final String DATABASE_RECEIVER_ACCOUNT_ID = "receiver_account_id";
        /**
         * readed_at and readed repeat the names used by NotificationColumns for the same read
         * state.
         */
        public static final String DATABASE_READED_AT = "readed_at";
        public static final String DATABASE_READED = "readed";
        public static final String DATABASE_APP_ID = "app_id";
    }
}
