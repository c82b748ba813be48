/*
 * Base screen for paged user lists, such as fans and followees. A subclass's doTask requests page
 * mPage. Pull-to-refresh resets it to 1, and the footer's more button advances it. onTaskFinished
 * either replaces the adapter or appends to it, depending on isMore, and a failed extra page gives
 * its page number back. Tapping a user opens that user's zone screen.
 */
package com.ralrorix.wandamovie.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.FansAdapter;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @description 显示粉丝和收听者Activity,有下拉刷新和上拉加载更多功能
 */
public abstract class FansPullToRefreshActivity extends PullToRefreshListActivity {

	/**
	 * Rebuilt on each successful first-page load and extended when more users arrive.
	 */
	protected FansAdapter mAdapter;
	/**
	 * Set by LoadingMore and cleared in onTaskFinished on success or failure.
	 */
	protected boolean isMore = false;// 显示更多
	/**
	 * Page doTask should ask for: 1 after refresh, one more per more tap, and one less after a
	 * failed more.
	 */
	protected int mPage;

	/**
	 * Subclasses send their request here and read mPage.
	 */
	protected abstract void doTask();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listitem_footer_layout_more_textview:
			LoadingMore();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = (User) parent.getItemAtPosition(position);

		// 进入好友主页
		if (user != null) {
			// A null item, which a header or footer row can give, opens nothing.
			ActivityUtil.showZoneActivity(this, user);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		case PullToRefreshListView.STATE_REFRESHING:// 下拉刷新
			// isMore is left unchanged, so a successful reply replaces the adapter.
			mPage = 1;
			doTask();
			break;
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();

		// A failed load closes the refresh header; a failed "more" also gives its page back.
		if (resp == null || resp.getStatusCode() != 200) {
			mPullToRefreshListView.onRefreshComplete();
			if (isMore) {
				isMore = false;
				mPage--;
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		}
		// With no response only the dialog is removed here.
		if (resp == null) {
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		} else {
			mPullToRefreshListView.onRefreshComplete();

			if (resp.getStatusCode() == 200) {
				// 成功
				ArrayList<User> mList = User.constructUsers(resp.asJsonObject());
				if (isMore) {
					isMore = false;
					// 加载更多状态还原
					mMore.setVisibility(View.VISIBLE);
					mLoading.setVisibility(View.GONE);
					mAdapter.addUsers(mList);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new FansAdapter(this, mList);
					mListview.setAdapter(mAdapter);
				}
			}
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		}
	}

	/**
	 * The spinner replaces the footer until onTaskFinished restores it.
	 */
	private void LoadingMore() {
		// 加载更多
		isMore = true;
		mPage++;
		// 隐藏更多按钮，显示loading提示菊花
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		doTask();
	}

}
