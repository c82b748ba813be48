/*
 * Stand-in for the Umeng app-recommendation wall (com.umeng.newxp), an ad service that is not
 * rebuilt here. A request for the promoted apps answers on the main thread with an empty list.
 */
package com.umeng.newxp.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.newxp.Promoter;

import java.util.ArrayList;

public class ExchangeDataService {

    /** The status of a request that was answered. */
    public static final int STATUS_OK = 1;

    /** With no promoted apps, installed ones have nothing to be filtered from. */
    public void setFilterInstalledApp(boolean filter) {
    }

    public void requestDataAsyn(Context context,
            final XpListenersCenter.ExchangeDataRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.dataReceived(STATUS_OK, new ArrayList<Promoter>());
            }
        });
    }
}
