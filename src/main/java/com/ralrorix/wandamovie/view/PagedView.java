/*
 * Only the current page is a child. showPage clears the layout and asks the adapter for a new view
 * of mCurrentPage each time, with no recycled view. Touches go to the page until a sideways move
 * passes the touch slop. After that, onTouchEvent drags the page by translation, and on release it
 * either snaps the page back or calls scrollToPage.
 */
package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows one page of an adapter at a time; a sideways swipe of more than a quarter of the width
 * turns to the next or the previous page.
 */
public class PagedView extends FrameLayout {

	public interface OnPagedViewChangeListener {
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	private BaseAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	/**
	 * This starts at 0 and is not clamped when the adapter shrinks, so showPage then shows
	 * nothing.
	 */
	private int mCurrentPage;
	private View mPage;
	private int mTouchSlop;
	private float mDownX;
	private boolean mTracking;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage();
		}
	};

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	/**
	 * The page shows again whenever the adapter's data changes (a page's item loaded late).
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		showPage();
	}

	/**
	 * Turns to the page; the listener hears of it when the page changes.
	 */
	public void scrollToPage(int page) {
		if (mAdapter == null || page < 0 || page >= mAdapter.getCount()) {
			return;
		}
		int previous = mCurrentPage;
		mCurrentPage = page;
		showPage();
		if (previous != page && mListener != null) {
			mListener.onPageChanged(this, previous, page);
		}
	}

	private void showPage() {
		removeAllViews();
		mPage = null;
		if (mAdapter != null && mCurrentPage < mAdapter.getCount()) {
			mPage = mAdapter.getView(mCurrentPage, null, this);
			addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts. With a slop of 16, a 20 px sideways move starts
			// tracking.
			if (!mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mTracking = true;
				if (mListener != null) {
					mListener.onStartTracking(this);
				}
			}
			// Returning true takes the rest of the gesture to onTouchEvent.
			return mTracking;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dx is measured from the down point recorded in onInterceptTouchEvent.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mTracking && mPage != null) {
				mPage.setTranslationX(dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return true;
			}
			mTracking = false;
			if (mPage != null) {
				mPage.setTranslationX(0);
			}
			if (mListener != null) {
				mListener.onStopTracking(this);
			}
			// With a width of 400, dx below -100 turns forward and above 100 turns back.
			// scrollToPage ignores pages out of range, so swiping past either end only snaps the
			// page back.
			if (dx < -getWidth() / 4) {
				scrollToPage(mCurrentPage + 1);
			} else if (dx > getWidth() / 4) {
				scrollToPage(mCurrentPage - 1);
			}
			return true;
		default:
			return true;
		}
	}
}
