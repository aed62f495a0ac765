// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): hands on to
// Android's LocationManager (gps and network providers), converts the fixes to the coordinate
// type asked for, fills the address through Android's Geocoder when asked, and delivers
// BDLocation results to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.scanSpan < 1000) {
                removeUpdates();
            }
            deliver(fix, LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        if (started) {
            removeUpdates();
            requestUpdates();
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
    }

    public void stop() {
        started = false;
        removeUpdates();
    }

    /** 0 when a fix is on its way, 1 when the client is not started, 2 when no listener is registered. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        // Unlike the Baidu SDK, which starts a fresh fix here, this stub only replays the newest
        // cached Android fix as TypeCacheLocation; with nothing cached, no result ever arrives,
        // yet 0 is still returned.
        Location last = lastKnown();
        if (last != null) {
            deliver(last, BDLocation.TypeCacheLocation);
        }
        return 0;
    }

    private List<String> providers() {
        List<String> names = new ArrayList<String>();
        if (option.openGps || option.mode == LocationClientOption.LocationMode.Device_Sensors) {
            names.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            names.add(LocationManager.NETWORK_PROVIDER);
        }
        return names;
    }

    private void requestUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            deliverError(BDLocation.TypeCriteriaException);
            return;
        }
        boolean any = false;
        try {
            for (String provider : providers()) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0f, updates,
                            Looper.getMainLooper());
                    any = true;
                }
            }
        } catch (SecurityException e) {
            deliverError(BDLocation.TypeServerError);
            return;
        } catch (IllegalArgumentException e) {
            // a provider that this device does not have
        }
        if (!any) {
            deliverError(BDLocation.TypeCriteriaException);
        }
    }

    private void removeUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        for (String provider : providers()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: nothing cached
            }
        }
        return best;
    }

    private void deliverError(final int type) {
        BDLocation result = new BDLocation();
        result.locType = type;
        result.time = now(System.currentTimeMillis());
        post(result);
    }

    private void deliver(final Location fix, int type) {
        final BDLocation result = new BDLocation();
        result.locType = type;
        double[] coords = CoordTransform.fromWgs84(fix.getLatitude(), fix.getLongitude(), option.coorType);
        result.latitude = coords[0];
        result.longitude = coords[1];
        result.radius = fix.getAccuracy();
        result.speed = fix.getSpeed() * 3.6f;
        result.satelliteNumber = fix.getExtras() != null ? fix.getExtras().getInt("satellites") : 0;
        result.time = now(fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis());
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            post(result);
            return;
        }
        new Thread("LocationClient-address") {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        // Only addrStr, street and streetNumber get filled; province, city and
                        // district stay unset, whereas the Baidu SDK fills them too, and without
                        // Android's Geocoder no address is given at all.
                        result.addrStr = address.getAddressLine(0);
                        result.street = address.getThoroughfare();
                        result.streetNumber = address.getSubThoroughfare();
                    }
                } catch (Exception e) {
                    // no geocoding service: the fix goes out without an address
                }
                post(result);
            }
        }.start();
    }

    private void post(final BDLocation result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }

    private static String now(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
