/*
 * Backs an album detail view with one row per Buzz, showing each buzz's full-size photo. The list
 * starts with preCount empty Buzz placeholders so that every position exists before data arrives,
 * and setItem later replaces them by index. Each bind resets the row to a loading image and then
 * loads the photo asynchronously. The image view's tag is checked when the photo arrives, so a row
 * that has since been rebound ignores the result. Tapping a photo calls back into the owning
 * AlbumDetailActivity.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.AlbumDetailActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;

public class StatusPhotosAdapter extends BaseAdapter {

    private Context mContext;
    private AlbumDetailActivity mActivity;
    private Animation fadeInAnimation;

    private ArrayList<Buzz> mArrayList;

    public StatusPhotosAdapter(Context context, AlbumDetailActivity activity, int preCount) {
        mContext = context;
        mActivity = activity;
        fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        // Placeholders fill positions 0 to preCount - 1 so that setItem can use set, which throws
        // for an index at or past the size; a preCount of 0 gives an empty list.
        mArrayList = new ArrayList<Buzz>(preCount);
        for (int i = 0; i < preCount; i++) {
            mArrayList.add(i, new Buzz());
        }
    }

    public ArrayList<Buzz> getArrayList() {
        return mArrayList;
    }

    @Override
    public int getCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public Buzz getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    /**
     * The index must be below the list's current size, because set does not grow the list.
     */
    public void setItem(int index, Buzz buzz) {
        mArrayList.set(index, buzz);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_album_detail_layout, null);
            mHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_listitem_album_image);
            mHolder.mTextLayout = (LinearLayout) convertView.findViewById(R.id.ll_listitem_album_content);
            mHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_listitem_album_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Buzz buzz = getItem(position);

        setView(mHolder, buzz);

        return convertView;
    }

    private void setView(final ViewHolder holder, final Buzz buzz) {

        // Reset before loading so a recycled row never shows the previous photo while the new one
        // loads. The tag names the buzz the row shows now, so a late photo for another is dropped.
        holder.mImageView.setImageResource(R.drawable.ic_album_loading);
        holder.mImageView.setTag(buzz);
        // The text area stays hidden; nothing in this adapter makes it visible again.
        holder.mTextLayout.setVisibility(View.INVISIBLE);

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.clickPhoto();
            }
        });

        // Placeholder buzzes without a source URL keep the loading image and stop here.
        if (buzz == null || buzz.getSourceUrl() == null) {
            return;
        }

        AsyncImageLoader.getInstance().load(buzz.getSourceUrl(), ImageSDCard.ORIGIN,
                new AsyncImageLoader.OnImageLoad() {
                    @Override
                    public void onLoad(BitmapDrawable drawable) {
                        // Compares by identity: the callback draws only if the view's tag is still
                        // this same Buzz object, so a recycled row now bound to another buzz keeps
                        // its own image.
                        if (holder.mImageView.getTag() == buzz) {
                            holder.mImageView.startAnimation(fadeInAnimation);
                            holder.mImageView.setImageDrawable(drawable);
                        }
                    }
                });
    }

    static class ViewHolder {
        ImageView mImageView;
        LinearLayout mTextLayout;
        TextView mTextView;
    }

}
