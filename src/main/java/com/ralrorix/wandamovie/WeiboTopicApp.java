/*
 * Application subclass that sets up process-wide state when the process starts. It publishes
 * itself and the application context through static fields, initializes preferences, reads
 * CLIENT_ID and CLIENT_SECRET from a properties file in assets, initializes the channel manager,
 * caches display metrics and a manifest meta-data flag, and then starts JPush. Other code reads
 * this state through the static getters and fields, and the toast helpers depend on the context
 * being set. exitClient closes every tracked activity and then ends the process.
 */
package com.ralrorix.wandamovie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.manager.ChannelManager;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WeiboTopicApp extends Application {

	//正式地址
	public static final String API_URL = "https://api.ralrorix.com";
	
	/**
	 * Both stay null until init runs. They also stay null if the config file cannot be read or
	 * does not contain the key.
	 */
	public static String CLIENT_ID;
	public static String CLIENT_SECRET;

	private static final String CONFIG_FILE_NAME = "config.properties";

	/**
	 * Activities are added to this list elsewhere; exitClient finishes each one in it.
	 */
	public List<Activity> ActivityList;
	private static Context       context;

	private static Properties    properties;

	private static final String TAG = WeiboTopicApp.class.getSimpleName();

	public static WeiboTopicApp APP;
	public int LoadPic;
	public DisplayMetrics DM;
	public boolean IS_RECOMMEND;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {

		APP = this;
		context = getApplicationContext();
		ActivityList = new ArrayList<Activity>();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
		// Preferences have to be initialized here, before the getInt("load_pic") call below reads
		// from them.
		preferenceUtil.init(context);

		AssetManager assetManager = context.getAssets();
		try {
			// If opening or loading the file fails, the error is logged, the credentials stay null
			// and startup continues.
			InputStream stream = assetManager.open(CONFIG_FILE_NAME);
			properties = new Properties();
			properties.load(stream);
			stream.close();

			CLIENT_ID = properties.getProperty("CLIENT_ID");
			CLIENT_SECRET = properties.getProperty("CLIENT_SECRET");
			LogUtil.log(TAG, "app init: CLIENT_ID=" + CLIENT_ID);
		}
		catch (IOException e) {
			LogUtil.error(TAG, e.toString());
		}

		ChannelManager.getInstance().init(context);
		
		LoadPic = PreferenceUtil.getInstance().getInt("load_pic");
		
		DM = context.getResources().getDisplayMetrics();
		
		try
	     {
			 ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA); 
		     // Bundle.getBoolean returns false when the key is missing from the meta-data.
		     IS_RECOMMEND = appInfo.metaData.getBoolean("IS_RECOMMEND");
	     }
	    catch (PackageManager.NameNotFoundException e)
	     {
	         e.printStackTrace();
	     }
	    
	    JPushInterface.setDebugMode(true); 	//开启日志
        JPushInterface.init(context);     		// 初始化 JPush
        
	}

	public static Properties getProperties() {
		return properties;
	}

	public static Context getContext() {
		return context;
	}

	public String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

    /**
     * Uses the application context, so it can be called from any class, but only after onCreate
     * has set that context.
     */
    public static void showToast(String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int id) {
        String info = context.getResources().getString(id);
        showToast(info);
    }

    /**
     * show toast with the given duration
     */
    public static void showToast(String info, int time) {
        Toast.makeText(context, info, time).show();
    }
    
    /**
     * 应用程序退出
     */
	public void exitClient(){
		// Tracked activities are finished first, then the XMPP service and content observer held
		// by MainPathActivity are stopped, and only after that does the process exit.
		for (Activity activity : ActivityList) {
			activity.finish();
		}
		MainPathActivity.activity.stopXmppService();
		MainPathActivity.activity.unregisterContentObserver();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
