/*
 * Sets the avatar to an existing photo. doWork POSTs the client id, the access token and the photo
 * id. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 头像设置
 * 
 */
public class UsersUpdateAvatarTask extends BaseTask {

	private final static String TAG = UsersUpdateAvatarTask.class.getSimpleName();
	
	private final static String URL = "https://api.cinemahub.example/users/update_avatar.json";

	private int photoId;
	
	public UsersUpdateAvatarTask() {
		setTaskId(TaskID.USERS_UPDATE_AVATAR_TASK);
	}
	
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	
	/**
	 * Writes the same field as setPhotoId, so whichever of the two runs last decides the photo_id
	 * that is sent.
	 */
	public void setSourceId(int sourceId){
		this.photoId = sourceId;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
		parameters.put("oauth_token", UserManager
				.getInstance().getToken().getAccessToken());
		// There is no check here. If neither setter ran, photoId is still 0 and photo_id="0" is
		// sent.
		parameters.put("photo_id", String.valueOf(photoId));
		Response response = http.post(URL, parameters);
		setResponse(response);
		LogUtil.log(TAG, response.toString());
	}
}
