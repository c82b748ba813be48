/*
 * Sets a RenRen status through the REST endpoint's status.set method. doWork fills the map from
 * two index-aligned arrays, MD5-hashes the same pairs plus the app secret into "sig", POSTs, and
 * stores and logs the response.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;

import java.util.HashMap;

public class RenRenStatusesUpdateTask extends BaseTask {
    
    private static final String URL = "https://api.renren.com/restserver.do";
    
    private static final String TAG = RenRenStatusesUpdateTask.class.getSimpleName();
    
    private String content;
    
    public RenRenStatusesUpdateTask() {
        setTaskId(TaskID.RENREN_STATUSES_UPDATE_TASK);
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void doWork() {
        // keys and values must stay index-aligned and in this order: the loop pairs keys[i] with
        // values[i], and the signature text follows array order, not the map's order.
        String[] keys = { 
                "access_token",
                "format",
                "method",
                "status",
                "v",
        };
        String[] values = {
                UserManager.getInstance().getRenrenToken().getAccessToken(),
                "json",
                "status.set",
                content,
                "1.0",
        };
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Signature base: key=value pairs concatenated in key order, followed by the app secret
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i < keys.length; i++) {
            parameters.put(keys[i], values[i]);
            sb.append(keys[i] + "=" + values[i]);
        }
        // Pairs are joined with no separator: with token T and content hi the hashed text is
        // access_token=Tformat=jsonmethod=status.setstatus=hiv=1.0 followed by the secret.
        String secret = MD5Util.getMD5(sb.toString() + RenRenOAuth.RENREN_APP_SECRET);
        parameters.put("sig", secret);
        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
