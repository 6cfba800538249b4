// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), written from this
// app's callers. An address is looked up with Android's Geocoder (of the running application),
// unless it is itself a "latitude,longitude" pair; a point is looked up the same way, and is
// described by its own coordinates where nothing is found; the answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Geocoder geocoder = new Geocoder(ActivityThread.currentApplication(), Locale.CHINA);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.address = option.location.latitude + "," + option.location.longitude;
        geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                if (!found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    result.address = found.get(0).getAddressLine(0);
                }
                answer(result);
            }

            @Override
            public void onError(String message) {
                answer(result);
            }
        });
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.address = option.address;
        String[] parts = option.address.split(",");
        try {
            result.location = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            listener.onGetGeoCodeResult(result);
            return;
        } catch (RuntimeException e) {
            // Not a point: an address for the geocoder.
        }
        geocoder.getFromLocationName((option.city == null ? "" : option.city) + option.address, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> found) {
                if (found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                }
                answer(result);
            }

            @Override
            public void onError(String message) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                answer(result);
            }
        });
    }

    /** Frees the coder: an answer not yet given is dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private void answer(final ReverseGeoCodeResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    private void answer(final GeoCodeResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetGeoCodeResult(result);
            }
        });
    }
}
