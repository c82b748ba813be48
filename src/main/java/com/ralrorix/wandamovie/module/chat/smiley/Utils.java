/*
 * Copies the given text to the system clipboard through the activity's clipboard service, using
 * android.text.ClipboardManager.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.app.Activity;
import android.text.ClipboardManager;

public class Utils {

	public static void copyMsg(Activity activity, String text) {
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(activity.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
}
