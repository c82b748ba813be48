package com.ralrorix.wandamovie.xmpp;

import android.os.Handler;

import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppManager {

    public static final String XMPP_HOST = "im.chat-service.example";
    public static final int XMPP_PORT = 5222;
    public static final String XMPP_USERNAME = "xmpp_username";

    private static final String TAG = XmppManager.class.getSimpleName();
    /**
     * Static so that tasks read it through getConnection() without holding a manager. It stays
     * null until setConnection is called.
     */
    private static XMPPConnection connection;
    private String username;
    private String password;

    /**
     * taskList, running and futureTask are changed only while synchronized on taskList.
     */
    private List<Runnable> taskList;
    private Future<?> futureTask;
    private Thread reconnection;

    /**
     * True from the moment a task is submitted until runTask reports it done with nothing left to
     * start.
     */
    private boolean running = false;
    private static XmppService xmppService;
    private ConnectionListener connectionListener;
    private Handler handler;

    public XmppManager(XmppService xmppService) {
        this.xmppService = xmppService;
        this.connectionListener = new XmppConnectionListener(this);

        // For example, client ID "abc" and user_id "42" give "abc_42" as both the username and the
        // password.
        String appID = WeiboTopicApp.CLIENT_ID;
        String userId = PreferenceUtil.getInstance().getString("user_id");
        this.password = appID+"_"+userId;
        this.username = appID+"_"+userId;
        this.handler = new Handler();
        this.taskList = new ArrayList<Runnable>();
        // Created but not started. startReconnectionThread starts it on demand.
        this.reconnection = new ReconnectionThread(this);
    }

    public void connect() {
        if (!isConnected()) {
            LogUtil.log(TAG, "XmppManager connect...");
            addTask(new ConnectTask(this));
            runTask();
        }
    }

    public void disconnect() {
        LogUtil.log(TAG, "disconnect()...");
        this.terminatePersistentConnection();
    }

    public void terminatePersistentConnection() {
        LogUtil.log(TAG, "terminatePersistentConnection()...");
        // Unlike isConnected(), this needs a connection to have been set, because getConnection()
        // is dereferenced directly.
        if (getConnection().isConnected()) {
            getConnection().disconnect();
        }
    }

    public static XMPPConnection getConnection() {
        return connection;
    }

    public static void setConnection(XMPPConnection connection) {
        XmppManager.connection = connection;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public void startReconnectionThread() {
        synchronized (reconnection) {
            if (!reconnection.isAlive()) {
                // A Java Thread can run only once, so a finished one is replaced before start. A
                // thread still in NEW state is started as is.
                if (reconnection.getState() == Thread.State.TERMINATED) {
                    reconnection = new ReconnectionThread(this);
                }
                reconnection.setName("Xmpp Reconnection Thread");
                reconnection.start();
            }
        }
    }

    public void interruptReconnectionThread() {
        synchronized (reconnection) {
            if (reconnection.isAlive()) {
                reconnection.interrupt();
            }
        }
    }

    public boolean isReconnectionThreadRunning() {
        synchronized (reconnection) {
            return reconnection.isAlive();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void reregisterAccount() {
        // If the queue is idle, addTask submits RegisterTask at once and LoginTask waits in the
        // list. The runTask call then removes LoginTask and submits it.
        removeAccount();
        addTask(new RegisterTask(this));
        LogUtil.log(TAG,"reregisterAccount:add RegisterTask");
        addTask(new LoginTask(this));
        LogUtil.log(TAG,"reregisterAccount:add LoginTask");
        runTask();
    }

    public List<Runnable> getTaskList() {
        return taskList;
    }

    public Future<?> getFutureTask() {
        return futureTask;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Called by a task when it finishes. It clears running, submits the head of the list if there
     * is one, and counts the tracker down for the finished task. The tracker is counted down once
     * more if the submit returned null.
     */
    public void runTask() {
        LogUtil.log(TAG, "runTask()...");

        synchronized (taskList) {
            running = false;
            futureTask = null;

            if (!taskList.isEmpty())
            {
                Runnable runnable = taskList.get(0);
                taskList.remove(0);
                running = true;
                futureTask = xmppService.getTaskSubmitter().submit(runnable);
                // A null future means the submit did not produce a task, so the count added for it
                // is taken back.
                if (futureTask == null) {
                    xmppService.getTaskTracker().decrease();
                }
            }
        }
        xmppService.getTaskTracker().decrease();
        LogUtil.log(TAG, "runTask()...done");
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public boolean isRegistered() {
        return connection != null && connection.isConnected() && !connection.isAnonymous();
    }

    public String getXmppUser() {
        // Requires a non-null connection.
        return connection.getUser();
    }

    public void addTask(Runnable runnable) {
        LogUtil.log(TAG, "addTask(runnable)...");

        // The count goes up before queuing, so it covers both queued and running tasks.
        xmppService.getTaskTracker().increase();

        synchronized (taskList) {
            // Submits directly only when nothing is queued and nothing is running, which keeps
            // tasks in first-in, first-out order.
            if (taskList.isEmpty() && !running) {
                running = true;
                futureTask = xmppService.getTaskSubmitter().submit(runnable);
                if (futureTask == null) {
                    xmppService.getTaskTracker().decrease();
                }
            } else {
                taskList.add(runnable);
            }
        }
        LogUtil.log(TAG, "addTask(runnable)... done");
    }

    private void removeAccount() {
        PreferenceUtil.getInstance().remove(XMPP_USERNAME);
    }
}
