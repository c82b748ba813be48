/*
 * Lists buzzes from followed users with BuzzFollowTask in a pull-to-refresh screen; init shows a
 * wait dialog and restarts at page 1, and doTask requests whatever page mPage holds.
 */
package com.ralrorix.wandamovie.activity;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.task.BuzzFollowTask;

/**
 * 关注的消息
 * 
 */
public class BuzzFollowActivity extends BuzzPullToRefreshActivity {

    @Override
    public void init() {
        super.init();
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        mPage = 1;
        doTask();
    }

    @Override
    protected void doTask() {
    	BuzzFollowTask followTask = new BuzzFollowTask();
    	followTask.setPage(String.valueOf(mPage));
        executeTask(followTask, this);
    }

}
