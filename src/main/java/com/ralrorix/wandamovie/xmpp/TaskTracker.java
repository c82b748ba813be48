package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;

public class TaskTracker {
    private final static String TAG = TaskTracker.class.getSimpleName();
    public int count;
    private XmppService xmppService;

    public TaskTracker(XmppService xmppService) {
        this.xmppService = xmppService;
    }

    public void increase() {
        synchronized (xmppService.getTaskTracker()) {
            xmppService.getTaskTracker().count++;
            // The log reads this instance's count. It shows the new value only when this instance
            // is the service's tracker.
            LogUtil.debug(TAG,"Incremented task count to " + count);
        }
    }

    public void decrease() {
        synchronized (xmppService.getTaskTracker()) {
            xmppService.getTaskTracker().count--;
            LogUtil.debug(TAG,"Decremented task count to " + count);
        }
    }
}
