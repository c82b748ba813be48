/*
 * Fetches gift categories with an authenticated GET that always includes count and page as well as
 * the client id and access token, then stores and logs the Response.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取礼物种类
 */
public class GiftsCategoriesTask extends BaseTask {
	private static final String TAG = GiftsCategoriesTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/gifts/categories.json";
	
	private String count;
	private String page;
	
	public GiftsCategoriesTask() {
		setTaskId(TaskID.GIFTS_CATEGORIES_TASK);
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
		// There is no empty check here, unlike the other paging tasks, so count and page are put
		// in even when their setters were never called and the fields are null.
		parameters.put("count", count);
		parameters.put("page", page);
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
	
}
