/*
 * Fetches the follow list with an authenticated GET that carries no user id, only the client id,
 * the access token and optional count and page values. doWork stores the Response and then logs
 * it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取用户关注列表
 */
public class FriendshipsFollowingsTask extends BaseTask {

	private static final String TAG = FriendshipsFollowingsTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/friendships/followings.json";
	/**
	 * These two fields are public as well as settable, so callers may assign them directly; either
	 * way, doWork reads them when it runs.
	 */
	public String count;
	public String page;
	
	public FriendshipsFollowingsTask() {
		setTaskId(TaskID.FRIENDSHIPS_FOLLOWINGS_TASK);
	}
	
	/**
	 * 每页的数量
	 * @param count
	 */
	public void setCount(String count) {
		this.count = count;
	}
	
	/**
	 * 页数
	 * @param page
	 */
	public void setPage(String page) {
		this.page = page;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();	
		
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		
		// Empty or null paging values are left out, so with neither one set the request carries
		// credentials only.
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
