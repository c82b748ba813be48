/*
 * Shows locally stored notifications for the current user, either only the unread ones or all of
 * them, and acts on a tap according to each notification's type. The list comes from
 * NotificationManager. Each switch between unread and all, driven by an ACTION_DO_FILTER
 * broadcast, builds a fresh NotificationAdapter, and refreshList then toggles between the list and
 * an empty prompt. Deleting one notification or all of them goes to the server through
 * NotificationsDestroyTask, and only a 200 reply removes them locally. The receiver is registered
 * in init and unregistered in onDestroy.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.Globals;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.NotificationAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.manager.NotificationManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.module.NotificationModule;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.NotificationsDestroyTask;
import com.ralrorix.wandamovie.task.StatusShowTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;

/**
 * 
 * 通知类
 * 
 */
public class NotificationActivity extends BaseActivity implements InitView,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_SOURCE_ID = "extra_source_id";
	public static final String ACTION_DO_FILTER = "notification_do_filter";
	private static final String TAG = NotificationActivity.class
			.getSimpleName();

	private ListView mListView;
	private ImageView mPromptView;

	private NotificationAdapter mListViewAdapter;

	private ArrayList<Notification> mNotifications;

	/**
	 * The notification last tapped or long-pressed; doChoose and the single-delete path act on it.
	 */
	private Notification mNotificationInfo;

	/**
	 * The hosting parent activity when this one is embedded, otherwise this activity; detail
	 * screens are opened from it.
	 */
	private Activity parentActivity;

	/**
	 * True while all notifications are shown; in that mode a tap marks nothing as read.
	 */
	private boolean isAllNotify;
	/**
	 * Chooses between deleting every notification and deleting only mNotificationInfo, both when
	 * the task is sent and when a successful reply is applied.
	 */
	private boolean isDestroyAllNotifications;

	// broadcastReceiver
	private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_DO_FILTER)) {
				int type = intent.getIntExtra(NotificationModule.RESULT_TYPE, 0);
				switch (type) {
				// unread notifications
				case NotificationModule.RESULT_UNREAD:
					isAllNotify = false;
					getUnReadedNotifications();
					break;
				// all notifications
				case NotificationModule.RESULT_ALL:
					isAllNotify = true;
					getAllNotifications();
					break;
				}
				// Runs for any type, so an unknown type only re-checks the empty prompt for the
				// current list.
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		getViews();
		setListeners();
		// getViews must come first because init loads straight into mListView and registers the
		// receiver that refreshes mPromptView.
		init();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFilterReceiver);
		super.onDestroy();
	}

	@Override
	public void getViews() {
		mListView = (ListView) findViewById(R.id.notification_layout_notifications_listview);
		mPromptView = (ImageView) findViewById(R.id.notification_layout_prompt_imageview);
	}

	@Override
	public void setListeners() {
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		parentActivity = getParent() == null ? this : getParent();
		IntentFilter filter = new IntentFilter(ACTION_DO_FILTER);
		registerReceiver(mFilterReceiver, filter);
		// Starts in unread mode, which matches the default false of isAllNotify.
		getUnReadedNotifications();
		refreshList();
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
			// progress dialog
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		} else {
			switch (task.getTaskId()) {
			// notification destroy
			case TaskID.NOTIFICATIONS_DESTROY_TASK:
				removeDialog(Constants.DIALOG_PLEASE_WAIT);

				if (resp.getStatusCode() == 200) {
					// Local removal waits for the server's 200, so the stored list changes only
					// after the server accepted the delete.
					doNotificationDestroyFromLocal();
					WeiboTopicApp.showToast(getString(R.string.delete_notification)
							+ getString(R.string.success));
				} else {
					WeiboTopicApp.showToast(getString(R.string.delete_notification)
							+ getString(R.string.failure));
				}
				break;
			// status show
			case TaskID.BUZZ_DETAIL_SHOW_TASK:
				removeDialog(Constants.DIALOG_PLEASE_WAIT);
				if (resp.getStatusCode() == 200) {

					// Type 5 taps end here: the fetched status is wrapped as a Buzz and its detail
					// screen is opened from parentActivity.
					Buzz buzz = new Buzz(resp.asJsonObject());
					ActivityUtil.showBuzzDetailActivity(parentActivity, buzz,
							6);
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mNotificationInfo = (Notification) parent.getItemAtPosition(position);
		doChoose(mNotificationInfo);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mNotificationInfo = (Notification) parent.getItemAtPosition(position);
		showDialog(Constants.DIALOG_DELETE_NOTIFICATION);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.clean_notifications));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 is the only menu entry, added in onCreateOptionsMenu.
		if (item.getItemId() == 0) {
			showDialog(Constants.DIALOG_CLEAN_NOTIFICATIONS);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// delete one notification
		case Constants.DIALOG_DELETE_NOTIFICATION:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete_notification);
			builder.setMessage(R.string.delete_notification_confirm);
			builder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears any leftover clean-all flag so that only mNotificationInfo is
							// deleted.
							isDestroyAllNotifications = false;
							doNotificationDestroyTask();
						}
					});
			builder.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		// clean all notifications
		case Constants.DIALOG_CLEAN_NOTIFICATIONS:

			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.clean_notifications);
			build.setMessage(R.string.clean_notifications_confirm);
			build.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With an empty list nothing is sent and a toast explains why.
							if (mListViewAdapter.getCount() > 0) {
								isDestroyAllNotifications = true;
								doNotificationDestroyTask();
							} else {
								WeiboTopicApp.showToast(getString(R.string.no_notifications_to_clean));
							}
						}
					});
			build.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = build.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The false flag selects the unread set, the same query readNotification repeats after marking
	 * one notification read.
	 */
	private void getUnReadedNotifications() {
		// GET DATA
		mNotifications = NotificationManager.getInstance().getNotifications(
				UserManager.getInstance().getUser().getId() + "", false);
		// Construct Adapter
		mListViewAdapter = new NotificationAdapter(this, mNotifications);
		// Add Data
		mListView.setAdapter(mListViewAdapter);
	}

	/**
	 * Same as getUnReadedNotifications with the flag set to true; replacing the adapter drops the
	 * earlier list.
	 */
	private void getAllNotifications() {
		// GET DATA
		mNotifications = NotificationManager.getInstance().getNotifications(
				UserManager.getInstance().getUser().getId() + "", true);
		// Construct Adapter
		mListViewAdapter = new NotificationAdapter(this, mNotifications);
		// Add Data
		mListView.setAdapter(mListViewAdapter);
	}

	private void refreshList() {
		// Reads mNotifications, so it must run after one of the two loaders.
		if (mNotifications.size() == 0) {// No Message
			mPromptView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {// has Message
			mPromptView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void doNotificationDestroyTask() {
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		NotificationsDestroyTask task = new NotificationsDestroyTask();
		// The id is set only for a single delete; for clean-all the task is sent without one.
		if (!isDestroyAllNotifications && mNotificationInfo != null) {
			task.setId(mNotificationInfo.getId());
		}
		executeTask(task, this);
	}

	private void doNotificationDestroyFromLocal() {
		if (isDestroyAllNotifications) {// destroy all
			// Clean-all empties the store and the adapter's list, then resets the flag so that the
			// next single delete is not taken for clean-all.
			NotificationManager.getInstance().deleteNotification(null);
			mListViewAdapter.getNotifications().clear();
			mListViewAdapter.notifyDataSetChanged();
			isDestroyAllNotifications = false;
		} else {// destroy one
			if (mNotificationInfo != null) {
				mListViewAdapter.getNotifications().remove(mNotificationInfo);
				mListViewAdapter.notifyDataSetChanged();
				NotificationManager.getInstance().deleteNotification(
						mNotificationInfo);
			}
		}
		// Unlike refreshList, this only shows the prompt and sets its image; the list view stays
		// visible.
		if (mListViewAdapter.getCount() == 0) {
			mPromptView.setVisibility(View.VISIBLE);
			mPromptView
					.setBackgroundResource(R.drawable.ic_without_notification);
		}
	}

	private void doChoose(Notification notification) {
		readNotification(notification);
		// The type is stored as text, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		int type = Integer.parseInt(notification.getType());
		// Example: type 5 opens no screen yet; it fetches the status, and case 17 in
		// onTaskFinished opens it. Types 4 and 6 open the zone for the notification's user id, 13
		// opens the source status and 3 the gold coin screen. Any other type is only marked read.
		switch (type) {
		case Globals.NOTIFICATION_TYPE_FANS:
		case Globals.NOTIFICATION_TYPE_PHOTO:
			ActivityUtil.showZoneActivity(this,
					Integer.valueOf(notification.getUserId()));
			break;
		case Globals.NOTIFICATION_TYPE_STATUS:
			doStatusShowTask(notification);
			break;
		case Globals.NOTIFICATION_TYPE_WEIBO:
			ActivityUtil.showWeiboDetailActivity(parentActivity,
					notification.getSourceId());
			break;
		case Globals.NOTIFICATION_TYPE_POINTS:
			ActivityUtil.showGoldCoinActivity(this);
			break;
		}
	}

	private void readNotification(Notification notification) {
		// In unread mode the tapped item is saved as read and the unread set is reloaded into the
		// adapter, so the item drops out of the list.
		if (!isAllNotify) {
			notification.setReaded("true");
			NotificationManager.getInstance().updateNotification(notification);
			mNotifications = NotificationManager.getInstance()
					.getNotifications(UserManager.getInstance().getUser().getId() + "",
							false);
			mListViewAdapter.reload(mNotifications);
			mListViewAdapter.notifyDataSetChanged();
		}
	}

	private void doStatusShowTask(Notification notification) {
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		StatusShowTask task = new StatusShowTask();
		task.setSourceId(notification.getSourceId());
		executeTask(task, this);
	}

	/**
	 * Public entry point, so a hosting activity can pass a result on to this activity's
	 * onActivityResult.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
}
