/*
 * Gets one location fix within 90 seconds from the platform LocationManager and the Baidu
 * LocationClient, and reports it through GpsTaskCallBack. The constructor starts everything. It
 * arms a timeout message and subscribes to the best enabled provider. It then starts the Baidu
 * client and a GPS status listener when those location settings are on. Each fix becomes a
 * GPS_SUCCESS message on GpsHandler, so callbacks run on the handler's thread. The first success,
 * or the timeout, removes the platform listener and the GPS status listener and stops the Baidu
 * client; doInBackground only posts a GPS_BACKGROUND message.
 */
package com.ralrorix.wandamovie.task;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.NetworkUtil;

public class GpsTask extends
		AsyncTask<Object, Object, Object>  {

	private static final String TAG = GpsTask.class.getSimpleName();
	
	private static final int GPS_SUCCESS = 0;

	private static final int GPS_TIME_OUT = 1;

	private static final int GPS_BACKGROUND = 2;

	/**
	 * Timeout in milliseconds: 90000 ms is 90 s, counted from construction.
	 */
	private static final long TIME_DURATION = 90000L;

	
	/**
	 * Created in init() with the no-argument Handler constructor, so it binds to the Looper of the
	 * thread that builds the task.
	 */
	private GpsHandler mGpsHandler;
	private Context mContext;
	private GpsTaskCallBack mGpsTaskCallBack;
	
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private Location mLocation;
	/**
	 * Provider for platform updates and for getLastLocation; onProviderEnabled can replace it.
	 */
	private String bestProvider;
	
	/**
	 * Set by initBDLocation and cleared by stopBDLocation, but only when the client was started.
	 */
	private LocationClient mLocationClient;
	private BDLocationListener mBdLocationListener;
	private GpsStatus.Listener mGpsStatusListener;

	/**
	 * Must run on a thread with a Looper because init() creates GpsHandler. The listener is
	 * assigned before init() because init() registers it with requestLocationUpdates.
	 */
	public GpsTask(Context context, GpsTaskCallBack callBk) {
		mLocationListener =  new LocationListener() {
            
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            
            @Override
            public void onProviderEnabled(String provider) {
            	LogUtil.log(TAG, provider + " enabled"); 
            	// A newly enabled provider becomes bestProvider, and the sources restart;
            	// initBDLocation stops a running Baidu client before it makes a new one.
            	bestProvider = provider;
            	initLocation();
            }
            
            @Override
            public void onProviderDisabled(String provider) {
            	LogUtil.log(TAG, provider + " disabled");
            	
            }
            
            @Override
            public void onLocationChanged(Location location) {
            	// Only fixes that arrive while bestProvider is the GPS provider are forwarded;
            	// with the network provider these updates are dropped here.
            	if(bestProvider.equals(LocationManager.GPS_PROVIDER)) {
					updateGpsLocation(location);
            	}
            }
        };

		mContext = context;
		mGpsTaskCallBack = callBk;
		
		init();
	}
	
	private void init() {
		mGpsHandler =  new GpsHandler();
    	// Sent only here, and init() is called only from the constructor, so gpsTimeOut can fire
    	// at most once.
    	mGpsHandler.sendEmptyMessageDelayed(GPS_TIME_OUT, TIME_DURATION);
    	
    	mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly true this returns null when no enabled provider is found, which the
        // fallback below replaces with the network provider.
        bestProvider = mLocationManager.getBestProvider(getCriteria(), true);
        LogUtil.log(TAG, "provider: " + bestProvider);
        
        if(bestProvider == null){
        	bestProvider = LocationManager.NETWORK_PROVIDER;
        }
		// Asks for updates no more often than every 10000 ms and after 100 m of movement.
		mLocationManager.requestLocationUpdates(bestProvider, 10000, 100, mLocationListener);
		
	    
	    initLocation();
	}
	
	 private void initLocation() {
	    	// Each source depends on its own setting. With both off, only the platform listener
	    	// and the timeout are left running.
	    	if(NetworkUtil.isNetWorkLocationEnabled(mContext)) {	
            	initBDLocation();
            	startBDLocation();
            }
	    	
	    	if(NetworkUtil.isGpsLocationEnabled(mContext)) {
	    		initGps();
	    	}
	    }
	 
	/**
	 * Asks for fine accuracy at low power and allows cost; altitude and bearing are not required.
	 */
	private Criteria getCriteria(){
    	Criteria criteria=new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
	
	/**
	 * Either exception is only printed and leaves mLocation unchanged. A non-null result is posted
	 * as a success with isNewData false and type "apn".
	 */
	private void getLastLocation() {
		try {
			mLocation = mLocationManager.getLastKnownLocation(bestProvider);
		} catch (SecurityException exp) {
			exp.printStackTrace();

		} catch (IllegalArgumentException exp) {
			exp.printStackTrace();
		}
		
		if(mLocation != null) {
			LogUtil.log(TAG, "LastLocation: ("+mLocation.getLatitude()+","+mLocation.getLongitude()+")");
			Message msg = mGpsHandler.obtainMessage();
    		msg.what = GPS_SUCCESS;
            msg.obj = new GpsData(mLocation, false, "apn");
        	mGpsHandler.sendMessage(msg);
		} else {
			LogUtil.log(TAG, "LastLocation: null");
		}
	}
	
	/**
	 * Removes any earlier listener first, so repeated calls from onProviderEnabled keep a single
	 * one registered; the new one only logs start and stop events.
	 */
	private void initGps() {
		removeGpsStatusListener();
		mLocationManager.addGpsStatusListener(mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED: 
                    	    LogUtil.log(TAG, "GPS定位启动");
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                    	    LogUtil.log(TAG, "GPS定位结束");
                        break;
                }
            }
        });
	}

	 private class GpsHandler extends Handler {
		
		/**
		 * gpsSuccess runs for every GPS_SUCCESS message, so fixes already queued before cleanup
		 * still reach the callback. The cleanup block runs once, because it nulls
		 * mLocationListener.
		 */
		public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
        	switch(msg.what) {
        	   case GPS_SUCCESS :
        		   mGpsTaskCallBack.gpsSuccess((GpsData)msg.obj);
        		   // Whichever provider is best, the network client stops once a fix is in.
        		   stopBDLocation();
        		   // The first fix ends the wait, so the timeout no longer follows it.
        		   if(mLocationListener != null) {
        			   mLocationManager.removeUpdates(mLocationListener);
        			   removeGpsStatusListener();
        			   mLocationListener = null;
        		   }
        		   break;
        	   // A null listener means a success already cleaned up, so this message does nothing.
        	   // Otherwise it stops all three sources before calling gpsTimeOut().
        	   case GPS_TIME_OUT :
        		   if(mLocationListener != null) {
        			   mLocationManager.removeUpdates(mLocationListener);
        			   removeGpsStatusListener();
        			   stopBDLocation();
        			   mGpsTaskCallBack.gpsTimeOut();
        		   }
        		  break;
        	  default :
        		  
        	}
		}
	}
	 
	/**
	 * Null results are only logged; any other result is posted as a success through
	 * updateBDLocation.
	 */
	private class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            
            if (location == null) {
            	LogUtil.log(TAG, "location null");
            } else {
            	updateBDLocation(location);
            }
            
        }
        

        public void onReceivePoi(BDLocation poiLocation) {
        }
        
    }
	 
	/**
	 * lat and lon stay 0 when built with the no-argument constructor. isNewData is false only for
	 * a last-known fix. type is the GPS provider name for platform GPS fixes and "apn" otherwise.
	 * addr is filled only on the Baidu path.
	 */
	public class GpsData {
		private double lat = 0;
		private double lon = 0;
		private boolean isNewData;
		private String type;
		private String addr;
		
		public GpsData() {

		}
		
		public GpsData(Location location, boolean isNewData, String type) {
			this.lat = location.getLatitude();
			this.lon = location.getLongitude();
			this.isNewData = isNewData;
			this.type = type;
		}
		
		/**
		 * @return the lat
		 */
		public double getLat() {
			return lat;
		}
		
		/**
		 * @param lat
		 *            the lat to set
		 */
		public void setLat(double lat) {
			this.lat = lat;
		}
		
		/**
		 * @return the lon
		 */
		public double getLon() {
			return lon;
		}
		
		/**
		 * @param lon
		 *            the lon to set
		 */
		public void setLon(double lon) {
			this.lon = lon;
		}
		
		/**
		 * @return the isNewData
		 */
		public boolean isNewData() {
			return isNewData;
		}
		
		/**
		 * @param isNewData
		 *            the isNewData to set
		 */
		public void setNewData(boolean isNewData) {
			this.isNewData = isNewData;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}
	}

    /**
     * Posts to the handler instead of calling back directly, so the callback and cleanup run on
     * the handler's thread.
     */
    private void updateGpsLocation(Location location) {
		Message msg = mGpsHandler.obtainMessage();
		msg.what = GPS_SUCCESS;
        msg.obj = new GpsData(location, true, LocationManager.GPS_PROVIDER);
    	mGpsHandler.sendMessage(msg);
	}
    
    /**
     * Coordinates are in the type set by setCoorType in initBDLocation, and the address string
     * comes along with them.
     */
    private void updateBDLocation(BDLocation location) {
    	Message msg = mGpsHandler.obtainMessage();
    	msg.what = GPS_SUCCESS;
    	GpsData gpsData = new GpsData();
    	gpsData.setLat(location.getLatitude());
    	gpsData.setLon(location.getLongitude());
    	gpsData.setType("apn");
    	gpsData.setNewData(true);
    	gpsData.setAddr(location.getAddrStr());
        msg.obj = gpsData;
    	mGpsHandler.sendMessage(msg);
    }
	
