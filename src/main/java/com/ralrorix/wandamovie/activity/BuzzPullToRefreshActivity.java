/*
 * Base screen for paged lists of Buzz items, where a subclass's doTask sends the request for page
 * mPage. Pulling down resets the page to 1, and tapping the footer advances it by one. Both paths
 * end in onTaskFinished. The isMore flag tells it whether to build a new adapter or append to the
 * current one. A failed extra page is undone so the same page can be asked for again. Tapping an
 * item opens a detail screen chosen by the item's type.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.BuzzAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @description 显示wandamovie topic的Activity
 */
public abstract class BuzzPullToRefreshActivity extends
		PullToRefreshListActivity {

	/**
	 * Rebuilt on each successful first-page load and extended on each successful extra-page load.
	 */
	protected BuzzAdapter mAdapter;
	/**
	 * Set by LoadingMore and cleared in onTaskFinished on both success and failure, so it marks
	 * only the reply that is still pending.
	 */
	protected boolean isMore = false;// 显示更多
	/**
	 * Page doTask should ask for. For example, page 2 then a tap on more asks for 3, and if that
	 * fails it goes back to 2, so the next tap asks for 3 again.
	 */
	protected int mPage;

	/**
	 * Subclasses start their request here and read mPage; the result arrives through
	 * onTaskFinished.
	 */
	protected abstract void doTask();

	@Override
	public void onTaskFinished(Object object) {
		// A null response means the task produced no reply, so the progress dialog is cleared.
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

		if (resp == null) {
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		} else {
			mPullToRefreshListView.onRefreshComplete();
			// Only a 200 reply changes the list; any other code keeps the current items.
			if (resp.getStatusCode() == 200) {
				// 成功
				ArrayList<Buzz> mList = Buzz.constructBuzz(resp.asJsonObject());
				if (isMore) {
					isMore = false;
					// 加载更多状态还原
					mMore.setVisibility(View.VISIBLE);
					mLoading.setVisibility(View.GONE);
					mAdapter.addBuzz(mList);
					mAdapter.notifyDataSetChanged();
				} else {
					// A first or refreshed page replaces the list by attaching a new adapter
					// instead of clearing the old one.
					mAdapter = new BuzzAdapter(this, mList);
					mListview.setAdapter(mAdapter);
				}
			}
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		}
	}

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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Buzz buzz = (Buzz) parent.getItemAtPosition(position);

		// Reposts open the reposted status, Weibo items open the Weibo detail with their status,
		// and any other type opens the item itself.
		int typeId = buzz.getType();
		Intent intent;
		switch (typeId) {
		case BuzzDetailActivity.STATUS_REPOST_STATUS:
		case BuzzDetailActivity.STATUS_REPOST_COMMENT:// 如果是转发微博，显示详情
			intent = new Intent(this, BuzzDetailActivity.class);
			intent.putExtra("extra_buzz", buzz.getRepostedStatus());
			startActivity(intent);
			break;
		case BuzzDetailActivity.STATUS_WEIBO: // 如果是新浪微博，跳转到微博详情
			intent = new Intent(this, WeiboDetailActivity.class);
			intent.putExtra("weibo_status", buzz
					.getWeiboStatus());
			startActivity(intent);
			break;
		default:
			intent = new Intent(this, BuzzDetailActivity.class);
			intent.putExtra("extra_buzz", buzz);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	/**
	 * Hiding the footer before the request means it can't be tapped again while a page loads;
	 * onTaskFinished restores it either way.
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

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		case PullToRefreshListView.STATE_REFRESHING:// 下拉刷新
			// isMore is left as it is, so a successful reply replaces the adapter.
			mPage = 1;
			doTask();
			break;
		}
	}

}
