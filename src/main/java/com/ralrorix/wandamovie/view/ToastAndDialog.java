/*
 * Shows a short banner over the current activity: a white-text TextView is added to the content
 * view, slides down from one banner height above its place while fading in, stays, then slides
 * back up and fades out.
 */
package com.ralrorix.wandamovie.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;

public class ToastAndDialog {

    /**
     * ctx must be an Activity because it is cast for addContentView. margin is used as the banner
     * width in pixels, and position is not read.
     */
    public static void Toast(Context ctx, String text, int position, int margin) {

        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setBackgroundResource(R.drawable.ic_tipline);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(0, 8, 0, 0);
        tv.setTextSize(18);
        tv.setTextColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ((Activity) ctx).addContentView(tv, params);

        // measure(0, 0) uses unspecified specs, so it gives the wrapped height before layout. With
        // a 40 px tall banner, the entry starts at -40 and the exit ends at -40.
        tv.measure(0, 0);
        TranslateAnimation ta1 = new TranslateAnimation(0, 0, -tv.getMeasuredHeight(), 0);
        ta1.setDuration(500);
        AlphaAnimation aa1 = new AlphaAnimation(0.5f, 1.0f);
        aa1.setDuration(500);
        TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, -tv.getMeasuredHeight());
        ta2.setDuration(500);
        // Exit animations start at 1500 ms, so the banner is fully shown from 500 to 1500 ms and
        // is gone by 2000 ms. All four run in one set, so the order they are added in does not
        // change their timing.
        ta2.setStartOffset(1500);
        AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.5f);
        aa2.setDuration(500);
        aa2.setStartOffset(1500);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(ta2);
        as.addAnimation(aa2);
        as.addAnimation(ta1);
        as.addAnimation(aa1);
        as.setFillAfter(true);

        tv.startAnimation(as);
    }


}
