// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the
// camera state, overlays and "my location" data and calls the app's listeners; no map tiles are
// rendered. A marker's icon and an info window are shown as child views of the map view, where the
// camera shows their position (Web Mercator, 256-pixel tiles, the camera's target at the centre);
// tapping the icon calls the marker click listener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Reason given to onMapStatusChangeStart for a change made by the app's code. */
    static final int REASON_API_ANIMATION = 2;

    private final ViewGroup host;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(12f, new LatLng(39.915, 116.404));
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(ViewGroup host) {
        this.host = host;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, REASON_API_ANIMATION);
        }
        status = update.applyTo(status);
        placeMarkers();
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        if (overlay instanceof Marker && ((Marker) overlay).icon != null) {
            final Marker marker = (Marker) overlay;
            marker.view = new ImageView(host.getContext());
            marker.view.setImageResource(marker.icon.resourceId);
            marker.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
            host.addView(marker.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            placeMarkers();
        }
        return overlay;
    }

    /** Moves each marker's icon, and the info window yOffset px below (negative: above) its point, to where the camera shows them. */
    void placeMarkers() {
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).view != null) {
                place(((Marker) overlay).view, ((Marker) overlay).position, 0);
            }
        }
        if (infoWindow != null && infoWindow.view != null) {
            place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
        }
    }

    /** Moves a view centred on the map view so that its bottom centre stands yOffset px below the point. */
    private void place(View view, LatLng point, int yOffset) {
        double pixels = 256 * Math.pow(2, status.zoom); // the world's width at this zoom
        view.setTranslationX((float) ((x(point) - x(status.target)) * pixels));
        view.setTranslationY((float) ((y(point) - y(status.target)) * pixels) + yOffset - view.getHeight() / 2f);
    }

    /** Web Mercator: how far across (x) and down (y) the world map a point lies, 0 to 1. */
    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        if (window.view != null && window.view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
            host.addView(window.view, params);
            placeMarkers();
        }
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.view != null && infoWindow.view.getParent() == host) {
            host.removeView(infoWindow.view);
        }
        infoWindow = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }
}
