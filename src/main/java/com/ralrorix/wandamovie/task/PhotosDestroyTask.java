/*
 * Asks the photo service by POST to delete one photo by id, signed with the app's client id and
 * the signed-in user's access token. The Response is kept for the task's caller and logged.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class PhotosDestroyTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/photos/destroy.json";

    private static final String TAG = PhotosDestroyTask.class.getSimpleName();

    private String photoId;

    public PhotosDestroyTask() {
        setTaskId(TaskID.PHOTOS_DESTROY_TASK);
    }

    /**
     * Set before doWork runs; doWork sends whatever id is held at that moment.
     */
    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
    
    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        // Needs a signed-in user with a token; the token is read when the task runs, not when it
        // is made.
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("id", photoId);
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
