/*
 * Reposts an existing status, with optional text and location. The setters only store values, and
 * doWork reads all of them at once, so every setter must be called before doWork. doWork builds a
 * form map with the client id and the access token and POSTs it. type, source_id and text are
 * always put into the map, even when null. lat and lng are added only when non-empty. The response
 * goes to setResponse and is then logged.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 转播
 */
public class StatusesRepostTask extends BaseTask {

    private final static String TAG = StatusesRepostTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/statuses/repost.json";

    private String type;
    private String sourceId;
    private String text;
    private String lat;
    private String lng;

    public StatusesRepostTask() {
        setTaskId(TaskID.STATUSES_REPOST_TASK);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("type", type);
        parameters.put("source_id", sourceId);
        parameters.put("text", text);
        // Each coordinate is checked on its own, so setting only lat sends lat without lng.
        if (!TextUtils.isEmpty(lat)) {
            parameters.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            parameters.put("lng", lng);
        }
        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
