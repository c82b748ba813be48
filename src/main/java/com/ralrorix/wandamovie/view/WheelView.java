/*
 * Shows the adapter's items as a vertical column with the current one centred on a drawable band,
 * and turns it by drags, flings and animated moves. Touches go through a GestureDetector: a drag
 * feeds pixel deltas straight to doScroll, while a fling or an animated setCurrentItem starts the
 * Scroller and posts mAnimation on the main looper, which feeds it the scroller's per-frame
 * deltas. doScroll keeps mScrollingOffset under one item height by moving mCurrentItem each time
 * the offset passes whole items. When motion stops, justify animates what is left to the nearest
 * item and finishScrolling tells the scrolling listeners, with mScrolling pairing each start with
 * one finish.
 */
package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.OnWheelChangedListener;
import com.ralrorix.wandamovie.adapter.OnWheelScrollListener;
import com.ralrorix.wandamovie.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the adapter's items in a column, the current one in the middle band. A drag or
 * a fling turns it; it then settles on the nearest item and tells its scrolling listeners. A
 * cyclic wheel runs on from its last item to its first.
 */
public class WheelView extends View {

	/**
	 * Height is measured for five rows; onDraw paints seven (three each side of centre) so rows
	 * partly in view show while the offset is non-zero.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds for an animated setCurrentItem; justify's snap takes half of it.
	 */
	private static final int DURATION = 400;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private String mLabel;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final TextPaint mItemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mCenterDrawable;

	private Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** How far the items stand off their places, in pixels (down is positive). */
	private int mScrollingOffset;
	private int mLastScrollY;
	private boolean mScrolling;

	/**
	 * Each frame passes only the change since the last frame to doScroll, so mLastScrollY must be
	 * 0 whenever a scroller starts from y 0. When the scroller ends off an item, justify starts a
	 * short snap whose end comes back here and then calls finishScrolling.
	 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (more && !mScroller.isFinished()) {
				mHandler.post(this);
			} else if (mScrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Item height is twice this size: at a scale of 2, 20sp gives 40px text, 80px rows and a
		// 400px view.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		mItemPaint.setTextSize(textSize);
		mItemPaint.setColor(Color.GRAY);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap so the finger takes over from wherever the
				// items stand.
				mHandler.removeCallbacks(mAnimation);
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous minus the current finger position, so it is negated:
				// moving the finger down gives a positive delta and the items move down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollY = 0;
				// The fling starts at 0 (hence the reset above) and is bounded to 20 items either
				// way, e.g. ±1600px with 80px rows.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -getItemHeight() * 20, getItemHeight() * 20);
				mHandler.post(mAnimation);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item (a cyclic wheel takes any index round); animated, it turns there and then
	 * settles as after a drag.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			// Wraps negatives too: -1 with 10 items gives (-1 + 10) % 10 = 9.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index == mCurrentItem) {
			return;
		}
		if (animated) {
			startScrolling();
			mLastScrollY = 0;
			// Moving from item 2 to item 5 with 80px rows scrolls by -240px; doScroll then counts
			// three steps up and lands on 5.
			mScroller.startScroll(0, 0, 0, (mCurrentItem - index) * getItemHeight(), DURATION);
			mHandler.post(mAnimation);
		} else {
			// Tells every changing listener of the old and new index, and drops any part-item
			// offset.
			int old = mCurrentItem;
			mCurrentItem = index;
			mScrollingOffset = 0;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		mScroller.forceFinished(true);
		// A Scroller's interpolator can only be given to its constructor, so a new scroller
		// replaces the old one, cutting short any motion it was running.
		mScroller = new Scroller(getContext(), interpolator);
	}

	private int getItemHeight() {
		return (int) (mItemPaint.getTextSize() * 2);
	}

	/**
	 * Moves the items by delta pixels; a whole item's worth changes the current item.
	 */
	private void doScroll(int delta) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Integer division truncates toward zero, so with 80px rows an offset of 170 gives 2 steps
		// (item minus 2, 10px left) and -90 gives -1 step (item plus 1, -10px left).
		mScrollingOffset += delta;
		int itemHeight = getItemHeight();
		int steps = mScrollingOffset / itemHeight;
		int position = mCurrentItem - steps;
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			position = (position % count + count) % count;
		} else if (position < 0) {
			// Past the first item, only as many steps as lead to item 0 are taken; the excess
			// offset is dropped below.
			steps = mCurrentItem;
			position = 0;
		} else if (position >= count) {
			steps = mCurrentItem - count + 1;
			position = count - 1;
		}
		// Kept because setCurrentItem(position, false) zeroes mScrollingOffset.
		int offset = mScrollingOffset;
		if (position != mCurrentItem) {
			setCurrentItem(position, false);
		}
		// Example: item 1, offset 200, 80px rows: clamped to 1 step, item 0, leaving 120, which
		// the check below zeroes so the wheel cannot be pulled past its ends.
		mScrollingOffset = offset - steps * itemHeight;
		if (!mCyclic && ((position == 0 && mScrollingOffset > 0)
				|| (position == count - 1 && mScrollingOffset < 0))) {
			mScrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Called on every drag event, but listeners hear of the start only once per motion.
	 */
	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void justify() {
		int itemHeight = getItemHeight();
		int offset = mScrollingOffset;
		// More than half an item out, it snaps forward instead of back: with 80px rows, 50 becomes
		// -30 and the scroll of +30 carries the offset to 80, one whole step; an offset of 30 just
		// scrolls back by 30.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset > 0 ? -itemHeight : itemHeight;
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, -offset, DURATION / 2);
		mHandler.post(mAnimation);
	}

	private void finishScrolling() {
		// Listeners hear of the end only if a start was reported.
		if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored until an adapter is set.
		if (mAdapter == null) {
			return true;
		}
		// On a release that is not a fling (the detector then returns false) and with no animation
		// running, the wheel snaps or, already on an item, ends the motion.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& mScroller.isFinished()) {
			if (mScrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the width of a "0" times the adapter's longest item plus two, plus twice the
		// label width; with no adapter, two characters are assumed.
		int length = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		String label = mLabel == null ? "" : mLabel;
		int width = (int) (mValuePaint.measureText("0") * (length + 2) + mItemPaint.measureText(label) * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		// The band is one row tall, centred vertically, and drawn even with no items.
		mCenterDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		mCenterDrawable.draw(canvas);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// ascent is negative, so this baseline puts the middle of the text on the centre line.
		float baseline = center - (mItemPaint.descent() + mItemPaint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			// Only the centre row carries the label, and it uses the bold black paint; the others
			// are grey.
			if (i == 0 && mLabel != null) {
				text += mLabel;
			}
			// Each row sits i rows from the centre, all shifted together by the current offset.
			canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight + mScrollingOffset,
					i == 0 ? mValuePaint : mItemPaint);
		}
	}
}
