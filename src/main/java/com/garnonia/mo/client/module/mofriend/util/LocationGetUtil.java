/*
 * Wraps one Baidu LocationClient per process for face-to-face group creation. getInstance builds
 * the client once with high-accuracy, bd09ll, GPS-enabled options. start() runs the client and
 * asks for a fix, and each fix the SDK reports goes through onLocation to the single registered
 * LocationListener, as finish or as error. Setting a new listener replaces the old one.
 */
package com.garnonia.mo.client.module.mofriend.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 面对面建群用的定位工具：一个进程一个实例，start开始定位，每次定位结果交给LocationListener。
 */
public class LocationGetUtil {

	private static LocationGetUtil instance;

	private final LocationClient mLocationClient;
	private LocationListener mListener;

	private LocationGetUtil(Context context) {
		// Only the application context is kept, so the process-wide instance does not hold on to
		// the activity that first asked for it.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// While the client is started it locates again every 2000 ms, so the listener can get
		// repeated finish or error calls until stop().
		option.setScanSpan(2000);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				onLocation(location);
			}
		});
	}

	/**
	 * Synchronized so two threads cannot both see null and build two clients; the context from the
	 * first call is the one used for good.
	 */
	public static synchronized LocationGetUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LocationGetUtil(context);
		}
		return instance;
	}

	public void setLocationListener(LocationListener listener) {
		mListener = listener;
	}

	public void start() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// A fresh fix is requested on every call, including when the client was already running.
		mLocationClient.requestLocation();
	}

	public void stop() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 61/65/66/68/161 are the fix types of the SDK; any other type is an error with that code.
	 */
	private void onLocation(BDLocation location) {
		// The listener is read once into a local, so a listener cleared from another thread
		// between the null check and the call cannot cause a call on null.
		LocationListener listener = mListener;
		if (listener == null || location == null) {
			return;
		}
		switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeCacheLocation:
			case BDLocation.TypeOffLineLocation:
			case BDLocation.TypeOffLineLocationNetworkFail:
			case BDLocation.TypeNetWorkLocation:
				listener.finish(location.getLatitude(), location.getLongitude(), location.getLocType());
				break;
			default:
				listener.error(location.getLocType());
				break;
		}
	}

	public interface LocationListener {
		void finish(double latitude, double longitude, int AccuracyStatus);

		void error(int code);
	}
}
