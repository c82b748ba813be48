/*
 * Lets the user turn a photo from the intent's data URI in 90-degree steps, then saves it and
 * returns its path. Each rotate button changes a running angle. After 500 ms a new rotated bitmap
 * is built from the original. The finish button saves the rotated bitmap if a rotation has run, or
 * the original if not, under a millisecond timestamp name, and returns the path as the imgUrl
 * extra with RESULT_OK.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.utils.BitmapUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

public class EditPhotoActivity extends BaseActivity implements InitView,
		View.OnClickListener {

	private static final String TAG = EditPhotoActivity.class.getSimpleName();
	private Button btnRotateLeft; // 左边旋转按钮
	private Button btnRotateRight; // 右边旋转按钮
	private ImageView imgPic;
	/**
	 * Becomes true once a rotation has run, and picks which bitmap onClickRightButton saves.
	 */
	private boolean isRotate;
	private String imgUrl; // 保存后的图片路径
	/**
	 * Total angle from the original, kept within -360 to 360 by the wrap in onClick.
	 */
	private int rotateAngle; // 图片旋转角度
	private Bitmap mBitmap; // 传进来的原始的bitmap
	private Bitmap mRotateBitmap; // 被旋转后的bitmap

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_photo_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mRotateBitmap != null) {
			mRotateBitmap.recycle();
			mRotateBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void getViews() {
		imgPic = (ImageView) findViewById(R.id.imgPic);
		btnRotateLeft = (Button) this.findViewById(R.id.btnRotateLeft);
		btnRotateRight = (Button) this.findViewById(R.id.btnRotateRight);
	}

	@Override
	public void setListeners() {
		btnRotateLeft.setOnClickListener(this);
		btnRotateRight.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.sdk_edit_photo_title),
				getString(R.string.title_back), getString(R.string.title_finish));
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			// With no data URI, mBitmap stays null and the view stays empty.
			mBitmap = BitmapUtil.adjustBitmap(this, uri);
		}
		if (mBitmap != null) {
			imgPic.setImageBitmap(mBitmap);
		}
	}

	@Override
	public void onClick(View view) {
		// 根据不同的按钮Id来进行相应的处理。
		switch (view.getId()) {
		case R.id.btnRotateLeft:
			// 图像将逆时针旋转
			rotateAngle -= 90;
			// Wraps to the same direction. For example, -360 minus 90 is -450, which becomes -90.
			if (rotateAngle < -360) {
				rotateAngle = -90;
			}
			rorate();
			break;
		case R.id.btnRotateRight:
			// 图像将顺时针旋转
			rotateAngle += 90;
			// For example, 360 plus 90 is 450, which becomes 90.
			if (rotateAngle > 360) {
				rotateAngle = 90;
			}
			rorate();
			break;
		default:
			// Only ids other than the two rotate buttons reach the base class.
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void onClickRightButton() {
		String fileName = System.currentTimeMillis() + "";
		if (isRotate) {
			imgUrl = new ImageSDCard().saveBitmap(mRotateBitmap, fileName,
					ImageSDCard.ORIGIN);
		} else {
			imgUrl = new ImageSDCard().saveBitmap(mBitmap, fileName,
					ImageSDCard.ORIGIN);
		}
		Intent intent = new Intent();
		intent.putExtra("imgUrl", imgUrl);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 延迟后在主线程中旋转图像
	private void rorate() {
		Handler handler = new Handler();
		// rotateAngle is read when the runnable runs, so quick taps each draw the latest angle.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Always turns the original by the total angle, never the last rotated result.
				mRotateBitmap = BitmapUtil.rotateImg(EditPhotoActivity.this,
						mBitmap, rotateAngle);
				imgPic.setImageBitmap(mRotateBitmap);
				btnRight.setClickable(true);
				isRotate = true;
			}
		}, 500);
	}
}