/**
 * Both methods are called from GpsHandler on the thread that built the task.
 */
public interface GpsTaskCallBack {
		
        public void gpsSuccess(GpsData gpsData);
		
		
		public void gpsTimeOut();
		
	}

/**
 * Stops a running client first, then builds and configures a new one. The client is not started
 * here; startBDLocation does that.
 */
private void initBDLocation() {
		stopBDLocation();
		mLocationClient = new LocationClient(mContext);
        mBdLocationListener  = new MyLocationListener();
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setPriority(LocationClientOption.NetWorkFirst);//设置网络优先
        option.setProdName("ralrorix");//设置产品线名称
        option.disableCache(true);//禁止启用缓存定位
        option.setPoiNumber(5);    //最多返回POI个数   
        option.setPoiDistance(1000); //poi查询距离        
        // The client reports every 5000 ms until stopBDLocation runs.
        option.setScanSpan(5000);  //定位间隔(毫秒)      
        option.setPoiExtraInfo(false); //是否需要POI的电话和地址等详细信息        
        
        mLocationClient.setLocOption(option);
        
        mLocationClient.registerLocationListener( mBdLocationListener );
	}

/**
 * With no client, it falls back to the last known location of bestProvider.
 */
private void startBDLocation() {
	if (mLocationClient != null) {
		mLocationClient.start();
		mLocationClient.requestLocation();
	} else {
		getLastLocation();
		LogUtil.log(TAG, "baidu location client is null");
	}
	
}

private void removeGpsStatusListener() {
	if (mGpsStatusListener != null) {
		mLocationManager.removeGpsStatusListener(mGpsStatusListener);
		mGpsStatusListener = null;
	}
}

/**
 * A client that was created but never started is neither stopped nor cleared.
 */
private void stopBDLocation() {
	if (mLocationClient != null && mLocationClient.isStarted()) {
		mLocationClient.stop();
		mLocationClient = null;
	}
}


	@Override
	protected Object doInBackground(Object... params) {
		mGpsHandler.sendEmptyMessage(GPS_BACKGROUND);

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
	
		super.onPostExecute(result);
	}

}
