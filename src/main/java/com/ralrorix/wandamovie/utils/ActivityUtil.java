/*
 * Static helpers that build explicit intents for the app's screens and start them, plus one
 * synchronous call that renews the stored OAuth2 token. Each show method puts its arguments under
 * string extra keys, which the target must read back under the same names. It then starts the
 * screen either plainly or for a result. When a request code is used, the outcome reaches the
 * calling activity's onActivityResult under that code. The class keeps no mutable state.
 */
package com.ralrorix.wandamovie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.AccountEditActivity;
import com.ralrorix.wandamovie.activity.AlbumDetailActivity;
import com.ralrorix.wandamovie.activity.AvatarCutActivity;
import com.ralrorix.wandamovie.activity.BlackListActivity;
import com.ralrorix.wandamovie.activity.BuzzDetailActivity;
import com.ralrorix.wandamovie.activity.BuzzRepostActivity;
import com.ralrorix.wandamovie.activity.EditPhotoActivity;
import com.ralrorix.wandamovie.activity.GiftGalleryActivity;
import com.ralrorix.wandamovie.activity.GoldCoinActivity;
import com.ralrorix.wandamovie.activity.MyFansActivity;
import com.ralrorix.wandamovie.activity.PersonalBuzzActivity;
import com.ralrorix.wandamovie.activity.PublishStatusActivity;
import com.ralrorix.wandamovie.activity.ReportsCreateActivity;
import com.ralrorix.wandamovie.activity.SubChattingActivity;
import com.ralrorix.wandamovie.activity.SuggestionFeedbacksActivity;
import com.ralrorix.wandamovie.activity.WebViewActivity;
import com.ralrorix.wandamovie.activity.WeiboDetailActivity;
import com.ralrorix.wandamovie.activity.WeiboUserWebViewActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.HttpClientHelper;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.task.response.OAuth2AccessTokenResponse;

import java.util.HashMap;

/**
 * 公共类： 跳转Activity集合
 * 
 */
public class ActivityUtil {
	private static final String TAG = ActivityUtil.class.getSimpleName();

	/**
	 * Renews the current user's token with its refresh token and updates that same token object in
	 * place. It returns true only for an HTTP 200 reply. It waits for the reply before returning,
	 * so calling it on the main thread would stall the UI. The token from UserManager is used
	 * without a null check, so one must already be held.
	 */
	public static boolean refreshAccessToken() {
		OAuth2AccessToken oauth2AccessToken = UserManager.getInstance().getToken();
		String url =  "https://api.social-app.example/oauth2/access_token";
		// Form fields for the refresh_token grant: the app's client id and secret, the account id
		// and the stored refresh token.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id",WeiboTopicApp.CLIENT_ID);
		parameters.put("client_secret",WeiboTopicApp.CLIENT_SECRET);
		parameters.put("account_id", oauth2AccessToken.getUserId());
		parameters.put("grant_type", "refresh_token");
		parameters.put("refresh_token", oauth2AccessToken.getRefreshToken());
		Response resp = HttpClientHelper.getInstance().post(url, parameters);

		String responseStr = resp.getResponseStr();
		// Rewrites the raw body so the parsed JSON also carries account_id. Each closing brace
		// becomes a comma, then the field and a new closing brace are appended. For example,
		// {"access_token":"a"} with user 42 becomes {"access_token":"a","account_id":"42"}. This
		// happens before the status check, so non-200 bodies are rewritten too.
		responseStr = responseStr.replace("}", ",") + "\"account_id\":\"" + oauth2AccessToken.getUserId() + "\"}";
		// Stored back so that asJsonObject below parses the rewritten text.
		resp.setResponseStr(responseStr);

		LogUtil.log(TAG, "Request access_token by refresh_token: " + resp.getStatusCode());

		// Only a 200 reply changes the token, and the new expiry goes into remindIn. Any other
		// status leaves the token as it was.
		if (resp.getStatusCode() == 200) {
			OAuth2AccessTokenResponse response = new OAuth2AccessTokenResponse(resp.asJsonObject());
			oauth2AccessToken.setAccessToken(response.getAccessToken());
			oauth2AccessToken.setRefreshToken(response.getRefreshToken());
			oauth2AccessToken.setRemindIn(response.getExpiresIn());
			return true;
		} 
		return false;
	}

