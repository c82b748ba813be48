package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.utils.FormatUtil;

/**
 * A list with a pull-down refresh header (the children its layout gives it, found by id). Pulling
 * the list's top down shows the header (state 1, keep pulling; 2, release to refresh); releasing
 * in state 2 refreshes (state 3) until onRefreshComplete. Each change goes to the listener.
 */
public class PullToRefreshListView extends LinearLayout {

	public interface OnChangeStateListener {
		public void onChangeState(PullToRefreshListView container, int state);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;

	/** The header's height while refreshing, in dp; a pull beyond it releases. */
	public int mCurRefreshViewHeight = 60;

	/** The room the title bar above takes, in dp: the view's top margin. */
	public int TOP_LAYOUTHEIGHT;

	private View mRefreshView;
	private View mProgress;
	private View mArrow;
	private TextView mText;
	private TextView mTime;
	private ListView mList;
	private OnChangeStateListener mListener;

	private int mState = STATE_IDLE;
	private int mTouchSlop;
	private float mDownY;
	private boolean mPulling;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mRefreshView = findViewById(R.id.pull_to_refresh_view_layout_refresh_view);
		mProgress = findViewById(R.id.pull_to_refresh_view_layout_progress);
		mArrow = findViewById(R.id.pull_to_refresh_view_layout_image);
		mText = (TextView) findViewById(R.id.pull_to_refresh_view_layout_text);
		mTime = (TextView) findViewById(R.id.pull_to_refresh_view_layout_time);
		mList = (ListView) findViewById(R.id.pull_to_refresh_view_layout_list);
		setHeaderHeight(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (TOP_LAYOUTHEIGHT > 0 && getLayoutParams() instanceof MarginLayoutParams) {
			((MarginLayoutParams) getLayoutParams()).topMargin = dp(TOP_LAYOUTHEIGHT);
			requestLayout();
		}
	}

	public ListView getList() {
		return mList;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	public void setRefreshViewHeightSize(int height) {
		mCurRefreshViewHeight = height;
	}

	public void setLayoutMarginTop(int marginTop) {
		TOP_LAYOUTHEIGHT = marginTop;
	}

	/**
	 * Ends a refresh (or does nothing when none runs): the header hides and shows the time.
	 */
	public void onRefreshComplete() {
		mTime.setText(FormatUtil.parseRefreshTime(System.currentTimeMillis()));
		setState(STATE_IDLE);
		setHeaderHeight(0);
	}

	private boolean isListAtTop() {
		return mList.getChildCount() == 0
				|| (mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			mPulling = mState != STATE_REFRESHING && ev.getY() - mDownY > mTouchSlop
					&& isListAtTop();
			return mPulling;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows half the pull.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			setHeaderHeight(height);
			setState(height >= dp(mCurRefreshViewHeight) ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mState == STATE_RELEASE) {
				setHeaderHeight(dp(mCurRefreshViewHeight));
				setState(STATE_REFRESHING);
			} else {
				setHeaderHeight(0);
				setState(STATE_IDLE);
			}
			return true;
		default:
			return true;
		}
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow points down while pulling and up once a release would refresh.
		mArrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		if (state == STATE_RELEASE) {
			mText.setText(R.string.release_to_refresh);
		} else if (state == STATE_REFRESHING) {
			mText.setText(R.string.loading);
		} else {
			mText.setText(R.string.continue_pull_to_refresh);
		}
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mRefreshView.getLayoutParams();
		params.height = height;
		mRefreshView.setLayoutParams(params);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
