/*
 * Builds the list of ways to earn gold coins from four parallel resource arrays and forwards taps
 * to the hosting GoldCoinActivity. The first mArrAdKeys.length entries of the titles array serve
 * as format templates for rows that match a keyword. The entries after them describe fixed rows,
 * which load appends. filter rebuilds the list as matched app rows followed by the fixed rows, and
 * each row's click listener passes its type, sub-type and fee back to the activity.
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
import com.ralrorix.wandamovie.activity.GoldCoinActivity;

import java.util.ArrayList;

public class GoldCoinAdapter extends BaseAdapter {

    private Context mContext;
    
    /**
     * Kept beside mContext so rows can call the activity's onClick(type, subType, fee).
     */
    private GoldCoinActivity mActivity;
    
    private ArrayList<GoldCoinAd> mArrayList;
    
    /**
     * Types and titles are read by the same index; the keys array covers only their leading part.
     */
    private String[] mArrAdKeys;
    private String[] mArrTitles;
    private int[] mArrTypes;

    public GoldCoinAdapter(GoldCoinActivity activity) {
        mActivity = activity;
        mContext = activity;
        mArrayList = new ArrayList<GoldCoinAd>();
        mArrTypes = mContext.getResources().getIntArray(
                R.array.gold_coin_ad_types);
        mArrTitles = mContext.getResources().getStringArray(
                R.array.gold_coin_ad_titles);
        mArrAdKeys = mContext.getResources().getStringArray(
                R.array.gold_coin_ad_keys);
        // Adds the fixed rows at construction, so they appear before any filter call.
        load();
    }

    public void load() {
        String[] arrPayValues = mContext.getResources().getStringArray(
                R.array.gold_coin_pay_values);
        // Skips the leading key entries: with 3 keys and 8 types, rows are built from indexes 3 to
        // 7. j counts pay rows only and indexes arrPayValues.
        for (int i = mArrAdKeys.length, j = 0; i < mArrTypes.length; i++) {
            GoldCoinAd d = new GoldCoinAd();
            d.type = mArrTypes[i];
            d.title = mArrTitles[i];
            if (d.type == Globals.GOLD_COIN_AD_TYPE_WEIBO) {
                d.iconResId = R.drawable.ic_gold_coin_weibo;
            } else if (d.type == Globals.GOLD_COIN_AD_TYPE_PAY) {
                d.fee = arrPayValues[j];
                // The first four pay rows get tier icons in order; a fifth or later pay row falls
                // back to the generic app icon.
                switch (j) {
                    case 0:
                        d.iconResId = R.drawable.ic_gold_coin_500_5;
                        break;
                    case 1:
                        d.iconResId = R.drawable.ic_gold_coin_1300_10;
                        break;
                    case 2:
                        d.iconResId = R.drawable.ic_gold_coin_3000_20;
                        break;
                    case 3:
                        d.iconResId = R.drawable.ic_gold_coin_8000_50;
                        break;

                    default:
                        d.iconResId = R.drawable.ic_gold_coin_app;
                        break;
                }
                j++;
            } else if (d.type == Globals.GOLD_COIN_AD_TYPE_AUTH) {
                d.iconResId = R.drawable.ic_gold_coin_auth;
            } else {
                d.iconResId = R.drawable.ic_gold_coin_app;
            }
            // Appends without clearing, so a second load on a full list would duplicate the fixed
            // rows; filter clears the list before calling it.
            mArrayList.add(d);
        }
    }

    /**
     * A null keyword leaves the list untouched.
     */
    public void filter(String keyword) {
        if (keyword != null) {
            String[] arrKeys = mContext.getResources().getStringArray(
                    R.array.gold_coin_ad_keys);
            mArrayList.clear();
            for (int i = 0, j = 0; i < arrKeys.length; i++) {
                // A key matches when it occurs anywhere in keyword. For keys k0, k1, k2 with only
                // k0 and k2 matching, the rows get subType 1 and 3 (1-based key index) but titles
                // from templates 0 and 1, formatted with 1 and 2, since j counts matches.
                if (keyword.contains(arrKeys[i])) {
                    GoldCoinAd d = new GoldCoinAd();
                    d.type = Globals.GOLD_COIN_AD_TYPE_APP;
                    d.subType = i + 1;
                    d.keyword = arrKeys[i];
                    d.iconResId = R.drawable.ic_gold_coin_app;
                    d.title = String.format(mArrTitles[j], j + 1);
                    mArrayList.add(d);
                    j++;
                }
            }
            load();
        }
    }
    
    public void clear() {
        mArrayList.clear();
    }

    @Override
    public int getCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public GoldCoinAd getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GoldCoinAd ad = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.gold_coin_item, null);
            holder.mTvIcon = (ImageView) convertView
                    .findViewById(R.id.iv_gold_coin_item_icon);
            holder.mTvTitle = (TextView) convertView
                    .findViewById(R.id.tv_gold_coin_item_title);
            holder.mTvFee = (TextView) convertView
                    .findViewById(R.id.tv_gold_coin_item_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused view may come from a pay row; hiding the fee first keeps it off other rows,
            // and pay rows make it visible again below.
            holder.mTvFee.setVisibility(View.INVISIBLE);
        }
        holder.mTvTitle.setText(ad.title);
        holder.mTvIcon.setImageResource(ad.iconResId);
        if (ad.type == Globals.GOLD_COIN_AD_TYPE_PAY) {
            holder.mTvFee.setText(String.format(
                    mContext.getString(R.string.gold_coin_pay_price), ad.fee));
            holder.mTvFee.setVisibility(View.VISIBLE);
        }
        // Even positions get the gray selector, so row backgrounds alternate.
        if (position % 2 == 0) {
            convertView
                    .setBackgroundResource(R.drawable.selector_listitem_gray);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_listitem);
        }

        // The listener is replaced on each bind, so a reused view reports the ad now at this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.onClick(ad.type, ad.subType, ad.fee);
            }
        });
        return convertView;
    }

    /**
     * One list row; subType and keyword are set only for rows that matched a keyword, fee only for
     * pay rows.
     */
    class GoldCoinAd {
        int type;
        int subType;
        String title;
        int iconResId;
        String fee;
        String keyword;

        @Override
        public String toString() {
            return "GoldCoinAd{type=" + type + "; subType=" + subType
                    + "; title=" + title + "; iconResId=" + iconResId
                    + "; fee=" + fee + "}";
        }
    }

    class ViewHolder {
        ImageView mTvIcon;
        TextView mTvTitle;
        TextView mTvFee;
    }
}
