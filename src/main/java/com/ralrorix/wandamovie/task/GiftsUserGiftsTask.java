/*
 * Fetches the gift statistics for a user with an authenticated GET. setUserId picks the user, and
 * setCount and setPage control paging. Each value is sent only when non-empty, beside the client
 * id and access token, and doWork then stores the Response and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取某用户收到的礼物统计
 */
public class GiftsUserGiftsTask extends BaseTask {
	private static final String TAG = GiftsUserGiftsTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/gifts/user_gifts.json";
	
	// 用户ID
	private String userId;
	/**
	 * Paging values are strings sent unchanged, so setCount("10") puts count=10 in the query,
	 * while an empty string leaves the key out.
	 */
	private String count;
	private String page;
	
	public GiftsUserGiftsTask() {
		setTaskId(TaskID.GIFTS_USER_GIFTS_TASK);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public void setPage(String page) {
		this.page = page;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		if(!TextUtils.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}
		if(!TextUtils.isEmpty(count)) {
			parameters.put("count", count);
		}
		if(!TextUtils.isEmpty(page)) {
			parameters.put("page", page);
		}
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
