/*
 * Lists one user's statuses, with filters and paging. Each setter stores one field, and doWork
 * adds only the fields that are set. It sends them as a GET with the client id and access token,
 * then hands the response to setResponse and logs it. Numeric fields count as unset at zero or
 * below, and string fields count as unset when null or empty.
 */
package com.ralrorix.wandamovie.task;

import android.text.TextUtils;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 返回用户的兰旗列表
 */
public class StatusesUserTimelineTask extends BaseTask {

    private final static String TAG = StatusesUserTimelineTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/statuses/user_timeline.json";

    // 1=>只看文本, 2=>只看兰旗, 3=>只看评论, 4=>只看图片,7=>只看礼物
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_STATUS = 2;
    public final static int TYPE_COMMENTS = 3;
    public final static int TYPE_PHOTO = 4;
    public final static int TYPE_GIFT = 7;

    /**
     * ORDER_ASC and ORDER_DESC are the values meant for setOrder, but any other non-empty string
     * is sent unchanged.
     */
    public final static String ORDER_ASC = "asc";
    public final static String ORDER_DESC = "desc";

    private String userId;
    /**
     * int fields default to 0, so a fresh task sends none of type, count, page, since_id or
     * max_id.
     */
    private int type;
    private int count;
    private int page;

    private int sinceId;
    private int maxId;
    private String order;

    public StatusesUserTimelineTask() {
        setTaskId(TaskID.STATUSES_USER_TIMELINE_TASK);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        if (!TextUtils.isEmpty(userId)) {
            parameters.put("user_id", userId);
        }
        // Only the sign is checked, not the range, so any positive int is sent as its decimal
        // string. For example, TYPE_GIFT sends type=7.
        if (type > 0) {
            parameters.put("type", String.valueOf(type));
        }
        if (count > 0) {
            parameters.put("count", String.valueOf(count));
        }
        if (page > 0) {
            parameters.put("page", String.valueOf(page));
        }
        // since_id wins over max_id. With sinceId 10 and maxId 50, only since_id=10 is sent.
        // max_id=50 goes out only when sinceId is 0 or less.
        if (sinceId > 0) {
            parameters.put("since_id", String.valueOf(sinceId));
        } else if (maxId > 0) {
            parameters.put("max_id", String.valueOf(maxId));
        }
        if (!TextUtils.isEmpty(order)) {
            parameters.put("order", order);
        }
        Response resp = http.get(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
