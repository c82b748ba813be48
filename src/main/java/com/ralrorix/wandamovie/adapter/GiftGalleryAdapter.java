/*
 * Shows the gift catalogue in a gallery, each cell with the gift image and its price. It reuses
 * the cell layout and view ids of the user-gift gallery, putting the cost where the count view is.
 * Cells are recycled through the ViewHolder tag.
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
import com.ralrorix.wandamovie.bean.Gift;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class GiftGalleryAdapter extends BaseAdapter {

    private Context mContext;
    
    /**
     * Held by reference; when null, the gallery is empty and getItem returns null.
     */
    private ArrayList<Gift> mArrayList;
    
    public GiftGalleryAdapter(Context context, ArrayList<Gift> arraylist) {
        mArrayList = arraylist;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mArrayList != null ? mArrayList.size() : 0;
    }

    @Override
    public Gift getItem(int position) {
        return mArrayList != null ? mArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Gift data = getItem(position); 
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.galleryitem_zone_layout_user_gift_style, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView)convertView.findViewById(R.id.galleryitem_zone_layout_user_gift_style_icon_imageview);
            holder.mCostTextView = (TextView)convertView.findViewById(R.id.galleryitem_zone_layout_user_gift_style_count_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // As in the user-gift cells, "origin" in the image URL becomes "small" before the
        // asynchronous load into this cell.
        AsyncImageLoader.getInstance().load(data.getImageUrl().replace("origin", "small"), 
                ImageSDCard.SMALL, holder.mImageView);
        // The cost is shown with a dollar sign after it, e.g. a cost of 10 reads "10$".
        holder.mCostTextView.setText(data.getCost() + "$");
        return convertView;
    }
    
    /**
     * The cost view is the count view of the shared layout, looked up under the same id.
     */
    static class ViewHolder{
        ImageView mImageView;
        TextView mCostTextView;
    }
}
