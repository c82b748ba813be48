/*
 * Base for the screens switched by the side menu. Each subclass inflates its own title bar and
 * container, and setView hosts an embedded activity's window inside that container through the
 * shared LocalActivityManager. validateAction asks UserManager whether the current user is a guest
 * and hands guests to the guest listener instead of letting the action run. setNewMsg and showTip
 * drive the badge image and count text that subclasses look up.
 */
package com.ralrorix.wandamovie.module;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.wandamovie.activity.InitView;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.view.PathFlipperLayout;
import com.ralrorix.wandamovie.view.PathMenuLayout;

public abstract class BaseModule implements InitView, View.OnClickListener {
    protected Context mContext;
    protected LocalActivityManager mLocalActivityManager;
    protected Button btnLeft;
    protected Button btnRight;
    protected FrameLayout mLayoutContainer;
    protected TextView txvTitle;
    protected View mCurrentView;
    protected PathFlipperLayout.OnOpenListener mOnOpenListener;
    protected PathMenuLayout.OnGuestListener mOnGuestListener;
    protected ImageView imgNewMsgCount;
    protected TextView txvNewMsgCount;

    /**
     * Subclass field initializers run after this constructor, so they can already use mContext.
     */
    public BaseModule(Context context,
            LocalActivityManager localActivityManager) {
        this.mContext = context;
        this.mLocalActivityManager = localActivityManager;
    }

    protected void setView(String activityName, Intent intent) {
        // The string id keys the embedded activity inside the LocalActivityManager; subclasses
        // pass the activity's class name as that id.
        Window window = mLocalActivityManager.startActivity(activityName,
                intent);
        mCurrentView = window.getDecorView();
        // If the window has no decor view, the container keeps its old content.
        if (mCurrentView != null) {
            mLayoutContainer.removeAllViews();
            mLayoutContainer.addView(mCurrentView);
        }
    }

    protected void clearView(String activityName) {
        // Passing true asks the manager to finish the activity as well as remove it.
        mLocalActivityManager.destroyActivity(activityName, true);
    }

    public void setOnGuestListener(
            PathMenuLayout.OnGuestListener onGuestListener) {
        this.mOnGuestListener = onGuestListener;
    }

    protected boolean validateAction() {
        // setOnGuestListener must have been called first, because the guest branch calls the
        // listener without a null check.
        if (UserManager.getInstance().isGuest()) {
            mOnGuestListener.onGuest();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A positive count shows the number; otherwise showTip decides the badge.
     */
    public void setNewMsg(int count) {
        if (count > 0) {
            imgNewMsgCount.setVisibility(View.VISIBLE);
            txvNewMsgCount.setText(String.valueOf(count));
            txvNewMsgCount.setVisibility(View.VISIBLE);
            return;
        } else {
            imgNewMsgCount.setVisibility(View.INVISIBLE);
            txvNewMsgCount.setVisibility(View.INVISIBLE);
        }
        // Reached only for a count of zero or less, and showTip may then show the image again. For
        // example, count 0 with getIsFirst() returning 0 leaves the image visible and the number
        // hidden.
        showTip();
    }

    public void showTip() {
        // An is_first value of 0 shows the image alone as a tip; any other value hides both the
        // image and the number.
        if (UserManager.getInstance().getIsFirst() == 0) {
            imgNewMsgCount.setVisibility(View.VISIBLE);
            txvNewMsgCount.setVisibility(View.INVISIBLE);
        } else {
            imgNewMsgCount.setVisibility(View.INVISIBLE);
            txvNewMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    abstract public View getView();

    abstract public void initView();

    abstract public void setOnOpenListener(
            PathFlipperLayout.OnOpenListener onOpenListener);
}
