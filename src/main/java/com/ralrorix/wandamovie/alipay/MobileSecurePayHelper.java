package com.ralrorix.wandamovie.alipay;

import android.content.Context;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.NetworkUtil;

/**
 * Checks that the secure payment (Alipay's client, which the app carries) can be reached: it
 * needs the network.
 */
public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			WeiboTopicApp.showToast(R.string.error_network_unreachable);
			return false;
		}
		return true;
	}
}
