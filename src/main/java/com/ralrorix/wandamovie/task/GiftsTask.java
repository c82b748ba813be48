/*
 * Fetches the gifts available to send with an authenticated GET, optionally narrowed by category
 * and paged by count and page. Each of these is added only when non-empty, and the Response is
 * stored with setResponse and logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取当前礼物中心所有可赠送礼物，按种类获取礼物的id、名称、图片、价格。
 *
 */
public class GiftsTask extends BaseTask {
	private static final String TAG = GiftsTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/gifts.json";
	
	private String categoryId;
	private String count;
	private String page;
	
	public GiftsTask() {
		setTaskId(TaskID.GIFTS_TASK);
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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
		// With no category set, the query carries only the credentials and any paging values. For
		// example, setCategoryId("3") with setPage("1") adds category_id=3 and page=1 but no
		// count.
		if(!TextUtils.isEmpty(categoryId)) {
			parameters.put("category_id", categoryId);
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
