/*
 * Shows a list of notifications, and each row pairs an icon chosen by the notification's numeric
 * type with its text and a formatted send time. The adapter keeps the list passed in, and reload
 * swaps that list's contents in place. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.Globals;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.utils.FormatUtil;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private ArrayList<Notification> mNotifications;
    private Context mContext;

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        mNotifications = notifications;
        mContext = context;
    }

    public ArrayList<Notification> getNotifications() {
        return mNotifications;
    }

    /**
     * Replaces the contents of the held list rather than the reference, so anyone holding
     * getNotifications() sees the new items. It does not notify the list view, so the caller has
     * to trigger the redraw.
     */
    public void reload(ArrayList<Notification> list) {
        mNotifications.clear();
        mNotifications.addAll(list);
    }

    @Override
    public int getCount() {
        return mNotifications == null ? 0 : mNotifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return mNotifications == null ? null : mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        Notification mNotification = getItem(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_notification_layout, null);
            mHolder = new ViewHolder();

            mHolder.mIcon = (ImageView) convertView.findViewById(R.id.listitem_notification_layout_icon_imageview);
            mHolder.mStatusTextView = (TextView) convertView.findViewById(R.id.listitem_notification_layout_text_textview);
            mHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.listitem_notification_layout_time_textview);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The type string must be an integer, or parseInt throws NumberFormatException.
        int type = Integer.parseInt(mNotification.getType());

        // The status and photo types share the comment icon; a type that matches no case sets no
        // background here.
        switch(type){
            case Globals.NOTIFICATION_TYPE_POINTS:
                mHolder.mIcon.setBackgroundResource(R.drawable.ic_gold_coin_notify);
                break;
            case Globals.NOTIFICATION_TYPE_FANS:
                mHolder.mIcon.setBackgroundResource(R.drawable.ic_followed_notify);
                break;
            case Globals.NOTIFICATION_TYPE_STATUS:
                mHolder.mIcon.setBackgroundResource(R.drawable.ic_comment_notify);
                break;
            case Globals.NOTIFICATION_TYPE_PHOTO:
                mHolder.mIcon.setBackgroundResource(R.drawable.ic_comment_notify);
                break;
            default:
                break;
        }

        mHolder.mStatusTextView.setText(mNotification.getText());
        // The raw sendedAt value goes through FormatUtil.parseDateTime, and its result is shown as
        // is.
        mHolder.mTimeTextView.setText(FormatUtil.parseDateTime(mNotification.getSendedAt()));

        return convertView;
    }

    static class ViewHolder {
        ImageView mIcon;
        TextView mStatusTextView;
        TextView mTimeTextView;
    }

}
