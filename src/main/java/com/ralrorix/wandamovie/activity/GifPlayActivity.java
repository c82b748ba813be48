/*
 * Shows an animated GIF full screen from the intent's "url" extra, caching it once in a local file
 * named by the URL's MD5. When the app's LoadPic setting is nonzero and Wi-Fi is off, init asks
 * first through a dialog; otherwise it starts loading at once. initPic runs mRunnable on a new
 * thread, which sets md5 and fileName and downloads if needed, then messages mHandler on the main
 * thread to open the file and give the stream to the GifView. The title bar fades in on a tap and
 * out 3 seconds later, and Save copies the cached file into the download folder.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.utils.FileUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;
import com.ralrorix.wandamovie.utils.NetworkUtil;
import com.ralrorix.wandamovie.view.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GifPlayActivity extends BaseActivity implements InitView { 
    private static final String TAG = GifPlayActivity.class.getSimpleName();
    /**
     * Static, so the path set by the worker thread belongs to the class and stays visible to later
     * instances; onClickRightButton also uses it as the sign that a load has run.
     */
    private static String fileName;
    
    private GifView mGifView;
    private ProgressBar mProgressBar;
    private RelativeLayout layoutTitleBar;
    private RelativeLayout layoutPic;
    private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Stream over the cached file, kept in a field so onDestroy can close it after the view has
	 * been given it.
	 */
	private InputStream isBm;
	
	private String url;
	/**
	 * MD5 of url, set by mRunnable; names both the cache file and the saved copy.
	 */
	private String md5;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gif_play_layout);
	    getViews();
        setListeners();
	    init();
	}
	
	@Override
    protected void onDestroy() {
	    // Cleared first, because handleMessage reads this field to tell that the screen has been
	    // destroyed.
	    mGifView = null;
	    try {
	        if (isBm != null) {
	            isBm.close();
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	    mHandler.removeCallbacks(mRunnable);
	    super.onDestroy();
	}
	
	public void getViews() {
	    layoutTitleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
	    layoutPic = (RelativeLayout) findViewById(R.id.layoutPic);
	    mProgressBar = (ProgressBar) findViewById(R.id.pbLoad);
	    mGifView = (GifView) findViewById(R.id.mGifView);
	}
	
	public void setListeners() {
	    layoutPic.setOnClickListener(this);
	    mGifView.setOnClickListener(this);
	}
	
	public void init() {
        initTitlebar(getString(R.string.weibo_pic_title), getString(R.string.title_back), getString(R.string.title_save));
        fadeInAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_out);
        
        mGifView.setGifImageType(GifView.GifImageType.COVER);
        
        url = getIntent().getStringExtra("url");
        // With no url extra nothing is fetched, but the title bar is still scheduled to fade out
        // below.
        if (!TextUtils.isEmpty(url)) {
            // The prompt appears only when LoadPic is nonzero and there is no Wi-Fi; on Wi-Fi, or
            // with LoadPic 0, loading starts straight away.
            if (WeiboTopicApp.APP.LoadPic != 0 && !NetworkUtil.isWifiConnectivity(this)) {  
                showDialog(Constants.DIALOG_LOAD_PIC);
            } else {
                initPic();
            } 
        }
        hideTitleBar();
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case Constants.DIALOG_LOAD_PIC:    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_network_error_title);
            builder.setMessage(R.string.network_no_wifi);
            builder.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    initPic();
                }
            });
            builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
	
	@Override
    public void onClick(View v){ 
    	switch (v.getId()) {    
		case R.id.layoutTitleBar:
		case R.id.mGifView:
			showTitleBar();
            break;
		default:
            break;
		}    
    	super.onClick(v);
    };
    
    @Override
    protected void onClickRightButton() {
        // Saving waits until mRunnable has set fileName; the copy is posted to run later on the
        // main thread rather than inside the click.
        if (!TextUtils.isEmpty(fileName)) {
            new Handler().post(new Runnable(){
                public void run() {
                    savePic();
                }
            });
        }
    }
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and the worker's message is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    // A download that ends after the screen is gone finds mGifView null and shows nothing.
		    if (mGifView == null) {
		        return;
		    }
		    mProgressBar.setVisibility(View.GONE);
		    
		    File image = new File(fileName);
    		// File.length() is 0 for a missing file, so both a missing file and an empty one end
    		// in the "cannot load image" toast, as after a failed download whose exceptions were
    		// only logged.
    		long size = image.length();
    	    if(image.exists() && size > 0) { 
    	    	try {
    	    		isBm = new FileInputStream(image);
    	    		Animation myAnimation = AnimationUtils.loadAnimation(GifPlayActivity.this, R.anim.fade_in);
    	    		mGifView.startAnimation(myAnimation);
    	    		mGifView.setGifImage(isBm);
    	    		try{
    	    			// Blocks the main thread for 50 ms after the stream is handed to the view;
    	    			// an interrupt is only logged.
    	    			Thread.sleep(50); 
    	    		}catch(InterruptedException e){
    	    			LogUtil.log(TAG, e.toString());
    	    		}
    	    	} catch (FileNotFoundException e) {
    	    		LogUtil.log(TAG, e.toString());
    	    	}
    		} else {
    			WeiboTopicApp.showToast("无法加载图片");
    		}
		}
    };
	
	/**
     * 加载大图线程
     */
    private Runnable mRunnable = new Runnable() {
        @Override
         public void run() {
             // 取得该图片的url地址的MD5的值
        	 md5 = MD5Util.getMD5(url);
        	 // The name depends only on url, so opening the same URL again reuses the stored file
        	 // with no network call.
        	 fileName = ImageSDCard.IMAGE_PATH + "/" + md5 + ".gif";
             boolean flag = FileUtil.checkFileExist(fileName);
             // Only a missing cache file triggers a download, whose stream ImageSDCard.saveGif
             // writes to fileName.
             if(!flag) {
            	 LogUtil.log(TAG, "SDCard(" + url + "[" + md5 + "]) don't exist the image");
	             try {
	            	 URL mUrl = new URL(url);
	            	 InputStream is = mUrl.openStream();
	            	 new ImageSDCard().saveGif(is, fileName);
	             } catch (MalformedURLException e) {
	            	 LogUtil.log(TAG, e.toString());
	             } catch (IOException e) {
	            	 LogUtil.log(TAG, e.toString());
	             }
             } else {
            	 LogUtil.log(TAG, "SDCard(" + url + "[" + md5 + "] exist the image");
             }
             // Sent after success and failure alike; handleMessage decides by checking the file,
             // so the progress bar is hidden either way.
             mHandler.sendEmptyMessage(0);
         }
    };
	
	private void initPic() {
    	// The spinner stays up until mHandler handles the worker's message.
    	mProgressBar.setVisibility(View.VISIBLE);
        new Thread(mRunnable).start();
	}
	
	private void showTitleBar() {
		// Each tap schedules its own fade-out and earlier ones are not cancelled: taps at 0 s and
		// 2 s hide the bar at 3 s and again at 5 s.
		new Handler().post(new Runnable(){
			public void run() {
				layoutTitleBar.startAnimation(fadeInAnimation);
    			layoutTitleBar.setVisibility(View.VISIBLE);
    			hideTitleBar();
			}
		});
    }
	
	private void hideTitleBar() {
		// This Handler is made on the main thread, so the fade-out and the switch to INVISIBLE run
		// there after 3000 ms.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				layoutTitleBar.startAnimation(fadeOutAnimation);
    			layoutTitleBar.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}
	
	private void savePic() {
		// Paths are rebuilt from md5 rather than read from fileName; the toast shows the shorter
		// DOWNLOAD form of the destination.
		String fromFile = ImageSDCard.IMAGE_PATH + "/" + md5 + ".gif";
		String toFile = ImageSDCard.DOWNLOAD_PATH + "/" + md5 + ".gif";
		String toast = ImageSDCard.DOWNLOAD + "/" + md5 + ".gif";
		boolean res = FileUtil.copyFile(fromFile, toFile);
        // copyFile's result picks the toast: success with the path for 5 * 1000 = 5000 ms, or
        // failure.
        if (res) {
    		WeiboTopicApp.showToast(String.format(getString(R.string.weibo_save_file_success), toast), 5 * 1000);
        } else {
        	WeiboTopicApp.showToast(R.string.weibo_save_file_fail);
        }
	}
}
