/*
 * Pages a smiley array across fragments: each page is a SmileyFragment given the whole array and
 * its index, and the page count follows from how many items fit on a page. That per-page count
 * lives in the static mItemCount, which the click handler in InputHelper also reads.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Display;

public class SmileyFragmentAdapter extends FragmentStatePagerAdapter {
	public static int mItemCount=1;
	private Smiley[] smileys;
	private GridItemClickListener itemListener;
	
	private int mCount=1;

	public SmileyFragmentAdapter(Activity activity, FragmentManager fm,
			Smiley[] smile, GridItemClickListener listener) {
		super(fm);
		this.smileys = smile;
		this.itemListener = listener;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		setColNum(width);
	}

	@Override
	public Fragment getItem(int position) {
		return SmileyFragment.newInstance(this, smileys, position,
				itemListener);
	}

	@Override
	public int getCount() {
		return mCount;
	}
	// items per page: fitting columns for the given width, three rows
	public void setColNum(int w) {
		// Columns are (w − 8) / 50 rounded down; e.g. w = 480 gives 9 columns and 27 items, so 60
		// smileys take 60/27 + 1 = 3 pages.
		int mNumColumns = (w + 2 - 10) / 50;
		setItemCount(mNumColumns * 3);
	}
	private void setItemCount(int itemCount) {
		mItemCount = itemCount;
		int res = this.smileys.length % mItemCount;
		if (res == 0) {
			mCount = this.smileys.length / mItemCount;
		} else {
			mCount = this.smileys.length / mItemCount + 1;
		}
		if (mCount == 0) {
			mCount = 1;
		}
		setPageCount(mCount);
	}

	public void setPageCount(int count) {
		// Only counts from 1 to 10 trigger notifyDataSetChanged; setItemCount has already assigned
		// mCount before calling this.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}



	public static abstract interface GridItemClickListener {
		public abstract void onItenClick(int i, int j);
	}

}
