package com.ralrorix.wandamovie.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;

/**
 * Hands an order to Alipay's client on a thread of its own; the client's result string comes back
 * to the handler as the message's obj, under the given what.
 */
public class MobileSecurePayer {

	/**
	 * True: the payment has started.
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what,
			final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay(activity, callback).pay(orderInfo);
				callback.sendMessage(Message.obtain(callback, what, result));
			}
		}.start();
		return true;
	}
}
