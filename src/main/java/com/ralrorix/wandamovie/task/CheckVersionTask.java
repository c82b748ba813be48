/*
 * Queries the latest app version with a GET that describes the running device and build: OS
 * release and SDK level, the network operator code, the app channel from the app's properties and
 * the installed versionName. Nothing needs to be set before run, because doWork gathers every
 * value fresh each time it runs.
 */
package com.ralrorix.wandamovie.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.HashMap;

public class CheckVersionTask extends BaseTask {
    private static final String URL = "https://api.cinemaclub.example/app_versions/latest.json";
    private static final String TAG = CheckVersionTask.class.getSimpleName();

    public CheckVersionTask() {
        setTaskId(TaskID.CHECK_VERSION_TASK);
    }

    @Override
    protected void doWork() {
        TelephonyManager tm = (TelephonyManager) WeiboTopicApp.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        PackageManager pm = WeiboTopicApp.getContext().getPackageManager();

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", WeiboTopicApp.CLIENT_ID);
        parameters.put("oauth_token", UserManager.getInstance().getToken().getAccessToken());
        // A fixed value sent on every call; this task never varies it.
        parameters.put("os_type", "1");
        parameters.put("os_version", Build.VERSION.RELEASE);
        parameters.put("os_version_code", String.valueOf(Build.VERSION.SDK_INT));
        // getNetworkOperator returns the operator code as a string, which can be empty when the
        // device is not registered on a network.
        parameters.put("plmn", tm.getNetworkOperator());
        parameters.put("app_channel", WeiboTopicApp.getProperties().getProperty("APP_CHANNEL"));

        try {
            parameters.put("app_version",
                    pm.getPackageInfo(WeiboTopicApp.getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the request still goes out and reports
            // "0.0.0" as the version instead of aborting.
            parameters.put("app_version", "0.0.0");
            e.printStackTrace();
        }

        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }

}
