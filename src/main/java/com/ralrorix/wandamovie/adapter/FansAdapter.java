/*
 * Binds a list of User records to the rows of a fans list. Each row shows an avatar, a name, an
 * introduction, an age badge styled by gender, a distance and social-binding badges. The list
 * passed to the constructor is held by reference, so addUsers grows the caller's list too. getView
 * builds a row or reuses one through the ViewHolder stored as the view's tag, then resets every
 * field from the current User so no value from a recycled row survives.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {
    
    
    private Context mContext;
    
    /**
     * Backing data; when null, getCount reports 0 and getItem returns null, so the list shows no
     * rows.
     */
    private ArrayList<User> mArrayList;
    
    public FansAdapter(Context context, ArrayList<User> arraylist) {
        mArrayList = arraylist;
        mContext = context;
    }
    
    /**
     * Appends in place; this method does not notify observers itself, so the visible rows change
     * only once a data-change notification is sent for this adapter.
     */
    public void addUsers(ArrayList<User> aUsers){
        mArrayList.addAll(aUsers);
    }
    
    @Override
    public int getCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public User getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User data = getItem(position);
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_pull_to_refresh_view_layout_fans_style, null);
            holder.mIcon = (ImageView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_icon_imageview);
            holder.mNameTextView = (TextView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_name_textview);
            holder.mIntroductionTextView = (TextView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_introduction_textview);
            holder.mDistanceTextView = (TextView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_distance_textview);
            holder.mFansNumber = (TextView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_ic_fans_textview);
            holder.mAge = (TextView)convertView.findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_age_textview);
            holder.mOpenSina = (ImageView)convertView.findViewById(R.id.zone_layout_header_openid_sina);
            holder.mOpenQQ = (ImageView)convertView.findViewById(R.id.zone_layout_header_openid_qq);
            holder.mOpenRenRen = (ImageView)convertView.findViewById(R.id.zone_layout_header_openid_renren);
            // The RenRen badge is hidden once, when the row is created; nothing later in getView
            // makes it visible, so it stays hidden on reuse.
            holder.mOpenRenRen.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            // A reused row still shows the previous user's avatar; resetting to the default first
            // means a slow asynchronous load never leaves someone else's picture on this row.
            holder.mIcon.setImageResource(R.drawable.sdk_ic_avatar);
        }
        
        final String face = data.getAvatar();
        if (!FormatUtil.isEmpty(face)) {
            // Asks for the smaller image variant by turning every "origin" in the URL into
            // "small", e.g. ".../origin/a.jpg" becomes ".../small/a.jpg", and loads it
            // asynchronously into the holder's icon.
            final String middle = face.replace("origin", "small");
            AsyncImageLoader.getInstance().load(middle, ImageSDCard.SMALL, holder.mIcon); 
        }
        if(FormatUtil.isEmpty(data.getName())){
            // With no display name the account id is shown instead, e.g. account 1024 shows
            // "1024"; the empty-string prefix turns the number into text.
            holder.mNameTextView.setText("" + data.getAccountId());
        }else{
            holder.mNameTextView.setText(data.getName());
        }
        if(FormatUtil.isEmpty(data.getIntroduction())){
            holder.mIntroductionTextView.setText("");
        }else{
            holder.mIntroductionTextView.setText(data.getIntroduction());
        }
        String gender = data.getGender();
        // Either "m" in any case or the Chinese character for male counts as male; every other
        // value, including an empty string, takes the female styling.
        if(gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("男")) {
            final Drawable d = mContext.getResources().getDrawable(R.drawable.ic_small_male);
            // Drawables set through setCompoundDrawables need explicit bounds or they draw at zero
            // size, so bounds are set to the drawable's minimum size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.mAge.setCompoundDrawables(d, null, null, null);
            holder.mAge.setBackgroundResource(R.drawable.ic_small_male_bg);
            // Only users with no avatar URL get the gender portrait; for the others the
            // asynchronous load fills the icon.
            if (FormatUtil.isEmpty(face)) {
                holder.mIcon.setImageResource(R.drawable.ic_middle_portrait_male);
            }
        } else {
            final Drawable d = mContext.getResources().getDrawable(R.drawable.ic_small_female);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.mAge.setCompoundDrawables(d, null, null, null);
            holder.mAge.setBackgroundResource(R.drawable.ic_small_female_bg);
            if (FormatUtil.isEmpty(face)) {
                holder.mIcon.setImageResource(R.drawable.ic_middle_portrait_female);
            }
        }
        // The fan-count label is hidden on every bind in this list.
        holder.mFansNumber.setVisibility(View.GONE);
        // The distance is concatenated into a string before FormatUtil formats it for display.
        holder.mDistanceTextView.setText(FormatUtil.parseDistance("" + data.getDistance()));
        if (!FormatUtil.isEmpty(data.getBirthday())) {
            holder.mAge.setText(String.format(mContext.getString(R.string.zone_format_age), 
                    FormatUtil.parseAge(data.getBirthday())));
        } else {
            // A user with no birthday gets an age computed from a default birthday string
            // resource, so the badge always has text.
            holder.mAge.setText(String.format(mContext.getString(R.string.zone_format_age), 
                    FormatUtil.parseAge(mContext.getString(R.string.zone_default_birthday))));
        }
        // Each badge's visibility is set in both branches, so a reused row never keeps a badge
        // from the previous user.
        if (data.isBindSina()) {
            holder.mOpenSina.setImageResource(R.drawable.ic_share_sina_selected);
            holder.mOpenSina.setVisibility(View.VISIBLE);
        } else {
            holder.mOpenSina.setVisibility(View.GONE);
        }
        if (data.isBindQQ()) {
            holder.mOpenQQ.setImageResource(R.drawable.ic_share_qq_selected);
            holder.mOpenQQ.setVisibility(View.VISIBLE);
        } else {
            holder.mOpenQQ.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView mIcon;
        TextView mNameTextView;
        TextView mLastTime;
        TextView mFansNumber;
        TextView mDistanceTextView;
        TextView mAge;
        TextView mIntroductionTextView;
        ImageView mOpenSina;
        ImageView mOpenQQ;
        ImageView mOpenRenRen;
    }

}
