/*
 * Starts a deposit by POSTing type and total_fee, together with the client id and the current
 * user's access token, to the deposit endpoint, then stores and logs the Response. Call both
 * setters before run, because doWork reads the fields only at that moment.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class AccountDepositTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/account/deposit.json";
    private static final String TAG = AccountDepositTask.class.getSimpleName();

    private String type;
    /**
     * Kept as a String and sent verbatim. No parsing or range check happens here, so the amount's
     * format is whatever the caller supplies.
     */
    private String total_fee;

    public AccountDepositTask() {
        setTaskId(TaskID.ACCOUNT_DEPOSIT_TASK);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        parameters.put("type", type);
        parameters.put("total_fee", total_fee);

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
