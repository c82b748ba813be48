/*
 * Requests a list of comments from the comments endpoint with an HTTP GET. Callers set any of six
 * optional query filters through the setters before the task runs. doWork always sends the client
 * id and the current user's access token and adds each filter that is non-empty. It then stores
 * the Response with setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 获取评论
 *
 */
public class CommentsTask extends BaseTask {
	/** log标记  */
	private static final String TAG = CommentsTask.class.getSimpleName();
	/** url */
	private static final String URL = "https://api.socialclub.example/comments.json";
	/**
	 * Filter values are kept as strings and passed to the server unchanged, so numeric ones such
	 * as count or page are not checked here. A null or empty value leaves that parameter out.
	 */
	private String type;
	private String sourceId;
	private String sinceId;
	private String maxId;
	private String count;
	private String page;
	
	public CommentsTask() {
		setTaskId(TaskID.COMMENTS_TASK);
	}
	
	/**
	设置评论类型
	*
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	设置source id 
	*
	 */
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	/**
	设置since id
	*
	 */
	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}
	
	/**
	设置max id
	*
	 */
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}
	
	/**
	设置count
	*
	 */
	public void setCount(String count) {
		this.count = count;
	}
	
	/**
	 * 设置page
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
		
		// TextUtils.isEmpty treats null and "" alike, so a setter that was never called and
		// setType("") both leave out the type key.
		if(!TextUtils.isEmpty(type)) {
			parameters.put("type", type);
		}
		if(!TextUtils.isEmpty(sourceId)) {
			parameters.put("source_id", sourceId);
		}
		if(!TextUtils.isEmpty(sinceId)) {
			parameters.put("since_id", sinceId);
		}
		if(!TextUtils.isEmpty(maxId)) {
			parameters.put("max_id", maxId);
		}
		if(!TextUtils.isEmpty(count)) {
			parameters.put("count", count);
		}
		if(!TextUtils.isEmpty(page)) {
			parameters.put("page", page);
		}
		Response resp = http
				.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
