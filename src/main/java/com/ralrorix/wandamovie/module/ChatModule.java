/*
 * Chat screen: hosts the main chat activity in its container. The left button opens the side menu
 * and the right button broadcasts a clear request. Unlike the buzz and fans screens, no action
 * here goes through validateAction.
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
import com.ralrorix.wandamovie.activity.MainChattingActivity;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

public class ChatModule extends BaseModule
{
    /**
     * Field initializer; it runs after the base constructor sets mContext, so the inflater has a
     * context.
     */
    private View mChatLayout = LayoutInflater.from(mContext).inflate(
            R.layout.chat_layout, null);

    public ChatModule(Context context, LocalActivityManager localActivityManager)
    {
        super(context, localActivityManager);
        // getViews must run before setListeners and init, which use the buttons and title it
        // finds.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews()
    {
        txvTitle = (TextView) mChatLayout.findViewById(R.id.txvTitle);
        btnLeft = (Button) mChatLayout.findViewById(R.id.btnLeft);
        btnRight = (Button) mChatLayout.findViewById(R.id.btnRight);
        mLayoutContainer = (FrameLayout) mChatLayout
                .findViewById(R.id.layoutContainer);
        txvNewMsgCount = (TextView) mChatLayout
                .findViewById(R.id.txvNewMsgCount);
        imgNewMsgCount = (ImageView) mChatLayout
                .findViewById(R.id.imgNewMsgCount);
    }

    @Override
    public void setListeners()
    {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void init()
    {
        txvTitle.setText(mContext.getString(R.string.chat_title));
        // The right button is restyled as a text button labelled with the clear string instead of
        // an icon.
        btnRight.setBackgroundResource(R.drawable.sdk_selector_btn_go);
        btnRight.setText(mContext.getString(R.string.clear));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft:
                mOnOpenListener.open();
                break;
            case R.id.btnRight:
                // A plain broadcast with no extras. Whatever registered for "main_chat_clear" does
                // the clearing, and with no receiver registered the tap has no effect.
                Intent intent = new Intent("main_chat_clear");
                mContext.sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void initView()
    {
        // Must be called after construction to fill the container; until then the container stays
        // empty.
        Intent intent = new Intent(mContext, MainChattingActivity.class);
        setView("MainChattingActivity", intent);
    }

    @Override
    public View getView()
    {
        return mChatLayout;
    }

    @Override
    public void setOnOpenListener(PathFlipperLayout.OnOpenListener onOpenListener)
    {
        this.mOnOpenListener = onOpenListener;
    }

}
