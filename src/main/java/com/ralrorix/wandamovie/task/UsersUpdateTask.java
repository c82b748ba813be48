/*
 * Updates profile fields of the account behind the current access token. Each setter stores one
 * string. doWork adds to the form map only the fields that are non-empty and POSTs them with the
 * client id and the token. It then hands the response to setResponse and logs it. A task with no
 * fields set still sends a request, carrying just client_id and oauth_token.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class UsersUpdateTask extends BaseTask {

	private final static String TAG = UsersUpdateTask.class.getSimpleName();

	private final static String URL = "https://api.cinemahub.example/users/update.json";

	/**
	 * All eight fields start null and stay out of the request until they are set to a non-empty
	 * string.
	 */
	private String name; // 昵称
	private String city;
	private String gender; // 性别
	private String birthday;
	private String introduction; // 简介
	private String job; // 工作
	private String interest; // 兴趣爱好
	private String avatar;

	public UsersUpdateTask() {
		setTaskId(TaskID.USERS_UPDATE_TASK);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token", UserManager
				.getInstance().getToken().getAccessToken());
		// Empty strings are skipped, so this task cannot clear a field to blank. setCity("") sends
		// no city at all, the same as never calling setCity.
		if (!TextUtils.isEmpty(name)) {
			parameters.put("name", name);
		}
		if (!TextUtils.isEmpty(city)) {
			parameters.put("city", city);
		}
		if (!TextUtils.isEmpty(gender)) {
			parameters.put("gender", gender);
		}
		if (!TextUtils.isEmpty(birthday)) {
			parameters.put("birthday", birthday);
		}
		if (!TextUtils.isEmpty(introduction)) {
			parameters.put("introduction", introduction);
		}
		if (!TextUtils.isEmpty(job)) {
			parameters.put("job", job);
		}
		if (!TextUtils.isEmpty(interest)) {
			parameters.put("interest", interest);
		}
		if (!TextUtils.isEmpty(avatar)) {
			// avatar is sent here as a plain string. This is separate from UsersUpdateAvatarTask,
			// which sets the avatar by photo id.
			parameters.put("avatar", avatar);
		}
		Response response = http.post(URL, parameters);
		setResponse(response);
		LogUtil.log(TAG, response.toString());
	}
}
