/*
 * Follows a user with an authenticated POST. setUserId names the user to follow, and doWork sends
 * it as user_id along with the client id and access token, then stores and logs the Response.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 关注某用户
 */
public class FriendshipsCreateTask extends BaseTask {
	private static final String TAG = FriendshipsCreateTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/friendships/create.json";
	/**
	 * 用户user_id
	 */
	private String userId;
	
	public FriendshipsCreateTask() {
		setTaskId(TaskID.FRIENDSHIPS_CREATE_TASK);
	}
	
	/**
	 * 设置用户id
	 * @param userId 用户id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		// An unset or empty user id leaves user_id out of the request instead of sending an empty
		// value.
		if(!TextUtils.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
