/*
 * Builds the rows of a conversation list from Message objects, kept in an ArrayList that is sorted
 * once at construction. For each row, getView works out from the sender id whether the current
 * user sent the message. That choice sets the alignment, the bubble background, which party's name
 * and avatar appear, and which of the four preloaded format strings describes a type 2 or type 3
 * message. Rows are recycled through a ViewHolder stored in the view tag, and a badge shows the
 * message's unread count.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.DescComparator;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.util.ArrayList;
import java.util.Collections;

public class MainChattingListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the list given to the constructor, not a copy; getList hands out this same object,
     * so edits made through it change what getCount and getView see.
     */
    private ArrayList<Message> mList;

    /**
     * Format strings for type 2 (touch) and type 3 (gift) messages; String.format fills each with
     * one argument, the other party's name or, when that is empty, their id.
     */
    private String mTouchMe;
    private String mTouchOther;
    private String mGiftMe;
    private String mGiftOther;

    public MainChattingListAdapter(Context context, ArrayList<Message> arrayList) {
        mContext = context;
        // Sorts the caller's list in place with DescComparator before keeping a reference to it,
        // so the caller's list takes the new order too.
        Collections.sort(arrayList, new DescComparator());
        mList = arrayList;
        mTouchMe = mContext.getString(R.string.action_touch_me);
        mTouchOther = mContext.getString(R.string.action_touch_other);
        mGiftMe = mContext.getString(R.string.action_gift_me);
        mGiftOther = mContext.getString(R.string.action_gift_other);
    }

    public ArrayList<Message> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        ViewHolder mHolder;
        // The child views are inflated and looked up only for a new row; a recycled row gets its
        // ViewHolder back from the tag and skips the findViewById calls.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_main_chatting_layout, null);
            mHolder = new ViewHolder();

            mHolder.mUserNameTextView = (TextView) convertView.findViewById(R.id.listitem_main_chatting_layout_username_textview);
            mHolder.mDetailsTextView = (TextView) convertView.findViewById(R.id.listitem_main_chatting_layout_details_textview);
            mHolder.mCountTextView = (TextView) convertView.findViewById(R.id.listitem_main_chatting_layout_count_textview);
            mHolder.userLayout = (LinearLayout) convertView.findViewById(R.id.listitem_main_chatting_layout_user_linearlayout);
            mHolder.mUserIconImageView = (ImageView) convertView.findViewById(R.id.listitem_main_chatting_layout_icon_imageview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);
        // The sender id must parse as an int, or Integer.valueOf throws NumberFormatException; the
        // result decides the row's side here and is checked again for the detail text below.
        int userId = Integer.valueOf(message.getSenderId());
        // A message sent by the current user is aligned right with the "me" bubble and shows the
        // receiver, the other party; otherwise the row is aligned left and shows the sender.
        if(UserManager.getInstance().isCurrentUser(userId)){
            mHolder.userLayout.setGravity(Gravity.RIGHT);
            mHolder.mDetailsTextView.setBackgroundResource(R.drawable.ic_chatting_item_me);
            // An empty or null receiver name falls back to the receiver id.
            if (TextUtils.isEmpty(message.getReceiverName())) {
                mHolder.mUserNameTextView.setText(message.getReceiverId());
            } else {
                mHolder.mUserNameTextView.setText(message.getReceiverName());
            }
            String portrait = message.getReceiverAvatar();
            if (!FormatUtil.isEmpty(portrait)) {
                AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL, mHolder.mUserIconImageView);
            } else {
                // With no avatar, a built-in portrait is used, by the receiver's gender. Any gender
                // value other than "m" gets the female image.
                if ("m".equals(message.getReceiverGender())) {
                    mHolder.mUserIconImageView.setImageResource(R.drawable.ic_middle_portrait_male);
                } else {
                    mHolder.mUserIconImageView.setImageResource(R.drawable.ic_middle_portrait_female);
                }
            }
        } else {
            if (TextUtils.isEmpty(message.getSenderName())) {
                mHolder.mUserNameTextView.setText(message.getSenderId());
            } else {
                mHolder.mUserNameTextView.setText(message.getSenderName());
            }
            mHolder.userLayout.setGravity(Gravity.LEFT);
            mHolder.mDetailsTextView.setBackgroundResource(R.drawable.ic_chatting_item_other);
            String portrait = message.getSenderAvatar();
            if (!FormatUtil.isEmpty(portrait)) {
                AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL, mHolder.mUserIconImageView);
            } else {
                // Unlike the receiver branch, this comparison ignores case, so both "m" and "M"
                // pick the male portrait.
                if ("m".equalsIgnoreCase(message.getSenderGender())) {
                    mHolder.mUserIconImageView.setImageResource(R.drawable.ic_middle_portrait_male);
                } else {
                    mHolder.mUserIconImageView.setImageResource(R.drawable.ic_middle_portrait_female);
                }
            }
        }

        // Type "2" and "3" rows show a formatted action line instead of the message text; every
        // other type shows getText() as is. Example: a type "3" message sent by the current user,
        // with an empty receiver name and receiver id "42", shows mGiftMe formatted with "42".
        if(message.getType().equals("2")){
            if (UserManager.getInstance().isCurrentUser(userId)) {
                if (TextUtils.isEmpty(message.getReceiverName())) {
                    mHolder.mDetailsTextView.setText(String.format(mTouchMe, message.getReceiverId()));
                } else {
                    mHolder.mDetailsTextView.setText(String.format(mTouchMe, message.getReceiverName()));
                }
            } else {
                if (TextUtils.isEmpty(message.getSenderName())) {
                    mHolder.mDetailsTextView.setText(String.format(mTouchOther, message.getSenderId()));
                } else {
                    mHolder.mDetailsTextView.setText(String.format(mTouchOther, message.getSenderName()));
                }
            }
        } else if (message.getType().equals("3")){
            if (UserManager.getInstance().isCurrentUser(userId)) {
                if (TextUtils.isEmpty(message.getReceiverName())) {
                    mHolder.mDetailsTextView.setText(String.format(mGiftMe, message.getReceiverId()));
                } else {
                    mHolder.mDetailsTextView.setText(String.format(mGiftMe, message.getReceiverName()));
                }
            } else {
                if (TextUtils.isEmpty(message.getSenderName())) {
                    mHolder.mDetailsTextView.setText(String.format(mGiftOther, message.getSenderId()));
                } else {
                    mHolder.mDetailsTextView.setText(String.format(mGiftOther, message.getSenderName()));
                }
            }
        } else {
            mHolder.mDetailsTextView.setText(message.getText());
        }

        // A null or non-numeric unread count leaves cnt at 0; the parse error is only printed, and
        // the badge is then hidden.
        int cnt = 0;
        try {
            if (message.getUnreadedCount() != null) {
                cnt = Integer.parseInt(message.getUnreadedCount());
            }
        } catch (NumberFormatException exp) {
            exp.printStackTrace();
        }

        if (cnt > 0) {
            mHolder.mCountTextView.setVisibility(View.VISIBLE);
            // Counts 1 to 9 show the raw string, e.g. "3"; a count of 10 or more shows the fixed
            // chat_unread_nums_n text, so "12" is never shown as a number.
            if (cnt < 10) {
                mHolder.mCountTextView.setText(message.getUnreadedCount());
            } else {
                mHolder.mCountTextView.setText(mContext.getString(R.string.chat_unread_nums_n));
            }
        } else {
            // GONE also covers zero and negative counts, and it hides the badge on a recycled row
            // that showed one before.
            mHolder.mCountTextView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView mUserNameTextView;
        TextView mDetailsTextView;
        TextView mCountTextView;
        LinearLayout userLayout;
        ImageView mUserIconImageView;
    }

}
