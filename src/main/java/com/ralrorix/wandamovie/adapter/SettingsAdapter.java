/*
 * Fills a list view from a list of Setting items, one row per item, taking the icon resource and
 * name from the item on each bind. The list must not be null, because getCount reads its size
 * directly.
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
import com.ralrorix.wandamovie.bean.Setting;

import java.util.ArrayList;

/**
 * The settings list: one row per setting, its icon and its name.
 */
public class SettingsAdapter extends BaseAdapter {

    private ArrayList<Setting> mList;
    private LayoutInflater mInflater;

    public SettingsAdapter(Context context, ArrayList<Setting> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Setting getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view offers no recycled one. A reused row has both
        // its icon and its text overwritten below, so nothing from the setting it showed before
        // remains.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_settings_layout, parent, false);
        }
        Setting item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.listitem_settings_layout_icon_imageview))
                .setImageResource(item.getImageResId());
        ((TextView) convertView.findViewById(R.id.listitem_settings_layout_name_textview))
                .setText(item.getItemName());
        return convertView;
    }
}
