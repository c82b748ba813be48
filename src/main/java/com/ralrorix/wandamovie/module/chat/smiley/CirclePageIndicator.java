/*
 * Measures and draws one circle per adapter page of the attached ViewPager, spaced three radii
 * apart along the chosen orientation. It registers itself as the pager's page-change listener and
 * keeps mCurrentPage and mPageOffset from the scroll callbacks, redrawing on each. A listener set
 * on it receives every callback in turn. Colours, stroke, radius, centring, orientation and
 * snapping come from styled attributes, each falling back to a default resource. setViewPager must
 * come before setCurrentItem, which calls into the pager.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrorix.wandamovie.R;

/**
 * A row (or column) of circles, one per page of a ViewPager; the current page's is filled, and
 * the fill follows a swipe unless it snaps. Styled by the CirclePageIndicator attributes.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Three paints: the unfilled page circles, their optional outline, and the current-page fill
	 * drawn last, on top.
	 */
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * How far (0 up to 1) the pager has moved past mCurrentPage; it slides the fill between
	 * circles unless snapping.
	 */
	private float mPageOffset;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		// A theme can set vpiCirclePageIndicatorStyle, and values in attrs still win over it. The
		// default resources are used only where neither gives a value.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
				R.attr.vpiCirclePageIndicatorStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
				res.getBoolean(R.bool.default_circle_indicator_snap));
		// The TypedArray is a pooled object and must be recycled once read.
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener already on the pager. Outside code should set its listener through
		// setOnPageChangeListener here to keep getting callbacks.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a pager set first; the pager's own callbacks that follow may update mCurrentPage
		// again.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Records the page to the left of the drag and how far past it, so the fill can slide
		// between circles.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap, a selection made mid-scroll is ignored here, so the fill keeps following
		// the finger until onPageScrolled settles it. When the offset is 0, or with snap, the fill
		// jumps at once.
		if (mSnap || mPageOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0
				: mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Along the row: count circles at 3r spacing, plus one more r and a pixel for rounding.
		// For example, 5 pages with r = 4 gives 5*12+4+1 = 65. Across: a diameter plus the stroke
		// width plus one.
		int along = (int) (getCount() * 3 * mRadius + mRadius + 1);
		int across = (int) (2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		// resolveSize lets an exact or at-most spec from the parent override the wanted size.
		setMeasuredDimension(resolveSize((horizontal ? along : across) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((horizontal ? across : along) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
		int length = horizontal ? getWidth() : getHeight();
		int start = horizontal ? getPaddingLeft() : getPaddingTop();
		float spacing = mRadius * 3;
		float first = start + mRadius;
		if (mCentered) {
			// Centring shifts the first centre by half the unused room. For example, width 100, no
			// padding, 5 pages and r = 4 give (100 - 60) / 2 = 20, so the first centre moves from
			// 4 to 24.
			first += (length - start - (horizontal ? getPaddingRight() : getPaddingBottom())
					- count * spacing) / 2f;
		}
		// Across the row, each circle sits one radius in from the top (or left) padding rather
		// than in the middle of the view.
		float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + mRadius;
		for (int i = 0; i < count; i++) {
			float along = first + i * spacing;
			drawCircle(canvas, horizontal, along, across, mPaintPage);
			if (mPaintStroke.getStrokeWidth() > 0) {
				drawCircle(canvas, horizontal, along, across, mPaintStroke);
			}
		}
		// For example, page 1 at offset 0.5 with spacing 12 puts the fill at first + 18, halfway
		// between circles 1 and 2; snap drops the offset.
		float fill = first + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * spacing;
		drawCircle(canvas, horizontal, fill, across, mPaintFill);
	}

	/**
	 * Swaps the coordinates for a vertical indicator, so callers work only in along/across terms.
	 */
	private void drawCircle(Canvas canvas, boolean horizontal, float along, float across, Paint paint) {
		if (horizontal) {
			canvas.drawCircle(along, across, mRadius, paint);
		} else {
			canvas.drawCircle(across, along, mRadius, paint);
		}
	}
}
