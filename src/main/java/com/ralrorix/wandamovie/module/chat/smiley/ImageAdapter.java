/*
 * Backs one grid page of smileys. It counts how many entries of the shared array fall on this
 * page, and builds ImageViews whose picture is looked up by drawable name when each cell is bound.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrorix.wandamovie.R;

/**
 * One page of the smiley grid: the smileys from pagePos * SmileyFragmentAdapter.mItemCount on,
 * at most a page's worth, so that position p is smileys[p + pagePos * mItemCount].
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private Smiley[] mSmileys;
	private int mStart;

	public ImageAdapter(Context context, Smiley[] smileys, int pagePos) {
		mContext = context;
		mSmileys = smileys;
		mStart = pagePos * SmileyFragmentAdapter.mItemCount;
	}

	@Override
	public int getCount() {
		// Suppose mItemCount is 21 and there are 50 smileys. Page 2 then starts at 42 and shows 8,
		// and a page past the end gives 0 rather than a negative count.
		return Math.max(0, Math.min(SmileyFragmentAdapter.mItemCount, mSmileys.length - mStart));
	}

	@Override
	public Smiley getItem(int position) {
		return mSmileys[mStart + position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has its size, scaling and background set, so only the picture
		// changes.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(48, 48));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setBackgroundResource(R.drawable.smileybg);
		}
		// getIdentifier gives 0 for a name with no drawable.
		image.setImageResource(mContext.getResources().getIdentifier(getItem(position).getImage(),
				"drawable", mContext.getPackageName()));
		return image;
	}
}