	public static void showWebViewActivity(Activity context, String url, int type) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_type", type);
		context.startActivity(intent);
	}

	/**
	 * Same extras as the overload above, but launched for a result under the caller's requestCode.
	 */
	public static void showWebViewActivity(Activity activity, String url, int type, int requestCode) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_type", type);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showGiftGalleryActivity(Activity activity, int userId, int requestCode) {
		Intent intent = new Intent(activity, GiftGalleryActivity.class);
		intent.putExtra("extra_user_id", userId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showMyFansActivity(Activity activity, int userId, String userName) {
		Intent intent = new Intent();
		intent.setClass(activity, MyFansActivity.class);
		intent.putExtra("extra_user_id", userId);
		intent.putExtra("extra_user_name", userName);
		activity.startActivity(intent);
	}

	/**
	 * Sends the whole User with TYPE_FROM_FANS, while the id overload below sends only the id with
	 * TYPE_FROM_ID. The extra_type value therefore varies with the extra supplied. Helpers taking
	 * a Context add no intent flags before startActivity.
	 */
	public static void showZoneActivity(Context context, User user) {
		Intent intent = new Intent(context, ZoneActivity.class);
		intent.putExtra("extra_user", user);
		intent.putExtra("extra_type", ZoneActivity.TYPE_FROM_FANS);
		context.startActivity(intent);
	}

	public static void showZoneActivity(Context context, int userId) {
		Intent intent = new Intent(context, ZoneActivity.class);
		intent.putExtra("extra_user_id", userId);
		intent.putExtra("extra_type", ZoneActivity.TYPE_FROM_ID);
		context.startActivity(intent);
	}

	/**
	 * The Buzz is an intent extra, so it must be Parcelable or Serializable for this putExtra
	 * overload to resolve.
	 */
	public static void showBuzzDetailActivity(Activity activity, Buzz status, int requestCode) {
		Intent intent = new Intent(activity, BuzzDetailActivity.class);
		intent.putExtra("extra_buzz", status);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showBuzzRepostActivity(Activity activity, String id) {
		Intent intent = new Intent(activity, BuzzRepostActivity.class);
		intent.putExtra("extra_id", id);
		activity.startActivity(intent);
	}

	public static void showPersonalBuzzActivity(Activity activity, User user) {
		Intent intent = new Intent(activity, PersonalBuzzActivity.class);
		intent.putExtra("extra_user", user);
		activity.startActivity(intent);
	}

	/**
	 * The request code is fixed at 1, not supplied by the caller, so the caller's onActivityResult
	 * must check for 1.
	 */
	public static void showSubChattingActivity(Activity activity, int userId, String userName) {
		Intent intent = new Intent(activity, SubChattingActivity.class);
		intent.putExtra("extra_user_id", userId);
		intent.putExtra("extra_user_name", userName);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * The test extra is added only when requestCode equals REQUEST_CODE_UPLOAD_PHOTO. Any other
	 * code starts the same screen with no extras.
	 */
	public static void showPublishStatusActivity(Activity activity, int requestCode) {
		Intent intent = new Intent();
		if (requestCode == Constants.REQUEST_CODE_UPLOAD_PHOTO) {
			intent.putExtra("test", "test");
		}
		intent.setClass(activity, PublishStatusActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showReportsCreateActivity(Context context, int userId) {
		Intent intent = new Intent(context, ReportsCreateActivity.class);
		intent.putExtra("extra_user_id", userId);
		context.startActivity(intent);
	}

	/**
	 * The request code is fixed at REQUEST_CODE_ACCOUNT_EDIT, so results come back under that
	 * constant, with extra_from set to edit.
	 */
	public static void showAccountEditActivity(Activity activity, User user) {
		Intent intent = new Intent(activity, AccountEditActivity.class);
		intent.putExtra("extra_user", user);
		intent.putExtra("extra_from", "edit");
		activity.startActivityForResult(intent, Constants.REQUEST_CODE_ACCOUNT_EDIT);
	}

	/**
	 * Passes the fixed value 15 under extra_from and expects the result under
	 * REQUEST_CODE_UPLOAD_AVATAR.
	 */
	public static void showAvatarCutActivity(Activity activity) {
		Intent intent = new Intent(activity, AvatarCutActivity.class);
		intent.putExtra("extra_from", 15);
		activity.startActivityForResult(intent, Constants.REQUEST_CODE_UPLOAD_AVATAR);
	}

	/**
	 * The index goes under extra_status_id and the count under extra_status_nums. Unlike the other
	 * helpers, userId is a String here, so the receiver must read a String.
	 */
	public static void showAlbumDetailActivity(Activity activity, String userId, String userName, int num, int position, Buzz data,
			int requestCode) {
		Intent intent = new Intent(activity, AlbumDetailActivity.class);
		intent.putExtra("extra_user_id", userId);
		intent.putExtra("extra_user_name", userName);
		intent.putExtra("extra_status_nums", num);
		intent.putExtra("extra_status_id", position);
		intent.putExtra("extra_status", data);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showGoldCoinActivity(Context context) {
		Intent intent = new Intent(context, GoldCoinActivity.class);
		intent.putExtra("extra_from_type", 1);
		context.startActivity(intent);
	}

	public static void showBlackListActivity(Context context) {
		Intent intent = new Intent(context, BlackListActivity.class);
		context.startActivity(intent);
	}

	public static void showSuggestionFeedbacksActivity(Context context){
		Intent intent = new Intent(context,SuggestionFeedbacksActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The image Uri is set as the intent's data rather than as an extra. The result returns under
	 * REQUEST_CODE_IMAGE_ROTATE.
	 */
	public static void showEditPhotoActivity(Activity activity, Uri data){
		Intent intent = new Intent(activity,EditPhotoActivity.class);
		intent.setData(data);
		activity.startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_ROTATE);
	}
	/*******************************************************
	 * 微博相关页面的跳转
	 *******************************************************/
	public static void showWeiboDetailActivity(Activity activity, String weiboId){
		// Only the id is passed, and a result is expected under the fixed request code 6.
		Intent intent = new Intent(activity, WeiboDetailActivity.class);
		intent.putExtra("weibo_id", weiboId);
		activity.startActivityForResult(intent, 6);
	}
	/**
	 * Passes the full status plus a share flag, and accepts any Context because no result is
	 * expected.
	 */
	public static void showWeiboDetailActivity(Context context, WeiboStatus status, boolean isShare){
		Intent intent = new Intent(context, WeiboDetailActivity.class);
		intent.putExtra("weibo_status", status);
		intent.putExtra("weibo_is_share", isShare);
		context.startActivity(intent);
	}



	/**
	 * These keys, weibo_name and url, lack the extra_ prefix used by the other helpers.
	 */
	public static void showWeiboUserWebViewActivity(Context context, String weiboName, String weiboUrl){
		Intent intent = new Intent(context, WeiboUserWebViewActivity.class);
		intent.putExtra("weibo_name", weiboName);
		intent.putExtra("url", weiboUrl);
		context.startActivity(intent);
	}
}
