/*
 * Shows one user's buzz timeline in a pull-to-refresh list and opens a detail screen for a tapped
 * item. onCreate wires the views and listeners, then init reads the User passed as the
 * "extra_user" extra, sets up the title bar, shows dialog 1000 and starts the first request. Every
 * load goes through doTask: the first open, a pull that reaches state 3, or the detail screen
 * returning result 1 for request 4. The reply arrives in onTaskFinished, which dismisses the
 * dialog and replaces the list contents with the fresh data.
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
import com.ralrorix.wandamovie.Globals;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.BuzzAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.StatusesUserTimelineTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 个人草根提交汇总页面
 */

public class PersonalBuzzActivity extends BaseActivity implements
        InitView, View.OnClickListener, PullToRefreshListView.OnChangeStateListener,
        AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListview;
    private TextView mMore;
    private RelativeLayout mLoading;
    private RelativeLayout mListFootLayout;
    /**
     * Owner of the timeline. It is read once in init and used by every doTask call to build the
     * request, so init must run before any refresh.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzz_personal_layout);
        // getViews must run before setListeners and init, because both of those use the view
        // fields it fills.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mListview = mPullToRefreshListView.getList();
        // The footer is added to the list, but init hides both its "more" text and its loading
        // panel, so this screen has no paging.
        mListFootLayout = (RelativeLayout) LayoutInflater.from(
                PersonalBuzzActivity.this).inflate(
                R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_loading_layout);
        mListview.addFooterView(mListFootLayout);

    }

    @Override
    public void setListeners() {
        mPullToRefreshListView.setOnChangeStateListener(this);
        mListview.setOnItemClickListener(this);
    }

    @Override
    public void init() {
        // Sets the pull-to-refresh header heights by writing the view's fields directly, before
        // the first load.
        mPullToRefreshListView.mCurRefreshViewHeight = 45;
        mPullToRefreshListView.TOP_LAYOUTHEIGHT = 55;
        mUser = (User) getIntent().getSerializableExtra("extra_user");
        // Only the signed-in user's own timeline gets a right title button. Another user's
        // timeline, or a missing extra, falls to the branch with no right button.
        if (mUser != null && UserManager.getInstance().isCurrentUser(mUser.getId())) {
            initTitlebar(getString(R.string.buzz), getString(R.string.title_back), getString(R.string.title_go));
        } else {
            initTitlebar(getString(R.string.buzz), getString(R.string.title_back), null);
        }


        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        // Dialog 1000 stays up until the reply with task id 30 is handled.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        doTask();
    }

    @Override
    protected void onClickRightButton() {

    }

    private void doTask() {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        // The numeric user id is sent as a string.
        task.setUserId(""+mUser.getId());
        executeTask(task, this);
    }

    @Override
    public void onChangeState(PullToRefreshListView container, int state) {
        switch (state) {
            // State 3 is the refreshing state, so a pull reloads the whole timeline.
            case PullToRefreshListView.STATE_REFRESHING: // refreshing
                doTask();
                break;
        }

    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A task with no response closes the dialog and the refresh header, and leaves the list.
        if (resp == null) {
            removeDialog(Constants.DIALOG_PLEASE_WAIT);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        switch (task.getTaskId()) {
            case TaskID.STATUSES_USER_TIMELINE_TASK:
                removeDialog(Constants.DIALOG_PLEASE_WAIT);
                mPullToRefreshListView.onRefreshComplete();

                if (resp.getStatusCode() == 200) {
                    // Each successful load builds a new BuzzAdapter from the whole list, replacing
                    // the old rows instead of appending. An empty or null list leaves the current
                    // rows in place.
                    ArrayList<Buzz> buzzes = Buzz.constructBuzz(resp.asJsonObject());
                    if (buzzes != null && buzzes.size() > 0) {//有新的数据
                        mPullToRefreshListView.onRefreshComplete();
                        BuzzAdapter adapter = new BuzzAdapter(this, buzzes);
                        mListview.setAdapter(adapter);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // getItemAtPosition goes through the list's own adapter. Request code 4 lets
        // onActivityResult recognise the detail screen's result.
        Buzz item = (Buzz) parent.getItemAtPosition(position);
        ActivityUtil.showBuzzDetailActivity(this, item, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // Result code 1 from the detail screen reloads the timeline.
                if (resultCode == Globals.RESULT_CODE_UPDATE) {
                    doTask();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
