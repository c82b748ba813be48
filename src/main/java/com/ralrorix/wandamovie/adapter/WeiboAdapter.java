/*
 * Binds a list of WeiboStatus items to list rows. getView inflates or reuses a row and caches its
 * child views in a ViewHolder, then setView fills in the text, the picture and the counters.
 * Picture sizes come from fixImageViewSize, which uses limits computed once in the constructor,
 * and pictures load through AsyncImageLoaderNew. A late load finds its target by searching the
 * parent for the view tagged with the status id, so a recycled row never receives another status's
 * image. Rows bound before setFavoriteListener is called get no favorite click handler.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.DragImageActivity;
import com.ralrorix.wandamovie.activity.GifWebViewActivity;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoaderNew;
import com.ralrorix.wandamovie.utils.BitmapUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.view.WeiboImageView;

import java.util.ArrayList;

public class WeiboAdapter extends BaseAdapter {
	private static final String TAG = WeiboAdapter.class.getSimpleName();
	private Context mContext;
	private OnFavoriteListener mFavoriteListener;
	private ArrayList<WeiboStatus> mWeiboStatusList;
	/**
	 * When true, the favorite label reads as a cancel action and clicking it calls deletFavorite
	 * instead of favorite; the click checks the current value, not the value at bind time.
	 */
	private boolean isFavActivity;
	private int mMaxWidth;
	private int mMaxHeight;
	private Animation fadeInAnimation;

	public WeiboAdapter(Context context,
			ArrayList<WeiboStatus> weiboStatusList) {
		this.mContext = context;
		fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		this.mWeiboStatusList = weiboStatusList;
		// Leaves 80 pixels of screen width as margin, so a 1080-pixel-wide display allows pictures
		// up to 1000 pixels wide; both limits are read only once, here.
		this.mMaxWidth = WeiboTopicApp.APP.DM.widthPixels - 80;
		this.mMaxHeight = WeiboTopicApp.APP.DM.heightPixels;
	}

	/**
	 * Appends to the list the adapter already holds, so the caller's list grows too; no refresh is
	 * triggered here.
	 */
	public void addWeiboStatus(ArrayList<WeiboStatus> arrayList) {
		mWeiboStatusList.addAll(arrayList);
	}

	public void clearWeiboStatus() {
		mWeiboStatusList.clear();
	}

	public void setFavoriteListener(OnFavoriteListener favoriteListener) {
		mFavoriteListener = favoriteListener;
	}

	public void setFav(boolean isFavActivity) {
		this.isFavActivity = isFavActivity;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mWeiboStatusList != null ? mWeiboStatusList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mWeiboStatusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weibo_listitem_layout, null);
			holder = new ViewHolder();
			holder.txvWeiboName = (TextView) convertView
					.findViewById(R.id.txvWeiboName);
			holder.txvWeiboCreateAt = (TextView) convertView
					.findViewById(R.id.txvWeiboCreateAt);
			holder.txvWeiboText = (TextView) convertView
					.findViewById(R.id.txvWeiboText);
			holder.imgWeibo = (WeiboImageView) convertView
					.findViewById(R.id.imgWeibo);
			holder.txvWeiboFavoritedCount = (TextView) convertView
					.findViewById(R.id.txvWeiboFavoritedCount);
			holder.txvWeiboCommentCount = (TextView) convertView
					.findViewById(R.id.txvWeiboCommentCount);
			holder.txvWeiboShare = (TextView) convertView
					.findViewById(R.id.txvWeiboShare);
			holder.imgGifPlayer = (ImageView) convertView
					.findViewById(R.id.imgGifPlay);
			holder.pbLoad = (ProgressBar) convertView
					.findViewById(R.id.pbLoad);

			// Storing the holder on the row lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WeiboStatus status = (WeiboStatus) getItem(position);

		setView(status, holder, parent);

		return convertView;
	}

	/**
	 * set the weibo status's view
	 */
	private void setView(final WeiboStatus status, ViewHolder holder,
			final ViewGroup parent) {
		holder.txvWeiboName.setText(status.getUser().getScreen_name());
		holder.txvWeiboCreateAt.setText(status.getCreated_at());
		holder.txvWeiboText.setText(status.getText());

		final long weiboId = status.getId();
		final String picUrl = status.getOriginal_pic();
		if (!TextUtils.isEmpty(picUrl)) {
			holder.imgWeibo.setVisibility(View.VISIBLE);

			// Pictures load when LoadPic is 0 or on Wi-Fi; otherwise the image view shows the
			// loading picture, and its tag is cleared so no late image lands in it.
			if (WeiboTopicApp.APP.LoadPic == 0
					|| NetworkUtil.isWifiConnectivity(mContext)) {

				fixImageViewSize(status, holder);

				holder.imgWeibo
						.setImageResource(R.drawable.ic_photo_loading);
				// The id is boxed to a Long, and findViewWithTag matches tags by equals, so the
				// callback below can find this view by its status id.
				holder.imgWeibo.setTag(weiboId);

				// A non-null return is a ready drawable that is shown at once below; otherwise the
				// image is applied later through onLoad.
				Drawable cacheImage = AsyncImageLoaderNew.getInstance()
						.loadDrawable(picUrl, ImageSDCard.ORIGIN, holder.pbLoad,
								new AsyncImageLoaderNew.OnImageLoad() {

									@Override
									public void onLoad(
											BitmapDrawable bitmapDrawable) {

										// Searches the parent rather than using holder.imgWeibo,
										// because by the time the load finishes this row may have
										// been recycled for another status; if no view still
										// carries this id, the image is dropped.
										ImageView imageView = (ImageView) parent
												.findViewWithTag(weiboId);

										if (imageView != null) {
											imageView
													.startAnimation(fadeInAnimation);
											imageView
													.setImageDrawable(bitmapDrawable);
										}

									}
								});

				if (cacheImage != null) {
					holder.imgWeibo.startAnimation(fadeInAnimation);
					holder.imgWeibo.setImageDrawable(cacheImage);
				}
			} else {
				holder.imgWeibo.setImageResource(R.drawable.ic_photo_loading);
				holder.imgWeibo.setTag(null);
			}

			// A URL containing ".gif" anywhere, not only at the end, gets the play overlay and
			// opens in the web-view viewer.
			boolean isGif = picUrl.contains(".gif");
			if (isGif) {
				holder.imgGifPlayer.setVisibility(View.VISIBLE);
				// Click listeners are set again on every bind, so a recycled row never opens the
				// previous status's URL.
				holder.imgWeibo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GifWebViewActivity.class);
						intent.putExtra("url", picUrl);
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.imgGifPlayer.setVisibility(View.GONE);
				holder.imgWeibo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DragImageActivity.class);
						intent.putExtra("url", picUrl);
						mContext.startActivity(intent);
					}
				});
			}

			
		} else {
			holder.pbLoad.setVisibility(View.GONE);
			holder.imgWeibo.setVisibility(View.GONE);
		}

		int favoriteCount = status.getFavorites_count();
		int commentCount = status.getComments_count();
		int repostCount = status.getReposts_count();

		if (isFavActivity) {
			holder.txvWeiboFavoritedCount.setText("取消收藏");
		} else {
			// A zero count shows the bare label; otherwise the count is appended with no space, so
			// 12 favorites shows as 收藏12.
			holder.txvWeiboFavoritedCount.setText(favoriteCount == 0 ? "收藏"
					: "收藏" + favoriteCount);
		}

		if (mFavoriteListener != null) {
			holder.txvWeiboFavoritedCount
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isFavActivity) {
								// Both callbacks receive the status id as a decimal string.
								mFavoriteListener.deletFavorite(""
										+ status.getId());
							} else {
								mFavoriteListener.favorite("" + status.getId());
							}
						}
					});
		}
		holder.txvWeiboCommentCount.setText(commentCount == 0 ? "评论"
				: "评论" + commentCount);
		holder.txvWeiboCommentCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment and share labels open the same detail screen and differ only in the
				// boolean flag passed.
				ActivityUtil.showWeiboDetailActivity(mContext, status, false);
			}
		});
		holder.txvWeiboShare.setText(repostCount == 0 ? "分享" : "分享"
				+ repostCount);
		holder.txvWeiboShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.showWeiboDetailActivity(mContext, status, true);
			}
		});
	}

	/**
	 * Sizes the image view from the picture's original dimensions. A picture wider than mMaxWidth
	 * is scaled to that width with its aspect ratio kept; a narrower one keeps its own size. A
	 * width of zero or less leaves the layout params unchanged, so a recycled row keeps the size
	 * of its previous picture.
	 */
	private void fixImageViewSize(WeiboStatus status, ViewHolder holder) {
		int width = status.getOriginal_pic_width();
		int height = status.getOriginal_pic_height();

		if (width > mMaxWidth) {
			double wh;
			wh = ((double) height) / ((double) width);
			// For a 2000×3000 picture with mMaxWidth 1000, wh is 1.5 and ih is 1500.
			int ih = (int) ((double) mMaxWidth * wh);
			if (ih > mMaxHeight) {
				// shrink overly tall images by the bitmap sample size
				int ss = BitmapUtil.computeSampleSize(mMaxWidth, ih, mMaxWidth, 1048576);
				// Only the height is divided while the width stays at mMaxWidth, so the view's
				// aspect ratio changes by the sample factor.
				ih = ih / ss;
			}

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					mMaxWidth, ih);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.imgWeibo.setLayoutParams(param);
		} else if (width > 0) {
			if (height > mMaxHeight) {
				int ss = BitmapUtil.computeSampleSize(width, height, mMaxWidth, 1048576);
				height = height / ss;
			}
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					width, height);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.imgWeibo.setLayoutParams(param);
			
			// Only in this branch does the GIF overlay get the picture's size; in the wide branch
			// it keeps its previous layout params.
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(width, height);
			param2.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.imgGifPlayer.setLayoutParams(param2);
			
		}
	}

	/**
	 * Callbacks for the favorite label; setView passes the status id to both methods.
	 */
	public interface OnFavoriteListener {
		void favorite(String topicId);

		void deletFavorite(String favId);
	}

	/**
	 * Caches the row's child views so that rebinding avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		private TextView txvWeiboName;
		private TextView txvWeiboCreateAt;
		private TextView txvWeiboText;
		private WeiboImageView imgWeibo;
		private TextView txvWeiboFavoritedCount;
		private TextView txvWeiboCommentCount;
		private TextView txvWeiboShare;
		private ImageView imgGifPlayer;
		private ProgressBar pbLoad;
		
	}

}
