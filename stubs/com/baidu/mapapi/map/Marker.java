// Stand-in for the Baidu map SDK's marker overlay (com.baidu.mapapi.map.Marker); its icon shows on the map view.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    /** the icon on the map view (BaiduMap.addOverlay) */
    ImageView view;

    public LatLng getPosition() {
        return position;
    }
}
