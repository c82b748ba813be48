package com.ralrorix.wandamovie.adapter;

/**
 * The numbers from min to max (both included), as a wheel shows them.
 */
public class DateWheelAdapter implements WheelAdapter {

    private int mMin;
    private int mMax;

    public DateWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(mMin + index);
    }

    @Override
    public int getMaximumLength() {
        return String.valueOf(Math.max(Math.abs(mMin), Math.abs(mMax))).length() + (mMin < 0 ? 1 : 0);
    }
}
