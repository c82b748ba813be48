/*
 * Shows the splash layout and then opens MainPathActivity. When the network is up and the current
 * user is a guest, it first requests a token with the guest grant type and moves on when that task
 * finishes, whatever the result. Otherwise it waits two seconds and moves on. On a 200 reply, the
 * new access token is written into the token object held by UserManager.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.OAuth2AccessTokenTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.response.OAuth2AccessTokenResponse;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.NetworkUtil;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        init();
    }

    private void init() {

        // Both conditions are needed: when offline or not a guest, no token is requested, and the
        // delayed path runs instead.
        if (NetworkUtil.isNetworkAvailable(this) && UserManager.getInstance().isGuest()) {
            doOauth2AccessTokenTask();
        } else {
            Handler handler = new Handler();
            // Posted to a handler on the UI thread; goToMain runs 2000 ms later.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    goToMain();
                }
            }, 2000L);
        }
    }

    @Override
    public void onTaskFinished(Object object) {

        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response is only logged; navigation below still happens.
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
        } else {
            switch (task.getTaskId()) {
                case TaskID.OAUTH2_ACCESS_TOKEN_TASK:
                    if (resp.getStatusCode() == 200) {
                        OAuth2AccessTokenResponse response = new OAuth2AccessTokenResponse(resp.asJsonObject());
                        // The token object held by UserManager is updated in place; it is not
                        // replaced.
                        OAuth2AccessToken token = UserManager.getInstance().getToken();
                        token.setAccessToken(response.getAccessToken());
                    }
                    break;
            }
        }
        // Reached for every finished task, so the splash screen never waits on a failed request.
        goToMain();
    }

    private void doOauth2AccessTokenTask() {

        OAuth2AccessTokenTask task = new OAuth2AccessTokenTask();
        task.setGrantType("guest");
        executeTask(task, this);
    }

    private void goToMain() {

        Intent intent = new Intent(this, MainPathActivity.class);
        startActivity(intent);
        // Closing the splash screen removes it from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

}
