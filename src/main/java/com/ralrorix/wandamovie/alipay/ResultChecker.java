package com.ralrorix.wandamovie.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature Alipay puts on a payment's result: the text of result={...} up to
 * &sign_type=, signed with SHA1withRSA, against Alipay's public key.
 */
public class ResultChecker {

	/** The result carries no signed content. */
	public static final int RESULT_INVALID_PARAM = 0;
	/** The signature does not match. */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	/** The signature matches. */
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		int start = mContent.indexOf("result={");
		int end = mContent.lastIndexOf('}');
		if (start < 0 || end < start) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + "result={".length(), end);
		int signType = result.indexOf("&sign_type=");
		int sign = result.indexOf("sign=\"", signType);
		if (signType < 0 || sign < 0) {
			return RESULT_INVALID_PARAM;
		}
		String signed = result.substring(0, signType);
		String signature = result.substring(sign + "sign=\"".length(), result.lastIndexOf('"'));
		return verify(signed, signature) ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}

	private static boolean verify(String content, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(content.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
