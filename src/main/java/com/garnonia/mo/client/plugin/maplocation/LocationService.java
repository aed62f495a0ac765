/*
 * Wraps one Baidu LocationClient for the map location plugin. The constructor gives it the default
 * option, callers add or remove BDLocationListeners, and start and stop switch the client on and
 * off under a shared lock. setLocationOption stops a running client before it swaps the option, so
 * start has to be called again afterwards to get fixes.
 */
package com.garnonia.mo.client.plugin.maplocation;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * @description:定位服务，对百度定位客户端的简单封装（一个应用一个客户端）
 */
public class LocationService {
	private final LocationClient client;
	private final Object objLock = new Object();

	public LocationService(Context context) {
		synchronized (objLock) {
			client = new LocationClient(context.getApplicationContext());
			client.setLocOption(getDefaultLocationClientOption());
		}
	}

	/**
	 * A null listener is rejected with false and nothing is registered.
	 */
	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * Applied only while the client is stopped; a started client keeps its option.
	 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		// Stopping here means a caller that changes the option while locating stops receiving
		// fixes until it calls start again.
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	/**
	 * 默认参数：高精度，百度经纬度，3秒一次，带地址信息
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// With a 3000 ms span, each registered listener gets a new fix about every three seconds
		// until stop.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		return option;
	}

	public void start() {
		synchronized (objLock) {
			// The isStarted check inside the lock makes a repeated start a no-op instead of a
			// second start of the same client.
			if (!client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client.isStarted()) {
				client.stop();
			}
		}
	}
}
