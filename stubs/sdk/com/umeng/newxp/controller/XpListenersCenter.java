/*
 * Stand-in for the Umeng app-recommendation wall (com.umeng.newxp), an ad service that is not
 * rebuilt here: its listener types.
 */
package com.umeng.newxp.controller;

import com.umeng.newxp.Promoter;

import java.util.List;

public class XpListenersCenter {

    public interface ExchangeDataRequestListener {
        void dataReceived(int status, List<Promoter> promoters);
    }
}
