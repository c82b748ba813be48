package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import org.jivesoftware.smack.packet.Presence;

public class LoginTask implements Runnable {
    private final static String TAG = LoginTask.class.getSimpleName();
    private XmppManager xmppManager;

    public LoginTask(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void run() {
        LogUtil.log(TAG, "LoginTask is running...");
            // If already authenticated, login is skipped, but runTask is still needed or the next
            // queued task would never be submitted.
            if (xmppManager.isAuthenticated()) {
                LogUtil.log(TAG, "Login already");
                xmppManager.runTask();
                return;
            }

        try {
            LogUtil.log(TAG, "username=" + xmppManager.getUsername());
            XmppManager.getConnection().login(xmppManager.getUsername(), xmppManager.getPassword());

            Presence presence = new Presence(Presence.Type.available);
            XmppManager.getConnection().sendPacket(presence);
            PreferenceUtil.getInstance().putString(XmppManager.XMPP_USERNAME, xmppManager.getUsername());

            LogUtil.log(TAG, "Login successfully");

            // Listeners are attached only after a successful login, so a failed login adds none.
            if (xmppManager.getConnectionListener() != null) {
                XmppManager.getConnection().addConnectionListener(xmppManager.getConnectionListener());
            }
            XmppManager.getConnection().getChatManager().addChatListener(new XmppChatListener());
            xmppManager.runTask();
        } catch (Exception e) {
            LogUtil.error(TAG, "Failed to login to xmpp server. Caused by: " + e.getMessage());

            // getMessage() can be null, so it is checked first. Because this task still counts as
            // running, addTask appends RegisterTask to the list, and the runTask that follows
            // removes it and submits it.
            if (e.getMessage() != null && e.getMessage().contains("Already logged in")) {
                xmppManager.runTask();
            } else {
                xmppManager.addTask(new RegisterTask(xmppManager));
                xmppManager.runTask();
            }
        }
    }

}
