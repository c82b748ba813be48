/*
 * Callback pair marking the start and the end of a WheelView's scrolling.
 */
package com.ralrorix.wandamovie.adapter;

import com.ralrorix.wandamovie.view.WheelView;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
