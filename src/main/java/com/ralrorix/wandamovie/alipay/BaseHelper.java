/*
 * Static helpers that show an alert with a single OK button, and a progress dialog.
 */
package com.ralrorix.wandamovie.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialogs of the Alipay payment.
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int icon) {
		// The OK button has no listener, so a tap only dismisses the alert.
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		// The dialog is returned already shown; the caller must dismiss it when the work ends.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
