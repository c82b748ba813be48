/*
 * Requests the public timeline with a GET, narrowed by up to eleven optional filters that callers
 * set through the setters before run. These cover gender, age range, distance, is_online,
 * has_avatar, paging and period. doWork copies only the non-empty filters into the parameter map,
 * always adds the credentials and a fixed api_version, and stores the Response after logging it.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class BuzzNearByTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/statuses/public_timeline.json";
    private static final String TAG = BuzzNearByTask.class.getSimpleName();

    /**
     * Every filter is a String, so values such as distance or the age bounds are passed through as
     * text with no numeric parsing or range check. Any filter left unset stays null.
     */
    private String gender, distance, age_from, age_to, is_online, has_avatar, since_id, max_id, count,
            page, period;

    public BuzzNearByTask() {
        setTaskId(TaskID.BUZZ_NEARBY_TASK);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public void setHas_avatar(String has_avatar) {
        this.has_avatar = has_avatar;
    }

    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }

    public void setMax_id(String max_id) {
        this.max_id = max_id;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // Each filter follows the same rule: TextUtils.isEmpty treats null and "" alike, so a
        // filter that was never set, or was set to "", is left out. For example, setting only
        // gender and count yields five keys: client_id, oauth_token, gender, count and
        // api_version.
        if (!TextUtils.isEmpty(gender)) {
            parameters.put("gender", gender);
        }

        if (!TextUtils.isEmpty(distance)) {
            parameters.put("distance", distance);
        }

        if (!TextUtils.isEmpty(age_from)) {
            parameters.put("age_from", age_from);
        }

        if (!TextUtils.isEmpty(age_to)) {
            parameters.put("age_to", age_to);
        }

        if (!TextUtils.isEmpty(is_online)) {
            parameters.put("is_online", is_online);
        }

        if (!TextUtils.isEmpty(has_avatar)) {
            parameters.put("has_avatar", has_avatar);
        }

        if (!TextUtils.isEmpty(since_id)) {
            parameters.put("since_id", since_id);
        }

        if (!TextUtils.isEmpty(max_id)) {
            parameters.put("max_id", max_id);
        }

        if (!TextUtils.isEmpty(count)) {
            parameters.put("count", count);
        }

        if (!TextUtils.isEmpty(page)) {
            parameters.put("page", page);
        }

        if (!TextUtils.isEmpty(period)) {
            parameters.put("period", period);
        }
        
        // api_version is added after the filters without any condition, so it is present even when
        // every filter is left out.
        parameters.put("api_version", "1.1");

        Response resp = http.get(URL, parameters);
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);

    }

}
