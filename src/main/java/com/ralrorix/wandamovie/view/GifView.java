package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF: it is decoded on its own thread, then its frames are shown in turn, each for its
 * delay, over and over. COVER shows the first frame as soon as it is decoded; WAIT_FINISH shows
 * nothing until the whole GIF is.
 */
public class GifView extends ImageView implements GifAction {

	public enum GifImageType {
		WAIT_FINISH, COVER
	}

	private GifImageType mType = GifImageType.WAIT_FINISH;
	private GifDecoder mDecoder;
	private GifFrame mFrame;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			if (mFrame == null) {
				return;
			}
			GifFrame shown = mFrame;
			setImageBitmap(shown.image);
			mFrame = shown.nextFrame != null ? shown.nextFrame : mDecoder.getFirstFrame();
			if (mDecoder.getFrameCount() > 1) {
				mHandler.postDelayed(this, shown.delay);
			}
		}
	};

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		mType = type;
	}

	public void setGifImage(InputStream in) {
		stop();
		mDecoder = new GifDecoder(in, this);
		mDecoder.start();
	}

	/**
	 * From the decoding thread: a frame is ready (index 0 and up), or the decoding ended (-1).
	 */
	@Override
	public void parseOk(final boolean parseStatus, final int frameIndex) {
		final GifDecoder decoder = mDecoder;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (decoder != mDecoder || !parseStatus) {
					return;
				}
				if (frameIndex == 0 && mType == GifImageType.COVER) {
					setImageBitmap(decoder.getFirstFrame().image);
				} else if (frameIndex == -1) {
					mFrame = decoder.getFirstFrame();
					mNextFrame.run();
				}
			}
		});
	}

	private void stop() {
		mHandler.removeCallbacks(mNextFrame);
		mFrame = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		mDecoder = null;
		super.onDetachedFromWindow();
	}
}
