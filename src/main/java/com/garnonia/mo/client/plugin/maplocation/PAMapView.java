/*
 * A compound layout around a Baidu map view, used either to pick a location to send or to show a
 * received one. In send mode a fixed pin sits over the map centre: each drag or programmatic move
 * bounces the pin, reverse-geocodes the centre through the shared GeoCoder, and the listener
 * stores the result as the current LocationInfo and shows its address as a tip. In look mode a
 * marker is placed at the given point and tapping it opens an info popup. The isMoveMap and
 * isResultDropped flags tie touch handling to the asynchronous geocode result. The host must
 * forward onPause, onResume and onDestroy to it.
 */
package com.garnonia.mo.client.plugin.maplocation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.pingan.core.im.log.PALog;

public class PAMapView extends LinearLayout {

	private static final String TAG = "PAMapView";

	/**
	 * Distinct mode tags, compared against mAction to decide whether moves trigger geocoding and
	 * touches are tracked.
	 */
	private static final int ACTION_SEND_LOACTION = 10010;
	private static final int ACTION_LOOK_LOCATION = 10020;
	private BaiduMap mBaiduMap;
	public MapView mMapView = null;
	private int mAction = ACTION_SEND_LOACTION;
	/**
	 * When set, onMapLoaded centres the map on mInitLatitude/mInitLongitude once and clears it.
	 */
	private boolean isNeedInit = false;
	private double mInitLatitude = -1;
	private double mInitLongitude = -1;
	private Bitmap snotbitmap;
	private TextView mTextViewTipsMsg;
	private LinearLayout mLinearLayoutLocTips;
	private LinearLayout mLinearLayoutLocMsg;
	private LinearLayout mLinearLayoutLocProgress;
	private LocationInfo mLocationInfo = null;
	/**
	 * True between ACTION_DOWN and ACTION_UP in send mode; a geocode result arriving while it is
	 * true is discarded.
	 */
	private boolean isMoveMap = false;
	/**
	 * Set when a result was discarded mid-drag, so the next release re-queries even if the finger
	 * barely moved.
	 */
	private boolean isResultDropped = false;
	private GeoCoder mSearch = null;
	private View mViewFriendInfo;
	private float mMoveDownX;
	private float mMoveDownY;
	private ImageView mImageViewLocationArrows;
	private ImageView mImageViewLocationArrowsShadow;
	private static final float MAP_DEFAULT_ZOOM = 19;





	public PAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	public PAMapView(Context context) {
		super(context, null);
		initData(context, null);
	}

