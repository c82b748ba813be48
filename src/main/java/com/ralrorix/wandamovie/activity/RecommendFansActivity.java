/*
 * Loads suggested users into the inherited pull-to-refresh fans list, starting at page 1 and
 * sending mPage to the task as a string.
 */
package com.ralrorix.wandamovie.activity;

import com.ralrorix.wandamovie.task.SuggestionsUsersTask;

public class RecommendFansActivity extends FansPullToRefreshActivity {

    @Override
    public void init() {

        mPage = 1;
        doTask();
    }

    @Override
    protected void doTask() {

        SuggestionsUsersTask task = new SuggestionsUsersTask();
        task.setPage(String.valueOf(mPage));
        executeTask(task, this);
    }

}
