/*
 * Submits the user's current position. doWork POSTs the client id, the access token, lat and lng.
 * It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 接口提交用户当前的位置
 * 
 */
public class UsersUpdateLocationTask extends BaseTask {

	private final static String TAG = UsersUpdateLocationTask.class.getSimpleName();

	private final static String URL = "https://api.cinemahub.example/users/update_location.json";

	private String lat;
	private String lng;

	public UsersUpdateLocationTask() {
		setTaskId(TaskID.USERS_UPDATE_LOCATION_TASK);
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token", UserManager
				.getInstance().getToken().getAccessToken());
		// Both coordinates are sent as given, with no empty check, unlike StatusesRepostTask.
		// setLat and setLng should therefore both run before doWork. The strings are passed
		// exactly as the caller formatted them.
		parameters.put("lat", lat);
		parameters.put("lng", lng);
		Response response = http.post(URL, parameters);
		setResponse(response);
		LogUtil.log(TAG, response.toString());
	}
}
