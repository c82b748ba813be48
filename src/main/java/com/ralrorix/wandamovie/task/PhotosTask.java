/*
 * Fetches a page of a user's photos with a GET carrying the client id, the signed-in user's token
 * and the target user id. The numeric paging fields are sent only when positive, so their default
 * 0 leaves them out of the request.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class PhotosTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/photos.json";

    private static final String TAG = PhotosTask.class.getSimpleName();

    private String userId;
    private int count;
    private int page;
    private int sinceId;
    private int maxId;

    public PhotosTask() {
        setTaskId(TaskID.PHOTOS_TASK);
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setCount(int count) {
        this.count = count;
    }
    
    public void setPage(int page) {
        this.page = page;
    }
    
    public void setSinceId(int sinceId) {
        this.sinceId = sinceId;
    }
    
    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("user_id", userId);
        // Zero or negative values are dropped, e.g. setCount(0) sends no count at all.
        if (count > 0) {
            parameters.put("count", String.valueOf(count));
        }
        if (page > 0) {
            parameters.put("page", String.valueOf(page));
        }
        // since_id wins over max_id: with sinceId=5 and maxId=10 only since_id=5 is sent, and
        // maxId is used only when sinceId is 0 or negative.
        if (sinceId > 0) {
            parameters.put("since_id", String.valueOf(sinceId));
        } else if (maxId > 0) {
            parameters.put("max_id",String.valueOf(maxId));    
        }
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
