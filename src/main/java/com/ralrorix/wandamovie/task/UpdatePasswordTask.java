/*
 * Sends a new password for the account behind the current access token. doWork POSTs the client
 * id, the token and the password. It then hands the response to setResponse and logs it.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

/**
 * 修改密码
 */
public class UpdatePasswordTask extends BaseTask {

    private final static String TAG = UpdatePasswordTask.class.getSimpleName();

    private final static String URL = "https://api.cinemahub.example/account/update_password.json";

    private String newPassword;

    public UpdatePasswordTask() {
        setTaskId(TaskID.ACCOUNT_UPDATE_PASSWORD_TASK);
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // The password goes out as given, with no empty check, so setNewPassword must be called
        // first. No old password is part of this request.
        parameters.put("password", newPassword);
        Response response = http.post(URL, parameters);
        setResponse(response);
        LogUtil.log(TAG, response.toString());
    }
}
