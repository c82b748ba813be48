/*
 * Runs an OAuth authorization page for Sina Weibo, QQ or RenRen in a web view and turns its token
 * redirect into either an account binding or an app login. The launching intent gives the start
 * URL and one of six type codes. When a loading URL contains access_token, doComplete parses it,
 * stores the token in UserManager and chooses the next step. Authorize types finish at once for a
 * guest and otherwise bind the platform to the account. Login types ask the server about the
 * account, then either sign in and return accountId, grantType and grantValue, or fetch the
 * platform profile and open RegActivity. Every network step runs as a task whose reply arrives in
 * onTaskFinished, which reads the uid fields that doComplete set earlier.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQAccessToken;
import com.ralrorix.wandamovie.oauth.qq.QQUser;
import com.ralrorix.wandamovie.oauth.renren.RenRenAccessToken;
import com.ralrorix.wandamovie.oauth.renren.RenRenUser;
import com.ralrorix.wandamovie.oauth.sina.SinaAccessToken;
import com.ralrorix.wandamovie.oauth.sina.SinaUser;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.OAuth2QQSignInTask;
import com.ralrorix.wandamovie.task.OAuth2RenRenSignInTask;
import com.ralrorix.wandamovie.task.OAuth2SinaWeiboSignInTask;
import com.ralrorix.wandamovie.task.OAuth2CheckAccountTask;
import com.ralrorix.wandamovie.task.OpenAccountBindTask;
import com.ralrorix.wandamovie.task.QQUsersShowTask;
import com.ralrorix.wandamovie.task.RenRenUsersShowTask;
import com.ralrorix.wandamovie.task.SinaUsersShowTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.response.OAuth2SignInResponse;
import com.ralrorix.wandamovie.utils.Base64Util;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;
import com.ralrorix.wandamovie.utils.URLUtil;
import com.ralrorix.wandamovie.view.ProgressWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements InitView {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	private ProgressWebView mWebView;

	public static final String EXTRA_URL = "extra_url";

	public static final String EXTRA_TYPE = "extra_type";

	/**
	 * Type codes read from EXTRA_TYPE. The odd values (1, 3, 5) only authorize a platform token,
	 * and the even values (2, 4, 6) log in with it.
	 */
	public static final int AUTHORIZE_SINA = 1;

	public static final int LOGIN_SINA = 2;

	public static final int AUTHORIZE_QQ = 3;

	public static final int LOGIN_QQ = 4;

	public static final int AUTHORIZE_RENREN = 5;

	public static final int LOGIN_RENREN = 6;

	private int mType;

	private String mSinaUID;

	/**
	 * The prefixed identifiers built in doComplete for login. Each is returned as grantValue after
	 * sign-in and is passed to RegActivity.
	 */
	private String mModifiedSinaUID;

	private String mQQUID;

	private String mModifiedQQUID;

	private String mRenRenUID;

	private String mModifiedRenRenUID;
	
	private String mQQName;

	/**
	 * These three fields are filled from the check-account reply. isNewUser chooses between
	 * registration and sign-in in checkAccountInfo, and isNewAccount and email are forwarded to
	 * RegActivity.
	 */
	private boolean isNewAccount;

	private boolean isNewUser;

	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);

		getViews();
		init();
	}

	@Override
	public void getViews() {

		mWebView = (ProgressWebView) findViewById(R.id.web_view_layout_core_webview);

	}

	@Override
	public void setListeners() {

	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.sdk_webview_authorize_page),
				getString(R.string.title_back), null);

		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_URL);
		// If the caller gives no type, the flow is treated as a Sina authorization.
		mType = intent.getIntExtra(EXTRA_TYPE, AUTHORIZE_SINA);

		// With no URL, the web view stays blank and the flow never completes.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}

		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Session cookies are dropped so that the provider page does not reuse an earlier browser
		// session.
		CookieManager.getInstance().removeSessionCookie();

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.log(TAG, "onPageStarted URL: " + url);
				// The token redirect is caught as soon as it starts loading, before its page
				// renders. Any URL that contains access_token triggers completion.
				if (url.contains("access_token")) {
					doComplete(url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.log(TAG,
						"shouldOverrideUrlLoading URL: " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.log(TAG,
						"onReceivedError: failingUrl=" + failingUrl
								+ "; errorCode=" + errorCode + "; description="
								+ description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.requestFocus();
				LogUtil.log(TAG, "onPageFinished URL: " + url);

				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Tears down the web view, takes access_token, expires_in and the platform uid from the
	 * parameters that URLUtil.parseUrl extracts, then stores the token and starts the step for
	 * mType. For example, a Sina login redirect with access_token=T, expires_in=3600 and uid=42
	 * stores T with remind-in 3600 and uid 42, then checks account type "1" with value 42.
	 */
	private void doComplete(String url) {
		mWebView.clearAnimation();
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView.setVisibility(View.GONE);

		HashMap<String, String> valueMap;
		valueMap = URLUtil.parseUrl(url);
		String at = valueMap.get("access_token");
		String expire = valueMap.get("expires_in");
		// This first switch only extracts the platform user id, and the second switch acts on it,
		// so both must cover the same types.
		switch (mType) {
			case AUTHORIZE_SINA:
			case LOGIN_SINA:
				mSinaUID = valueMap.get("uid");
				LogUtil.log(TAG, "doComplete: mType=" + mType
						+ "; expires_in=" + expire + "; sina_uid=" + mSinaUID);
				break;
			case AUTHORIZE_QQ:
			case LOGIN_QQ:
				// QQ redirects carry openid and name. The name is later used as the bind openid
				// and as the sign-in open name.
				mQQUID = valueMap.get("openid");
				mQQName = valueMap.get("name");
				LogUtil.log(TAG, "doComplete: mType=" + mType
						+ "; expires_in=" + expire + "; qq_uid=" + mQQUID);
				break;
			case AUTHORIZE_RENREN:
			case LOGIN_RENREN:
				// The RenRen user id is the part of the token after its last '-'
				at = at.replace("%7C", "|");
				int indexOf = at.lastIndexOf("-");
				mRenRenUID = at.substring(indexOf + 1);
				LogUtil.log(TAG, "doComplete: mType=" + mType
						+ "; expires_in=" + expire + "; rr_uid=" + mRenRenUID);
				break;
		}
		switch (mType) {
			case AUTHORIZE_SINA:
				storeSinaAccessToken(at, expire, mSinaUID);
				// A guest only keeps the token locally. A signed-in user also binds the platform,
				// and the activity finishes when the bind task returns.
				if (UserManager.getInstance().isGuest()) {
					WeiboTopicApp.showToast(R.string.sdk_webview_authorize_success);
					setResult(RESULT_OK);
					finish();
				} else {
					doOpenAccountBindTask(OpenAccountBindTask.TYPE_SINA, mSinaUID);
				}
				break;
			case LOGIN_SINA:
				// Login starts from cleared preferences, and only then stores the new token.
				PreferenceUtil.getInstance().clear();
				storeSinaAccessToken(at, expire, mSinaUID);
				// The Sina login id is "tfb_" followed by the uid encoded through Base64Util with
				// WeiboTopicApp.CLIENT_SECRET.
				mModifiedSinaUID = "tfb_"
						+ Base64Util.encodeToString(mSinaUID,
								WeiboTopicApp.CLIENT_SECRET);
				// The check-account type codes are "1" for Sina, "2" for QQ and "3" for RenRen.
				// The plain uid is sent as the value.
				doOauth2CheckAccountTask("1", mSinaUID);
				break;
			case AUTHORIZE_QQ:
				storeQQAccessToken(at, expire, mQQUID);
				if (UserManager.getInstance().isGuest()) {
					WeiboTopicApp.showToast(R.string.sdk_webview_authorize_success);
					setResult(RESULT_OK);
					finish();
				} else {
					// QQ binds with mQQName rather than the openid.
					doOpenAccountBindTask(OpenAccountBindTask.TYPE_TENCENT, mQQName);
				}
				break;
			case LOGIN_QQ:
				PreferenceUtil.getInstance().clear();
				storeQQAccessToken(at, expire, mQQUID);
				mModifiedQQUID = "tfb_qq_"+mQQUID;
				doOauth2CheckAccountTask("2", mQQUID);
				break;
			case AUTHORIZE_RENREN:
				storeRenRenAccessToken(at, expire, mRenRenUID);
				if (UserManager.getInstance().isGuest()) {
					WeiboTopicApp.showToast(R.string.sdk_webview_authorize_success);
					setResult(RESULT_OK);
					finish();
				} else {
					doOpenAccountBindTask(OpenAccountBindTask.TYPE_RENREN, mRenRenUID);
				}
				break;
			case LOGIN_RENREN:
				PreferenceUtil.getInstance().clear();
				storeRenRenAccessToken(at, expire, mRenRenUID);
				mModifiedRenRenUID = "tfb_rr_"+mRenRenUID;
				doOauth2CheckAccountTask("3", mRenRenUID);
				break;
		}
	}

	/**
	 * The registration screen's result is passed straight back to whoever started this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case Constants.REQUEST_CODE_REG_SINA:
			case Constants.REQUEST_CODE_REG_QQ:
			case Constants.REQUEST_CODE_REG_RENREN:
				setResult(resultCode, data);
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Routes each finished task by its id. A null response is only logged and leaves the activity
	 * open. Non-200 replies to the check and sign-in tasks are ignored without notice, while
	 * profile and bind failures show a toast.
	 */
	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();

		if (resp == null) {
			LogUtil.log(TAG, "response is null");
			return;
		}
		switch (task.getTaskId()) {
			case TaskID.OAUTH2_CHECK_ACCOUNT_TASK:
				if (resp.getStatusCode() == 200) {
					JSONObject jObj = resp.asJsonObject();
					// Missing flags default to false, so an absent is_new_user leads to sign-in
					// rather than registration.
					isNewAccount = jObj.optBoolean("is_new_account", false);
					isNewUser = jObj.optBoolean("is_new_user", false);
					email = jObj.optString("email");
					checkAccountInfo();
				}
				break;
			case TaskID.SINA_USERS_SHOW_TASK:
				if (resp.getStatusCode() == 200) {
					SinaUser user = new SinaUser(resp.asJsonObject());
					String nickName = user.getName();
					String sex = user.getGender();
					String avatar = user.getAvatarLarge();
					String description = user.getDescription();
					Intent intent = getRegIntent(nickName, sex, avatar,
							description, RegActivity.REG_SINA);
					// Sina passes both the plain and the prefixed uid to registration. QQ passes
					// only the prefixed id and the name, and RenRen passes only the prefixed id.
					intent.putExtra("mSinaUID", mSinaUID);
					intent.putExtra("mModifiedSinaUID", mModifiedSinaUID);
					startActivityForResult(intent,
							Constants.REQUEST_CODE_REG_SINA);
				} else {
					WeiboTopicApp.showToast(R.string.sdk_webview_fill_info_fail);
				}
				break;
			case TaskID.OAUTH2_SINA_WEIBO_SIGNIN_TASK:
				if (resp.getStatusCode() == 200) {
					OAuth2SignInResponse response = new OAuth2SignInResponse(
							resp.asJsonObject());
					String accountId = response.getAccountId();
					String grantType = "sina_weibo";
					// grantValue is the prefixed id built in doComplete, not the raw platform uid.
					String grantValue = mModifiedSinaUID;
					setResult(RESULT_OK, getLoginIntent(accountId, grantType,
							grantValue));
					finish();
				}
				break;
			case TaskID.OAUTH2_QQ_SIGNIN_TASK:
				if (resp.getStatusCode() == 200) {
					OAuth2SignInResponse response = new OAuth2SignInResponse(
							resp.asJsonObject());
					String accountId = response.getAccountId();
					String grantType = "tencent_weibo";
					String grantValue = mModifiedQQUID;
					setResult(RESULT_OK, getLoginIntent(accountId, grantType,
							grantValue));
					finish();
				}
				break;
			case TaskID.OAUTH2_RENREN_SIGNIN_TASK:
				if (resp.getStatusCode() == 200) {
					OAuth2SignInResponse response = new OAuth2SignInResponse(
							resp.asJsonObject());
					String accountId = response.getAccountId();
					String grantType = "renren";
					String grantValue = mModifiedRenRenUID;
					setResult(RESULT_OK, getLoginIntent(accountId, grantType,
							grantValue));
					finish();
				}
				break;
			case TaskID.QQ_USERS_SHOW_TASK:
				if (resp.getStatusCode() == 200) {
					QQUser user = new QQUser(resp.asJsonObject());
					String nickName = user.getNickName();
					// Gender code 1 maps to "m", and any other value maps to "f".
					String sex = user.getGender()==1?"m":"f";
					String avatar = user.getMiddleAvatarUrl();
					String description = user.getIntro();
					Intent intent = getRegIntent(nickName, sex, avatar,
							description, RegActivity.REG_QQ);
					intent.putExtra("mModifiedQQUID", mModifiedQQUID);
					intent.putExtra("mQQName", mQQName);
					startActivityForResult(intent, Constants.REQUEST_CODE_REG_QQ);
				} else {
					WeiboTopicApp.showToast(R.string.sdk_webview_fill_info_fail);
				}
				break;
			case TaskID.OPEN_ACCOUNT_BIND_TASK:
				if (resp.getStatusCode() == 200) {
					WeiboTopicApp.showToast(R.string.sdk_webview_bind_success);
					// A successful bind records the platform type on the current user. The
					// activity finishes whether the bind succeeded or failed.
					UserManager.getInstance().getUser().setBind(((OpenAccountBindTask) task).getType());
					setResult(RESULT_OK);
				} else {
					WeiboTopicApp.showToast(R.string.sdk_webview_bind_fail);
				}
				finish();
				break;
			case TaskID.RENREN_USERS_SHOW_TASK:
				if (resp.getStatusCode() == 200) {
					// The RenRen profile is built from the raw body string, unlike the JSON
					// objects used for Sina and QQ.
					RenRenUser user = new RenRenUser(resp.getResponseStr());
					String nickName = user.getNickName();
					String sex = user.getGender()==1?"m":"f";
					String avatar = user.getAvatarUrl();
					String description = user.getIntro();
					Intent intent = getRegIntent(nickName, sex, avatar,
							description, RegActivity.REG_RENREN);
					intent.putExtra("mModifiedRenRenUID", mModifiedRenRenUID);
					startActivityForResult(intent, Constants.REQUEST_CODE_REG_RENREN);
				} else {
					WeiboTopicApp.showToast(R.string.sdk_webview_fill_info_fail);
				}
				break;
		}
	}

	/**
	 * Writes into the token object that UserManager holds. expire must be a numeric string,
	 * because Long.parseLong throws on anything else.
	 */
	private void storeSinaAccessToken(String at, String expire, String uid) {
		SinaAccessToken sat = UserManager.getInstance().getSinaToken();
		sat.setAccessToken(at);
		sat.setRemindIn(Long.parseLong(expire));
		sat.setUserId(uid);
	}

	private void storeQQAccessToken(String at, String expire, String uid) {
		QQAccessToken qat = UserManager.getInstance().getQQToken();
		qat.setAccessToken(at);
		qat.setRemindIn(Long.parseLong(expire));
		qat.setUserId(uid);
	}
	
	private void storeRenRenAccessToken(String at, String expire, String uid) {
		RenRenAccessToken rrat = UserManager.getInstance().getRenrenToken();
		rrat.setAccessToken(at);
		rrat.setRemindIn(Long.parseLong(expire));
		rrat.setUserId(uid);
	}

	/**
	 * openid is the Sina uid, the QQ name or the RenRen uid, depending on the caller.
	 */
	private void doOpenAccountBindTask(int type, String openid) {
		OpenAccountBindTask task = new OpenAccountBindTask();
		task.setType(type);
		task.setOpenid(openid);
		executeTask(task, this);
	}

	private void doSinaUsersShowTask() {
		SinaUsersShowTask task = new SinaUsersShowTask(UserManager.getInstance()
				.getSinaToken());
		task.setUid(mSinaUID);
		executeTask(task, this);
	}
	
	private void doQQUsersShowTask() {
		QQUsersShowTask task = new QQUsersShowTask(UserManager.getInstance()
				.getQQToken());
		task.setUid(mQQUID);
		executeTask(task, this);
	}
	
	/**
	 * No uid is set here; the task is given only the RenRen token.
	 */
	private void doRenRenUsersShowTask() {
		RenRenUsersShowTask task = new RenRenUsersShowTask(UserManager.getInstance()
				.getRenrenToken());
		executeTask(task, this);
	}

	private void doOauth2CheckAccountTask(String type, String value) {
		OAuth2CheckAccountTask task = new OAuth2CheckAccountTask();
		task.setType(type);
		task.setValue(value);
		executeTask(task, this);
	}

	/**
	 * Sina sign-in sends the raw uid as the open id and the prefixed id as the open name. QQ and
	 * RenRen send their prefixed ids as the open id.
	 */
	private void doOauth2SinaWeiboSignInTask() {
		OAuth2SinaWeiboSignInTask task = new OAuth2SinaWeiboSignInTask();
		task.setOpenId(mSinaUID);
		task.setOpenName(mModifiedSinaUID);
		executeTask(task, this);
	}
	
	private void doOauth2QQSignInTask() {
		OAuth2QQSignInTask task = new OAuth2QQSignInTask();
		task.setOpenId(mModifiedQQUID);
		task.setOpenName(mQQName);
		executeTask(task, this);
	}
	
	private void doOauth2RenRenSignInTask() {
		OAuth2RenRenSignInTask task = new OAuth2RenRenSignInTask();
		task.setOpenId(mModifiedRenRenUID);
		executeTask(task, this);
	}

	/**
	 * Only the login types act here. doComplete never starts the check task for authorize types,
	 * so their cases are empty.
	 */
	private void checkAccountInfo() {
		switch (mType) {
			case AUTHORIZE_SINA:
				break;
			case LOGIN_SINA:
				if (isNewUser) {
					doSinaUsersShowTask();
				} else {
					doOauth2SinaWeiboSignInTask();
				}
				break;
			case AUTHORIZE_QQ:
				break;
			case LOGIN_QQ:
				if (isNewUser) {
					doQQUsersShowTask();
				} else {
					doOauth2QQSignInTask();
				}
				break;
			case AUTHORIZE_RENREN:
				break;
			case LOGIN_RENREN:
				if (isNewUser) {
					doRenRenUsersShowTask();
				} else {
					doOauth2RenRenSignInTask();
				}
				break;
		}
	}

	/**
	 * Carries the profile fields, plus isNewAccount and email from the check reply, to
	 * RegActivity.
	 */
	private Intent getRegIntent(String nickName, String sex, String avatar,
			String description, int regType) {
		Intent intent = new Intent(this, RegActivity.class);
		intent.putExtra("nickName", nickName);
		intent.putExtra("sex", sex);
		intent.putExtra("avatar", avatar);
		intent.putExtra("description", description);
		intent.putExtra("regType", regType);
		intent.putExtra("isNewAccount", isNewAccount);
		intent.putExtra("email", email);
		return intent;
	}

	/**
	 * The result extras handed back to the caller after a successful sign-in.
	 */
	private Intent getLoginIntent(String accountId, String grantType,
			String grantValue) {
		Intent intent = new Intent();
		intent.putExtra("accountId", accountId);
		intent.putExtra("grantType", grantType);
		intent.putExtra("grantValue", grantValue);
		return intent;
	}
}
