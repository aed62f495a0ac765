// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain FrameLayout
// that owns a BaiduMap, reports taps and long presses as map clicks at the map centre and calls
// the map-loaded callback once laid out, and holds the markers' icons (BaiduMap); no map tiles are rendered.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (map.mapClickListener != null) {
                    map.mapClickListener.onMapClick(map.getMapStatus().target);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(map.getMapStatus().target);
                }
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placeMarkers(); // the icons' heights are known now
        if (!loaded && map.mapLoadedCallback != null) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.mapLoadedCallback.onMapLoaded();
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
    }
}
