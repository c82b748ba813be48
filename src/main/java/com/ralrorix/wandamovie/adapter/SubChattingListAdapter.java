/*
 * Backs a single conversation view, with one row per message in the ascending order given by
 * AscComparator. The list is sorted at construction and again on reloadMessage. addItem and
 * addItems append only messages whose id is not already present, so appended messages land at the
 * end without re-sorting. getView inflates a fresh row for each call, picking a left or right
 * layout by whether the current user sent the message and a gift variant for type 3. getViewHolder
 * then fills the avatar and the time, and getView fills the message area according to the type.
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
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.module.chat.smiley.InputHelper;
import com.ralrorix.wandamovie.utils.AscComparator;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;
import java.util.Collections;

public class SubChattingListAdapter extends BaseAdapter {

    private static final String TAG = SubChattingListAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<Message> mList;

    private String mTouchMe;
    private String mTouchOther;
    private String mGiftMe;
    private String mGiftOther;

    public SubChattingListAdapter(Context context, ArrayList<Message> arrayList) {
        mContext = context;
        mTouchMe = mContext.getString(R.string.action_touch_me);
        mTouchOther = mContext.getString(R.string.action_touch_other);
        mGiftMe = mContext.getString(R.string.action_gift_me);
        mGiftOther = mContext.getString(R.string.action_gift_other);
        // Sorts the caller's list in place and keeps that same object, so the caller's list and
        // getList both see every later change.
        Collections.sort(arrayList, new AscComparator());
        mList = arrayList;
    }

    public ArrayList<Message> getList() {
        return mList;
    }

    /**
     * Returns false and changes nothing for a null list. Otherwise it sorts the given list in
     * place and copies it into the held list, keeping the held object's identity.
     */
    public boolean reloadMessage(ArrayList<Message> cacheList) {
        if (cacheList == null) {
            return false;
        }

        Collections.sort(cacheList, new AscComparator());

        mList.clear();
        mList.addAll(cacheList);

        return true;
    }

    /**
     * Appends the message unless one with the same id is already in the list.
     */
    public void addItem(Message item) {
        Message temp;
        boolean exists = false;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            temp = getItem(i);
            // An entry with a null id never counts as a match, so a new item with a null id is
            // always appended.
            if (temp.getId() != null && temp.getId().equals(item.getId())){
                exists = true;
                break;
            }
        }
        if (!exists) {
            mList.add(item);
        }
    }

    /**
     * Appends each message whose id is not already in the list.
     */
    public void addItems(ArrayList<Message> msgs) {
        Message item, temp;
        // count is taken once before the loop, so each message is checked only against entries
        // present before the call, and two messages with the same id inside msgs are both
        // appended. Example: list ids [1, 2] with msgs ids [2, 3, 3] gives [1, 2, 3, 3].
        int count = getCount();
        for (int j = 0; j < msgs.size(); j++) {
            item = msgs.get(j);
            boolean exists = false;
            for (int i = 0; i < count; i++) {
                temp = getItem(i);
                if (temp.getId() != null && temp.getId().equals(item.getId())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                mList.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Message getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The sender id and the type must both parse as ints, or Integer.valueOf throws
        // NumberFormatException.
        Message message = getItem(position);
        int userId = Integer.valueOf(message.getSenderId());
        int msgType = Integer.valueOf(message.getType());

        View view;
        // convertView is not reused; each call inflates a new row from one of four layouts, right
        // or left by whether the current user sent the message, and gift or plain by type 3.
        if (UserManager.getInstance().isCurrentUser(userId)) {
            if (msgType == 3) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.listitem_sub_chatting_layout_right_gift, null);
            } else {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.listitem_sub_chatting_layout_right, null);
            }
        } else {
            if (msgType == 3) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.listitem_sub_chatting_layout_left_gift, null);
            } else {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.listitem_sub_chatting_layout_left, null);
            }
        }

        ViewHolder viewHolder = getViewHolder(view, message);

        // Type 2 falls back to the account ids when the name is empty, where the main chat list
        // uses the plain ids.
        if (msgType == 2) {
            if (UserManager.getInstance().isCurrentUser(userId)) {
                if (TextUtils.isEmpty(message.getReceiverName())) {
                    viewHolder.mMessageTextView.setText(
                            String.format(mTouchMe, message.getReceiverAccountId()));
                } else {
                    viewHolder.mMessageTextView.setText(
                            String.format(mTouchMe, message.getReceiverName()));
                }
            } else {
                if (TextUtils.isEmpty(message.getSenderName())) {
                    viewHolder.mMessageTextView.setText(
                            String.format(mTouchOther, message.getSenderAccountId()));
                } else {
                    viewHolder.mMessageTextView.setText(
                            String.format(mTouchOther, message.getSenderName()));
                }
            }

        } else if (msgType == 3) {
            // Gift rows hide the sender avatar and show the gift image, which is loaded at
            // original size only when the source URL is non-empty.
            viewHolder.mUserIcon.setVisibility(View.GONE);
            viewHolder.mMessageIcon.setVisibility(View.VISIBLE);

            if (!FormatUtil.isEmpty(message.getSourceUrl())) {
                AsyncImageLoader.getInstance().load(message.getSourceUrl(), ImageSDCard.ORIGIN, viewHolder.mMessageIcon);
            }

            if (UserManager.getInstance().isCurrentUser(userId)) {
                if (TextUtils.isEmpty(message.getReceiverName())) {
                    viewHolder.mMessageTextView.setText(
                            String.format(mGiftMe, message.getReceiverAccountId()));
                } else {
                    viewHolder.mMessageTextView.setText(
                            String.format(mGiftMe, message.getReceiverName()));
                }
            } else {
                if (TextUtils.isEmpty(message.getSenderName())) {
                    viewHolder.mMessageTextView.setText(
                            String.format(mGiftOther, message.getSenderAccountId()));
                } else {
                    viewHolder.mMessageTextView.setText(
                            String.format(mGiftOther, message.getSenderName()));
                }
            }

        } else {
            // Other types show the text padded with a space on each side and passed through
            // InputHelper's smielyString; a null text becomes the string "null" through the
            // concatenation.
            viewHolder.mMessageTextView.setText(
                    InputHelper.getInstance().smielyString(" " + message.getText() + " "));
        }

        return view;
    }

    static class ViewHolder {
        public ImageView mUserIcon;
        public TextView mTimeTextView;

        public int msgType;
        public ImageView mMessageIcon;
        public TextView mMessageTextView;
    }

    /**
     * Builds a holder for a freshly inflated row and fills the parts every type shares, the sender
     * avatar and the send time. The sender is used even on the current user's own rows, where the
     * sender is that user.
     */
    private ViewHolder getViewHolder(View convertView, Message message) {
        ViewHolder mHolder = new ViewHolder();
        mHolder.mUserIcon = (ImageView) convertView.findViewById(R.id.listitem_sub_chatting_layout_icon_imageview);
        mHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.listitem_sub_chatting_layout_time_textview);
        mHolder.mMessageIcon = (ImageView) convertView.findViewById(R.id.listitem_sub_chatting_layout_message_imageview);
        mHolder.mMessageTextView = (TextView) convertView.findViewById(R.id.listitem_sub_chatting_layout_message_textview);

        String portrait = message.getSenderAvatar();
        // An avatar that is empty, null or the literal text "null" counts as missing and gets the
        // built-in portrait by gender, matched without regard to case.
        if (TextUtils.isEmpty(portrait) || "null".equals(portrait)) {
            if ("m".equalsIgnoreCase(message.getSenderGender())) {
                mHolder.mUserIcon.setImageResource(R.drawable.ic_middle_portrait_male);
            } else {
                mHolder.mUserIcon.setImageResource(R.drawable.ic_middle_portrait_female);
            }
        } else {
            AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL, mHolder.mUserIcon);
        }

        mHolder.mTimeTextView.setText(FormatUtil.parseStatusTime(message.getSendedAt()));

        mHolder.msgType = Integer.valueOf(message.getType());

        return mHolder;
    }

}
