/*
 * Binds a list of gift categories to rows of a list view. Each row shows the category name and is
 * flagged selected when its position equals the one last passed to setSelectPosition. The adapter
 * keeps the caller's list reference rather than copying it.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.GiftsCategories;

import java.util.ArrayList;

/**
 * The gift categories by name; the chosen one is shown selected. The list may still be null
 * while the categories load.
 */
public class GiftsCategoriesAdapter extends BaseAdapter {

    private ArrayList<GiftsCategories> mList;
    private LayoutInflater mInflater;
    /**
     * -1 matches no row, since positions start at 0, so no category shows as selected until a
     * position is set.
     */
    private int mSelectPosition = -1;

    public GiftsCategoriesAdapter(Context context, ArrayList<GiftsCategories> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Only stores the position; rows already on screen keep their old state until the list view
     * redraws them, for example after notifyDataSetChanged.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GiftsCategories getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_gift_category_layout, parent, false);
        }
        TextView text = (TextView) convertView
                .findViewById(R.id.listitem_gift_category_layout_text_textview);
        text.setText(getItem(position).getName());
        // Set on every bind, true or false, because a recycled row may still carry the selection
        // of the category it showed before.
        text.setSelected(position == mSelectPosition);
        return convertView;
    }
}
