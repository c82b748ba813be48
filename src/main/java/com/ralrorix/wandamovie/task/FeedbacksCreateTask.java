/*
 * Posts a feedback message with the sender's email, authenticated with the client id and access
 * token. Both values are fixed by the constructor, and the Response is stored and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 发送客户端反馈
 */
public class FeedbacksCreateTask extends BaseTask {

	private static final String TAG = FeedbacksCreateTask.class.getSimpleName();
	private static final String URL = "https://api.socialclub.example/feedbacks/create.json";

	private String email;
	private String text;

	public FeedbacksCreateTask(String email, String text) {
		this.email = email;
		this.text = text;

		setTaskId(TaskID.FEEDBACKS_CREATE_TASK);
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token",
				UserManager.getInstance().getToken().getAccessToken());
		// Unlike the optional fields of the other tasks, email and text are put in with no check,
		// so null or empty values are passed straight to http.post.
		parameters.put("email", email);
		parameters.put("text", text);

		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
