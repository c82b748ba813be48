package com.ralrorix.wandamovie.view;

import android.graphics.Bitmap;

/**
 * gif frame
 * */
public class GifFrame {
	/** gif Bitmap */
	public Bitmap image;
	/** gif delay */
	public int delay;
	/** Next Frame Object */
	public GifFrame nextFrame = null;

	/**
	 * One decoded frame with its delay; nextFrame links frames into a chain, and null marks the
	 * last one.
	 */
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
}
