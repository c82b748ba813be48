/*
 * Binds comments to list rows showing avatar, name, time and text. A comment with a local User
 * shows that user and a reply icon. A comment without one is treated as a Weibo comment: a tap on
 * its avatar opens the commenter's Weibo page, and the reply icon is hidden. Reply taps reach the
 * activity only when it was passed to the constructor.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.BuzzDetailActivity;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private ArrayList<Comments> mArrayList;
	private Context mContext;
	/**
	 * Set only by the three-argument constructor; while null, no reply listener is attached.
	 */
	private BuzzDetailActivity mActivity;

	public CommentAdapter(ArrayList<Comments> arrayList, Context context) {
		mArrayList = arrayList;
		mContext = context;
	}
	
	public CommentAdapter(BuzzDetailActivity activity,ArrayList<Comments> arrayList, Context context) {
		mActivity = activity;
		mArrayList = arrayList;
		mContext = context;
	}

	/**
	 * These methods edit the shared list directly and none of them notify the list view.
	 */
	public void removeItemAtPosition(int position) {
		mArrayList.remove(position);
	}

	public ArrayList<Comments> getArrayList() {
		return mArrayList;
	}

	public void addArrayList(ArrayList<Comments> arrayList) {
		mArrayList.addAll(arrayList);
	}
	/**
	 * Adds one comment at index 0, so it shows as the first row.
	 */
	public void addArrayList(Comments item) {
		mArrayList.add(0,item);
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	public Comments getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate once and cache the child views in a ViewHolder kept in the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_photo_comment_layout, null);
			holder = new ViewHolder();
			holder.mPhotoImageView = (ImageView) convertView.findViewById(R.id.listitem_photo_comment_layout_photo_imageview);
			holder.mUsernameTextView = (TextView) convertView.findViewById(R.id.listitem_photo_comment_layout_username_textview);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.listitem_photo_comment_layout_time_textview);
			holder.mCommentContentTextView = (TextView) convertView.findViewById(R.id.listitem_photo_comment_layout_comment_content_textview);
			holder.mIVReply = (ImageView) convertView.findViewById(R.id.tv_comment_item_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comments item = getItem(position);
		final User user = item.getUser();
		if (user != null) {
			String avatar = user.getAvatar();
			// The avatar may arrive as the literal text "null", which is treated like an empty one
			// and replaced by a gender placeholder.
			if (TextUtils.isEmpty(avatar) || avatar.equals("null")) {
				if ("m".equals(user.getGender()))
					holder.mPhotoImageView.setImageResource(R.drawable.ic_middle_portrait_male);
				else
					holder.mPhotoImageView.setImageResource(R.drawable.ic_middle_portrait_female);
			} else {
				avatar = avatar.replace("origin", "small");
				AsyncImageLoader.getInstance().load(avatar,ImageSDCard.SMALL,holder.mPhotoImageView);
			}

			// Tapping the avatar opens the local user's zone page. Below, an empty name falls back
			// to the account id, and the literal name "null" shows the Weibo-user label.
			holder.mPhotoImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityUtil.showZoneActivity(mContext,user);
				}
			});
			// 如果name为空则设置accountId
			if (TextUtils.isEmpty(user.getName()))
				holder.mUsernameTextView.setText(FormatUtil.parseTitle(""+ user.getAccountId()));
			else
				holder.mUsernameTextView.setText(FormatUtil.parseTitle(user.getName().equals("null")?"微博用户":user.getName()));
			
			//显示评论回复按钮
			holder.mIVReply.setVisibility(View.VISIBLE);
		} else {
			// With no local User, the author is a Weibo account. Its avatar URL is loaded as
			// given, and a tap opens its Weibo home page, built from the Weibo user id.
			String avatar = item.getWeiboUserAvatar();
			AsyncImageLoader.getInstance().load(avatar,ImageSDCard.SMALL,holder.mPhotoImageView);
			
			holder.mPhotoImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String weiboUserHomeUrl = "http://www.weibo.com/u/"+item.getWeiboUserId();
					ActivityUtil.showWeiboUserWebViewActivity(mContext,item.getWeiboUserName(),weiboUserHomeUrl);
				}
			});
			
			holder.mUsernameTextView.setText(TextUtils.isEmpty(item.getWeiboUserName())? "微博用户":item.getWeiboUserName());
			
			//隐藏评论回复按钮
			holder.mIVReply.setVisibility(View.INVISIBLE);
		}

		// setComments runs before gotoBuzzComment, so the tapped comment is stored in the activity
		// before that call. An INVISIBLE reply icon receives no taps.
		if (mActivity != null) {
			holder.mIVReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保存当前所点击的Comments对象
					mActivity.setComments(item);
					mActivity.gotoBuzzComment();
				}
			});
		}
		
		String text = item.getText();
		holder.mTimeTextView.setText(FormatUtil.parseStatusTime(item
				.getCreatedAt()));
		holder.mCommentContentTextView.setText(text);

		return convertView;

	}

	static class ViewHolder {
		ImageView mPhotoImageView;
		TextView mUsernameTextView;
		TextView mTimeTextView;
		TextView mCommentContentTextView;
		ImageView mIVReply;
	}

}
