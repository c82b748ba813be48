/*
 * Shows a paged list of Weibo statuses with pull-to-refresh, a load-more footer and favouriting.
 * When offline, init fills the list from WeiboCacheManager; otherwise it requests page 1 from the
 * network. Refresh, the filter broadcast and the footer all go through doWeiboStatusTask, and its
 * reply is handled in onTaskFinished. A fresh load replaces the adapter contents and caches the
 * raw JSON. If that load is non-empty, it also counts the statuses newer than the previous top id
 * and then records the new top id. mPage and isMore are shared between these paths: load-more
 * raises the page, and a failed load-more gives the page back.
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
import com.ralrorix.wandamovie.task.WeiboStatusCountTask;
import com.ralrorix.wandamovie.task.WeiboStatusTask;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;
import com.ralrorix.wandamovie.view.ToastAndDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class WeiboActivity extends PullToRefreshListActivity implements WeiboAdapter.OnFavoriteListener {

	public static final String ACTION_WEIBO_REFRESH_FILTER = "action_weibo_refresh_filter";

	/**
	 * Page number sent with the next status request. Refresh and the broadcast reset it to 1, and
	 * load-more raises it.
	 */
	private int mPage = 1;

	private WeiboAdapter mAdapter;

	private ArrayList<WeiboStatus> mArrayList;

	/**
	 * True while a load-more request is outstanding, so that its reply is appended instead of
	 * replacing the list.
	 */
	private boolean isMore;

	private WeiboCacheManager mWeiboCacheManager;

	/**
	 * Id of the newest status from the last fresh load, sent as since_id in the count request.
	 */
	private String sinceId;

	//接收刷新广播，重新加载第一页数据
	private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//更新最新数据
			if (intent.getAction().equals(ACTION_WEIBO_REFRESH_FILTER)) {
				showDialog(Constants.DIALOG_PLEASE_WAIT);
				mPage = 1;
				doWeiboStatusTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		initReceiver();
	}

	@Override
	public void init() {
		super.init();

		//使用缓存类
		mWeiboCacheManager = new WeiboCacheManager();

		//如果没有网络，直接使用缓存数据
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// Offline, the list comes only from the cache.
			mWeiboCacheManager.initWeiboCache();
			doWeiboGetCache();
		} else {
			//如果有网络，直接使用网络数据
			mArrayList = new ArrayList<WeiboStatus>();
			mAdapter = new WeiboAdapter(this, mArrayList);
			mAdapter.setFavoriteListener(this);
			mListview.setDivider(null);
			mListview.setAdapter(mAdapter);
			showDialog(Constants.DIALOG_PLEASE_WAIT);
			doWeiboStatusTask();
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
		if (task.getTaskId() == TaskID.WEIBO_STATUS_TASK && (resp == null || resp.getStatusCode() != 200)) {
			mPullToRefreshListView.onRefreshComplete();
			if (isMore) {
				isMore = false;
				mPage--;
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		}
		// A null response still dismisses the wait dialog. For status requests, the refresh header
		// was already closed above.
		if (resp == null) {
			removeDialog(Constants.DIALOG_PLEASE_WAIT);
			return;
		}
		switch (task.getTaskId()) {
			case TaskID.WEIBO_STATUS_TASK:
				mPullToRefreshListView.onRefreshComplete();
				if (resp.getStatusCode() == 200) {
					mArrayList = WeiboStatus.constructWeiboStatus(resp.asJsonObject());
					if (isMore) {
						isMore = false;
						mMore.setVisibility(View.VISIBLE);
						mLoading.setVisibility(View.GONE);
						// Load-more appends the next page to what is already shown.
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetChanged();
					} else {
						// A fresh load replaces the whole list.
						mAdapter.clearWeiboStatus();
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetInvalidated();

						//缓存JSON数据
						mWeiboCacheManager.setWeiboCache(resp.getResponseStr());
						//得到最新数据后，数出比上次最新的ID新的数据数目，再记下当前数据最新的ID。
						if (mArrayList.size() > 0) {
							doWeiboStatusCountTask();
							// sinceId must be updated only after the count task is built, because
							// the task reads it when it is created.
							sinceId = String.valueOf(mArrayList.get(0).getId());
						}

					}
				} else if (resp.getStatusCode() == 503) {
					// A 503 reply gets a busy message. Other failures show nothing beyond the
					// footer reset above.
					WeiboTopicApp.showToast("访问量过大，请稍候再试");
				}
				removeDialog(Constants.DIALOG_PLEASE_WAIT);
				break;

			case TaskID.WEIBO_CREATE_FAVORITES_TASK:
				if (resp.getStatusCode() == 200) {

					WeiboTopicApp.showToast(R.string.favorite_success);
				} else {
					WeiboTopicApp.showToast(R.string.favorite_fail);
				}
				break;
			case TaskID.WEIBO_STATUS_COUNT_TASK :
				if(resp.getStatusCode() == 200){
					JSONObject jObj = resp.asJsonObject();
					// A missing statuses_count defaults to 0, which gives the no-new-content
					// toast.
					int statuses_count = jObj.optInt("statuses_count", 0);
					if(statuses_count>0){
						ToastAndDialog.Toast(getParent(), "获取"+statuses_count+"条新内容", 3000, WeiboTopicApp.APP.DM.widthPixels);
					} else {
						ToastAndDialog.Toast(getParent(), "暂无新内容", 3000, WeiboTopicApp.APP.DM.widthPixels);
					}
				}
				break;
		
				
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.listitem_footer_layout_more_textview:
				LoadingMore();
				break;
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		WeiboStatus status = (WeiboStatus) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, WeiboDetailActivity.class);
		intent.putExtra("weibo_status", status);
		startActivity(intent);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		return false;
	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
			case PullToRefreshListView.STATE_REFRESHING:
				// Pull-to-refresh always reloads page 1, and on success the list is replaced.
				mPage = 1;
				doWeiboStatusTask();
				break;
		}
	}

	//WeiboAdapter.OnFavoriteListener接口中的方法
	@Override
	public void favorite(String id) {
		// The favourite request is sent only when the inherited validateAction returns true.
		if (validateAction()) {
			doCreateFavoriteTask(id);
		}
	}

	@Override
	public void deletFavorite(String id) {

	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_WEIBO_REFRESH_FILTER);
		registerReceiver(mFilterReceiver, filter);
	}

	private void doWeiboStatusTask() {
		WeiboStatusTask task = new WeiboStatusTask();
		task.setPage(mPage + "");
		executeTask(task, this);
	}

	private void doCreateFavoriteTask(String id) {
		CreateFavoritesTask task = new CreateFavoritesTask();
		task.setId(id);
		executeTask(task, this);
	}

	private void doWeiboStatusCountTask() {
		WeiboStatusCountTask task = new WeiboStatusCountTask();
		task.setSince_id(sinceId);
		executeTask(task, this);
	}


	/**
	 * The page is raised before the request and rolled back in onTaskFinished if the request
	 * fails. Meanwhile the footer shows the loading view instead of the more button.
	 */
	private void LoadingMore() {
		isMore = true;
		mPage++;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		doWeiboStatusTask();
	}

	/**
	 * Builds a new adapter from the cached statuses, closes the refresh header and hides the
	 * load-more footer.
	 */
	private void doWeiboGetCache() {
		ArrayList<WeiboStatus> arrayList = mWeiboCacheManager.getWeiboCacheList();
		mAdapter = new WeiboAdapter(this, arrayList);
		mListview.setAdapter(mAdapter);
		mPullToRefreshListView.onRefreshComplete();
		mMore.setVisibility(View.GONE);
	}
}
