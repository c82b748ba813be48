package com.ralrorix.wandamovie.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XmppService extends Service {

    private static final String TAG = XmppService.class.getSimpleName();
    public static final String SERVICE_NAME = XmppService.class.getName();

    /**
     * These are static but assigned in onCreate, so a newer instance of the service replaces them
     * for every reader.
     */
    private static XmppManager xmppManager;
    private static ExecutorService executorService;
    private static TaskSubmitter taskSubmitter;
    private static TaskTracker taskTracker;
    private NetStateBroadcastReceiver mNetStateBroadcastReceiver;

    @Override
    public void onCreate() {
        LogUtil.log(TAG, "onCreate()...");

        // The submitter and tracker are built before the manager, because the manager's addTask
        // and runTask call both of them.
        this.executorService = Executors.newSingleThreadExecutor();
        this.taskSubmitter = new TaskSubmitter(this);
        this.taskTracker = new TaskTracker(this);
        this.xmppManager = new XmppManager(this);
        this.mNetStateBroadcastReceiver = new NetStateBroadcastReceiver();
        initReceiver();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.log(TAG, "onStart()...");
        // onStart leads to start(), then connect(), which submits a second runnable that calls the
        // manager's connect. The connect therefore takes two hops through the submitter.
        taskSubmitter.submit(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    @Override
    public void onDestroy() {
        LogUtil.log(TAG, "onDestroy()...");
        unregisterReceiver(mNetStateBroadcastReceiver);
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log(TAG, "onBind()...");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.log(TAG, "onRebind()...");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(TAG, "onUnbind()...");
        // Returning true asks Android to call onRebind when new clients bind again later.
        return true;
    }

    public void connect() {
        LogUtil.log(TAG, "connect()...");
        taskSubmitter.submit(new Runnable() {
            @Override
            public void run() {
                getXmppManager().connect();
            }
        });
    }

    public void disconnect() {
        LogUtil.log(TAG, "disconnect()...");
        taskSubmitter.submit(new Runnable() {
            @Override
            public void run() {
                getXmppManager().disconnect();
            }
        });
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public TaskSubmitter getTaskSubmitter() {
        return taskSubmitter;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }

    private void start() {
        LogUtil.log(TAG, "start()...");
        connect();
    }

    private void stop() {
        LogUtil.log(TAG, "stop()...");
        disconnect();
        // ExecutorService.shutdown refuses new work but lets work it already accepted run to the
        // end.
        executorService.shutdown();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStateBroadcastReceiver, filter);
    }

    private class NetStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network means there is no connectivity. Only a live network with
                // no connection triggers the retry loop.
                if (activeNetInfo != null) {
                    LogUtil.log(TAG, "net open");
                    boolean conn=xmppManager.isConnected();
                    LogUtil.log(TAG, "conn is "+conn);
                    if(!conn) {
                        xmppManager.startReconnectionThread();
                        LogUtil.log(TAG, "NetStateBroadcastReceiver:startReconnectionThread");
                    }

                } else {
                    LogUtil.log(TAG, "net close");
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed, so it does not escape onReceive.
                e.printStackTrace();
            }
        }
    }

}
