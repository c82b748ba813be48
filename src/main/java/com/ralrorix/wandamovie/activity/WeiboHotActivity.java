/*
 * Shows a paged, pull-to-refresh list of hot statuses, with offline and online start-up paths in
 * init. Offline, init builds the list from the cache manager and hides the footer, so no paging is
 * offered. Online, it shows a wait dialog and requests page 1. The page, new-count and favorite
 * requests all report back through onTaskFinished, which branches on the task id. Those callbacks,
 * the pull-to-refresh handler, the broadcast receiver and the footer click share mPage, isMore and
 * sinceId. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralrorix.wandamovie.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.WeiboAdapter;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.manager.WeiboCacheManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CreateFavoritesTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.WeiboHotStatusCountTask;
import com.ralrorix.wandamovie.task.WeiboHotStatusTask;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;
import com.ralrorix.wandamovie.view.ToastAndDialog;

import java.util.ArrayList;

public class WeiboHotActivity extends PullToRefreshListActivity implements
		InitView, WeiboAdapter.OnFavoriteListener {

	private static final String TAG = WeiboHotActivity.class.getSimpleName();

	/**
	 * Action of the broadcast that makes this screen show the wait dialog and reload from page 1.
	 */
	public static final String ACTION_WEIBO_REFRESH_FILTER = "action_weibo_refresh_filter";

	private WeiboAdapter mAdapter;

	private ArrayList<WeiboStatus> mArrayList;

	/**
	 * True from LoadingMore until the page task finishes. It decides whether the result is
	 * appended or replaces the list, and whether a failure rolls mPage back.
	 */
	private boolean isMore;

	/**
	 * One-based page number sent with each page request. Refresh and broadcast reset it to 1,
	 * LoadingMore adds one, and a failed "more" load takes it back.
	 */
	private int mPage = 1;

	/**
	 * Id of the top status from the last successful full reload, null before the first one; it is
	 * sent with the count request.
	 */
	private String sinceId;

	private WeiboCacheManager mWeiboCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiver();
	}

	@Override
	public void init() {
		super.init();
		mWeiboCacheManager = new WeiboCacheManager();
		// Without a network, the cache path runs and no request is made.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			mWeiboCacheManager.initWeiboHotCache();
			doWeiboGetCache();
		} else {
			mArrayList = new ArrayList<WeiboStatus>();
			mAdapter = new WeiboAdapter(this, mArrayList);
			mAdapter.setFavoriteListener(this);
			mListview.setDivider(null);
			mListview.setAdapter(mAdapter);
			showDialog(Constants.DIALOG_PLEASE_WAIT);
			doWeiboHotStatusTask();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFilterReceiver);
		super.onDestroy();
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// A failed load closes the refresh header; a failed "more" also gives its page back.
		if (task.getTaskId() == TaskID.WEIBO_HOT_STATUS_TASK && (resp == null || resp.getStatusCode() != 200)) {
			mPullToRefreshListView.onRefreshComplete();
			if (isMore) {
				isMore = false;
				mPage--;
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		}
		// A null response for any task only dismisses the wait dialog.
		if (null == resp) {
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
		} else {
			switch (task.getTaskId()) {
			case TaskID.WEIBO_HOT_STATUS_TASK:
				mPullToRefreshListView.onRefreshComplete();
				if (resp.getStatusCode() == 200) {
					// mArrayList is reassigned to the parsed page; the adapter's contents change
					// only through its add and clear calls below.
					mArrayList = WeiboStatus.constructWeiboStatus(resp
							.asJsonObject());
					if (isMore) {
						isMore = false;
						mMore.setVisibility(View.VISIBLE);
						mLoading.setVisibility(View.GONE);
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetChanged();
					} else {
						// This is a full reload (page 1). It replaces the rows and stores the raw
						// response in the cache manager that init's offline path reads.
						mAdapter.clearWeiboStatus();
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetInvalidated();
						mWeiboCacheManager.setWeiboHotCache(resp
								.getResponseStr());
						if (mArrayList.size() > 0) {
							// The count asks how many statuses are newer than the previous load's
							// top entry; then this load's top entry becomes sinceId.
							doWeiboHotStatusCountTask();
							sinceId = String
									.valueOf(mArrayList.get(0).getId());
						}
					}
				}
				removeDialog(Constants.DIALOG_PLEASE_WAIT);
				break;
			case TaskID.WEIBO_HOT_STATUS_COUNT_TASK:
				if (resp.getStatusCode() == 200) {
					// A missing key counts as 0, which shows the "no new content" toast.
					int count = resp.asJsonObject().optInt("hot_statuses_count", 0);
					if (count > 0) {
						ToastAndDialog.Toast(getParent(), "获取" + count + "条新内容", 3000,
								WeiboTopicApp.APP.DM.widthPixels);
					} else {
						ToastAndDialog.Toast(getParent(), "暂无新内容", 3000,
								WeiboTopicApp.APP.DM.widthPixels);
					}
				}
				break;
			case TaskID.WEIBO_CREATE_FAVORITES_TASK:
				if (resp.getStatusCode() == 200) {
					WeiboTopicApp.showToast(R.string.favorite_success);
				} else {
					WeiboTopicApp.showToast(R.string.favorite_fail);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the footer's "more" text starts paging; every click still reaches the superclass
		// handler.
		case R.id.listitem_footer_layout_more_textview:
			LoadingMore();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped status object itself is handed to the detail screen under the "weibo_status"
		// extra.
		WeiboStatus status = (WeiboStatus) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, WeiboDetailActivity.class);
		intent.putExtra("weibo_status", status);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returning false leaves long clicks unconsumed.
		return false;
	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		// pulled to refresh: reload from the first page
		case PullToRefreshListView.STATE_REFRESHING:
			mPage = 1;
			doWeiboHotStatusTask();
			break;
		}

	}

	private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_WEIBO_REFRESH_FILTER)) {
				showDialog(Constants.DIALOG_PLEASE_WAIT);
				mPage = 1;
				doWeiboHotStatusTask();
			}
		}
	};

	private void initReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_WEIBO_REFRESH_FILTER);
		registerReceiver(mFilterReceiver, filter);
	}

	@Override
	public void favorite(String id) {
		// The favorite request is sent only when validateAction returns true; its result is
		// toasted in onTaskFinished.
		if (validateAction())
			doCreateFavoriteTask(id);
	}

	@Override
	public void deletFavorite(String id) {

	}

	private void doWeiboHotStatusTask() {
		WeiboHotStatusTask task = new WeiboHotStatusTask();
		// The page goes out as a decimal string, so page 3 becomes "3".
		task.setPage(mPage + "");
		executeTask(task, this);
	}

	private void doWeiboHotStatusCountTask() {
		WeiboHotStatusCountTask task = new WeiboHotStatusCountTask();
		task.setSince_id(sinceId);
		executeTask(task, this);
	}

	private void doCreateFavoriteTask(String id) {
		CreateFavoritesTask task = new CreateFavoritesTask();
		task.setId(id);
		executeTask(task, this);
	}

	/**
	 * Moves one page forward, for example from mPage 1 to 2. It swaps the footer text for the
	 * loading view, and onTaskFinished swaps them back on success or failure.
	 */
	private void LoadingMore() {
		isMore = true;
		mPage++;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		doWeiboHotStatusTask();
	}

	private void doWeiboGetCache() {
		ArrayList<WeiboStatus> weiboStatusList = mWeiboCacheManager
				.getWeiboCacheList();
		mAdapter = new WeiboAdapter(this, weiboStatusList);
		mListview.setAdapter(mAdapter);
		// Ends any refresh header state; hiding mMore keeps paging unavailable with cached data.
		mPullToRefreshListView.onRefreshComplete();
		mMore.setVisibility(View.GONE);

	}

}
