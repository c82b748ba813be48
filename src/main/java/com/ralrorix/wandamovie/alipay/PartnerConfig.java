/*
 * Holds constants for Alipay payments: the file name of the bundled plugin package and Alipay's
 * public key as a string.
 */
package com.ralrorix.wandamovie.alipay;

public class PartnerConfig {

	/**
	 * 客户端对应的插件名。
	 */
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

	/**
	 * 支付宝公钥
	 */
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCtGY1LTh1lIqBef99Dgygsv87lYGl0jyjek6vUmKTi4L+qqEVSI2rwc83UBnNihNfl2BIbQKmGunvfTMubv8FbOOsMxPCR6mwr9yP9UGJtxB0J/e6uLiN6ODW5ttF0+sgj7XWLT4yNNdr0VMs79THau0LLaEMZmGMNFAjv5Fxa9QIDAQAB";
	
}
