/*
 * Shows favorite statuses in a pull-to-refresh list and lets them be removed. Every load goes
 * through doFavoritesTask, which sends the page held in mPage. onTaskFinished takes the task 10
 * result and either replaces the adapter's contents or, when isMore was set by LoadingMore,
 * appends to them. A delete stores the status id in the id field first and then runs
 * DeleteFavoritesTask. A task 61 success shows a toast and reloads the list, and pull-to-refresh
 * resets mPage to 1 before reloading.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.WeiboAdapter;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.DeleteFavoritesTask;
import com.ralrorix.wandamovie.task.FavoritesTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.ArrayList;

public class MyFavoritesActivity extends PullToRefreshListActivity
		implements WeiboAdapter.OnFavoriteListener {
	private static final String TAG = MyFavoritesActivity.class.getSimpleName();
	private WeiboAdapter mAdapter;
	private ArrayList<WeiboStatus> mArrayList;
	/**
	 * Page number sent with each favorites request: it starts at 1, LoadingMore raises it and a
	 * refresh sets it back to 1.
	 */
	private int mPage = 1;

	/**
	 * Id of the status to unfavorite, set by a long press or by the adapter callback before
	 * doDeleteFavoritesTask reads it.
	 */
	private String id;
	/**
	 * True while a load-more request is outstanding, so its result is appended instead of
	 * replacing the list; the result clears it.
	 */
	private boolean isMore;

	@Override
	public void init() {
		mArrayList = new ArrayList<WeiboStatus>();
		mAdapter = new WeiboAdapter(this, mArrayList);
		mAdapter.setFavoriteListener(this);
		mAdapter.setFav(true);
		mListview.setAdapter(mAdapter);
		// progress dialog
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		doFavoritesTask();

	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// A failed load closes the refresh header; a failed "more" also gives its page back.
		if (task.getTaskId() == TaskID.WEIBO_FAVORITES_TASK && (resp == null || resp.getStatusCode() != 200)) {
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
			switch (task.getTaskId()) {
			// favorites list loaded
			case TaskID.WEIBO_FAVORITES_TASK:
				mPullToRefreshListView.onRefreshComplete();
				if (resp.getStatusCode() == 200) {
					mArrayList = WeiboStatus
							.constructWeiboFavorites(resp.asJsonObject());
					// Example: after LoadingMore raised mPage from 1 to 2, page 2 is appended
					// below page 1 and the footer's more link comes back in place of the loading
					// view.
					if (isMore) {
						isMore = false;
						mMore.setVisibility(View.VISIBLE);
						mLoading.setVisibility(View.GONE);
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetChanged();
					} else {
						// A plain load or a refresh replaces everything with the page just
						// fetched.
						mAdapter.clearWeiboStatus();
						mAdapter.addWeiboStatus(mArrayList);
						mAdapter.notifyDataSetInvalidated();
					}
				}
				removeDialog(Constants.DIALOG_PLEASE_WAIT);
				break;
			// favorite deleted
			case TaskID.WEIBO_DELETE_FAVORITES_TASK:
				if (resp.getStatusCode() == 200) {
					WeiboTopicApp.showToast(R.string.delete_favorite_success);
					// Reloads from the first page while isMore is false, so the list starts over.
					mPage = 1;
					doFavoritesTask();
				} else {
					WeiboTopicApp.showToast(R.string.delete_favorite_fail);
				}
				break;
			}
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

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		WeiboStatus status = (WeiboStatus) parent.getItemAtPosition(position);
		// Stored as a string because doDeleteFavoritesTask passes this field to setId once the
		// confirmation dialog 1033 is accepted.
		this.id = status.getId() + "";
		// delete favorite confirmation dialog
		showDialog(Constants.DIALOG_DELETE_FAVORITES);
		// Returning true consumes the long press, so no item click follows it.
		return true;

	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		// refreshing
		case PullToRefreshListView.STATE_REFRESHING:
			mPage = 1;
			doFavoritesTask();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Constants.DIALOG_DELETE_FAVORITES:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setTitle(R.string.delete_favorite_messages);
			builder.setMessage(R.string.delete_favorite_messages_confirm);
			builder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doDeleteFavoritesTask();
						}
					});
			builder.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void doFavoritesTask() {
		FavoritesTask task = new FavoritesTask();
		task.setPage(mPage + "");
		executeTask(task, this);
	}

	private void doDeleteFavoritesTask() {
		DeleteFavoritesTask task = new DeleteFavoritesTask();
		task.setId(id);
		executeTask(task, this);
	}

	/**
	 * Raises the page before requesting so that the next page is fetched, and swaps the footer's
	 * more link for the loading view until the result arrives.
	 */
	private void LoadingMore() {
		isMore = true;
		mPage++;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		doFavoritesTask();
	}

	@Override
	public void favorite(String id) {
	}

	@Override
	public void deletFavorite(String id) {
		// Unlike the long press, this adapter callback deletes at once, without the confirmation
		// dialog.
		this.id = id;
		doDeleteFavoritesTask();

	}
}
