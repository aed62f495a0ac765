/*
 * Runs one-shot device location requests through the Baidu location SDK and reports a single
 * result to a LocationCallback. A static factory creates an instance bound to the application
 * context, registers the listener, configures the options, starts the client and arms a timeout
 * Timer. Whichever comes first, a usable fix, a server-error fix or the timeout, reaches
 * postSucceedCallback or postErrorCallback. These are synchronized and guarded by mFinished so
 * only the first result is delivered, and they then cancel the timer and stop the client. The
 * static decrypt and encrypt helpers convert coordinate pairs and are also used by LocationInfo
 * and LocationLookActivity.
 */
package com.garnonia.mo.client.plugin.maplocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.log.PALog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description:位置工具类
 */
public class PALocationUtils {

	private final static String TAG = "LocationUtils";
	public LocationClient mLocationClient = null; //定位服务
	private MyLocationListenner myListener = new MyLocationListenner(); //定位监听
	private Context mContext = null;
	private LocationCallback mCallback = null;
	/**
	 * Replaced by resetTimer and nulled once the request finishes; the timeout task and
	 * stopTimeOutTimer, through the synchronized post methods, touch it under the instance lock.
	 */
	private Timer mTimer = new Timer(); //非UI线程超时任务
	/**
	 * Optional: when set, callbacks are posted to it; otherwise they run on whichever thread
	 * delivers the result, the SDK listener thread or the Timer thread.
	 */
	private Handler mHandler;
	/**
	 * Set by the first post method to run; any later result, such as a timeout after a success, is
	 * dropped.
	 */
	private boolean mFinished = false;
	
	/**
	 * @param context
	 * @param isNeedAddress
	 */
	private PALocationUtils(Context context, boolean isNeedAddress) {
		mContext = context.getApplicationContext();
		mLocationClient = new LocationClient(mContext.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);//注册监听函数
		setLocationOption(isNeedAddress);
	}

	/**
	 * 获取当前位置
	 * 
	 * @param context
	 * @param timeout
	 * @param callback
	 * @return 定位工具实例
	 */
	public static PALocationUtils getLocation(Context context, long timeout,
			LocationCallback callback, Handler handler) {
		// Passing false turns address lookup off; otherwise this is identical to
		// getLocationAddress. The returned instance lets the caller invoke closeLocation later.
		PALocationUtils lc = new PALocationUtils(context, false);
		lc.setHandler(handler);
		lc.getLocation(timeout, callback);
		return lc;
	}

	/**
	 * 获取当前位置
	 * 
	 * @param context
	 * @param timeout
	 * @param callback
	 * @return 定位工具实例
	 */
	public static PALocationUtils getLocationAddress(Context context,
			long timeout, LocationCallback callback, Handler handler) {
		PALocationUtils lc = new PALocationUtils(context, true);
		lc.setHandler(handler);
		lc.getLocation(timeout, callback);
		return lc;
	}

	public void closeLocation() {
		// Only drops the callback, while the client and timer keep running until a result or
		// timeout. A runnable already posted to the handler reads mCallback when it runs, so it
		// then delivers nothing.
		mCallback = null;
	}

