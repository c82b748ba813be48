/*
 * Loads a followings list page by page through FriendshipsFollowingsTask, using the inherited
 * mPage; init resets it to 1 and fetches the first page.
 */
package com.ralrorix.wandamovie.activity;

import com.ralrorix.wandamovie.task.FriendshipsFollowingsTask;

public class MyFollowingFansActivity extends FansPullToRefreshActivity {

	@Override
	public void init() {
		mPage = 1;
		doTask();
	}

	@Override
	protected void doTask() {
		FriendshipsFollowingsTask task = new FriendshipsFollowingsTask();
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
