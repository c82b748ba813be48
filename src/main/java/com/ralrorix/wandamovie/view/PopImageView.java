package com.ralrorix.wandamovie.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;

/**
 * 显示大图PopWindow
 */
public class PopImageView {
	/**
	 * Shows the image full screen in a focusable popup. The BitmapDrawable background lets outside
	 * touches and Back close it on older Android versions, and tapping the image closes it too.
	 */
	public static void show(View parent, String path) {
		LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(WeiboTopicApp.getContext());
		final RelativeLayout v = (RelativeLayout) layoutInflater.inflate(R.layout.pop_imageview_layout, null);
		final ImageView iv = (ImageView) v.findViewById(R.id.pop_imageview_layout_photo_imageview);
		AsyncImageLoader.getInstance().load(path, ImageSDCard.ORIGIN, iv);
		final PopupWindow popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopwindowAnimStyle);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		iv.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
}