	private void getLocation(long timeout, LocationCallback callback) {
		mCallback = callback;
		
        //启动定位，放入后台
        if (!mLocationClient.isStarted()) {
            
            mLocationClient.start();
			//客户端向服务端发出定位请求
            int code=mLocationClient.requestLocation();
            PALog.i(TAG,"获取地理位置:startLocationClient code:" + code);
        }
        // The timeout is armed whether or not the client was started here. It is in milliseconds:
        // for example, 10000 reports an error after ten seconds if no fix has arrived.
        resetTimer(timeout);

	}
	
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}

	/**
	 * Synchronized with postErrorCallback and the timeout task, so the mFinished check and set
	 * happen atomically.
	 */
	private synchronized void postSucceedCallback(final double locationLatiude,
			final double locationLongitude, final BDLocation location) {
		if (mFinished) {
			return;
		}
		mFinished = true;
		if (mCallback != null) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// mCallback is read again when the runnable executes, so a closeLocation
						// call in between suppresses delivery.
						LocationCallback callback = mCallback;
						if (callback != null) {
							callback.onSucceedCallback(locationLatiude,
									locationLongitude, location);
						}
					}
				});

			} else {

				mCallback.onSucceedCallback(locationLatiude, locationLongitude,
						location);
			}

		}

		// Cleanup runs even when no callback is set, so once the request finishes both the timer
		// and the SDK client are stopped.
		stopTimeOutTimer();
 
		stopLocationClient();
	}

	/**
	 * 回调错误
	 */
	private synchronized void postErrorCallback(final int errorCode) {
		if (mFinished) {
			return;
		}
		mFinished = true;
		if (mCallback != null) {

			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						LocationCallback callback = mCallback;
						if (callback != null) {
							callback.onErrorCallback(errorCode);
						}
					}
				});

			} else {

				mCallback.onErrorCallback(errorCode);
			}
		}
		
		stopTimeOutTimer();

		stopLocationClient();
	}

	/**
	 * 停止定位服务
	 */
	private void stopLocationClient() {
		if( mLocationClient != null ) {
			// GPS is switched off in the client's current option only when the provider is
			// enabled, mirroring the condition in setLocationOption.
			if( isProviderEnabled() ) {
				mLocationClient.getLocOption().setOpenGps(false);
			}
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
			
			PALog.e(TAG, "获取地理位置:stopLocationClient");
		}
		
		// Any runnable already posted keeps its own reference to the handler and still runs.
		mHandler = null;
	}

	/**
	 * 设置定位SDK参数
	 * @param isNeedAddress 是否需要地址信息
	 */
	private void setLocationOption( boolean isNeedAddress ){
		LocationClientOption option = new LocationClientOption();
		// The SDK reports BD-09 latitude/longitude and rescans every 2000 ms, so the listener can
		// fire more than once; mFinished keeps only the first usable result.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(2000);//设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(isNeedAddress);//返回的定位结果包含地址信息
                        
        if( isProviderEnabled() ) {	// 是否启用了GPS定位
        	option.setOpenGps(true);//打开gps
        } 
        
        mLocationClient.setLocOption(option);
	}
	
	private boolean isProviderEnabled() {
		boolean flag = false ;
		try {
			LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);// 获取location管理
			// Any exception, including a null LocationManager, leaves flag false, which callers
			// treat as GPS being off.
			flag  = locationManager.isProviderEnabled("gps");// 判断GPS是否开启
		} catch( Exception e ) {
			e.printStackTrace();
		}		
		
		return flag ;
	}
	
	private void resetTimer(long timeout) {
		if (mTimer != null) {//对于每个位置请求服务启动一个定时器，超过设置时间就判断是什么服务，并将结果通回调出去
			mTimer.cancel();//取消旧的定时器
		}
		// A cancelled java.util.Timer cannot schedule new tasks, so a fresh one is created before
		// the timeout task is scheduled.
		mTimer = new Timer();
		mTimer.schedule(new TimeOutTimerTask(), timeout );//延迟timeout毫秒后执行超时任务
	}
	
	/**
	 * Maps an error code to a dialog. ERROR_CODE_BY_GPS offers the location settings screen,
	 * ERROR_CODE_BY_MAYBE_PERMISSION shows a permission warning, and every other code, including
	 * ERROR_CODE_BY_NETWORK, offers Wi-Fi settings. Nothing is shown if the activity is null or
	 * finishing.
	 */
	public static void defaultLocationErrorShow(final Activity activity, int state) {
		if (activity == null || activity.isFinishing())
			return;
		if (state == LocationCallback.ERROR_CODE_BY_GPS) {//定位类型是GPS
			DialogFactory.showConfirmDialog(activity, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, PALocationUtils.class);
					Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//打开位置设置（启动该页面）
					activity.startActivity(i) ;
				}
			}, null, activity.getString(R.string.map_location_error_gps), activity.getString(R.string.chat_title_right_btn_text), activity.getString(R.string.dailog_cancle) );
		} else if( state == LocationCallback.ERROR_CODE_BY_MAYBE_PERMISSION ) {
			DialogFactory.warningDialog(activity, R.string.location_permission);
		} else {//定位类型不是GPS的话，则认为是网络
			DialogFactory.showConfirmDialog(activity, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, PALocationUtils.class);
					Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);//打开WIFI设置
					activity.startActivity(i) ;
				}
			}, null, activity.getString(R.string.map_location_error), activity.getString(R.string.chat_title_right_btn_text), activity.getString(R.string.dailog_cancle) );
		}
	}

	
	private void stopTimeOutTimer(){
		if (mTimer != null) {
			mTimer.cancel();//停止计时器，并将其置为空
		}
		mTimer = null;
	}
	
	/**
	 * Runs on the Timer's own background thread, not the caller's thread.
	 */
	private class TimeOutTimerTask extends TimerTask {
		@Override
		public void run() {
			// 服务超时则取消定时器
			synchronized (PALocationUtils.this) {
				if (mTimer != null) {	// 重置定时器
					mTimer.cancel();
					mTimer = null;
				}
			}
			
			// Traced cases: with the GPS provider off the result is ERROR_CODE_BY_GPS (1); with it
			// on it is ERROR_CODE_BY_NETWORK (3).
			int state = LocationCallback.ERROR_CODE_BY_GPS ;	// 默认为GPS出错
			if( isProviderEnabled() ) {
				state = LocationCallback.ERROR_CODE_BY_NETWORK ;
			}

			// If a fix has already finished the request, mFinished turns this call into a no-op.
			postErrorCallback(state);
		}
	}

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			if (location == null)
				return;
			PALog.i(TAG, "获取地理位置:onReceiveLocation code:"+ location.getLocType());
			// A null location, or any code not listed here, is ignored, so the request keeps
			// running until a success, TypeServerError or the timeout.
			switch (location.getLocType()) {
                // 定位成功的结果类型
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeCacheLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeOffLineLocationNetworkFail:
                case BDLocation.TypeNetWorkLocation:
                	// The SDK was told to return BD-09 coordinates, and decrypt converts them
                	// before they reach the callback. The BDLocation object is passed on as
                	// received, and the log below prints the unconverted values.
                	double latitude = location.getLatitude();
        			double longitude = location.getLongitude();
        			
        			// 百度采用的经纬度坐标系统和google不是同一个经纬度坐标系统，所以经纬度需要转换才能被google使用,百度提供的坐标要先进行转换
        			double[] ds = decrypt(latitude, longitude);
        			
        			postSucceedCallback(ds[0], ds[1], location);	// 这个就是火星坐标了
        			PALog.i(TAG, "获取地理位置"+":onReceiveLocation : lat = " + latitude + "  Long = " + longitude);
                    break;
                // 可能是没有定位权限
                case BDLocation.TypeServerError:
                	postErrorCallback(LocationCallback.ERROR_CODE_BY_MAYBE_PERMISSION);
                	break;
                default:
                	break;
            }
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/**
	 * 回调接口
	 *
	 */
	public static interface LocationCallback {
		/**
		 * Error codes passed to onErrorCallback; the timeout task produces 1 or 3 and a
		 * server-error fix produces 4.
		 */
		public static final int ERROR_CODE_BY_GPS = 1;
		public static final int ERROR_CODE_BY_NETWORK = 3;
		public static final int ERROR_CODE_BY_MAYBE_PERMISSION = 4 ; 
		
		/**
		 * 内部已经停止了定位，获取一次，需要再次定位，请再试调用获取方法
		 * 
		 * @param locationLatiude 纬度
		 * @param locationLongitude 经度
		 * @param location 百度SDK返回的定位信息
		 */
		public void onSucceedCallback(double locationLatiude, double locationLongitude, BDLocation location);
		
		/**
		 * @param state 错误码
		 *            内部已经停止了定位，获取一次，需要再次定位，请再试调用获取方法
		 */
		public void onErrorCallback(int state);
	}
	

	// 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法
	private static double x_pi = 52.35987755982988;

	/**
	 * 将BD-09坐标系转换成GCJ-02坐标系
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static double[] decrypt(double latitude, double longitude) {
		// Removes the fixed offsets first, then adjusts radius and angle by small sinusoidal
		// terms. For example, input (0.006, 0.0065) gives x=0, y=0 and z=0, so the result is (0,
		// 0).
		double x = longitude - 0.0065;
		double y = latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		try {
			double bd_lng = z * Math.cos(theta);
			double bd_lat = z * Math.sin(theta);
			// The output keeps the input order: latitude first, then longitude.
			return new double[] { bd_lat, bd_lng };
		} catch (Exception e) {
			return new double[] { latitude, longitude };
		}

	}

	/**
	 * 将GCJ-02坐标系转换成BD-09坐标系
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static double[] encrypt(double latitude, double longitude) {
		// Mirrors decrypt by applying the sinusoidal corrections with opposite signs and adding
		// the offsets last. For example, (0, 0) gives z=0, so the result is (0.006, 0.0065), which
		// is the input of the decrypt example.
		double x = longitude;
		double y = latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		try {
			double gg_lng = z * Math.cos(theta) + 0.0065;
			double gg_lat = z * Math.sin(theta) + 0.006;
			return new double[] { gg_lat, gg_lng };
		} catch (Exception e) {
			return new double[] { latitude, longitude };
		}

	}

}
