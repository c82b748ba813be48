/*
 * Base for the tabbed main screens. On creation it loads the channel list, and when a network is
 * up it starts a version check and a location fetch. For non-guest users it also fetches unread
 * notifications and messages, watches the message content URI and starts the XMPP service. It
 * stops the observer and the service in onDestroy for non-guests. Task results come back through
 * onTaskFinished. Both stored unread messages and content changes funnel into the abstract
 * onIMChange, which subclasses implement to refresh their views.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.AppVersion;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.manager.UpdateManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.provider.MetaData;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CheckVersionTask;
import com.ralrorix.wandamovie.task.GpsTask;
import com.ralrorix.wandamovie.task.MessagesUnreadTask;
import com.ralrorix.wandamovie.task.NotificationsUnreadTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersUpdateLocationTask;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.xmpp.XmppManager;
import com.ralrorix.wandamovie.xmpp.XmppService;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 带Tab的主Activity，抽象出来。以下功能在此做处理，防止重复处理。
 * 
 */
public abstract class MainAbstractActivity extends BaseActivity {

	protected int mUnreadMsgCount;
	protected int mNewMsgCount;

	protected ArrayList<Notification> mUnreadedNotification;

	private static final String TAG = MainAbstractActivity.class
			.getSimpleName();

	/**
	 * 需要实现订阅的频道集合，初始化在loadConfig()中处理
	 */
	protected String[] mConfigChannels;

	/**
	 * Created with the activity but registered only in initService, so guests never receive its
	 * callbacks.
	 */
	protected ContentObserver mIMObserver = new IMObserver();

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so onChange runs
	 * there. deliverSelfNotifications returning true makes changes written by this process trigger
	 * it too. onChange ignores selfChange and always passes null.
	 */
	private class IMObserver extends ContentObserver {

		public IMObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			onIMChange(null);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the network check, so mConfigChannels is filled even offline.
		loadConfig();
		if (NetworkUtil.isNetworkAvailable(this)) {
			// auto update
			doCheckVersionTask();

			// update user's location info
			doLocationTask();

			// Guests skip unread fetching, the content observer and the XMPP service.
			if (!UserManager.getInstance().isGuest()) {
				initService();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Mirrors the guest check in onCreate so teardown matches setup for logged-in users.
		if (!UserManager.getInstance().isGuest()) {
			unregisterContentObserver();
			stopXmppService();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();

		// With no response there is nothing to dispatch, so only the wait dialog is removed.
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
			return;
		}
		switch (task.getTaskId()) {
			case TaskID.CHECK_VERSION_TASK:
				// Non-200 replies are ignored without a message.
				if (resp.getStatusCode() == 200) {
					AppVersion appVersion = new AppVersion(resp.asJsonObject());
					// Versions are compared part by part (see compareVersions), so "2.0" is newer
					// than "1.2.3". A part with any non-digit character throws
					// NumberFormatException below.
					String latestVersion = appVersion.getRevision();

					// Fallback used only when the package lookup below fails.
					String currentVersion = "1.0.0";
					// If the lookup fails, currentVersion keeps its fallback value.
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packageInfo = packageManager
								.getPackageInfo(getPackageName(), 0);
						currentVersion = packageInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						LogUtil.error(TAG, "NameNotFoundException", e);
					}

					// compare version here, then ask if user want to download
					// the lastest version
					if (compareVersions(latestVersion, currentVersion) > 0
							&& !TextUtils.isEmpty(appVersion.getDownloadUrl())) {
						UpdateManager updateManager = new UpdateManager(this);
						updateManager.showNoticeDialog(appVersion);
					}
				}
				break;
			case TaskID.MESSAGES_UNREAD_TASK:
				if (resp.getStatusCode() == 200) {
					ArrayList<Message> messages = Message
							.constructMessages(resp.asJsonObject());
					// Each message is stored, then onIMChange runs even for an empty list so the
					// subclass still refreshes.
					if (messages.size() > 0) {
						for (Message m : messages) {
							MessageManager.getInstance().addMessage(m);
						}
					}
					onIMChange(null);
				}
				break;
		}
	}

	/**
	 * Both callers in this class pass null.
	 */
	protected abstract void onIMChange(String returnMessage);

	/**
	 * Unread data is requested before the observer is registered and the XMPP service is started.
	 */
	protected void initService() {

		doNotificationsUnreadTask();
		doMessagesUnreadTask();
		registerContentObserver();
		startXmppService();
	}

	private void loadConfig() {
		mConfigChannels = getResources().getStringArray(R.array.channel_list);
	}

	private void doCheckVersionTask() {
		CheckVersionTask checkVersionTask = new CheckVersionTask();
		executeTask(checkVersionTask, this);
	}

	public void startXmppService() {
		LogUtil.log(TAG, "startXmppService()");
		Intent intent = new Intent(this, XmppService.class);
		startService(intent);
	}

	/**
	 * Besides stopping the service, it disconnects any connection XmppManager still holds.
	 */
	public void stopXmppService() {
		LogUtil.log(TAG, "stopXmppService()");
		Intent intent = new Intent(this, XmppService.class);
		stopService(intent);
		XMPPConnection conn = XmppManager.getConnection();
		if( conn != null ){
			conn.disconnect();
		}
	}

	private void doNotificationsUnreadTask() {
		NotificationsUnreadTask notificationsUnreadTask = new NotificationsUnreadTask();
		executeTask(notificationsUnreadTask, this);
	}

	private void doMessagesUnreadTask() {
		MessagesUnreadTask messagesUnreadTask = new MessagesUnreadTask();
		executeTask(messagesUnreadTask, this);
	}

	private void doUsersUpdateLocationTask(String latitude, String longitude) {
		UsersUpdateLocationTask updateLocationTask = new UsersUpdateLocationTask();
		updateLocationTask.setLat(latitude);
		updateLocationTask.setLng(longitude);

		executeTask(updateLocationTask, this);
	}

	/** Compares dotted versions part by part as numbers; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		// Example: ("2.0", "1.2.3") gives 2 - 1 = 1 at the first part and returns 1; ("1.2",
		// "1.2.0") pads the missing part with 0 and returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	protected void doLocationTask() {

		// no location provider enabled: prompt the user, but still try
		if (!NetworkUtil.isNetWorkLocationEnabled(this)
				&& !NetworkUtil.isGpsLocationEnabled(this)) {
			showDialog(Constants.DIALOG_LOCATION_ERROR);
		}
		new GpsTask(this, new GpsTask.GpsTaskCallBack() {

			@Override
			public void gpsSuccess(GpsTask.GpsData gpsDate) {

				// The coordinates are sent to the server as their String.valueOf text.
				String latitude = String.valueOf(gpsDate.getLat());
				String longitude = String.valueOf(gpsDate.getLon());

				doUsersUpdateLocationTask(latitude, longitude);

				LogUtil.log(TAG, "GpsSuccess--latitude:" + latitude
						+ ",longitude:" + longitude);
				LogUtil.log(TAG, "GpsSuccess--addr:" + gpsDate.getAddr());

				if (gpsDate.getAddr() != null) {
				}

			}

			@Override
			public void gpsTimeOut() {
				LogUtil.log(TAG, "GPS time out");
			}
		}).execute();
	}

	public void unregisterContentObserver() {
		getContentResolver().unregisterContentObserver(mIMObserver);
	}

	private void registerContentObserver() {
		// Passing true for notifyForDescendants means changes to any URI under the message URI
		// also fire the observer.
		getContentResolver().registerContentObserver(
				MetaData.CONTENT_URI_MESSAGE, true, mIMObserver);
	}

}
