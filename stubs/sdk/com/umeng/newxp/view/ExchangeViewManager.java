/*
 * Stand-in for the Umeng app-recommendation wall (com.umeng.newxp), an ad service that is not
 * rebuilt here. With no promoted apps there is nothing to put in the list.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    public void addView(ViewGroup adView, ListView list) {
    }
}
