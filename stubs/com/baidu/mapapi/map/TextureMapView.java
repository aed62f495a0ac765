// Stand-in for the Baidu map SDK's texture-backed map view (com.baidu.mapapi.map.TextureMapView):
// the same plain view as the MapView stand-in; it draws no scale or zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }
}
