/*
 * Full-screen viewer for an image URL passed in the intent. The image loads at once when LoadPic
 * is 0 or Wi-Fi is up; otherwise a dialog asks first. Zoom multiplies a running scale and redraws
 * a scaled copy of the untouched original. Saving copies the cached PNG, named by the URL's MD5,
 * into the download folder. The title bar fades out 3 seconds after it appears, and tapping the
 * image or background shows it again. Both bitmaps are recycled in onDestroy.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FileUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.MD5Util;
import com.ralrorix.wandamovie.utils.NetworkUtil;

public class DragImageActivity extends BaseActivity implements InitView {

	private ZoomControls zoomControls;
	private ImageView imgPic;
	private RelativeLayout layoutTitleBar, layoutRoot;

	private ProgressBar pbLoad;

	private String url;
	/**
	 * bmp is the loaded original and is never scaled; zoomedBMP is the current scaled copy,
	 * replaced on each zoom step.
	 */
	private Bitmap bmp, zoomedBMP;
	/**
	 * Running scale applied to bmp itself, not to the previous zoomed copy.
	 */
	private float scaleWidth = 1, scaleHeight = 1;
	private int bmpWidth, bmpHeight;
	/**
	 * Also names the cached and saved PNG files; it stays null when no URL was passed, which turns
	 * off saving.
	 */
	private String fileName;// 图片md5

	private Animation fadeInAnimation, fadeOutAnimation;

	/**
	 * The factors undo each other, since 1.25 × 0.8 = 1, so one step in and one step out bring the
	 * scale back to 1.
	 */
	private static final double ZOOM_IN_SCALE = 1.25, ZOOM_OUT_SCALE = 0.8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_image_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	protected void onDestroy() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (zoomedBMP != null) {
			zoomedBMP.recycle();
			zoomedBMP = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void getViews() {
		zoomControls = (ZoomControls) findViewById(R.id.zoomCtrl);
		imgPic = (ImageView) findViewById(R.id.imgPic);
		layoutTitleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);

		layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);

		pbLoad = (ProgressBar) findViewById(R.id.pbLoad);
	}

	@Override
	public void setListeners() {
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom does nothing until an image has loaded.
				if (bmp != null) {
					large();
				}
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bmp != null) {
					small();
				}
			}
		});

		imgPic.setOnClickListener(this);
		layoutRoot.setOnClickListener(this);
	}

	@Override
	public void init() {

		initTitlebar(getString(R.string.weibo_pic_title),
				getString(R.string.title_back), getString(R.string.title_save));

		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			fileName = MD5Util.getMD5(url);

			// Otherwise the dialog asks first, and its OK button calls loadPic.
			if (WeiboTopicApp.APP.LoadPic == 0
					|| NetworkUtil.isWifiConnectivity(this)) {
				loadPic();
			} else {
				showDialog(Constants.DIALOG_LOAD_PIC);
			}

			// The first hide timer starts only when a URL was given.
			hideTitleBar();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutRoot:
		case R.id.imgPic:
			showTitleBar();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onClickRightButton() {
		if (!TextUtils.isEmpty(fileName)) {
			// savePic is posted to run after the current click handling, on this same thread.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					savePic();
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Constants.DIALOG_LOAD_PIC:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_network_error_title);
			builder.setMessage(R.string.network_no_wifi);
			builder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadPic();
						}
					});
			builder.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 加载图片
	 */
	private void loadPic() {
		pbLoad.setVisibility(View.VISIBLE);

		AsyncImageLoader.getInstance().load(url, ImageSDCard.ORIGIN,
				new AsyncImageLoader.OnImageLoad() {

					@Override
					public void onLoad(BitmapDrawable bitmapDrawable) {
						initPic(bitmapDrawable);
						// The spinner is hidden once initPic has run.
						pbLoad.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * 为图片控件设置图片
	 */
	private void initPic(BitmapDrawable bitmapDrawable) {
		// A drawable with no bitmap leaves the view empty and zoom inactive.
		bmp = bitmapDrawable.getBitmap();
		if (bmp != null) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			imgPic.startAnimation(animation);
			imgPic.setImageBitmap(bmp);

			bmpWidth = bmp.getWidth();
			bmpHeight = bmp.getHeight();
		}
	}

	/**
	 * 缩小
	 */
	private void small() {
		// For example, from 1.0 one step gives 0.8 and a second gives 0.64.
		scaleWidth *= ZOOM_OUT_SCALE;
		scaleHeight *= ZOOM_OUT_SCALE;
		zoomPic();
	}

	/**
	 * 放大
	 */
	private void large() {
		scaleWidth *= ZOOM_IN_SCALE;
		scaleHeight *= ZOOM_IN_SCALE;
		zoomPic();
	}

	/**
	 * 放大/缩小
	 */
	private void zoomPic() {
		try {
			// The old copy is freed before the new one is made, so both never take memory at once.
			if (zoomedBMP != null) {
				zoomedBMP.recycle();
				zoomedBMP = null;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// When the scale is back at exactly 1, the region copied is one pixel narrower, for
			// this copy only.
			int width = bmpWidth;
			if (scaleWidth == 1) {// 一些参数改变了, 但是数值最后都一样, 比如放大-->缩小的时候
				width--;
			}
			// The matrix scales during the copy. For example, an 800×600 image at 1.25 gives about
			// 1000×750.
			zoomedBMP = Bitmap.createBitmap(bmp, 0, 0, width, bmpHeight,
					matrix, true);
			if (zoomedBMP != null) {
				imgPic.setImageBitmap(zoomedBMP);
			}
		} catch (OutOfMemoryError e) {
			// The unscaled original is shown again, but scaleWidth and scaleHeight keep the value
			// that failed.
			WeiboTopicApp.showToast("无法放大图片");
			imgPic.setImageBitmap(bmp);
		}
	}

	/**
	 * 显示title bar
	 */
	private void showTitleBar() {
		// Each show also schedules a hide 3 seconds later.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				layoutTitleBar.startAnimation(fadeInAnimation);
				layoutTitleBar.setVisibility(View.VISIBLE);

				hideTitleBar();
			}
		});
	}

	/**
	 * 隐藏title bar
	 */
	private void hideTitleBar() {
		Handler handler = new Handler();
		// Earlier timers are not cancelled, so after several taps the bar can hide less than 3
		// seconds after the latest one.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				layoutTitleBar.startAnimation(fadeOutAnimation);
				layoutTitleBar.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}

	private void savePic() {
		// The source is the cached copy; the toast shows the DOWNLOAD-based path for 5000 ms.
		String oldFileName = ImageSDCard.IMAGE_PATH + "/" + fileName + ".png";
		String newFileName = ImageSDCard.DOWNLOAD_PATH + "/" + fileName
				+ ".png";

		String downloadPath = ImageSDCard.DOWNLOAD + "/" + fileName + ".png";

		boolean res = FileUtil.copyFile(oldFileName, newFileName);
		if (res) {
			WeiboTopicApp.showToast(String.format(
					getString(R.string.weibo_save_file_success), downloadPath),
					5000);
		} else {
			WeiboTopicApp.showToast(R.string.weibo_save_file_fail);
		}
	}
}
