/*
 * Static constants for intent extras, account type codes, gold coin ad types and subtypes,
 * notification types and activity result codes.
 */
package com.ralrorix.wandamovie;

import android.app.Activity;

public class Globals {
	/**
	 * The private constructor stops instances from being created, so the class is only reached
	 * through its static fields.
	 */
	private Globals() {
	}
	
	// internal intent
	public static final String		EXTRA_CHANNEL_TITLE = "com.ralrorix.intent.extra.CHANNEL_TITLE";
	public static final String		SINA_WEIBO_LAST_REFRESH_TIME = "sina_weibo_last_refresh_time";
	
	// sns type
	public static final int			SNS_TYPE_FANSBOOK = 0;
	/**
	 * Type codes start at 0 with FANSBOOK, so 0 is a real type here and not an "unset" value.
	 */
	public static final int			SNS_TYPE_SINA = 1;
	public static final int			SNS_TYPE_QQ = 2;
	public static final int			SNS_TYPE_RENREN = 3;
	
	//gold coin ad type
	public static final int			GOLD_COIN_AD_TYPE_APP = 1;
	public static final int			GOLD_COIN_AD_TYPE_WEIBO = 2;
	public static final int			GOLD_COIN_AD_TYPE_PAY = 3;
	public static final int			GOLD_COIN_AD_TYPE_AUTH = 4;
	
	//gold coin ad sub type
	public static final int			GOLD_COIN_AD_SUB_TYPE_APP_1 = 1;
	/**
	 * Subtype values 1 to 8 are unique across the APP, WEIBO and PAY families, so a subtype alone
	 * tells which family it belongs to. The number in a PAY name is not its value: PAY_5 is 5, but
	 * PAY_10 is 6.
	 */
	public static final int			GOLD_COIN_AD_SUB_TYPE_APP_2 = 2;
	public static final int			GOLD_COIN_AD_SUB_TYPE_APP_3 = 3;
	public static final int			GOLD_COIN_AD_SUB_TYPE_WEIBO = 4;
	public static final int			GOLD_COIN_AD_SUB_TYPE_PAY_5 = 5;
	public static final int			GOLD_COIN_AD_SUB_TYPE_PAY_10 = 6;
	public static final int			GOLD_COIN_AD_SUB_TYPE_PAY_20 = 7;
	public static final int			GOLD_COIN_AD_SUB_TYPE_PAY_50 = 8;
	
	//notification type
	public static final int			NOTIFICATION_TYPE_SYSTEM = 1;
	/**
	 * Notification types jump from 6 to 13.
	 */
	public static final int			NOTIFICATION_TYPE_APP = 2;
	public static final int			NOTIFICATION_TYPE_POINTS = 3;
	public static final int			NOTIFICATION_TYPE_FANS = 4;
	public static final int			NOTIFICATION_TYPE_STATUS = 5;
	public static final int			NOTIFICATION_TYPE_PHOTO = 6;
	public static final int			NOTIFICATION_TYPE_WEIBO = 13;
	
	
	
	//app code
	public static final int			RESULT_CODE_CANCELED = Activity.RESULT_CANCELED;
	public static final int			RESULT_CODE_OK = Activity.RESULT_OK;
	public static final int			RESULT_CODE_UPDATE = Activity.RESULT_FIRST_USER;
}
