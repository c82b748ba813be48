/*
 * Shows a user's received gifts as gallery cells, each with the gift image and how many of it were
 * received. The list is held by reference and is read on every call. getView reuses cells through
 * the ViewHolder tag and reloads both image and count on every bind.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.UserGifts;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {

    private Context mContext;
    
    /**
     * When null, the gallery reports zero cells and getItem returns null.
     */
    private ArrayList<UserGifts> mArrayList;
    
    public GiftAdapter(Context context, ArrayList<UserGifts> arraylist) {
        mArrayList = arraylist;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mArrayList != null ? mArrayList.size() : 0;
    }

    @Override
    public UserGifts getItem(int position) {
        return mArrayList != null ? mArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserGifts data = getItem(position); 
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.galleryitem_zone_layout_user_gift_style, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView)convertView.findViewById(R.id.galleryitem_zone_layout_user_gift_style_icon_imageview);
            holder.mCountTextView = (TextView)convertView.findViewById(R.id.galleryitem_zone_layout_user_gift_style_count_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Loads the "small" variant by replacing "origin" in the gift URL; the asynchronous loader
        // writes the result into this cell's image view.
        AsyncImageLoader.getInstance().load(data.getGiftUrl().replace("origin", "small"), 
                ImageSDCard.SMALL, holder.mImageView);
        // The empty-string prefix turns the count into text; passing an int to setText directly
        // would be read as a string resource id.
        holder.mCountTextView.setText("" + data.getCount());
        return convertView;
    }
    
    /**
     * Static, so holders keep no reference to the adapter; one is created per inflated cell and
     * read back from the tag on reuse.
     */
    static class ViewHolder{
        ImageView mImageView;
        TextView mCountTextView;
    }
}
