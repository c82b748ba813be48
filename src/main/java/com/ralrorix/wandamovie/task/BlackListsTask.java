/*
 * Fetches one page of the blacklist with a GET, paged by count and page, and stores the Response
 * for the caller. Unlike the blacklist add and destroy tasks, it uses http.get rather than
 * http.post.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class BlackListsTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/blacklists.json";
    private static final String TAG = BlackListsTask.class.getSimpleName();
    private static final String KEY_COUNT = "count";
    private static final String KEY_PAGE = "page";

    /**
     * Primitive ints default to 0, so an unset count or page is still sent, as the string "0".
     */
    private int count;
    private int page;

    public BlackListsTask() {
        setTaskId(TaskID.BLACK_LISTS_TASK);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // String.valueOf turns each int into its decimal text. For example, count 20 and page 2
        // produce count=20 and page=2 in the query.
        parameters.put(KEY_COUNT, String.valueOf(count));
        parameters.put(KEY_PAGE, String.valueOf(page));

        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
