/*
 * Base activity that watches the message content URI from creation to destruction and passes each
 * change to onIMChange, which does nothing unless a subclass overrides it.
 */
package com.ralrorix.wandamovie.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.ralrorix.wandamovie.provider.MetaData;

/**
 * <p>
 * Title: CommonActivity.java
 * </p>
 * <p>
 * Description: 公共的Activity，继承BaseActivity
 * </p>
 */
public class CommonActivity extends BaseActivity {
	/**
	 * One observer per activity, registered in onCreate and unregistered in onDestroy.
	 */
	private ContentObserver mIMObserver = new IMObserver();

	/**
	 * 监听IM的变化
	 * 
	 */
	private class IMObserver extends ContentObserver {
		public IMObserver() {
			// The Handler binds to the thread that creates the activity, so onChange runs on that
			// thread's looper.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			String keyid = null;
			// The key passed on is always null, so subclasses learn only that something changed.
			onIMChange(keyid);
		}
	}

	/**
	 * 当有消息来的时候
	 * 
	 * @param keyid
	 */
	protected void onIMChange(String keyid) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerContentObserver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterContentObserver();
	}

	private void unregisterContentObserver() {
		getContentResolver().unregisterContentObserver(mIMObserver);
	}

	/**
	 * 注册IM监听
	 */
	private void registerContentObserver() {
		// true also reports changes to URIs below this one.
		getContentResolver().registerContentObserver(
				MetaData.CONTENT_URI_MESSAGE, true, mIMObserver);
	}

}
