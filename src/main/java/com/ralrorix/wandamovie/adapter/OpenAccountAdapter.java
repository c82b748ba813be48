/*
 * Shows a fixed list of account rows, each made of an icon and a title taken from resource ids.
 * The constructor pairs the two id arrays by index into OpenAccount entries once, and getView
 * binds one entry to a recycled row.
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

import java.util.ArrayList;

public class OpenAccountAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OpenAccount> mList;
    private LayoutInflater mInflater;

    private int[] mIconIds;
    private int[] mTitleIds;

    public OpenAccountAdapter(Context context, int[] iconIds, int[] titleIds) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mIconIds = iconIds;
        mTitleIds = titleIds;
        init();
    }

    private void init() {
        mList = new ArrayList<OpenAccount>();
        // The row count comes from iconIds, so titleIds needs at least as many entries or the loop
        // throws ArrayIndexOutOfBoundsException; extra titles are ignored. Example: 3 icons and 2
        // titles fail at i = 2.
        final int SIZE = mIconIds.length;
        for (int i = 0; i < SIZE; i++) {
            mList.add(new OpenAccount(mIconIds[i], mTitleIds[i]));
        }
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public OpenAccount getItem(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still reaches get and throws.
        return mList != null && mList.size() > position ? mList.get(
                position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.zone_bind_account_list_item,
                    null);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.zone_bind_account_icon);
            holder.mTextView = (TextView) convertView
                    .findViewById(R.id.zone_bind_account_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OpenAccount account = getItem(position);
        holder.mImageView.setImageResource(account.iconId);
        // titleId goes to the int overload of setText, so it is read as a string resource id, not
        // shown as a number.
        holder.mTextView.setText(account.titleId);
        return convertView;
    }

    class OpenAccount {
        int iconId;
        int titleId;

        public OpenAccount(int iconId, int titleId) {
            this.iconId = iconId;
            this.titleId = titleId;
        }
    }

    static class ViewHolder {
        ImageView mImageView;
        TextView mTextView;
    }

}
