package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;

public class ReconnectionThread extends Thread {

    private static final String TAG = ReconnectionThread.class.getSimpleName();

    private XmppManager xmppManager;
    private int waiting = 10;

    public ReconnectionThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void run() {
        try {
            while (!this.isInterrupted()) {
                LogUtil.log(TAG, "Trying to reconnect in " + waiting + " seconds");
                // An interrupt during the sleep jumps to the catch and fires reconnectionFailed.
                // An interrupt that arrives between sleeps only ends the loop, with no callback.
                Thread.sleep(waiting * 1000L);
                if (!xmppManager.isConnected()) {
                    xmppManager.connect();
                } else {
                    xmppManager.interruptReconnectionThread();
                }
            }
        } catch (InterruptedException e) {
            LogUtil.error(TAG, "Failed to connect xmpp server. Caused by: " + e.getMessage());
            // The callback is posted through the manager's Handler, so it runs on the looper of
            // the thread that built XmppManager rather than on this thread.
            xmppManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }
}
