/*
 * Sends a gift with an authenticated POST. setId supplies the id value and setReceiverId the
 * receiver. doWork adds each non-empty value as id or receiver_id before posting, then stores and
 * logs the Response.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 赠送礼物
 */
public class GiftsSendTask extends BaseTask {
	private static final String TAG = GiftsSendTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/gifts/send.json";
	
	private String id;
	// 礼物接收者ID
	private String receiverId;
	
	public GiftsSendTask() {
		setTaskId(TaskID.GIFTS_SEND_TASK);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		if(!TextUtils.isEmpty(id)) {
			parameters.put("id", id);
		}
		// Each value is checked on its own, so a missing receiver drops only receiver_id while id
		// is still sent.
		if(!TextUtils.isEmpty(receiverId)) {
			parameters.put("receiver_id", receiverId);
		}
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
