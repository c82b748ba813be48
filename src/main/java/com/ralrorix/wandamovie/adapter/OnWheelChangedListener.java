/*
 * Callback that passes a WheelView together with its old and new value.
 */
package com.ralrorix.wandamovie.adapter;

import com.ralrorix.wandamovie.view.WheelView;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
