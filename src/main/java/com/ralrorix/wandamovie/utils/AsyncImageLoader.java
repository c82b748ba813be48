/*
 * Fetches remote images on a five-thread pool and delivers them on the thread where the loader was
 * first created. Each load uses the URL's MD5 as the disk key and checks ImageSDCard under that
 * key and category. If the image is absent, it downloads it, decodes it and hands it to
 * AsyncImageSaver under the same key. The result is then posted to a Handler. One lazily created
 * instance is shared.
 */
package com.ralrorix.wandamovie.utils;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralrorix.wandamovie.WeiboTopicApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	private static AsyncImageLoader asyncImageLoader;
	private ExecutorService mExecutorService;
	private Handler mHandler;
	private ImageSDCard mImageSDCard;

	/**
	 * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
	 * from a thread that has one. All results are posted back to that thread.
	 */
	private AsyncImageLoader() {
		mHandler = new Handler();
		mImageSDCard = new ImageSDCard();
		mExecutorService = Executors.newFixedThreadPool(5);
		FileUtil.makeDir(ImageSDCard.IMAGE_PATH);
		FileUtil.makeDir(ImageSDCard.AVATAR_PATH);
		FileUtil.makeDir(ImageSDCard.IMAGE_SMALL_PATH);
	}

	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	public void load(final String url, final String cate, final ImageView iv){
		if (TextUtils.isEmpty(url)) {
			LogUtil.log(TAG,"url is null or \"\"");
		}else {
			mExecutorService.submit(new Runnable() {
				// Kept as a field of the task, not a local, so the posted Runnable below can read
				// the value assigned later in run.
				BitmapDrawable bitmapDrawable = null;
				@Override
				public void run() {
					String md5Code = MD5Util.getMD5(url);
					bitmapDrawable = mImageSDCard.getDrawable(md5Code, cate);
					if (bitmapDrawable == null) {
						LogUtil.log(TAG, "SDCard("+ url + "[" + md5Code + "]) don't exist the image");
						InputStream is = null;
						try {
							is = new URL(url).openStream();
							bitmapDrawable = new BitmapDrawable(is);
							DisplayMetrics dm = WeiboTopicApp.getContext().getResources().getDisplayMetrics();
							bitmapDrawable.setTargetDensity(dm);
							// Saved under the same key and category, so the next load of this URL
							// is served from disk.
							AsyncImageSaver.getInstance().saveBitmapDrawable(bitmapDrawable, md5Code, cate);
						} catch (MalformedURLException e) {
							LogUtil.log(TAG, e.toString());
						} catch (IOException e) {
							LogUtil.log(TAG, e.toString());
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}else {
						LogUtil.log(TAG, "SDCard("+ url + "[" + md5Code + "] exist the image");
					}
					// setImageDrawable runs on the Handler's thread. A failed download leaves
					// bitmapDrawable null, and then nothing is posted and the view keeps its
					// current image.
					if (bitmapDrawable != null && iv != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								iv.setImageDrawable(bitmapDrawable);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Same pipeline, but the result goes to a callback. imageLoad is called without a null check,
	 * so it must be non-null whenever an image is found.
	 */
	public void load(final String url, final String cate, final OnImageLoad imageLoad) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.log(TAG,"url is null or \"\"");
		}else {
			mExecutorService.submit(new Runnable() {
				BitmapDrawable bitmapDrawable = null;

				@Override
				public void run() {
					String md5Code = MD5Util.getMD5(url);
					bitmapDrawable = mImageSDCard.getDrawable(md5Code, cate);
					if (bitmapDrawable == null) {
						LogUtil.log(TAG, "SDCard("+ url + "[" + md5Code + "]) don't exist the image");
						InputStream is = null;
						try {
							is = new URL(url).openStream();
							bitmapDrawable = new BitmapDrawable(is);
							DisplayMetrics dm = WeiboTopicApp.getContext().getResources().getDisplayMetrics();
							bitmapDrawable.setTargetDensity(dm);
							AsyncImageSaver.getInstance().saveBitmapDrawable(bitmapDrawable, md5Code, cate);
						} catch (MalformedURLException e) {
							LogUtil.log(TAG, e.toString());
						} catch (IOException e) {
							LogUtil.log(TAG, e.toString());
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}else {
						LogUtil.log(TAG, "SDCard("+ url + "[" + md5Code + "] exist the image");
					}
					if (bitmapDrawable != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								imageLoad.onLoad(bitmapDrawable);
							}
						});
					}
				}
			});
		}
	}

	public interface OnImageLoad{
		public void onLoad(BitmapDrawable bitmapDrawable);
	}

}
