/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), whose app can't be had here:
 * the API answers as it does on a phone without WeChat installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
