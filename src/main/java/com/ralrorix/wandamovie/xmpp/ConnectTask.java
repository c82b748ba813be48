package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Connects to the chat server and leads on to the login (which registers the account when it
 * has none yet); a failed connection is tried again by the reconnection thread.
 */
public class ConnectTask implements Runnable {
    private final static String TAG = ConnectTask.class.getSimpleName();
    private XmppManager xmppManager;

    public ConnectTask(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void run() {
        LogUtil.log(TAG, "ConnectTask is running...");
        if (!xmppManager.isConnected()) {
            ConnectionConfiguration config = new ConnectionConfiguration(XmppManager.XMPP_HOST,
                    XmppManager.XMPP_PORT);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSASLAuthenticationEnabled(false);
            config.setCompressionEnabled(false);
            // The app reconnects by itself (ReconnectionThread), and LoginTask sends the presence.
            config.setReconnectionAllowed(false);
            config.setSendPresence(false);
            XMPPConnection connection = new XMPPConnection(config);
            XmppManager.setConnection(connection);
            try {
                connection.connect();
                LogUtil.log(TAG, "XMPP connected successfully");
                xmppManager.addTask(new LoginTask(xmppManager));
            } catch (XMPPException e) {
                LogUtil.error(TAG, "XMPP connection failed: " + e.getMessage());
                xmppManager.startReconnectionThread();
            }
        } else {
            LogUtil.log(TAG, "XMPP connected already");
        }
        xmppManager.runTask();
    }
}
