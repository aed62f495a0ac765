// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder): reverse
// geocoding hands on to Android's Geocoder (BD-09 point converted to WGS-84), off the main thread,
// and the result comes back to the listener on the main thread. Where Geocoder has no address for
// the point, the result is the point itself (its coordinates as the address) with no places around.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.CoordTransform;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private static final int MAX_PLACES = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False when no point is given or no geocoding service exists; else the result follows. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final Context context = SDKInitializer.getContext();
        if (option == null || option.location == null || context == null || !Geocoder.isPresent()) {
            return false;
        }
        final LatLng point = option.location;
        new Thread("GeoCoder-reverse") {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(context, point);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener l = listener;
                        if (l != null) {
                            l.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    static ReverseGeoCodeResult lookUp(Context context, LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        double[] wgs = CoordTransform.bd09ToWgs84(point.latitude, point.longitude);
        List<Address> found = null;
        try {
            found = new Geocoder(context, Locale.getDefault()).getFromLocation(wgs[0], wgs[1], MAX_PLACES);
        } catch (IOException e) {
            // no geocoding service reachable: as no address
        }
        result.location = point;
        if (found == null || found.isEmpty()) {
            // no address known here: the point itself, by its coordinates, and no places around
            result.address = String.format(Locale.US, "%.6f %.6f", point.latitude, point.longitude);
            return result;
        }
        Address first = found.get(0);
        result.address = first.getAddressLine(0);
        ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
        parts.province = first.getAdminArea();
        parts.city = first.getLocality();
        parts.district = first.getSubLocality();
        parts.street = first.getThoroughfare();
        parts.streetNumber = first.getSubThoroughfare();
        result.addressDetail = parts;
        for (Address address : found) {
            PoiInfo poi = new PoiInfo();
            poi.name = address.getFeatureName();
            poi.address = address.getAddressLine(0);
            if (address.hasLatitude() && address.hasLongitude()) {
                double[] bd = CoordTransform.fromWgs84(address.getLatitude(), address.getLongitude(), "bd09ll");
                poi.location = new LatLng(bd[0], bd[1]);
            } else {
                poi.location = point;
            }
            result.poiList.add(poi);
        }
        return result;
    }

    public void destroy() {
        listener = null;
    }
}
