/*
 * Shows an animated GIF from the intent's "url" extra inside a WebView, caching it once in a local
 * file named by the URL's MD5. A worker thread downloads the file if it is not already cached,
 * then messages mHandler on the main thread. The handler does not decode the GIF itself. It builds
 * an HTML page whose script loads the cached file by its absolute path and centres it on black,
 * and hands that page to the WebView. The Wi-Fi prompt, the 3-second title-bar fade and the Save
 * copy into the download folder follow the same rules as in GifPlayActivity.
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
import android.webkit.WebView;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GifWebViewActivity extends BaseActivity implements InitView { 
    private static final String TAG = GifWebViewActivity.class.getSimpleName();
    
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private RelativeLayout layoutTitleBar;
    private RelativeLayout layoutPic;
    private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	/**
	 * Instance field set by mRunnable; until it is set, the Save button does nothing.
	 */
	private String fileName;
	private String url;
	private String md5;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.gif_webview_layout);
	    getViews();
        setListeners();
	    init();
	}
	
	@Override
    protected void onDestroy() {
	    super.onDestroy();
	}
	
	public void getViews() {
	    mWebView = (WebView) findViewById(R.id.mWebView);
	    mProgressBar = (ProgressBar) findViewById(R.id.pbLoad);
	    layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
	    layoutPic = (RelativeLayout) findViewById(R.id.layoutPic);
	}
	
	public void setListeners() {
	    layoutPic.setOnClickListener(this);
	    mWebView.setOnClickListener(this);
	}
	
	public void init() {
        initTitlebar(getString(R.string.weibo_pic_title), getString(R.string.title_back), getString(R.string.title_save));
        fadeInAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_out);
        
        // The generated page sets the image's width and source from script, so with scripting off
        // the img keeps its empty src.
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        url = getIntent().getStringExtra("url");
        // With no url extra nothing is fetched, but the title bar still fades out after 3 seconds.
        if (!TextUtils.isEmpty(url)) {
            // The prompt appears only when LoadPic is nonzero and Wi-Fi is off; otherwise loading
            // starts at once.
            if (WeiboTopicApp.APP.LoadPic != 0 && !NetworkUtil.isWifiConnectivity(this)) {  
                showDialog(Constants.DIALOG_LOAD_PIC);
            } else {
                initPic();
            } 
        }
        hideTitleBar();
	}
	
	@Override
    public void onClick(View v){ 
    	// Only a tap on layoutPic brings the title bar back; every click, matched or not, still
    	// goes on to BaseActivity.onClick.
    	switch (v.getId()) {    
		case R.id.layoutPic:
			showTitleBar();
            break;
		default:
            break;
		}    
    	super.onClick(v);
    };
    
    @Override
    protected void onClickRightButton() {
        // Save waits until mRunnable has set fileName; the copy is posted to run later on the main
        // thread.
        if (!TextUtils.isEmpty(fileName)) {
            new Handler().post(new Runnable(){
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
	
	/**
	 * Created during construction, so it runs on the main thread where the WebView may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    mProgressBar.setVisibility(View.GONE);
		    
		    File image = new File(fileName);
    		// File.length() is 0 for a missing file, so both a missing and an empty download end
    		// in the "cannot load image" toast.
    		long size = image.length();
    	    if(image.exists() && size > 0) { 
    	    	// The page zeroes margins, makes the body transparent and centres a single img in
    	    	// a full-size black table. On window load, gifOnLoad first loads the file into an
    	    	// off-screen Image, then sets the img's width to the file's real pixel width, and
    	    	// only then sets its src, so the GIF shows at natural width. onResize divides the
    	    	// larger of the real and shown widths by the smaller: real 600 and shown 300 give
    	    	// scale 2, so 'hiddenBar' gets height ceil(30 * 2) = 60px and margin-top -60px.
    	    	String data = "<html>\n<head>\n"
    	    			+ "  <meta name=\"viewport\" content=\"width=device-width,user-scalable=no\"/> "
    	    			+ "  <style>\n          html,body{background:transparent;margin:0;padding:0;}              </style>\n     <script type=\"text/javascript\">\n"
    	    			+ "     var imgUrl = \"" + image.getAbsolutePath() + "\";     var objImage = new Image();\n     var realWidth = 0;\n     var realHeight = 0;\n\n"
    	    			+ "     function gifOnLoad() {\n          objImage.onload = function() {\n               realWidth = objImage.width;\n               realHeight = objImage.height;\n\n"
    	    			+ "\t\t\t   document.gagImg.style.width=realWidth+'px';\n               document.gagImg.src = imgUrl;\n"
    	    			+ "          }\n          objImage.src = imgUrl;\n     }\n\n     function onResize() {\n          var scale = 1;\n          var newWidth = document.gagImg.width;\n          if (realWidth > newWidth) {\n"
    	    			+ "               scale = realWidth / newWidth;\n          } else {\n               scale = newWidth / realWidth;\n          }\n\n"
    	    			+ "          hiddenHeight = Math.ceil(30 * scale);\n          document.getElementById('hiddenBar').style.height = hiddenHeight + \"px\";\n"
    	    			+ "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n     }\n     </script>\n</head>\n<body>\n"
    	    			+ "     <table style=\"width: 100%;height:100%;background: black;\">\n          <tr style=\"width: 100%;\">\n"
    	    			+ "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n                         <img name=\"gagImg\" src=\"\" "
    	    			+ " style=\"background: black;\" />\n               </td>\n          </tr>\n     </table>\n</body>\n"
    	    			+ "     <script type=\"text/javascript\">\n      window.onload=function(){gifOnLoad();}     </script>\n</html>";
    	    	// imgUrl is a bare absolute path, so the page resolves it against this file: base
    	    	// into a file URL it can load.
    	    	String baseUrl = "file:////mnt/sdcard/wandamovie/origin";
    	    	// The page string is passed as text/html in UTF-8, with no history URL.
    	    	mWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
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
        	 // The name depends only on url, so reopening the same URL reuses the stored file with
        	 // no network call.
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
             // Sent after success and failure alike; handleMessage checks the file itself, so the
             // spinner is hidden either way.
             mHandler.sendEmptyMessage(0);
         }
    };
	
	private void initPic() {
    	// The spinner stays up until mHandler handles the worker's message.
    	mProgressBar.setVisibility(View.VISIBLE);
        new Thread(mRunnable).start();
	}
	
	private void showTitleBar() {
		// Each tap schedules its own fade-out without cancelling earlier ones: taps at 0 s and 2 s
		// hide the bar at 3 s and at 5 s.
		new Handler().post(new Runnable(){
			public void run() {
				layoutTitleBar.startAnimation(fadeInAnimation);
    			layoutTitleBar.setVisibility(View.VISIBLE);
    			hideTitleBar();
			}
		});
    }
	
	private void hideTitleBar() {
		// Made on the main thread, so the fade-out and the switch to INVISIBLE run there 3000 ms
		// later.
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
