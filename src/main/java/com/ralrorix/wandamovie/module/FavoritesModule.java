/*
 * Favorites screen: hosts the favorites list activity in its container. Only the left button is
 * wired, to open the side menu, and the right button is hidden. No action here checks for guests.
 */
package com.ralrorix.wandamovie.module;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MyFavoritesActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class FavoritesModule extends BaseModule
{
    /**
     * Field initializer; it runs after the base constructor has set mContext.
     */
    private View mFavoritesLayout = LayoutInflater.from(mContext).inflate(
            R.layout.favorites_layout, null);

    public FavoritesModule(Context context,
            LocalActivityManager localActivityManager)
    {
        super(context, localActivityManager);
        // getViews must run before setListeners and init use the views it finds.
        getViews();
        setListeners();
        init();
    }

    @Override
    public View getView()
    {
        return mFavoritesLayout;
    }

    @Override
    public void setOnOpenListener(PathFlipperLayout.OnOpenListener onOpenListener)
    {
        this.mOnOpenListener = onOpenListener;
    }

    @Override
    public void getViews()
    {
        txvTitle = (TextView) mFavoritesLayout.findViewById(R.id.txvTitle);
        btnLeft = (Button) mFavoritesLayout.findViewById(R.id.btnLeft);
        btnRight = (Button) mFavoritesLayout.findViewById(R.id.btnRight);
        mLayoutContainer = (FrameLayout) mFavoritesLayout
                .findViewById(R.id.layoutContainer);
        txvNewMsgCount = (TextView) mFavoritesLayout
                .findViewById(R.id.txvNewMsgCount);
        imgNewMsgCount = (ImageView) mFavoritesLayout
                .findViewById(R.id.imgNewMsgCount);
    }

    @Override
    public void setListeners()
    {
        // Only the left button gets a listener, because init hides the right one.
        btnLeft.setOnClickListener(this);
    }

    @Override
    public void init()
    {
        txvTitle.setText(mContext.getResources().getString(R.string.favorites_title));
        // GONE rather than INVISIBLE, so the hidden button also takes no space in the title bar.
        btnRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft:
                // setOnOpenListener must have run first; there is no null check.
                mOnOpenListener.open();
                break;
        }
    }

    @Override
    public void initView()
    {
        // Nothing is shown until this runs after construction; the class name also serves as the
        // embedded activity's id.
        Intent intent = new Intent(mContext, MyFavoritesActivity.class);
        setView("MyFavoritesActivity", intent);
    }

}
