/*
 * Lazily created singleton that posts the app's new-message notification. updateNotification first
 * cancels any notification with the same type id. For SHOW_MESSAGE it posts a notification that
 * opens MainPathActivity, unless the chat activity is on top of a recent task, in which case it
 * only plays an alert sound. Both paths share mLastNotificationTime, so at most one sound is made
 * per minute. Other types only cancel and return null.
 */
package com.ralrorix.wandamovie.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.SubChattingActivity;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.List;

/**
 * 
 * set notification
 * 
 */
public class CustomNotification {

	private static final String TAG = CustomNotification.class.getSimpleName();

	private Context mContext;

	/**
	 * Created on the first getInstance call and kept in this static field afterwards.
	 */
	private static CustomNotification mInstance;

	// minimum interval (in ms) between notification sounds
	private static final long MAX_NOTIFY_ALERT_TIME = 60000;

	/**
	 * Time of the last sound, shared by both paths; starting at 0 means the first check passes, as
	 * the current time is far more than 60000 ms past the epoch.
	 */
	private long mLastNotificationTime = 0;

	/**
	 * Only the latest player is kept; each sound makes a new one, which is released when playback
	 * completes or at once if the alarm volume is zero.
	 */
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Used both as the type switch value and as the id passed to notify and cancel.
	 */
	public static final int SHOW_MESSAGE  = 0;

	private CustomNotification() {
		if (mContext == null) {
			mContext = WeiboTopicApp.getContext();
		}
	}

	public static CustomNotification getInstance() {
		if (mInstance == null) {
			mInstance = new CustomNotification();
		}
		return mInstance;
	}

	public Notification updateNotification(int type, String contentTitle, String contentText) {

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means a repeat call replaces the earlier notification rather than
		// adding one; when the chat screen is open it is simply removed.
		dismissNotification(type);
		Notification noticed = null;

		switch (type) {
		case SHOW_MESSAGE:
			if(!checkIfChattingIsRunning()) {
				Intent intent = new Intent(mContext, MainPathActivity.class);
				// FLAG_UPDATE_CURRENT with request code 0 makes the single pending intent carry
				// the latest extras.
				intent.putExtra("NewMsg", true);
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				noticed = new Notification(R.drawable.ic_launcher, contentText,
						System.currentTimeMillis());
				noticed.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
						contentText, contentIntent);
			} else {
				playAlertSound();
			}
			
			break;

		default:
			break;
		}

		if (noticed != null) {
			// Assigned rather than combined, replacing any earlier flags: the notification clears
			// when tapped and shows lights.
			noticed.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			long now = System.currentTimeMillis();
			// Example: a message at t=0 sounds and sets the time; one at t=30000 ms is silent; one
			// at t=60000 ms sounds again and resets the time.
			if (now - mLastNotificationTime < MAX_NOTIFY_ALERT_TIME) {
				noticed.sound = null;
			} else {
				noticed.defaults |= Notification.DEFAULT_SOUND;
				// Reset the time
				mLastNotificationTime = now;
			}

			nm.notify(type, noticed);

		}

		return noticed;
	}

	private void playAlertSound() {
		long now = System.currentTimeMillis();

		// Uses the same one-minute window as notifications, so a sound here also silences any
		// notification within the next minute, and the other way round.
		if (now - mLastNotificationTime >= MAX_NOTIFY_ALERT_TIME) {
			mLastNotificationTime = now;

			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (alert == null) {
				// fall back to the default ringtone
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}

			mMediaPlayer = new MediaPlayer();
			try {
				// Failures are logged and not rethrown.
				mMediaPlayer.setDataSource(mContext, alert);
			} catch (Exception e) {
				LogUtil.log(TAG, e.toString());
			}

			final AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);

			// The player is started only when the alarm stream volume is nonzero; otherwise it is
			// released at once.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
				mMediaPlayer.release();
			} else {
				// Plays on the alarm stream, the same stream whose volume was checked above.
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				try {
					mMediaPlayer.prepare();
				} catch (Exception e) {
					LogUtil.log(TAG, e.toString());
				}
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Each player releases itself after playing once.
						mp.release();
					}
				});
				mMediaPlayer.start();
			}

		}

	}

	private void dismissNotification(int type) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(type);
	}
	
	private boolean checkIfChattingIsRunning() {
		String SubChattingActivityName = SubChattingActivity.class.getSimpleName();
		
		return checkIfActivityIsRunning(SubChattingActivityName);
		
	}
	
	private boolean checkIfActivityIsRunning(String activityName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the ten most recent tasks are checked, and only their top activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(10);

		for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
			ComponentName componentName = taskInfo.topActivity;
			String name = componentName.getClassName();
			// Substring match of the full class name against the simple name, so any top activity
			// whose class name contains it counts as chat running.
			if (name.contains(activityName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
