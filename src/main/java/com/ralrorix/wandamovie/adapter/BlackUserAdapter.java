/*
 * List adapter for users. Each row shows a remote small avatar or a default portrait chosen by
 * gender, the name or the account id, and the formatted user id. The list given to the constructor
 * is kept by reference, and addUsers and reloadUsers change it in place. Callers must call the
 * adapter's notify methods themselves after those changes.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class BlackUserAdapter extends BaseAdapter {
	/**
	 * Static field that every constructor overwrites with the same resource string; getView
	 * formats each user id with it.
	 */
	private static String ACCOUNT_FORMAT;

	/**
	 * Uses the application context rather than one from the caller, and the inflater is built from
	 * it.
	 */
	private Context mContext = WeiboTopicApp.getContext();

	private LayoutInflater mInflater = LayoutInflater.from(mContext);

	/**
	 * 视图缓存
	 */
	static class ViewHolder {
        TextView mTvId;
        
        TextView mTvName;
		
		ImageView mIvAvatar;

	}

	/**
	 * 数据列表
	 */
	private ArrayList<User> mArrayList;

	/**
	 * 构造函数。
	 */
	public BlackUserAdapter() {
		// Starts with a new, empty list.
		this(new ArrayList<User>());
	}

	public BlackUserAdapter(ArrayList<User> statuses) {
		ACCOUNT_FORMAT = mContext.getString(R.string.account_label_format);
		// The caller's list is stored, not copied, so later changes to it show up in the adapter.
		mArrayList = statuses;
	}

	/**
	 * 增加数据
	 */
	public void addUsers(ArrayList<User> users) {
		// Neither this nor reloadUsers notifies the list view.
		mArrayList.addAll(users);
	}

	/**
	 * 重置数据
	 */
	public void reloadUsers(ArrayList<User> users) {
		mArrayList.clear();
		mArrayList.addAll(users);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mArrayList == null ? 0 : mArrayList.size());
	}

	@Override
	public User getItem(int position) {
		return (mArrayList == null ? null : mArrayList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position);

		ViewHolder holder;

		// Rows are inflated once and then reused; the holder in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_blacklist, null);
			holder = new ViewHolder();
			holder.mTvId = (TextView) convertView
					.findViewById(R.id.listitem_blacklist_id);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.listitem_blacklist_name);
			holder.mIvAvatar = (ImageView) convertView
			        .findViewById(R.id.listitem_blacklist_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String avatarUrl = user.getAvatar();
		// With an empty or null URL, "m" in any case gets the male portrait; every other value,
		// including empty, gets the female one.
		if (TextUtils.isEmpty(avatarUrl)) {
			String gender = user.getGender();
			if (TextUtils.isEmpty(gender)) {
				holder.mIvAvatar.setImageResource(R.drawable.ic_middle_portrait_female);
			} else if (gender.equalsIgnoreCase("m")) {
				holder.mIvAvatar.setImageResource(R.drawable.ic_middle_portrait_male);
			} else if (gender.equalsIgnoreCase("f")) {
				holder.mIvAvatar.setImageResource(R.drawable.ic_middle_portrait_female);
			} else {
				holder.mIvAvatar.setImageResource(R.drawable.ic_middle_portrait_female);
			}
		} else {
			// Every "origin" in the URL becomes "small", for example ".../origin/a.jpg" becomes
			// ".../small/a.jpg", before async loading into the row's image.
			avatarUrl = avatarUrl.replace("origin","small");
			AsyncImageLoader.getInstance().load(avatarUrl, ImageSDCard.SMALL, holder.mIvAvatar);
        }
		// An empty or null name falls back to the account id.
		if (TextUtils.isEmpty(user.getName())) {
			holder.mTvName.setText(user.getAccountId());
		} else {
			holder.mTvName.setText(user.getName());
		}
		holder.mTvId.setText(String.format(ACCOUNT_FORMAT, user.getId()));
		return convertView;
	}

}
