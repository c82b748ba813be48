/*
 * Requests follow details between two users with an authenticated GET. setFromUserId and
 * setToUserId name the pair. doWork adds each non-empty id as from_user_id or to_user_id beside
 * the client id and access token, then stores and logs the Response.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取两个用户之间的关注详细信息
 *
 */
public class FriendshipsShowTask extends BaseTask {
	private static final String TAG = FriendshipsShowTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/friendships/show.json";
	
	private String fromUserId;
	private String toUserId;
	
	public FriendshipsShowTask() {
		setTaskId(TaskID.FRIENDSHIPS_SHOW_TASK);
	}
	
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		// The two ids are checked separately, so setting only the second user sends to_user_id
		// alone with no from_user_id key.
		if(!TextUtils.isEmpty(fromUserId)) {
			parameters.put("from_user_id", fromUserId);
		}
		if(!TextUtils.isEmpty(toUserId)) {
			parameters.put("to_user_id", toUserId);
		}
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
