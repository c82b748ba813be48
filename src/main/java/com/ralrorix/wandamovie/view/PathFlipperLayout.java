package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The main screen's two panes: the menu (the first child) under the content (the last child). The
 * content slides aside to show the menu (state 1, open) and back over it (state 0, closed), by
 * the calls below or by a sideways drag.
 */
public class PathFlipperLayout extends FrameLayout {

	public interface OnOpenListener {
		public void open();
	}

	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPEN = 1;
	private static final int DURATION = 250;

	private int mScreenState = STATE_CLOSED;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging;

	public PathFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getScreenState() {
		return mScreenState;
	}

	public void open() {
		slideTo(getOpenOffset(), STATE_OPEN);
	}

	public void close() {
		slideTo(0, STATE_CLOSED);
	}

	/**
	 * Shows the given view as the content, in place of the one shown, and closes the menu.
	 */
	public void close(View content) {
		if (content.getParent() != this) {
			if (getChildCount() > 1) {
				removeViewAt(getChildCount() - 1);
			}
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		close();
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	/**
	 * The open content leaves a fifth of the screen in view, to close it by.
	 */
	private int getOpenOffset() {
		return getWidth() * 4 / 5;
	}

	private void slideTo(float translation, int state) {
		mScreenState = state;
		View content = getContent();
		if (content != null) {
			content.animate().translationX(translation).setDuration(DURATION);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getContent();
		if (content == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = content.getTranslationX();
			mDragging = false;
			// A touch on the open content's edge takes it back.
			return mScreenState == STATE_OPEN && mDownX >= mStartTranslation;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// Only a sideways drag towards the other state is taken from the lists.
			mDragging = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (mScreenState == STATE_CLOSED ? dx > 0 : dx < 0);
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getContent();
		if (content == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				content.setTranslationX(Math.max(0, Math.min(getOpenOffset(), mStartTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging || content.getTranslationX() < getOpenOffset() / 2) {
				close();
			} else {
				open();
			}
			return true;
		default:
			return true;
		}
	}
}
