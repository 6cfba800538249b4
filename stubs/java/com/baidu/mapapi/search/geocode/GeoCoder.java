// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), written from this
// app's callers. There is no geocoding service behind it: it answers from what it is given, at
// once. A point is described by its own coordinates; an address is found only when it is a
// "latitude,longitude" pair.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.address = option.location.latitude + "," + option.location.longitude;
        listener.onGetReverseGeoCodeResult(result);
    }

    public void geocode(GeoCodeOption option) {
        GeoCodeResult result = new GeoCodeResult();
        result.address = option.address;
        String[] parts = option.address.split(",");
        try {
            result.location = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        listener.onGetGeoCodeResult(result);
    }
}
