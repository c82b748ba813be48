/*
 * Posts a user points update. doWork sends the client id, the access token, the type and the
 * points as strings. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class UpdateUserPointsTask extends BaseTask {

	private final static String TAG = UpdateUserPointsTask.class.getSimpleName();

	private final static String URL = "https://api.cinemahub.example/app_ads/update_user_points.json";

	private String type;
	private String points;

	public UpdateUserPointsTask() {
		setTaskId(TaskID.UPDATE_USER_POINTS_TASK);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
		// type and points are always sent, even when null, and are passed unchecked as strings.
		// Callers must therefore format points themselves, for example "10".
		parameters.put("type", type);
        parameters.put("points", points);
        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
	}
}
