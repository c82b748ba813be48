/*
 * Common base for request tasks. A subclass sets its task id in its constructor, run delegates to
 * doWork, and doWork stores its result with setResponse so callers can read getResponse
 * afterwards.
 */
package com.ralrorix.wandamovie.task;

import com.ralrorix.wandamovie.net.HttpClientHelper;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;

public abstract class BaseTask implements Runnable {
    /**
     * Static, so one helper from getInstance is shared by every task object of every subclass.
     */
    protected static HttpClientHelper http = HttpClientHelper.getInstance();
    private Response mResponse;
    private int mTaskId;
    private OAuth2AccessToken mToken;

    public BaseTask() {
	}
    
    public BaseTask(int taskId) {
        setTaskId(taskId);
    }

    public BaseTask(int taskId, OAuth2AccessToken token) {
        setTaskId(taskId, token);
    }

    protected void setTaskId(int taskId) {
        // The one-argument form resets any previously set token to null.
        setTaskId(taskId, null);
    }

    protected void setTaskId(int taskId, OAuth2AccessToken token) {
        this.mTaskId = taskId;
        this.mToken = token;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public OAuth2AccessToken getToken() {
        return mToken;
    }

    public Response getResponse() {
        // Null until doWork has called setResponse.
        return mResponse;
    }

    protected void setResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

    @Override
    public void run() {
        doWork();
    }

    protected abstract void doWork();
}
