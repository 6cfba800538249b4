/*
 * Runs a device location request through the Baidu location client and reports the outcome to a
 * LocationFinish callback. The constructor creates the client and its listener, then starts a
 * request only if the GPS or network provider is enabled; otherwise it reports fail at once. The
 * listener turns each fix into a MapLocation with string coordinates and address text, calls
 * success or fail, and then stops the client.
 */
package ue.ykx.util;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MapLocation;

public class BaiduLocationing {

    private LocationClient locationClient;
    private LocationFinish locationCallback;

    /**
     * 获取位置定位
     *
     * @param context
     * @param locationCallback
     */
    public BaiduLocationing(Context context, LocationFinish locationCallback) {
        // Stored before anything else because fail may be called from within this constructor, so
        // it must be non-null.
        this.locationCallback = locationCallback;
        initLocationClient(context);
        if (isLocationServiceEnabled(context)) {
            startLocation();
        } else {
            locationCallback.fail();
        }
    }

    /**
     * True when at least one of the GPS and network providers is enabled in system settings;
     * either one is enough to try a request.
     */
    private boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    private void initLocationClient(Context context) {
        locationClient = new LocationClient(context);
        // 注册定位结果监听
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                double mapLatitude = bdLocation.getLatitude();                      // 获取纬度信息
                double mapLongitude = bdLocation.getLongitude();                    // 获取经度信息
                String LocationLatLngStr = bdLocation.getAddrStr();                 // 根据经纬度获取地址信息
                MapLocation map = new MapLocation();
                // Double.MIN_VALUE in either coordinate counts as no fix. With both coordinates
                // valid the result succeeds even without an address, and a fixed fallback text is
                // used as the location.
                if (mapLatitude != Double.MIN_VALUE && mapLongitude != Double.MIN_VALUE) {
                    // Numbers become strings by concatenation, e.g. 116.4 gives "116.4"; the
                    // latitude goes into the dimension field.
                    map.setLongitude(mapLongitude + "");
                    map.setDimension(mapLatitude + "");
                    if (StringUtils.isNotEmpty(LocationLatLngStr)) {
                        map.setLocation(LocationLatLngStr);
                    } else {
                        map.setLocation("系统无法获取到与此经纬度所匹配的地址信息");
                    }
                    locationCallback.success(map, bdLocation);
                } else if (StringUtils.isNotEmpty(LocationLatLngStr)) {
                    // Without valid coordinates, an address alone still counts as success; the
                    // coordinate strings are then built from whatever values came back.
                    map.setLongitude(mapLongitude + "");
                    map.setDimension(mapLatitude + "");
                    map.setLocation(LocationLatLngStr);
                    locationCallback.success(map, bdLocation);
                } else {
                    locationCallback.fail();
                }
                // Stopping after the first report makes each start a one-shot request; calling
                // startLocation again begins a new one.
                locationClient.stop();
            }
        });
    }

    /**
     * The options are set again before every start: address lookup on, high-accuracy mode, and
     * coordinates in bd09ll.
     */
    public void startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);      // 设置是否需要地址（才能获取编码）
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);      // 设置定位模式：高精度、仅设备、仅网络
        option.setCoorType("bd09ll");    // 设置坐标类型（默认返回GCJ02，设置百度经纬度坐标为BD09ll）
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public interface LocationFinish {
        void success(MapLocation mapLocation, BDLocation bdLocation);

        void fail();
    }
}
