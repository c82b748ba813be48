/*
 * Base class for list screens with pull-to-refresh. onCreate sets the shared layout, then runs
 * getViews, setListeners and init in that order. getViews takes the ListView from the container
 * and appends a footer holding a "more" text and a loading panel. setListeners routes item clicks,
 * long clicks, pull-state changes and footer taps to this object, whose callbacks subclasses
 * implement. Subclasses keep paging state in mPage and isMore.
 */
package com.ralrorix.wandamovie.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

/**
 * 可下拉刷新的ListActivity
 */

public abstract class PullToRefreshListActivity extends BaseActivity implements
        InitView, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener,
        AdapterView.OnItemLongClickListener {
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListview;
    protected TextView mMore;
    protected TextView mLastRefreshTime;
    protected RelativeLayout mLoading;
    /**
     * Page counter for subclasses. Nothing here sets it, so it starts at 0.
     */
    protected int mPage;
    protected boolean isMore;// 是否有更多数据，为true说明有更多数据

    protected RelativeLayout mListFootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_to_refresh_view_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mLastRefreshTime = (TextView) findViewById(R.id.pull_to_refresh_view_layout_time);
        mListview = mPullToRefreshListView.getList();
        mListFootLayout = (RelativeLayout) LayoutInflater.from(
                PullToRefreshListActivity.this).inflate(
                R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout
                .findViewById(R.id.listitem_footer_layout_loading_layout);
        mListview.addFooterView(mListFootLayout);

    }

    @Override
    public void setListeners() {
        mListview.setOnItemClickListener(this);
        mListview.setOnItemLongClickListener(this);
        mPullToRefreshListView.setOnChangeStateListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    public void init() {
        // Turns on fast scrolling. A subclass that overrides init must call super to keep it.
        mListview.setFastScrollEnabled(true);
    }

}
