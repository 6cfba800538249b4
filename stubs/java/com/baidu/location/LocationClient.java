// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written from this
// app's callers: takes its fixes from Android's LocationManager (every enabled provider but the
// passive one) and the address from Android's Geocoder, and hands them to its listeners on the
// main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns Android LocationManager updates from each enabled provider except the passive one into
 * BDLocation results, with the address and description taken from Android's Geocoder, and hands
 * them to the registered listeners on the main thread. A timeout or a missing permission delivers
 * a result without coordinates. Coordinates stay as the device reports them, whereas the Baidu SDK
 * converts them to the requested coordinate type.
 */
public class LocationClient implements LocationListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(null);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // No location permission: the fix comes without coordinates.
            handler.post(timeout);
            return;
        }
        if (option.timeOut > 0) {
            handler.postDelayed(timeout, option.timeOut);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            handler.removeCallbacks(timeout);
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        deliver(location);
    }

    private void deliver(Location location) {
        handler.removeCallbacks(timeout);
        BDLocation result = new BDLocation();
        if (location != null) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            if (option.isNeedAddress || option.isNeedLocationDescribe) {
                try {
                    List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(result.latitude, result.longitude, 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        if (option.isNeedAddress) {
                            result.addrStr = address.getAddressLine(0);
                        }
                        if (option.isNeedLocationDescribe && address.getFeatureName() != null) {
                            result.locationDescribe = "在" + address.getFeatureName() + "附近";
                        }
                    }
                } catch (IOException e) {
                    // No geocoding service: the fix comes without an address.
                }
            }
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
