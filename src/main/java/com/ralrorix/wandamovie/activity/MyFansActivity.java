/*
 * Shows a paged list of the followers of the user whose id comes in the intent, in a
 * pull-to-refresh list with a "more" footer. The first load and a pull refresh ask for page 1 and
 * replace the adapter. Tapping the footer asks for the next page, and the result is appended. The
 * isMore flag tells onTaskFinished which of these two paths the response belongs to.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.FansAdapter;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.FriendshipsFollowersTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

public class MyFansActivity extends BaseActivity implements InitView,
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener {
	
	private static final String TAG = MyFansActivity.class.getSimpleName();
	
	private PullToRefreshListView mPullToRefreshListView;
	// 显示数据的List
	private ListView mListview;
	private FansAdapter mMyFansAdapter;
	
	private int mPage = 1;
	
	// 更多布局
	private RelativeLayout mListFootLayout;
	// 更多动画
	private RelativeLayout mLoading;
	// 更多文字
	private TextView mMore;
	private boolean isMore;
	//用户信息
	private int mUserId;
	private String mUserName;
	
	// ----------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_myfans_layout);
		getViews();
		setListeners();
		init();
	}
	
	@Override
	public void getViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
		// Fixed header heights are written straight into the list view's public fields before it
		// is used.
		mPullToRefreshListView.mCurRefreshViewHeight = 45;
		mPullToRefreshListView.TOP_LAYOUTHEIGHT = 50;
		
		mListview = mPullToRefreshListView.getList();

		// 取得加载更多布局
		mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listitem_footer_layout, null);
		mMore = (TextView) mListFootLayout
				.findViewById(R.id.listitem_footer_layout_more_textview);
		mLoading = (RelativeLayout) mListFootLayout
				.findViewById(R.id.listitem_footer_layout_loading_layout);
		// The footer is added here, before onTaskFinished first calls setAdapter.
		mListview.addFooterView(mListFootLayout);

	}

	@Override
	public void setListeners() {
		mPullToRefreshListView.setOnChangeStateListener(this);
		mListview.setOnItemClickListener(this);
		mMore.setOnClickListener(this);
	}

	@Override
	public void init() {
		//跳转时要接受参数：传过来的用户信息和ID,做区分
		Intent intent = this.getIntent();
		// With no extra the id is 0. The title says "my fans" only when the id is the logged-in
		// user's; otherwise the user name is formatted into the title.
		mUserId = intent.getIntExtra("extra_user_id", 0);
		mUserName = intent.getStringExtra("extra_user_name");
		if (UserManager.getInstance().isCurrentUser(mUserId)) {
			initTitlebar(getString(R.string.my_fans),
					getString(R.string.title_back), null);
		} else {
			initTitlebar(String.format(getString(R.string.whose_fans), mUserName),
					getString(R.string.title_back), null);
		}
		
		// Loading dialog 1000 is removed in onTaskFinished whatever the response.
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		
		// Task网络请求,请求粉丝列表
		doFriendshipsFollowersTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listitem_footer_layout_more_textview:
			LoadingMoreWeibo();
			break;
		}
		// The base class always gets the click too, including footer clicks.
		super.onClick(v);
	}

	// 进入具体详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = (User) parent.getItemAtPosition(position);
		// Rows with no User behind them return null and are ignored.
		if (user != null) {
			ActivityUtil.showZoneActivity(this, user);
		}
	}

	// 实现PullToRefreshListView 状态监听接口
	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		// Only state 3 triggers a reload. It resets the page to 1 and leaves isMore false, so the
		// response replaces the list.
		case PullToRefreshListView.STATE_REFRESHING:
			mPage = 1;
			doFriendshipsFollowersTask();
			break;
		default:
			break;
		}
	}

	// Footer布局的更多加载
	public void LoadingMoreWeibo() {
		isMore = true;
		// The page advances before the request, for example 1 becomes 2, and the footer switches
		// to its loading view until the reply arrives.
		mPage = mPage + 1;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);

		doFriendshipsFollowersTask();
	}

	// 请求当前页的粉丝列表
	public void doFriendshipsFollowersTask() {
		FriendshipsFollowersTask task = new FriendshipsFollowersTask();
		task.setUserId("" + mUserId);
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}

	// 处理各请求，网络返回的数据，根据Task的ID做不同处理
	@Override
	public void onTaskFinished(Object object) {
		
		removeDialog(Constants.DIALOG_PLEASE_WAIT);
		
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// A failed load closes the refresh header; a failed "more" also gives its page back.
		if (task.getTaskId() == TaskID.FRIENDSHIPS_FOLLOWERS_TASK && (resp == null || resp.getStatusCode() != 200)) {
			mPullToRefreshListView.onRefreshComplete();
			if (isMore) {
				isMore = false;
				mPage--;
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		}
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			// Account-friendships/followers
			case TaskID.FRIENDSHIPS_FOLLOWERS_TASK:
				if (resp.getStatusCode() == 200) {
					// The append path relies on mMyFansAdapter having been created by an earlier
					// page-1 load.
					if (isMore) {// 更多
						isMore = false;
						mMore.setVisibility(View.VISIBLE);
						mLoading.setVisibility(View.GONE);

						mMyFansAdapter.addUsers(User.constructUsers(resp
									.asJsonObject()));
						mMyFansAdapter.notifyDataSetChanged();
					} else {// 刷新及进入
						// On a first load or refresh, the pull header is reset and a new adapter
						// replaces the whole list.
						mPullToRefreshListView.onRefreshComplete();
						mMyFansAdapter = new FansAdapter(this, User
								.constructUsers(resp.asJsonObject()));
						mListview.setAdapter(mMyFansAdapter);
					}
				}
				break;
			}
		}
	}
}
