/*
 * Stores notifications, Sina Weibo statuses, buzz posts and messages in four SQLite tables and
 * exposes them through a content provider. onCreate reads the authority from the app's package
 * info, creates the DatabaseHelper and maps one path segment per table on a UriMatcher. delete,
 * insert, query and update each match the URI to a code, switch on it to pick a table, and run the
 * operation on the helper's database. insert and delete then notify observers of the URI.
 * DatabaseHelper builds all four tables on first open and drops and rebuilds them when
 * DATABASE_VERSION changes.
 */
package com.ralrorix.wandamovie.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrorix.wandamovie.utils.LogUtil;

public class WeiboTopicProvider extends ContentProvider {
	private static final String TAG = WeiboTopicProvider.class.getSimpleName();
	/**
	 * Holds the provider authority only, not a full content URI. It is static, so every instance
	 * shares it, and it is null until onCreate reads it.
	 */
	public static String CONTENT_URI;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wandamovie.db";
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Stays null until onCreate runs, so every operation depends on onCreate having completed
	 * first.
	 */
	private UriMatcher mUriMatcher = null;
	/**
	 * Codes returned by the matcher. They are positive and distinct, so none collides with
	 * UriMatcher.NO_MATCH (-1).
	 */
	private static final int URI_TYPE_NOTIFICATION = 1;
	private static final int URI_TYPE_SINA_WEIBO_STATUS = 2;
	private static final int URI_TYPE_BUZZ = 3;
	private static final int URI_TYPE_MESSAGE = 4;

