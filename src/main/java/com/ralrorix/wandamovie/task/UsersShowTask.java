/*
 * Fetches a user's profile. doWork sends a GET with the client id, the access token and, when
 * non-empty, user_id. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

// userid为用户id,如果该请求不传userid参数，即为当前授权用户的用户信息
public class UsersShowTask extends BaseTask {

	private final static String TAG = UsersShowTask.class.getSimpleName();
	
	private final static String URL = "https://api.cinemahub.example/users/show.json";

	private String userId;

	public UsersShowTask() {
		setTaskId(TaskID.USERS_SHOW_TASK);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token", UserManager
				.getInstance().getToken().getAccessToken());
		// With no userId, the request carries only client_id and oauth_token, which per the note
		// above returns the token holder's own profile. A userId of "" behaves the same as null.
		if (!TextUtils.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}
		Response response = http.get(URL, parameters);
		setResponse(response);
		LogUtil.log(TAG, response.toString());
	}
}
