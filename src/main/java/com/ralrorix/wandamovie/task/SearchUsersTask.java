/*
 * Searches users with a GET whose filters are all optional strings. Callers set any subset of
 * fields; doWork always sends the client id and the signed-in user's token, adds each filter only
 * when it is non-empty, then stores and logs the response. Values are sent as given, with no
 * parsing or range checks, so numeric filters such as ages or count stay the caller's text.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class SearchUsersTask extends BaseTask {

    private static final String URL = "https://api.sampleservice.example/search/users.json";

    private static final String TAG = SearchUsersTask.class.getSimpleName();

    /**
     * Each field stays null until set; null and "" are treated alike and leave that parameter out
     * of the request.
     */
    private String gender;
    private String distance;
    private String ageFrom;
    private String ageTo;
    private String isOnline;
    private String hasAvatar;
    private String count;
    private String page;
    private String keyWord;
    private String time;

    public SearchUsersTask() {
        setTaskId(TaskID.SEARCH_USERS_TASK);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAgeFrom(String ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(String ageTo) {
        this.ageTo = ageTo;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setHasAvatar(String hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setTime(String time){
        this.time = time;
    }
    
    @Override
    public void doWork() {
        LogUtil.log(TAG,URL);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token" ,UserManager.getInstance().getToken().getAccessToken());
        // TextUtils.isEmpty is true for null or zero length, so setGender("") acts like never
        // setting it, while a blank " " is not empty and is sent.
        if (!TextUtils.isEmpty(gender)) {
            parameters.put("gender", gender);
        }
        if (!TextUtils.isEmpty(distance)) {
            parameters.put("distance", distance);
        }
        if (!TextUtils.isEmpty(ageFrom)) {
            parameters.put("age_from", ageFrom);
        }
        if (!TextUtils.isEmpty(ageTo)) {
            parameters.put("age_to", ageTo);
        }
        if (!TextUtils.isEmpty(isOnline)) {
            parameters.put("is_online", isOnline);
        }
        if (!TextUtils.isEmpty(hasAvatar)) {
            parameters.put("has_avatar", hasAvatar);
        }
        // count and page are strings here, unlike PhotosTask, so "0" is sent as is rather than
        // dropped.
        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }
        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }
        // Some fields go out under other names: keyWord becomes "keyword" and time becomes
        // "period", so setTime("7") yields period=7.
        if (!TextUtils.isEmpty(keyWord)) {
            parameters.put("keyword", keyWord);
        }
        if (!TextUtils.isEmpty(time)) {
            parameters.put("period", time);
        }
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
