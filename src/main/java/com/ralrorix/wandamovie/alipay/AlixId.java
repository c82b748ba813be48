package com.ralrorix.wandamovie.alipay;

/**
 * RQF 表示 request for feature，前面的数字唯一标识一个功能。
 */

public final class AlixId {

	public static final int BASE_ID = 0;

	/**
	 * Request codes must stay unique; the install check is 2 and payment is 1.
	 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

	public static final int RQF_PAY = BASE_ID + 1;

}