	/**
	 * Inflates the layout, binds its child views, sets the start zoom, creates the geocoder and
	 * registers the map-loaded hook; every other method relies on these fields being set here.
	 */
	private void initData(Context context,AttributeSet attrs) {




		final View view = LayoutInflater.from(context).inflate(R.layout.pa_mapview,null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mMapView = (MapView) view.findViewById(R.id.pa_mapview);
		mLinearLayoutLocProgress = (LinearLayout) view.findViewById(R.id.linearlayout_progress);
		mLinearLayoutLocMsg = (LinearLayout) view.findViewById(R.id.linearlayout_loc_msg);
		mLinearLayoutLocTips = (LinearLayout) view.findViewById(R.id.linearlayout_loc_tips);
		mImageViewLocationArrowsShadow = (ImageView) view.findViewById(R.id.imageview_location_arrows_shadow);
		mTextViewTipsMsg = (TextView) view.findViewById(R.id.textview_loc_msg);
		mImageViewLocationArrows = (ImageView) findViewById(R.id.imageview_location_arrows);
		findViewById(R.id.imageview_location_arrows);


		mBaiduMap = mMapView.getMap();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(MAP_DEFAULT_ZOOM);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMyLocationEnabled(false);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new MyMKSearchListener());


		// Runs once the map tiles are ready; a pending start coordinate is applied here because
		// centring earlier may not take effect.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (isNeedInit) {
					isNeedInit = false;
					animateToLocation(mInitLatitude, mInitLongitude);
				}
				snotbitmap = getBitmapFromView(mMapView);
			}
		});
	}


	public float getZoom() {
		return mBaiduMap.getMapStatus().zoom;
	}


	public void initForSendLocation() {
        mAction = ACTION_SEND_LOACTION;
		// No coordinate is given, so the map stays where it is and only the pin is shown.
		mImageViewLocationArrowsShadow.setVisibility(VISIBLE);
		mImageViewLocationArrows.setVisibility(VISIBLE);
	}

	/**
	 * Centres immediately rather than waiting for map load, so the pending flag is cleared; since
	 * the mode is already send, animateToLocation also starts a geocode of this point.
	 */
	public void initForSendLocation(double latitude , double longtitude) {
		mAction = ACTION_SEND_LOACTION;
		isNeedInit = false;
		mInitLatitude = latitude;
		mInitLongitude = longtitude;
		mImageViewLocationArrowsShadow.setVisibility(VISIBLE);
		mImageViewLocationArrows.setVisibility(VISIBLE);
		animateToLocation(latitude , longtitude);
	}

    /**
     * The mode is set to look before animateToLocation, so that call skips the geocode; the pin
     * and tips are hidden and a marker is shown instead.
     */
    public void initForLookLocation(double latitude , double longtitude , String arrowsMsg , float zoom , String name) {
        mAction = ACTION_LOOK_LOCATION;
		initLookOverlay(latitude , longtitude , arrowsMsg , name);

        mImageViewLocationArrowsShadow.setVisibility(GONE);
        mImageViewLocationArrows.setVisibility(GONE);
        mLinearLayoutLocTips.setVisibility(GONE);
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.animateMapStatus(u);
		animateToLocation(latitude, longtitude);
    }

	private void initLookOverlay(double latitude , double longtitude , String arrowsMsg , String name) {
		LatLng llA = new LatLng(latitude, longtitude);
		MarkerOptions options = new MarkerOptions().position(llA).
				icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_arrows))
				.zIndex(9).draggable(true);

		Marker marker = (Marker) mBaiduMap.addOverlay(options);

		// The listener reads mViewFriendInfo only when a marker is clicked, so it sees the popup
		// view inflated below. It opens the popup at the marker's position, a click on the popup
		// closes it, and returning true consumes the marker click.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener(){
			@Override
			public boolean onMarkerClick(Marker arg) {
				mViewFriendInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CrashTrail.getInstance().onClickEventEnter(arg0, PAMapView.class);
                        mBaiduMap.hideInfoWindow();
					}
				});
                LatLng ll = arg.getPosition();
                InfoWindow mInfoWindow = new InfoWindow(mViewFriendInfo, ll, -47);
                mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		mViewFriendInfo = LayoutInflater.from(getContext()).inflate(R.layout.chat_location_friend_info, null);
		LinearLayout linearLayoutPopLocation = (LinearLayout) mViewFriendInfo.findViewById(R.id.linearlayout_pop_location);
		LayoutParams layoutParam = (LayoutParams) linearLayoutPopLocation.getLayoutParams();
		Drawable drawable =  getResources().getDrawable(R.drawable.location_arrows);
		// Right margin is half the arrow image's width, e.g. a 40 px wide drawable gives a 20 px
		// margin.
		layoutParam.setMargins(0, 0, drawable.getMinimumWidth() / 2 , 0);
		linearLayoutPopLocation.setLayoutParams(layoutParam);

		LinearLayout linearlayout_friend_name = (LinearLayout) mViewFriendInfo.findViewById(R.id.linearlayout_friend_name);
		TextView textview_friend_name = (TextView) mViewFriendInfo.findViewById(R.id.textview_friend_name);
		TextView textview_friend_address = (TextView) mViewFriendInfo.findViewById(R.id.textview_friend_address);

		textview_friend_name.setText(name);
		// An empty address or name hides its row instead of showing a blank line.
		if (TextUtils.isEmpty(arrowsMsg)) {
			textview_friend_address.setVisibility(View.GONE);
		} else {
			textview_friend_address.setVisibility(View.VISIBLE);
			textview_friend_address.setText(arrowsMsg);
		}

		if (TextUtils.isEmpty(name)) {
			linearlayout_friend_name.setVisibility(View.GONE);
		} else {
			linearlayout_friend_name.setVisibility(View.VISIBLE);
			textview_friend_name.setText(name);
		}
	}

	/**
	 * Measures the view with no size limits, lays it out at that measured size and returns its
	 * drawing cache as a bitmap.
	 */
	private Bitmap getBitmapFromView(View view){
		view.destroyDrawingCache();
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;

	}

	/**
	 * Jumps to the point without animation; only send mode follows up with a pin bounce and
	 * reverse geocode.
	 */
	private void animateToLocation(double latitude, double longtitude) {
		LatLng geoPoint = new LatLng(latitude, longtitude);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(geoPoint);
		mBaiduMap.setMapStatus(msu);
		if(mAction == ACTION_SEND_LOACTION) {
			refreshLocationTips(geoPoint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch tracking applies only in send mode; look mode passes events straight through.
		if (mAction == ACTION_SEND_LOACTION) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				isMoveMap = false;
				// A release more than 50 px from the press point on either axis counts as a drag,
				// so the new map centre is reverse-geocoded. A smaller move, such as a tap, just
				// re-shows the last address tip, unless a lookup result was dropped meanwhile.
				if (isResultDropped || Math.abs(mMoveDownX - ev.getX()) > 50 || Math.abs(mMoveDownY - ev.getY()) > 50) {
					isResultDropped = false;
					refreshLocationTips(mBaiduMap.getMapStatus().target);
				} else {
					showTipsMsg();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				isMoveMap = true;
				mMoveDownX = ev.getX();
				mMoveDownY = ev.getY();
				hideTips();
			}
		}
		// Events always continue to the map so it still pans and zooms.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lifts the pin by its own height over 300 ms, drops it back over 300 ms, then shows the
	 * progress tip and starts the lookup, so the request goes out about 600 ms after the call.
	 * Before layout the pin height is 0 and the bounce covers no distance.
	 */
	private void refreshLocationTips(final LatLng geoPoint) {

		if (mAction == ACTION_SEND_LOACTION) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -mImageViewLocationArrows.getHeight());
			animation.setDuration(300);

			setAnimationEndCallback(animation , new Runnable() {

				@Override
				public void run() {
					TranslateAnimation animation = new TranslateAnimation(0, 0, -mImageViewLocationArrows.getHeight(), 0);
					animation.setDuration(300);
					mImageViewLocationArrows.startAnimation(animation);
					setAnimationEndCallback(animation , new Runnable() {

						@Override
						public void run() {
							showTipsProgress();
							mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(geoPoint));
						}
					});
				}
			});
			mImageViewLocationArrows.startAnimation(animation);
		}
	}

	/**
	 * Only the end callback matters; it chains the next step of the bounce sequence.
	 */
	private void setAnimationEndCallback(Animation animation , final Runnable callback) {
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callback.run();
			}
		});
	}

	private void showTipsMsg() {
		showTipsMsg(null);
	}

	/**
	 * A null or empty message keeps the previous text, which is how the no-argument form re-shows
	 * the last address after a tap.
	 */
	private void showTipsMsg(String msg) {
		mLinearLayoutLocTips.setVisibility(VISIBLE);
		mLinearLayoutLocMsg.setVisibility(VISIBLE);
		mLinearLayoutLocProgress.setVisibility(GONE);
		if (msg != null && !"".equals(msg)) {
			 mTextViewTipsMsg.setText(msg);
		}
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onResume() {
		mMapView.onResume();
	}

	/**
	 * Releases both the map and the geocoder; the view cannot be used afterwards.
	 */
	public void onDestroy() {
		mMapView.onDestroy();
		mSearch.destroy();


	}

	private void showTipsProgress() {
		mLinearLayoutLocTips.setVisibility(VISIBLE);
		mLinearLayoutLocMsg.setVisibility(GONE);
		mLinearLayoutLocProgress.setVisibility(VISIBLE);
	}

	private void hideTips() {
		// Avoids a redundant visibility change when the tip is already hidden.
		if (mLinearLayoutLocTips.getVisibility() != GONE) {
			mLinearLayoutLocTips.setVisibility(GONE);
		}
	}

	/**
	 * Null until the first successful reverse geocode; a failed lookup keeps the previous value.
	 */
	public LocationInfo getCurLocationInfo() {
		return mLocationInfo;
	}
	/**
	 * Receives geocoder callbacks on the shared mSearch instance; only reverse results are acted
	 * on.
	 */
	public class MyMKSearchListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			//获取地理编码结果
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			//获取反向地理编码结果
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				hideTips();
				return;
			}

			if (isMoveMap) {//地图在移动时，不显示移动后的地址
				isResultDropped = true;
				return ;
			}

			String address = result.getAddress();
			// Coordinates come from the geocode result, while zoom is read from the map as it is
			// now.
			mLocationInfo = new LocationInfo(result.getLocation().latitude, result.getLocation().longitude, address, result.getAddressDetail(), mBaiduMap.getMapStatus().zoom);

			StringBuilder buf = new StringBuilder();
			buf.append("MyMKSearchListener  onGetAddrResult  ");
			buf.append("getLatitudeE6:").append(mLocationInfo.getLatitude()).append("   ");
			buf.append("getLongitudeE6:").append(mLocationInfo.getLongitude()).append("  ");
			buf.append("address:").append(mLocationInfo.getLocationAddress()).append("  ");
			buf.append("Zoom:").append(mLocationInfo.getZoom());

			PALog.v(TAG, buf.toString());

			// The address is inserted into a string resource and shown in the tip, replacing the
			// progress indicator.
			showTipsMsg(getContext().getString(R.string.label_location_msg, mLocationInfo.getLocationAddress()));
		}
	}

}
