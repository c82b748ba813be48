/*
 * Fetches a user's followers list with an authenticated GET. The user id, page size and page
 * number set through the setters are each optional and are added to the query only when non-empty.
 * doWork stores the Response with setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取某用户的粉丝列表
 */
public class FriendshipsFollowersTask extends BaseTask {
	private static final String TAG = FriendshipsFollowingsTask.class
			.getSimpleName();
	private static final String URL = "https://api.socialclub.example/friendships/followers.json";

	private String userId;
	/**
	 * count and page are strings passed through as given; for example, setCount("20") and
	 * setPage("2") add count=20 and page=2 to the query.
	 */
	private String count;
	private String page;

	public FriendshipsFollowersTask() {
		setTaskId(TaskID.FRIENDSHIPS_FOLLOWERS_TASK);
	}

	/**
	 * @param userId
	 *            用户的user_id
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 设置每页的数量
	 */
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
		// When no user id is set, the request carries only the credentials and any paging values.
		if (!TextUtils.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}
		if (!TextUtils.isEmpty(count)) {
			parameters.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			parameters.put("page", page);
		}
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
