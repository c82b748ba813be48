package com.ralrorix.wandamovie.xmpp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Hands the XMPP tasks to the service's one worker thread, in order.
 */
public class TaskSubmitter {

    private final XmppService xmppService;

    public TaskSubmitter(XmppService xmppService) {
        this.xmppService = xmppService;
    }

    /**
     * The task's future, or null when there is no task or the service has stopped its worker.
     */
    public Future<?> submit(Runnable task) {
        ExecutorService executor = xmppService.getExecutorService();
        if (task == null || executor.isShutdown()) {
            return null;
        }
        return executor.submit(task);
    }
}