	/**
	 * Create the content provider.
	 */
	@Override
	public boolean onCreate() {
		LogUtil.log(TAG, "onCreate");
		// Constructing the helper does not open the file. The first getWritableDatabase or
		// getReadableDatabase call opens it and runs the helper's onCreate or onUpgrade as needed.
		mDatabaseHelper = new DatabaseHelper(getContext());
		String pkgName = getContext().getApplicationInfo().packageName;
		PackageInfo pi;
		try {
			// GET_PROVIDERS fills pi.providers, and index 0 takes the first provider in the
			// package's list. The authority therefore comes from package info rather than a
			// constant in this class.
			pi = getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
			CONTENT_URI = pi.providers[0].authority;
		} catch (PackageManager.NameNotFoundException e) {
			// Execution continues after the error, so the paths below are registered under
			// whatever CONTENT_URI held at that point.
			LogUtil.error(TAG, "NameNotFoundException", e);
		}
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(CONTENT_URI, "notification", URI_TYPE_NOTIFICATION);
		mUriMatcher.addURI(CONTENT_URI, "sina_weibo_status", URI_TYPE_SINA_WEIBO_STATUS);
		mUriMatcher.addURI(CONTENT_URI, "buzz", URI_TYPE_BUZZ);
		mUriMatcher.addURI(CONTENT_URI, "message", URI_TYPE_MESSAGE);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The writable database is opened before the URI is checked, so even an unknown URI
		// creates the database file before the exception is thrown.
		SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		int iCount = 0;
		int iType = mUriMatcher.match(uri);
		if (UriMatcher.NO_MATCH == iType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		switch (iType) {
		case URI_TYPE_NOTIFICATION:
			LogUtil.log(TAG, "Delete from the " + "notification_table");
			// A null selection deletes every row in the table, and the returned value is the
			// number of rows removed.
			iCount = sqLiteDatabase.delete("notification_table", selection, selectionArgs);
			break;
		case URI_TYPE_SINA_WEIBO_STATUS:
			LogUtil.log(TAG, "Delete from the " + "sina_weibo_status_table");
			iCount = sqLiteDatabase.delete("sina_weibo_status_table", selection, selectionArgs);
			break;
		case URI_TYPE_BUZZ:
			LogUtil.log(TAG, "Delete from the " + "buzz_table");
			iCount = sqLiteDatabase.delete("buzz_table", selection, selectionArgs);
			break;
		case URI_TYPE_MESSAGE:
			LogUtil.log(TAG, "Delete from the " + "message_table");
			iCount = sqLiteDatabase.delete("message_table", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		if (null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}
		// Passing a null observer notifies every observer registered on this URI, including the
		// caller's own.
		getContext().getContentResolver().notifyChange(uri, null);
		return iCount;
	}

	@Override
	public String getType(Uri uri) {
		// The switch has only a default branch, so every URI, matched or not, yields null.
		switch (mUriMatcher.match(uri)) {
		default:
			break;
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		LogUtil.log(TAG, "Insert,uri=" + uri);
		SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		int iType = mUriMatcher.match(uri);
		if (UriMatcher.NO_MATCH == iType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		// SQLiteDatabase.insert returns -1 on failure, which fails the rowID > 0 test. In that
		// case uri stays as the request URI, and that URI is both notified and returned.
		long rowID = 0;
		switch (iType) {
		case URI_TYPE_NOTIFICATION:
			LogUtil.log(TAG, "Insert into the " + "notification_table");
			// With a null nullColumnHack, empty ContentValues make the insert fail and return -1.
			rowID = sqLiteDatabase.insert("notification_table", null, initialValues);
			if (rowID > 0) {
				// Builds the row URI: a rowID of 7 appends "/7" to
				// MetaData.CONTENT_URI_NOTIFICATION.
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_NOTIFICATION, rowID);
			}
			break;
		case URI_TYPE_SINA_WEIBO_STATUS:
			LogUtil.log(TAG, "Insert into the " + "sina_weibo_status_table");
			rowID = sqLiteDatabase.insert("sina_weibo_status_table", null, initialValues);
			if (rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_SINA_WEIBO_STATUS, rowID);
			}
			break;
		case URI_TYPE_BUZZ:
			LogUtil.log(TAG, "Insert into the " + "buzz_table");
			rowID = sqLiteDatabase.insert("buzz_table", null, initialValues);
			if (rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_BUZZ, rowID);
			}
			break;
		case URI_TYPE_MESSAGE:
			LogUtil.log(TAG, "Insert into the " + "message_table");
			rowID = sqLiteDatabase.insert("message_table", null, initialValues);
			if (rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_MESSAGE, rowID);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		if (null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}

		// Notifies the new row's URI when the insert succeeded, otherwise the collection URI that
		// was passed in.
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	/**
	 * Query the different datasets.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		LogUtil.log(TAG, "Query,uri=" + uri);
		// The builder starts with no table, and each matched case sets exactly one.
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		int iType = mUriMatcher.match(uri);
		if (UriMatcher.NO_MATCH == iType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		switch (iType) {
		case URI_TYPE_NOTIFICATION:
			LogUtil.log(TAG, "Query table:" + "notification_table");
			sqLiteQueryBuilder.setTables("notification_table");
			break;
		case URI_TYPE_SINA_WEIBO_STATUS:
			LogUtil.log(TAG, "Query table:" + "sina_weibo_status_table");
			sqLiteQueryBuilder.setTables("sina_weibo_status_table");
			break;
		case URI_TYPE_BUZZ:
			LogUtil.log(TAG, "Query table:" + "buzz_table");
			sqLiteQueryBuilder.setTables("buzz_table");
			break;
		case URI_TYPE_MESSAGE:
			LogUtil.log(TAG, "\tQuery table:" + "message_table");
			sqLiteQueryBuilder.setTables("message_table");
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		// A selection may carry a group-by clause after " GROUPBY "
		String groupBy = null;
		// Example: "type = ? GROUPBY user_id" splits into ["type = ?", "user_id"], which becomes
		// WHERE type = ? GROUP BY user_id. For " GROUPBY city", clauses[0] is "", so selection
		// becomes null and no WHERE clause is built. Only clauses[1] is used, so text after a
		// second marker is dropped.
		if (!TextUtils.isEmpty(selection) && selection.contains(" GROUPBY ")) {
			String clauses[] = selection.split(" GROUPBY ");
			if ("".equals(clauses[0])) {
				selection = null;
			} else {
				selection = clauses[0];
			}
			groupBy = clauses[1];
		}
		SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getReadableDatabase();
		// No HAVING clause is ever passed. A null projection returns all columns, and orderBy is
		// passed through unchanged.
		return sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, groupBy, null, orderBy);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// Unlike insert and delete, this method never calls notifyChange, so observers of these
		// URIs are not told about updates made here.
		SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		int iCount = 0;
		int iType = mUriMatcher.match(uri);
		if (UriMatcher.NO_MATCH == iType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		switch (iType) {
		case URI_TYPE_NOTIFICATION:
			LogUtil.log(TAG, "Update the " + "notification_table");
			// A null where clause updates every row in the table, and the returned value is the
			// number of rows changed.
			iCount = sqLiteDatabase.update("notification_table", values, where, whereArgs);
			break;
		case URI_TYPE_SINA_WEIBO_STATUS:
			LogUtil.log(TAG, "Update the " + "sina_weibo_status_table");
			iCount = sqLiteDatabase.update("sina_weibo_status_table", values, where, whereArgs);
			break;
		case URI_TYPE_BUZZ:
			LogUtil.log(TAG, "Update the " + "buzz_table");
			iCount = sqLiteDatabase.update("buzz_table", values, where, whereArgs);
			break;
		case URI_TYPE_MESSAGE:
			LogUtil.log(TAG, "Update the " + "message_table");
			iCount = sqLiteDatabase.update("message_table", values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		if (null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}
		return iCount;
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String TAG = DatabaseHelper.class.getSimpleName();

		public DatabaseHelper(Context context) {
			// The null CursorFactory means default cursors are used. Raising DATABASE_VERSION
			// above the stored version makes the next open call onUpgrade, which discards all
			// rows.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			LogUtil.log(TAG, "Invoke DatabaseHelper(Context context)");
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			LogUtil.log(TAG, "onCreate(SQLiteDatabase db),Create Table");
			// Notifications
			StringBuilder mSQLString = new StringBuilder();
			// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the row ID returned by insert
			// equals _id. Every other column has TEXT affinity.
			mSQLString.append("CREATE TABLE ").append("notification_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("receiver_account_id").append(" TEXT,")
			.append("receiver_id").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("user_id").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("readed").append(" TEXT,")
			.append("sended_at").append(" TEXT,")
			.append("readed_at").append(" TEXT").append(");");
			// execSQL runs one statement per call, so each table is created separately.
			sqLiteDatabase.execSQL(mSQLString.toString());
			// SinaWeiboStatus
			mSQLString.delete(0, mSQLString.length());
			mSQLString.append("CREATE TABLE ").append("sina_weibo_status_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("status_text").append(" TEXT,")
			.append("status_thumbnail_pic").append(" TEXT,")
			.append("status_bmiddle_pic").append(" TEXT,")
			.append("status_original_pic").append(" TEXT,")
			.append("status_source").append(" TEXT,")
			.append("status_retweeteds").append(" TEXT,")
			.append("status_comments").append(" TEXT,")
			.append("status_created_at").append(" TEXT,")
			.append("status_user_url").append(" TEXT,")
			.append("status_user_is_verified").append(" TEXT,")
			.append("status_user_screen_name").append(" TEXT,")
			.append("retweeted_status_text").append(" TEXT,")
			.append("retweeted_status_thumbnail_pic").append(" TEXT,")
			.append("retweeted_status_bmiddle_pic").append(" TEXT,")
			.append("retweeted_status_original_pic").append(" TEXT,")
			.append("retweeted_status_user_screen_name").append(" TEXT").append(");");
			sqLiteDatabase.execSQL(mSQLString.toString());
			// BuzzMessages
			mSQLString.delete(0, mSQLString.length());
			// The count columns have TEXT affinity, so numeric values are stored as text and ORDER
			// BY on them compares strings: "10" sorts before "9".
			mSQLString.append("CREATE TABLE ").append("buzz_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("account_id").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("favorites_count").append(" TEXT,")
			.append("reposts_count").append(" TEXT,")
			.append("comments_count").append(" TEXT,")
			.append("created_at").append(" TEXT,")
			.append("distance").append(" TEXT,")
			.append("user_id").append(" TEXT,")
			.append("name").append(" TEXT,")
			.append("avatar").append(" TEXT,")
			.append("is_online").append(" TEXT,")
			.append("signature").append(" TEXT,")
			.append("introduction").append(" TEXT,")
			.append("city").append(" TEXT").append(");");
			sqLiteDatabase.execSQL(mSQLString.toString());
			// Messages
			mSQLString.delete(0, mSQLString.length());
			mSQLString.append("CREATE TABLE ").append("message_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("sender_account_id").append(" TEXT,")
			.append("sender_id").append(" TEXT,")
			.append("sender_name").append(" TEXT,")
			.append("sender_avatar").append(" TEXT,")
			.append("sender_gender").append(" TEXT,")
			.append("receiver_account_id").append(" TEXT,")
			.append("receiver_id").append(" TEXT,")
			.append("receiver_name").append(" TEXT,")
			.append("receiver_avatar").append(" TEXT,")
			.append("receiver_gender").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("readed").append(" TEXT,")
			.append("sended_at").append(" TEXT,")
			.append("readed_at").append(" TEXT").append(");");
			sqLiteDatabase.execSQL(mSQLString.toString());
		}

		/**
		 * Upgrade the existing database by dropping the old tables and
		 * creating new ones. This method executes within a transaction. If an
		 * exception is thrown, all changes will automatically be rolled back.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			LogUtil.log(TAG, "OnUpgrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
			// IF EXISTS lets the drop succeed even if a table was never created. oldVersion and
			// newVersion are only logged and never used to migrate data.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "notification_table");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "sina_weibo_status_table");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "buzz_table");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "message_table");
			// Rebuilding through onCreate gives an upgraded database the same schema as a fresh
			// install.
			onCreate(sqLiteDatabase);
		}
	}
}
