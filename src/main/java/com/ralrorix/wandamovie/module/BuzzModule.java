/*
 * Buzz screen: switches the container between a nearby feed and a following feed, both embedded as
 * activities. The left button opens the side menu and the right button starts a status-publishing
 * screen. The following feed and publishing both go through validateAction, so a guest triggers
 * the guest listener instead. The constructor wires the views, listeners and title, but initView
 * must be called separately to load the nearby feed.
 */
package com.ralrorix.wandamovie.module;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.BuzzFollowActivity;
import com.ralrorix.wandamovie.activity.BuzzNearByActivity;
import com.ralrorix.wandamovie.activity.PublishStatusActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class BuzzModule extends BaseModule {
    private RadioButton rBtnFollowing;
    private RadioButton rBtnNearby;
    /**
     * Inflated in a field initializer, which runs after BaseModule's constructor has set mContext
     * and before getViews reads from this layout.
     */
    private View mBuzzLayout = LayoutInflater.from(mContext).inflate(
            R.layout.buzz_layout, null);

    public BuzzModule(Context context,
            LocalActivityManager localActivityManager) {
        super(context, localActivityManager);
        // The order matters: getViews fills the shared fields that setListeners and init then use.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        txvTitle = (TextView) mBuzzLayout.findViewById(R.id.txvTitle);
        btnLeft = (Button) mBuzzLayout.findViewById(R.id.btnLeft);
        btnRight = (Button) mBuzzLayout.findViewById(R.id.btnRight);
        mLayoutContainer = (FrameLayout) mBuzzLayout
                .findViewById(R.id.layoutContainer);
        rBtnNearby = (RadioButton) mBuzzLayout.findViewById(R.id.rBtnNearby);
        rBtnFollowing = (RadioButton) mBuzzLayout
                .findViewById(R.id.rBtnFollowing);
        txvNewMsgCount = (TextView) mBuzzLayout
                .findViewById(R.id.txvNewMsgCount);
        imgNewMsgCount = (ImageView) mBuzzLayout
                .findViewById(R.id.imgNewMsgCount);
    }

    @Override
    public void setListeners() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        rBtnNearby.setOnClickListener(this);
        rBtnFollowing.setOnClickListener(this);
    }

    @Override
    public void init() {
        txvTitle.setText(R.string.buzz_title);
        btnRight.setBackgroundResource(R.drawable.write_buzz);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.rBtnNearby:
            intent = new Intent(mContext, BuzzNearByActivity.class);
            setView("BuzzNearByActivity", intent);
            break;
        case R.id.rBtnFollowing:
            if (validateAction()) {
                intent = new Intent(mContext, BuzzFollowActivity.class);
                setView("BuzzFollowActivity", intent);
            }
            break;
        case R.id.btnLeft:
            // setOnOpenListener must have been called first; there is no null check.
            mOnOpenListener.open();
            break;
        case R.id.btnRight:
            if (validateAction()) {
                // Starts from the parent of the embedded activity so the result returns to that
                // parent under REQUEST_CODE_BUZZ. A current embedded activity must exist, which
                // initView provides.
                Activity activity = mLocalActivityManager
                        .getCurrentActivity().getParent();
                intent = new Intent(activity, PublishStatusActivity.class);
                activity.startActivityForResult(intent, Constants.REQUEST_CODE_BUZZ);
            }
            break;
        }
    }

    @Override
    public void initView() {
        // Defaults to the nearby feed, which, unlike the following feed, is not behind
        // validateAction.
        Intent intent = new Intent(mContext, BuzzNearByActivity.class);
        setView("BuzzNearByActivity", intent);
    }

    @Override
    public View getView() {
        return mBuzzLayout;
    }

    @Override
    public void setOnOpenListener(
            PathFlipperLayout.OnOpenListener onOpenListener) {
        this.mOnOpenListener = onOpenListener;
    }

}
