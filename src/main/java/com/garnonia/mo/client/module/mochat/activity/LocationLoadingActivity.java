/*
 * Lets the user pick a location on a map and returns it to the caller as an activity result.
 * onCreate sets the map zoom, adds a PoiInfosFragment and, when isLocationMyData is true, starts a
 * location client, a reverse geocoder and a ten-second timeout. The first usable fix becomes
 * MSG_SUCCESS, which stops locating, centres the map and geocodes the position. Each geocode
 * result becomes MSG_UPDATE_LOCATION and fills the fragment's list. Later finished map moves
 * geocode the new centre, and the send button returns the selected entry.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.LocationUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.bean.PoiData;
import com.garnonia.mo.client.module.mochat.fragment.PoiInfosFragment;
import com.garnonia.mo.client.module.mochat.listener.MapParam;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class LocationLoadingActivity extends BackActivity implements
		BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, MapParam {
	protected final static String TAG = "MoMap";
	private MapView mapView;
	/**
	 * Message codes handled in handleMessage: a usable location fix, the ten-second timeout and a
	 * reverse-geocode result.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_TIME_OUT = 1;
	private static final int MSG_UPDATE_LOCATION = 2;

	protected PoiInfosFragment fragment;

	/**
	 * Only ever 0 in this class; it is returned under ResultParam.PICTURENAME.
	 */
	private long pictureName = 0;

	/**
	 * 定位SDK的核心类
	 */
	private LocationClient locationClient;
	/**
	 * 定位SDK的监听函数
	 */
	private MyLocationListenner myListener = new MyLocationListenner();

	private TextView locMsgView;

	protected View locProgressContainer;
	protected View locTipsContainer;
	protected View locMsgContainer;
	protected View locArrowView;

	protected ViewGroup poiContainer;

	protected BaiduMap map;

	private GeoCoder geoCoder;

	/**
	 * Set by the first usable fix; after that onStart no longer restarts locating and finished map
	 * moves start reverse geocoding.
	 */
	private boolean loaded;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SUCCESS:
			// Stops further fixes and cancels the pending timeout so it cannot close the screen
			// after a success.
			stopLocationClient();
			// mapView is nulled in onDestroy, so a fix handled after teardown is dropped.
			if (mapView != null) {
				BDLocation res = (BDLocation) msg.obj;
				MyLocationData.Builder data = new MyLocationData.Builder();
				float radius = res.getRadius();
				data.accuracy(radius);
				double latitude = res.getLatitude();
				double longitude = res.getLongitude();
				// A coordinate equal to Double.MIN_VALUE is replaced by a fixed fallback value in
				// the location data.
				data.latitude(latitude != Double.MIN_VALUE ? latitude
						: 39.915096);
				data.longitude(longitude != Double.MIN_VALUE ? longitude
						: 116.403952);
				map.setMyLocationData(data.build());
				
				// From here on onMapStatusChangeFinish geocodes each new map centre.
				loaded = true;
				LatLng position = new LatLng(latitude, longitude);
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(position);
				map.animateMapStatus(update);
				
				setRightText(R.string.action_send);
				setRightTextVisibility(View.VISIBLE);
				// Looks up the address and nearby places for the fix; the answer comes back
				// through onGetReverseGeoCodeResult as MSG_UPDATE_LOCATION.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(position));
				fragment.startReverseGeoCode();
				
				// Hides the tip and shows the progress view while the lookup runs; updateTip
				// switches them back.
				UiUtilities.setVisibilitySafe(locMsgContainer, View.GONE);
				UiUtilities.setVisibilitySafe(locProgressContainer, View.VISIBLE);
			}
			break;
		case MSG_TIME_OUT:
			postError(0);
			break;
		case MSG_UPDATE_LOCATION:
			ReverseGeoCodeResult result = (ReverseGeoCodeResult) msg.obj;
			// A null result, or one without a location, leaves the fragment's list unchanged, but
			// stopReverseGeoCode below still runs.
			if (result != null && result.getLocation() != null) {
				List<PoiInfo> poiInfos = result.getPoiList();
				List<PoiData> data = new ArrayList<PoiData>();
				// 第一项为当前位置
				PoiData poiData = new PoiData();
				// The first entry is pre-checked and uses the geocoded address for both address
				// fields.
				poiData.latitude = result.getLocation().latitude;
				poiData.longitude = result.getLocation().longitude;
				poiData.checked = true;
				poiData.address = result.getAddress();
				poiData.fullAddress = result.getAddress();
				poiData.name = getString(R.string.message_notification_location);

				data.add(poiData);

				if (poiInfos != null) {
					for (PoiInfo poiInfo : poiInfos) {
						poiData = new PoiData();
						poiData.latitude = poiInfo.location.latitude;
						poiData.longitude = poiInfo.location.longitude;
						poiData.checked = false;
						poiData.address = poiInfo.address;
						poiData.name = poiInfo.name;
						// For example, name Cafe and address 1 Main St give the fullAddress Cafe,1
						// Main St, with no space after the comma.
						poiData.fullAddress = poiData.name + "," + poiData.address;
						data.add(poiData);
					}
				}
				fragment.setData(data);
			}
			fragment.stopReverseGeoCode();
			break;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		// The map SDK is initialised with the application context before setContentView inflates
		// the layout holding the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_location_loading);

		locProgressContainer = findViewById(R.id.loc_progress_container);
		locTipsContainer = findViewById(R.id.loc_tips);
		locArrowView = findViewById(R.id.loc_arrows);
		locMsgContainer = findViewById(R.id.loc_msg_container);
		locMsgView = (TextView) findViewById(R.id.loc_msg);
		poiContainer = (ViewGroup) findViewById(R.id.poi_container);

		mapView = (MapView) findViewById(R.id.map);
		map = mapView.getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(false);
		initMapStatus(map);

		initPoiContainer();

		// When isLocationMyData is false, locationClient and geoCoder stay null, no timeout is
		// posted and no map-move listener is set.
		if (isLocationMyData()) {
			UiUtilities.setVisibilitySafe(locTipsContainer, View.INVISIBLE);
			map.setOnMapStatusChangeListener(this);

			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(myListener);
			setOption();

			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(this);

			// If no usable fix arrives within 10 000 ms, MSG_TIME_OUT leads to postError, which
			// shows a failure toast and closes the screen.
			mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10 * 1000);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	/**
	 * Protected hook; handleMessage and onClickRight use the fragment field it sets, so an
	 * override must set it as well.
	 */
	protected void initPoiContainer() {
		fragment = new PoiInfosFragment();
		showFragment(R.id.poi_container, fragment);
	}
	
	/**
	 * Protected hook for the starting camera; the default zooms to level 19, the same value
	 * onClickRight falls back to.
	 */
	protected void initMapStatus(BaiduMap map) {
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(19.0F);
		map.setMapStatus(update);
	}

	/**
	 * Protected hook that turns device locating on or off; it returns true here.
	 */
	protected boolean isLocationMyData() {
		return true;
	}

	/**
	 * Does nothing when locating is off; otherwise it cancels the pending timeout and stops the
	 * client.
	 */
	private void stopLocationClient() {
		if (isLocationMyData()) {
			mHandler.removeMessages(MSG_TIME_OUT);
			if (locationClient != null) {
				locationClient.stop();
			}
		}
	}

	/**
	 * Reached from the timeout; the screen closes after the toast, so the caller gets no result.
	 */
	private void postError(int error) {
		stopLocationClient();
		Toast.makeText(LocationLoadingActivity.this,
				R.string.fail_to_get_location, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Hands the fix to handleMessage so the listener callback does not touch the map or views
	 * directly.
	 */
	private void postSucceed(BDLocation location) {
		mHandler.obtainMessage(MSG_SUCCESS, location).sendToTarget();
	}

	/**
	 * 设置定位参数
	 */
	private void setOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		// Requests a fix every 2000 ms until the client stops; handleMessage stops it after the
		// first usable one.
		option.setScanSpan(2000);
		// Addresses come from the separate reverse-geocode step, so the location result need not
		// carry one.
		option.setIsNeedAddress(false);
		locationClient.setLocOption(option);
	}

	@Override
	protected void onStart() {
		ActivityInfo.onStartTrace(getClass().getName());
		super.onStart();
		// 开启定位
		if (isLocationMyData() && !loaded) {
			// Restarts locating when the screen comes back to the foreground, unless a fix was
			// already taken.
			locationClient.start();
		}
		ActivityInfo.endStartTrace(getClass().getName());
	}
	
	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		// The MapView must receive the activity's resume, pause and destroy events; onPause and
		// onDestroy forward the others.
		mapView.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onStop() {
		ActivityInfo.stopActivity();
		super.onStop();
		if (isLocationMyData()) {
			// Locating stops whenever the screen leaves the foreground; onStart restarts it only
			// while loaded is false.
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so it cannot fire after the activity is destroyed.
		mHandler.removeMessages(MSG_TIME_OUT);
		mapView.onDestroy();
		mapView = null;
		if (locationClient != null) {
			// 退出时销毁定位
			locationClient.stop();
			locationClient.unRegisterLocationListener(myListener);
			locationClient = null;
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}

	/**
	 * 监听函数，定位成功时把位置交给主线程处理
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			logLocationInfo(location);
			// The listed fix types count as usable and are forwarded; TypeNone,
			// TypeCriteriaException and any other code are ignored, so the timeout keeps running.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeCacheLocation:
			case BDLocation.TypeOffLineLocation:
			case BDLocation.TypeOffLineLocationNetworkFail:
			case BDLocation.TypeNetWorkLocation:
				postSucceed(location);
				break;
			case BDLocation.TypeNone:
			case BDLocation.TypeCriteriaException:
			default:
				break;
			}
		}

		void logLocationInfo(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());

			if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
				sb.append("\nspeed : ").append(location.getSpeed())
						.append("\nsatellite : ")
						.append(location.getSatelliteNumber())
						.append("\ndirection : ")
						.append("\naddr : ").append(location.getAddrStr());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
				sb.append("\naddr : ").append(location.getAddrStr())
						.append("\noperationers : ");
			}
		}
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Ignored before the first fix; after it, each finished pan or zoom geocodes the new map
		// centre and shows the progress view.
		if (loaded) {
			LatLng target = arg0.target;
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(target));
			
			fragment.startReverseGeoCode();
			UiUtilities.setVisibilitySafe(locMsgContainer, View.GONE);
			UiUtilities.setVisibilitySafe(locProgressContainer, View.VISIBLE);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Passes the result, even null, to handleMessage, which checks it before use.
		mHandler.obtainMessage(MSG_UPDATE_LOCATION, result).sendToTarget();
	}

	/**
	 * Formats desc into the map_my_location_tip string and shows it through updateTip.
	 */
	public void updateLocation(String desc, double latitude, double longitude) {
		updateTip(getString(R.string.map_my_location_tip, desc));
	}
	
	/**
	 * Shows the message container and hides the progress container, the reverse of what starting a
	 * geocode does.
	 */
	public void updateTip(String message) {
		locMsgView.setText(message);
		UiUtilities.setVisibilitySafe(locMsgContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(locProgressContainer, View.GONE);
	}
	
	@Override
	public void onClickRight(View view) {
		PoiData location = fragment.getSelectLocation();
		// With no selected entry a wait toast is shown and the screen stays open.
		if (location != null) {
			// The coordinates are converted by LocationUtils.encrypt before being returned; index
			// 0 is stored as latitude and index 1 as longitude.
			double[] latlng = LocationUtils.encrypt(location.latitude,
	        		location.longitude);
	        
	        Intent intent = new Intent();
			intent.putExtra(ResultParam.LATITUDE, latlng[0]);
			intent.putExtra(ResultParam.LONGITUDE, latlng[1]);
			intent.putExtra(ResultParam.LOCATION_ADDRESS, location.fullAddress);
			
			// Falls back to 19 when the map has no status, matching initMapStatus.
			float zoom = 19.0F;
			if (map.getMapStatus() != null) {
				zoom = map.getMapStatus().zoom;
			}
			intent.putExtra(ResultParam.LOCATION_ZOOM, zoom);
			intent.putExtra(ResultParam.PICTURENAME, pictureName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, R.string.map_working_and_hold, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Extra keys of the result Intent that onClickRight fills with RESULT_OK.
	 */
	public static class ResultParam {
		/**
		 * 地址 String
		 */
		public static final String LOCATION_ADDRESS = "location_address";
		/**
		 * 纬度 double
		 */
		public static final String LATITUDE= "latitude";
		/**
		 * 经度 double
		 */
		public static final String LONGITUDE = "longitude";
		/**
		 * 缩放度 float
		 */
		public static final String LOCATION_ZOOM = "location_zoom";
		
		/**
		 * 图片名字
		 */
		public static final String PICTURENAME = "picture_name";
	}
}
