/*
 * Loads remote images with a soft-reference memory cache, a disk store and progress shown on a
 * ProgressBar. loadDrawable returns a live cached drawable at once. Otherwise it returns null, and
 * a pool thread reads the image from disk or streams it to disk while sending progress messages.
 * The result then reaches the callback on the Handler's thread. The Handler draws progress and
 * delivers results, so the loader must be built on a thread with a Looper.
 */
package com.ralrorix.wandamovie.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ralrorix.wandamovie.WeiboTopicApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoaderNew {
	private static final String TAG = AsyncImageLoaderNew.class.getSimpleName();
	private static final int DOWNLOAD_PRELOAD = 0;
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_WORKING = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static AsyncImageLoaderNew asyncImageLoaderNew;
	/**
	 * Keyed by the raw URL, while the disk store uses its MD5. The collector may clear a soft
	 * reference, so a present key does not guarantee a drawable.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	private ExecutorService mExecutorService;
	private Handler mHandler;
	private ImageSDCard mImageSDCard;

	public AsyncImageLoaderNew() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the bar passed to loadDrawable and must be non-null: every load sends
				// at least one message. arg1 holds the content length and arg2 the bytes written,
				// so the bar counts bytes.
				ProgressBar progressBar = (ProgressBar) msg.obj;
				switch (msg.what) {
				case DOWNLOAD_PRELOAD:
					progressBar.setProgress(0);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case DOWNLOAD_START:
					progressBar.setMax(msg.arg1);
					break;
				case DOWNLOAD_WORKING:
					progressBar.setProgress(msg.arg2);
					int percent = msg.arg2*100 / msg.arg1;
			        break;
				case DOWNLOAD_FINISH:
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		mImageSDCard = new ImageSDCard();
		mExecutorService = Executors.newFixedThreadPool(5);
		FileUtil.makeDir(ImageSDCard.IMAGE_PATH);
		FileUtil.makeDir(ImageSDCard.AVATAR_PATH);
		FileUtil.makeDir(ImageSDCard.IMAGE_SMALL_PATH);
	}

	public static AsyncImageLoaderNew getInstance() {
		if (asyncImageLoaderNew == null) {
			asyncImageLoaderNew = new AsyncImageLoaderNew();
		}
		return asyncImageLoaderNew;
	}

	/**
	 * A live, unrecycled cached drawable is returned directly and the callback is not called.
	 * Otherwise the method returns null, and onImageLoad later receives the result, which is null
	 * after a failure.
	 */
	public Drawable loadDrawable(final String imageUrl, final String cate, final ProgressBar progressBar, final OnImageLoad onImageLoad) {
		// imageCache is a concurrent map, written from pool threads and read here.
		if (imageCache.containsKey(imageUrl)) {
			// 从缓存中获取
			LogUtil.log(TAG, "SDCard("+ imageUrl + ") SoftReference exist the image");
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			BitmapDrawable drawable = (BitmapDrawable)softReference.get();
			if (drawable != null && !drawable.getBitmap().isRecycled()) {
				return drawable;
			}
		}

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable bitmapDrawable = loadImageFromUrl(imageUrl, cate, progressBar);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onImageLoad.onLoad(bitmapDrawable);
					}
				});
			}
		});
		return null;
	}

	// 从网络上取图片
	private BitmapDrawable loadImageFromUrl(String imageUrl, String cate, ProgressBar progressBar) {
		// Runs on a pool thread and may not touch the bar, so every progress update goes through
		// sendMsg.
		InputStream is = null;
		BitmapDrawable bitmapDrawable = null;
		URL m;
		int downLoadFileSize = 0;
		String md5Code = MD5Util.getMD5(imageUrl);
		bitmapDrawable = mImageSDCard.getDrawable(md5Code, cate);
		if (bitmapDrawable == null) {
			sendMsg(DOWNLOAD_PRELOAD, progressBar, 0, 0);
			LogUtil.log(TAG, "SDCard("+ imageUrl + "[" + md5Code + "]) don't exist the image");
			try {
				m = new URL(imageUrl);
				URLConnection conn = m.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();//根据响应获取文件大小
				// An unknown length (-1) or zero skips the download, and the method returns null.
				if (fileSize>0) {
					// The file always goes under IMAGE_PATH whatever the category. Passing false
					// truncates any earlier copy.
					String fileName = ImageSDCard.IMAGE_PATH + "/" + md5Code +".png";
					FileOutputStream fos = new FileOutputStream(fileName, false);
					byte []buf = new byte[1024];
					sendMsg(DOWNLOAD_START, progressBar, fileSize, downLoadFileSize);
					// Copies at most 1024 bytes per read and sends WORKING after each. A 3000-byte
					// image typically gives 1024, 2048 and 3000, ending at the maximum set by
					// START.
					while(true) {
					    int numread = is.read(buf);
					    if(numread == -1)
					    {
					        break;
					    }
					    fos.write(buf, 0, numread);
					    downLoadFileSize += numread;
					    sendMsg(DOWNLOAD_WORKING, progressBar, fileSize, downLoadFileSize);
					}
					fos.close();
					bitmapDrawable = mImageSDCard.getDrawable(md5Code, cate);
					if (bitmapDrawable != null) {
						bitmapDrawable.setTargetDensity(WeiboTopicApp.APP.DM);
					}
					sendMsg(DOWNLOAD_FINISH, progressBar, fileSize, downLoadFileSize);
					// Only fresh downloads enter the memory cache; a disk hit returns without
					// caching.
					imageCache.put(imageUrl, new SoftReference<Drawable>(bitmapDrawable));
				}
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
		} else {
			LogUtil.log(TAG, "SDCard("+ imageUrl + "[" + md5Code + "] exist the image");
			sendMsg(DOWNLOAD_FINISH, progressBar, 0, 0);
		}
		return bitmapDrawable;
	}

	// 对外界开放的回调接口
	public static interface OnImageLoad {
		public void onLoad(BitmapDrawable bitmapDrawable);
	}

	// 对图片进行回收
	public void releaseBigImage() {
		// Estimates each live bitmap at four bytes per pixel and recycles those above 1 MiB. For
		// example, 600x500 gives 1,200,000 bytes and is released, while 500x500 gives 1,000,000
		// and is kept. Entries whose reference was already cleared stay in the map.
		Set<Map.Entry<String, SoftReference<Drawable>>> entrys = imageCache.entrySet();
		Iterator<Map.Entry<String, SoftReference<Drawable>>> i = entrys.iterator();
		while(i.hasNext()) {
			Map.Entry<String, SoftReference<Drawable>> entry = i.next();
			String key = entry.getKey();
			SoftReference<Drawable> reference = entry.getValue();
			BitmapDrawable bitmapDrawable = (BitmapDrawable)reference.get();
			if (bitmapDrawable != null) {
				if (bitmapDrawable.getBitmap().getWidth()* bitmapDrawable.getBitmap().getHeight()*4 > 1024*1024) {
					bitmapDrawable.getBitmap().recycle();
					// Removed through the iterator, which ConcurrentHashMap supports, so the next
					// request for this URL goes back to disk.
					i.remove();
					LogUtil.log(TAG, key + " is recycle");
				}
			}
		}
	}

	private void sendMsg(int flag, ProgressBar progressBar, int fileSize, int downloadSize) {
		Message msg = new Message();
		msg.obj = progressBar;
		msg.arg1 = fileSize;
		msg.arg2 = downloadSize;
		msg.what = flag;
		mHandler.sendMessage(msg);
	}
}
