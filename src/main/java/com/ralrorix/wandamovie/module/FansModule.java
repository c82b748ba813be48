/*
 * Fans screen: the radio buttons swap the container between nearby, followed and recommended fan
 * lists, each hosted as an embedded activity. The right button opens a small popup with search and
 * filter choices. Each popup choice goes out as an "action_do_filter" broadcast, and its type
 * extra tells receivers which choice was picked. Only the followed list goes through
 * validateAction; the other two lists and the popup stay open to guests.
 */
package com.ralrorix.wandamovie.module;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MyFollowingFansActivity;
import com.ralrorix.wandamovie.activity.NearByFansActivity;
import com.ralrorix.wandamovie.activity.RecommendFansActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class FansModule extends BaseModule {
    private RadioButton rBtnNearby;
    private RadioButton rBtnFollowing;
    private RadioButton rBtnRecommend;
    /**
     * Inflated in a field initializer, which runs after BaseModule's constructor has set mContext.
     */
    private View mFansLayout = LayoutInflater.from(mContext).inflate(
            R.layout.fans_layout, null);
    /**
     * Holds the latest popup so the item listeners can dismiss it; each tap on the right button
     * replaces it with a new one.
     */
    private PopupWindow popup;
    /**
     * Values of the RESULT_TYPE extra: 1 asks receivers to search and 2 asks them to filter.
     */
    public static final int RESULT_SEARCH_FANS = 1;
    public static final int RESULT_FILTER_FANS = 2;
    public static final String RESULT_TYPE = "type";

    public FansModule(Context context,
            LocalActivityManager localActivityManager) {
        super(context, localActivityManager);
        // getViews must come first, because setListeners and init use the views it looks up.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        txvTitle = (TextView) mFansLayout.findViewById(R.id.txvTitle);
        btnLeft = (Button) mFansLayout.findViewById(R.id.btnLeft);
        btnRight = (Button) mFansLayout.findViewById(R.id.btnRight);
        mLayoutContainer = (FrameLayout) mFansLayout
                .findViewById(R.id.layoutContainer);
        rBtnNearby = (RadioButton) mFansLayout.findViewById(R.id.rBtnNearby);
        rBtnFollowing = (RadioButton) mFansLayout
                .findViewById(R.id.rBtnFollowing);
        rBtnRecommend = (RadioButton) mFansLayout
                .findViewById(R.id.rBtnRecommend);
        txvNewMsgCount = (TextView) mFansLayout
                .findViewById(R.id.txvNewMsgCount);
        imgNewMsgCount = (ImageView) mFansLayout
                .findViewById(R.id.imgNewMsgCount);
    }

    @Override
    public void setListeners() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        rBtnNearby.setOnClickListener(this);
        rBtnFollowing.setOnClickListener(this);
        rBtnRecommend.setOnClickListener(this);
    }

    @Override
    public void init() {
        txvTitle.setText(R.string.fans_title);
        btnRight.setBackgroundResource(R.drawable.fans_search);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.rBtnNearby:
            intent = new Intent(mContext, NearByFansActivity.class);
            setView("NearByFansActivity", intent);
            break;
        case R.id.rBtnFollowing:
            if (validateAction()) {
                intent = new Intent(mContext, MyFollowingFansActivity.class);
                setView("MyFollowingFansActivity", intent);
            }
            break;
        case R.id.rBtnRecommend:
            intent = new Intent(mContext, RecommendFansActivity.class);
            setView("RecommendFansActivity", intent);
            break;
        case R.id.btnLeft:
            // setOnOpenListener must have run first; there is no null check.
            mOnOpenListener.open();
            break;
        case R.id.btnRight:
            showPopupWindow(v);
            break;
        }
    }

    @Override
    public void initView() {
        // Defaults to the nearby list, which is reachable without passing validateAction.
        Intent intent = new Intent(mContext, NearByFansActivity.class);
        setView("NearByFansActivity", intent);
    }

    @Override
    public View getView() {
        return mFansLayout;
    }

    @Override
    public void setOnOpenListener(
            PathFlipperLayout.OnOpenListener onOpenListener) {
        this.mOnOpenListener = onOpenListener;
    }

    private void showPopupWindow(View view) {
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.fans_showpopup_layout, null);
        // WRAP_CONTENT in both directions sizes the popup to its two items.
        popup = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A non-null background combined with setFocusable lets the popup close on a touch outside
        // it or on the back key.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.update();
        // Anchored to the window's top-right corner and inset by the two dimension resources, so
        // with Gravity.RIGHT the x offset counts in from the right edge.
        popup.showAtLocation(
                view,
                Gravity.RIGHT | Gravity.TOP,
                mContext.getResources().getDimensionPixelSize(
                        R.dimen.main_fans_popup_x_padding), mContext
                        .getResources().getDimensionPixelSize(
                                R.dimen.main_fans_popup_y_padding));
        mView.findViewById(R.id.fans_search).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("action_do_filter");
                        // Choosing search sends type 1 and the filter item below sends type 2.
                        intent.putExtra(RESULT_TYPE, RESULT_SEARCH_FANS);
                        mContext.sendBroadcast(intent);
                        // Dismissed after broadcasting, so the popup closes whether or not
                        // anything receives the broadcast.
                        popup.dismiss();
                    }
                });
        mView.findViewById(R.id.fans_to_filter).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("action_do_filter");
                        intent.putExtra(RESULT_TYPE, RESULT_FILTER_FANS);
                        mContext.sendBroadcast(intent);
                        popup.dismiss();
                    }
                });

    }

}
