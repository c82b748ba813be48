/*
 * Holds the result of an HTTP call: a status code, the raw body and an error text, each filled in
 * through setters by the code making the request. asJsonObject parses the body on demand and gives
 * null for a null or empty body or for text that is not a JSON object, logging the parse error.
 * The constants give the success status and the service's error codes to compare statusCode
 * against.
 */
package com.ralrorix.wandamovie.net;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	private final static String TAG = Response.class.getSimpleName();

	/**
	 * HTTP success status; the 10xxx values below lie outside the HTTP status range and are
	 * service error codes.
	 */
	public final static int OK = 200;


	/**
	 * 10101 系统异常
	 */
	public final static int ERR_CODE_SYSTEM_ERROR = 10101;

	/**
	 * 10102 服务暂停
	 */
	public final static int ERR_CODE_SERVICE_UNAVAILABLE = 10102;

	/**
	 * 10103 服务错误
	 */
	public final static int ERR_CODE_SERVICE_ERROR = 10103;

	/**
	 * 10201 非法请求
	 */
	public final static int ERR_CODE_INVALID_REQUEST = 10201;

	/**
	 * 10202 client_id 错误
	 */
	public final static int ERR_CODE_INVALID_CLIENT = 10202;

	/**
	 * 10203 client_id 与源不匹配（使用了其他应用的key）
	 */
	public final static int ERR_CODE_UNAUTH_CLIENT = 10203;

	/**
	 * 10205 验证失败，不支持的参数或者请求中没有携带AccessToken或者AccessToken与授权时不一致
	 */
	public final static int ERR_CODE_ACCESS_DENIED = 10205;

	/**
	 * 10210 access_token 不合法（非法的access_token）
	 */
	public final static int ERR_CODE_INVALID_TOKEN = 10210;

	/**
	 * 10211 access_token过期，需要重新授权
	 */
	public final static int ERR_CODE_EXPIRED_TOKEN = 10211;

	private int statusCode;

	private String responseStr;

	private String error;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	/**
	 * Parses afresh on each call with no caching, so callers get a new object every time and must
	 * check for null.
	 */
	public JSONObject asJsonObject() {
		JSONObject json = null;
		try {
			if (responseStr != null && !responseStr.equals("")) {
				json = new JSONObject(responseStr);
			}
		} catch (JSONException e) {
			LogUtil.error(TAG, e.getMessage());
		}
		return json;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		// Includes the whole body, so logged responses can be long.
		return "Response [statusCode=" + statusCode + ", responseStr=" + responseStr + ", error=" + error + "]";
	}

}
