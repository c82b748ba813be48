/*
 * Shows the user's black list as a paged pull-to-refresh list. A long press removes one user and
 * the title bar's right button removes everyone, each only after a confirmation dialog; tapping a
 * user opens their zone. Every network call goes through executeTask with this activity as
 * callback, and onTaskFinished dispatches each result by task id. mPage and isMore are shared by
 * all paths: a refresh or a successful removal resets to page 1 and rebuilds the adapter, while
 * the footer's "more" link moves to the next page and passes it to the existing adapter. onCreate
 * must run getViews, setListeners and init in that order, because init uses the views and starts
 * the first load.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.BlackUserAdapter;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.BlackListAllDestroyTask;
import com.ralrorix.wandamovie.task.BlackListDestroyTask;
import com.ralrorix.wandamovie.task.BlackListsTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.ArrayList;

public class BlackListActivity extends BaseActivity implements InitView,
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = BlackListActivity.class.getSimpleName();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListview;
    private TextView mTvEmpty;
    private RelativeLayout mListFootLayout;
    private TextView mMore;
    private RelativeLayout mLoading;
    private BlackUserAdapter mAdapter;
    /**
     * Page number sent with every BlackListsTask. Refresh and successful removals set it to 1, and
     * "more" adds one, undoing that if the request fails.
     */
    private int mPage = 1;

    /**
     * True while a "more" request is in flight. It decides whether a loaded page goes to the
     * existing adapter or replaces it, and whether a failure must restore the footer and page.
     */
    private boolean isMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting view
        setContentView(R.layout.settings_blacklist_layout);
        // get Views object
        getViews();
        // set listeners
        setListeners();
        // do init for this Activity
        init();
    }

    @Override
    public void getViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mPullToRefreshListView.setRefreshViewHeightSize(40);
        mPullToRefreshListView.setLayoutMarginTop(50);
        mListview = mPullToRefreshListView.getList();
        mTvEmpty = (TextView) findViewById(R.id.pull_to_refresh_view_layout_list_empty);

        // The footer is inflated without a parent so it can be attached to the list as a footer
        // row in init.
        mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_loading_layout);
    }

    @Override
    public void setListeners() {
        mPullToRefreshListView.setOnChangeStateListener(this);
        mListview.setOnItemClickListener(this);
        mMore.setOnClickListener(this);
        mListview.setOnItemLongClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.black_list),
                getString(R.string.title_back),
                getString(R.string.clear));

        mTvEmpty.setText(
                getString(R.string.black_list_label_empty));

        // The footer is added before any adapter is set, since the adapter is only created when
        // the first load returns; older ListView versions reject footers added after setAdapter.
        mListview.addFooterView(mListFootLayout);

        // Task to get black list
        doGetBlackListTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.listitem_footer_layout_more_textview:
                onLoadingMore();
                break;
            default:
                break;
        }

        // Clicks other than the footer link still go to the base class.
        super.onClick(v);
    }

    @Override
    protected void onClickRightButton() {
        // The right title bar button is labelled with the "clear" string, so it asks before wiping
        // the whole list.
        this.showBlackListAllDestroyDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // gets User
        final User user = (User) parent.getItemAtPosition(position);

        // Null for the footer row, whose data item is null, so tapping the footer opens nothing.
        if (user != null) {
            ActivityUtil.showZoneActivity(this, user);
        }

    }

    @Override
    public void onChangeState(PullToRefreshListView container, int state) {
        // Only the refreshing state triggers work: it reloads from page 1, and because isMore is
        // false the result replaces the adapter.
        switch (state) {
            // refreshing
            case PullToRefreshListView.STATE_REFRESHING:
                mPage = 1;
                doGetBlackListTask();
                break;
            default:
                break;
        }

    }

    public void onLoadingMore() {
        // The flag is set before the request so onTaskFinished routes the result to the existing
        // adapter. For example, from page 2 this requests page 3, and a failure puts mPage back to
        // 2.
        isMore = true;
        mPage += 1;
        // The link is hidden while loading so it cannot be tapped again until the request ends,
        // when onTaskFinished shows it again.
        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

        doGetBlackListTask();
    }

    public void doGetBlackListTask() {
        BlackListsTask task = new BlackListsTask();
        task.setPage(mPage);
        executeTask(task, this);
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // The wait dialog is removed for every finished task, whatever its id or result.
        removeDialog(Constants.DIALOG_PLEASE_WAIT);

        // A failed load closes the refresh header; a failed "more" also gives its page back.
        if (task.getTaskId() == TaskID.BLACK_LISTS_TASK && (resp == null || resp.getStatusCode() != 200)) {
            mPullToRefreshListView.onRefreshComplete();
            if (isMore) {
                isMore = false;
                mPage -= 1;
                mMore.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
            }
        }
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
        } else {

            mPullToRefreshListView.onRefreshComplete();

            switch (task.getTaskId()) {
                // destroy whole black list
                case TaskID.BLACK_LIST_ALL_DESTROY_TASK:
                    // Success needs both HTTP 200 and "ok" somewhere in the response text.
                    // Otherwise the failure toast is shown and the list is left as is.
                    if (resp.getStatusCode() == 200
                            && resp.toString().contains("ok")) {

                        // The list is reloaded from page 1, and with isMore false the new result
                        // replaces the adapter, so removed users disappear.
                        mPage = 1;

                        // Task to refresh black list
                        doGetBlackListTask();
                        WeiboTopicApp.showToast(
                                getString(
                                        R.string.black_list_all_destroy_success));
                    } else {
                        WeiboTopicApp
                                .showToast(getString(
                                        R.string.black_list_destroy_failed));

                    }
                    break;

                // remove one user from black list
                case TaskID.BLACK_LIST_DESTROY_TASK:
                    if (resp.getStatusCode() == 200
                            && resp.toString().contains("ok")) {

                        mPage = 1;

                        // Task to refresh black list
                        doGetBlackListTask();
                        WeiboTopicApp
                                .showToast(getString(
                                        R.string.black_list_destroy_success));
                    } else {
                        WeiboTopicApp
                                .showToast(getString(
                                        R.string.black_list_destroy_failed));
                    }
                    break;

                // black list loaded
                case TaskID.BLACK_LISTS_TASK:

                    // Non-200 results were already handled by the failure block above, so only 200
                    // builds users here.
                    if (resp.getStatusCode() == 200) {
                        ArrayList<User> mList = User
                                .constructUsers(resp.asJsonObject());

                        // This is the "more" path: it clears the flag and restores the footer link
                        // before handing the page to the existing adapter.
                        if (isMore) {
                            isMore = false;
                            mMore.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);

                            mAdapter.reloadUsers(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A first load, refresh or post-removal reload gets a fresh adapter
                            // instead of reusing the old one.
                            mAdapter = new BlackUserAdapter(mList);
                            mListview.setAdapter(mAdapter);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void doBlackListALLDestroyTask() {
        BlackListAllDestroyTask task = new BlackListAllDestroyTask();
        executeTask(task, this);
    }

    private void doBlackListDestroyTask(String userId) {
        BlackListDestroyTask task = new BlackListDestroyTask();
        task.setUserId(userId);
        executeTask(task, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // get userId; the footer row has no user
        User user = (User) parent.getItemAtPosition(position);
        if (user == null) {
            return false;
        }
        // Concatenation turns the id into the string the destroy task takes.
        final String userId = "" + user.getId();

        // show blacklist destroy
        showBlackListDestroyDialog(userId);

        // The long-press is consumed, so it does not go on to open the user's zone as well.
        return true;
    }

    private void showBlackListDestroyDialog(final String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.black_list_destroy_title);
        builder.setMessage(R.string.black_list_destroy_tips);

        // add positive button listener
        builder.setPositiveButton(R.string.comment_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only starts the task; the toast and list reload happen in
                        // onTaskFinished.
                        doBlackListDestroyTask(userId);
                    }
                });

        // add negative button listener
        builder.setNegativeButton(R.string.comment_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showBlackListAllDestroyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.black_list_destroy_title);
        builder.setMessage(R.string.black_list_destroy_all_tips);

        // add positive button listener
        builder.setPositiveButton(R.string.comment_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the remove-all task; its result reloads page 1 in
                        // onTaskFinished.
                        doBlackListALLDestroyTask();
                    }
                });

        // add negative button listener
        builder.setNegativeButton(R.string.comment_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
