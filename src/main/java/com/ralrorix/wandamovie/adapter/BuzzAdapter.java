/*
 * Turns a list of Buzz posts into list rows, reusing row views through a ViewHolder kept in each
 * row's tag. getView resets a recycled row and fills the author's avatar and name. It then hands
 * the post body to setStatusViews, which picks the label, text and images by the post's numeric
 * type code. For a repost, setStatusViews calls itself to fill the nested reposted block. Photo
 * types go through setViews, which loads a middle-size image and opens the full one on click;
 * every image is loaded asynchronously by AsyncImageLoader.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.GifPlayActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.view.PopImageView;

import java.util.ArrayList;

public class BuzzAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Backing list, held by reference; addBuzz and getView both work on this same list.
	 */
	private ArrayList<Buzz> mArrayList;

	/**
	 * Fallback text for photo, news and album posts whose text is empty; mCommentPhoto plays the
	 * same role for commented photos.
	 */
	private String mSharePhoto = "";
	private String mCommentPhoto = "";

	/**
	 * Codes compared against Buzz.getType() in setStatusViews; a code not listed here falls to the
	 * default branch, which changes nothing.
	 */
	private static final int STATUS_TEXT = 1;
	private static final int STATUS_REPOST_STATUS = 2;
	private static final int STATUS_REPOST_COMMENT = 3;
	private static final int STATUS_PHOTO = 4;
	private static final int STATUS_RECEIVE_GIFT = 7;
	private static final int STATUS_NEWS = 8;
	private static final int STATUS_APP_PHOTO = 10;
	private static final int STATUS_WEIBO = 13;

	public BuzzAdapter(Context context, ArrayList<Buzz> list) {
		this.mContext = context;
		this.mArrayList = list;
	}

	/**
	 * Appends to the shared list without calling notifyDataSetChanged, so the caller must notify
	 * before the new rows appear.
	 */
	public void addBuzz(ArrayList<Buzz> arrayList) {
		mArrayList.addAll(arrayList);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	/**
	 * The id is just the position, so it is not tied to a particular Buzz.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of a row: inflate the layout and look up every child once, caching them in a
		// ViewHolder stored as the row's tag so later bindings skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_buzz_layout, null);
			holder.portraitImageview = (ImageView) convertView
					.findViewById(R.id.listitem_buzz_layout_portrait_imageview);
			holder.nickNameTextView = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_nickname_textview);
			holder.typeTextView = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_type_textview);
			holder.statusTextLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_buzz_layout_status_text_layout);
			holder.contentTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_content_textview);
			holder.photoImageview = (ImageView) convertView
					.findViewById(R.id.listitem_buzz_layout_photo_imageview);
			holder.repostedStatusLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_layout);
			holder.repostedStatusNicknameTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_nickname_textview);
			holder.repostedStatusTypeTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_type_textview);
			holder.repostedStatusTextLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_text_layout);
			holder.repostedStatusContentTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_content_textview);
			holder.repostedStatusPhotoImageview = (ImageView) convertView
					.findViewById(R.id.listitem_buzz_layout_reposted_status_photo_imageview);
			holder.distanceTimeTextView = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_distance_time_textview);
			holder.repostCommentNumLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_buzz_layout_repost_comment_num_layout);
			holder.repostNumIV = (ImageView) convertView
					.findViewById(R.id.buzz_item_repost_num_iv);
			holder.repostNumTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_repostnum_textview);
			holder.commentNumIV = (ImageView) convertView
					.findViewById(R.id.buzz_item_comment_num_iv);
			holder.commentNumTextview = (TextView) convertView
					.findViewById(R.id.listitem_buzz_layout_commentnum_textview);
			convertView.setTag(holder);
		} else {
			// Recycled row: clear the three image views so the previous item's picture doesn't
			// show while the new one loads, and restore layouts an earlier binding may have hidden
			// with GONE.
			holder = (ViewHolder) convertView.getTag();
			holder.portraitImageview.setImageDrawable(null);
			holder.photoImageview.setImageDrawable(null);
			holder.repostedStatusPhotoImageview.setImageDrawable(null);
			holder.statusTextLayout.setVisibility(View.VISIBLE);
			holder.repostedStatusLayout.setVisibility(View.VISIBLE);
			holder.repostCommentNumLayout.setVisibility(View.VISIBLE);
		}
		final Buzz buzz = (Buzz) getItem(position);
		final User user = buzz.getUser();

		String avatar = user.getAvatar();// 得到图片的URL

		// Avatar URLs carry their size in the path, so swapping "origin" for "small" asks for the
		// small version, e.g. ".../origin/a.jpg" becomes ".../small/a.jpg". Without an avatar a
		// placeholder is shown, and any gender other than "m" gets the female one.
		if (!FormatUtil.isEmpty(avatar)) {
			avatar = avatar.replace("origin", "small");
			AsyncImageLoader.getInstance().load(avatar,
					ImageSDCard.SMALL, holder.portraitImageview);
		} else {
			if ("m".equals(user.getGender())) {
				holder.portraitImageview
						.setImageResource(R.drawable.ic_middle_portrait_male);
			} else {
				holder.portraitImageview
						.setImageResource(R.drawable.ic_middle_portrait_female);
			}
		}

		// user is final, so the listener keeps this item's author; tapping the portrait opens that
		// user's zone page.
		holder.portraitImageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.showZoneActivity(mContext, user);
			}
		});

		String nickName = user.getName();
		// An empty name shows the account id instead.
		if (FormatUtil.isEmpty(nickName))
			holder.nickNameTextView.setText("" + buzz.getAccountId());
		else
			holder.nickNameTextView.setText(FormatUtil.parseTitle(nickName));

		// Hide the nested block first; only the repost and Weibo branches show it again, so other
		// types don't show stale nested content.
		holder.repostedStatusLayout.setVisibility(View.GONE);
		setStatusViews(parent, buzz, holder.typeTextView,
				holder.statusTextLayout, holder.contentTextview,
				holder.photoImageview, holder, buzz.getText(),
				buzz.getSourceUrl());

		// Counts arrive as strings; a null or non-numeric value makes parseInt throw
		// NumberFormatException out of getView. When both are zero, the whole counts bar is
		// hidden.
		int repostsnum = Integer.parseInt(buzz.getRepostsCount());
		int commentsnum = Integer.parseInt(buzz.getCommentsCount());
		if (repostsnum == 0 && commentsnum == 0) {
			holder.repostCommentNumLayout.setVisibility(View.GONE);
		} else {
			holder.repostCommentNumLayout.setVisibility(View.VISIBLE);
			// The repost icon and number become INVISIBLE, keeping their space, while the number
			// text is still filled.
			holder.repostNumIV.setVisibility(View.INVISIBLE);
			holder.repostNumTextview.setText(String.valueOf(repostsnum));
			holder.repostNumTextview.setVisibility(View.INVISIBLE);
			holder.commentNumTextview.setText(String.valueOf(commentsnum));
		}

		// Footer reads "<formatted time> | <formatted distance>".
		String distance = FormatUtil.parseDistance(buzz.getDistance());
		String createdAt = buzz.getCreatedAt();
		createdAt = FormatUtil.parseStatusTime(createdAt);
		holder.distanceTimeTextView.setText(createdAt + " | "
				+ distance);
		return convertView;
	}

	/**
	 * Fills one status block (type label, text, photo) for a Buzz. parent anchors image popups,
	 * and viewHolder gives access to the nested reposted views.
	 */
	private void setStatusViews(final ViewGroup parent, Buzz buzz,
			TextView typeTextView, LinearLayout statusTextLayout,
			TextView contentTextview, final ImageView photoImageview,
			final ViewHolder viewHolder, String text, final String photoPath) {
		switch (buzz.getType()) {
		case STATUS_TEXT:
			if (typeTextView != null) {
				typeTextView.setText(mContext.getString(R.string.publish_buzz));
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.GONE);
			break;
		case STATUS_REPOST_STATUS:
			if (typeTextView != null) {
				typeTextView.setText(mContext.getString(R.string.repost_buzz));
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.GONE);
			// A repost shows the original post in the nested block. That block gets the original
			// author's name, or the account id when the name is empty, and a recursive call binds
			// the original's own type, text and source URL into the reposted views.
			Buzz repostedStatus = buzz.getRepostedStatus();
			if (repostedStatus != null) {
				viewHolder.repostedStatusLayout.setVisibility(View.VISIBLE);
				String nickName = repostedStatus.getUser().getName();
				if (TextUtils.isEmpty(nickName))
					nickName = repostedStatus.getAccountId();
				else
					nickName = FormatUtil.parseTitle(nickName);
				viewHolder.repostedStatusNicknameTextview.setText(nickName);
				setStatusViews(parent, repostedStatus,
						viewHolder.repostedStatusTypeTextview,
						viewHolder.repostedStatusTextLayout,
						viewHolder.repostedStatusContentTextview,
						viewHolder.repostedStatusPhotoImageview, viewHolder,
						repostedStatus.getText(), repostedStatus.getSourceUrl());
			}
			break;
		case STATUS_REPOST_COMMENT:
			typeTextView.setText(mContext.getString(R.string.comment_photo));
			if (TextUtils.isEmpty(text)) {
				text = mCommentPhoto;
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.VISIBLE);
			setViews(parent, contentTextview, photoImageview,
					text, photoPath);
			break;
		case STATUS_PHOTO:
			typeTextView.setText(mContext.getString(R.string.publish_buzz));
			if (TextUtils.isEmpty(text)) {
				text = mSharePhoto;
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.VISIBLE);
			setViews(parent, contentTextview, photoImageview,
					text, photoPath);
			break;
		// Gift posts show only the image: the text layout is hidden and the click listener is
		// cleared, so a listener left from a recycled photo row doesn't fire.
		case STATUS_RECEIVE_GIFT:
			typeTextView.setText(mContext.getString(R.string.receive_gift));
			photoImageview.setVisibility(View.VISIBLE);
			photoImageview.setOnClickListener(null);
			statusTextLayout.setVisibility(View.GONE);
			AsyncImageLoader.getInstance().load(photoPath,
					ImageSDCard.MIDDLE, photoImageview);
			break;
		case STATUS_NEWS:
			typeTextView
					.setText(mContext.getString(R.string.update_guanfang_news));
			if (TextUtils.isEmpty(text)) {
				text = mSharePhoto;
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.VISIBLE);
			setViews(parent, contentTextview, photoImageview,
					text, photoPath);
			break;
		case STATUS_APP_PHOTO:
			// update guanfang album
			typeTextView
					.setText(mContext.getString(R.string.update_guanfang_album));
			if (TextUtils.isEmpty(text)) {
				text = mSharePhoto;
			}
			contentTextview.setText(text);
			photoImageview.setVisibility(View.VISIBLE);
			setViews(parent, contentTextview, photoImageview,
					text, photoPath);
			break;
		case STATUS_WEIBO:
			typeTextView.setText(mContext.getString(R.string.buzz_weibo));
			contentTextview.setText(text);
			photoImageview.setVisibility(View.GONE);

			// Weibo posts reuse the nested block for the linked Weibo status; the photo view is
			// made visible again because an earlier binding may have hidden it.
			final WeiboStatus weiboStatus = buzz.getWeiboStatus();
			if (weiboStatus != null) {
				viewHolder.repostedStatusLayout.setVisibility(View.VISIBLE);
				viewHolder.repostedStatusPhotoImageview
						.setVisibility(View.VISIBLE);
				viewHolder.repostedStatusNicknameTextview.setText(weiboStatus
						.getUser().getScreen_name());
				viewHolder.repostedStatusTypeTextview
						.setText(mContext.getString(R.string.publish_weibo));
				viewHolder.repostedStatusContentTextview.setText(weiboStatus
						.getText());
				// The list shows the thumbnail and a tap opens the original picture. A thumbnail
				// URL containing ".gif" sends the tap to GifPlayActivity with the original URL in
				// the "url" extra, while any other opens it in PopImageView over parent. Without a
				// thumbnail, the photo view is hidden.
				String photoUrl = weiboStatus.getThumbnail_pic();
				if (!TextUtils.isEmpty(photoUrl)) {
					final String originUrl = weiboStatus.getOriginal_pic();
					AsyncImageLoader.getInstance().load(photoUrl,
							ImageSDCard.SMALL,
							viewHolder.repostedStatusPhotoImageview);
					final boolean isGif = photoUrl.contains(".gif");
					if (!isGif)
						viewHolder.repostedStatusPhotoImageview
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										PopImageView.show(parent, originUrl);
									}
								});
					else {
						viewHolder.repostedStatusPhotoImageview
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(mContext,
												GifPlayActivity.class);
										intent.putExtra("url", originUrl);
										mContext.startActivity(intent);
									}
								});
					}
				} else
					viewHolder.repostedStatusPhotoImageview
							.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Loads the middle-size image by replacing "origin" with "middle" and stores the original URL
	 * in the view's tag. On click the tag is read back and the swap reversed, so
	 * ".../origin/p.jpg" loads ".../middle/p.jpg" and opens ".../origin/p.jpg".
	 */
	private void setViews(final ViewGroup parent, TextView contentTextview,
			final ImageView photoImageview, String content,
			final String originUrl) {
		contentTextview.setText(content);

		String imgUrl = originUrl.replace("origin", "middle");
		AsyncImageLoader.getInstance().load(imgUrl,
				ImageSDCard.MIDDLE, photoImageview);

		// 预览时用大图View
		photoImageview.setTag(originUrl);

		photoImageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				url = url.replace("middle", "origin");
				PopImageView.show(parent, url);
			}
		});

	}

	/**
	 * Child views of one row, found once per inflated row and reused on every later binding.
	 */
	static class ViewHolder {
		ImageView portraitImageview; // 头像
		TextView nickNameTextView; // 昵称
		TextView typeTextView; // 心情类型
		LinearLayout statusTextLayout; // 文本框布局
		TextView contentTextview; // 文本内容
		ImageView photoImageview; // 文本中的图片
		LinearLayout repostedStatusLayout; // 如果是转发的心情则为他父亲的内容
		TextView repostedStatusNicknameTextview;
		TextView repostedStatusTypeTextview;
		LinearLayout repostedStatusTextLayout;
		TextView repostedStatusContentTextview;
		ImageView repostedStatusPhotoImageview;
		TextView distanceTimeTextView; // 距离和时间
		LinearLayout repostCommentNumLayout;
		ImageView repostNumIV;
		TextView repostNumTextview; // 转发数
		ImageView commentNumIV;
		TextView commentNumTextview; // 评论数
	}

}
