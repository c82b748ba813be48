package com.ralrorix.wandamovie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a Weibo row. Big pictures are recycled when the module changes while rows may
 * still hold them: such a picture is not drawn.
 */
public class WeiboImageView extends ImageView {

	public WeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
			return;
		}
		super.onDraw(canvas);
	}
}
