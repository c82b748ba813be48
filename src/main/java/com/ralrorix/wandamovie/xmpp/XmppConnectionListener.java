package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnectionListener implements ConnectionListener {

    private final static String TAG = XmppConnectionListener.class.getSimpleName();

    private XmppManager xmppManager;

    public XmppConnectionListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void connectionClosed() {
        LogUtil.log(TAG, "connectionClosed()...");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtil.log(TAG, "connectionClosedOnError()...");

        if (XmppManager.getConnection().isConnected()) {
            XmppManager.getConnection().disconnect();
        }

        // The check skips starting when a retry loop already runs. startReconnectionThread checks
        // isAlive again under its lock.
        if (!xmppManager.isReconnectionThreadRunning()) {
            xmppManager.startReconnectionThread();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        LogUtil.log(TAG, "reconnectingIn()...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.log(TAG, "reconnectionFailed()...");
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtil.log(TAG, "reconnectionSuccessful()...");
    }
}
