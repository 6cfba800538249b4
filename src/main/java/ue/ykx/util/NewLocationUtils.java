/*
 * Wraps a Baidu LocationClient to fetch a location, showing a loading dialog while it runs and
 * reporting through LocationCallback. The constructor builds the client, sets its options and
 * registers the listener. setCallback must be called before start, because both start and the
 * listener call locationCallback directly. start checks that GPS or network location is on, then
 * starts the client and shows the dialog. The listener's first result, good or bad, calls stop,
 * which stops the client, unregisters the listener and dismisses the dialog.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MapLocation;
import ue.ykx.R;
import ue.ykx.base.LoadingDialog;

public class NewLocationUtils {
    private Context mContext;

    /**
     * Built once in the constructor and shared by every start of this client.
     */
    private final LocationClientOption locationOption;
    private BDAbstractLocationListener locationListener;
    private LocationClient locationClient;
    private Object lock = new Object();

    private LoadingDialog loadingDialog;
    private LocationCallback locationCallback;

    public NewLocationUtils(Context context){
        this.mContext = context;

        synchronized (lock) {
            locationListener = createLocationListener();
            locationOption =  createLocationOption();

            if(locationClient == null){
                locationClient = new LocationClient(mContext);
                locationClient.setLocOption(locationOption);
                locationClient.registerLocationListener(locationListener);
            }
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; it does not check the app's
     * location permission.
     */
    private boolean isLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 判断是否开启了位置服务
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    public static void getPointInTheCircele (LatLng centerPoint, int radius, LatLng markerPoint) {
        // 判断markerPoint是否在以centerPoint为中心，半径为radius(单位米)的圆内
        boolean isInCircle = SpatialRelationUtil.isCircleContainsPoint(centerPoint, radius, markerPoint);

        // 两个点之间的距离
        double centerToMarkDis = DistanceUtil.getDistance(centerPoint, markerPoint);
    }

    private BDAbstractLocationListener createLocationListener(){
        return new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if(location == null){
                    locationCallback.failed();
                    stop();
                }else{
                    MapLocation mapLocation = new MapLocation();
                    boolean hasLocationInfo = false;
                    // A coordinate equal to Double.MIN_VALUE is treated as absent; longitude and
                    // latitude must both be present to count.
                    if(location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE){
                        hasLocationInfo = true;
                        mapLocation.setLongitude("" + location.getLongitude());
                        // Latitude is stored through setDimension.
                        mapLocation.setDimension("" + location.getLatitude());
                    }
                    boolean hasAddressInfo = false;
                    // A non-empty address counts as a result even when the location description is
                    // empty, though the combined location text is then left unset.
                    if(StringUtils.isNotEmpty(location.getAddrStr())){
                        hasAddressInfo = true;
                        String describe = location.getLocationDescribe();
                        if (StringUtils.isNotEmpty(describe)) {
                            mapLocation.setLocation(location.getAddrStr() + describe);
                        }
                    }
                    // Either part is enough. For example, valid coordinates with an empty address
                    // still succeed, and mapLocation carries only longitude and latitude.
                    if(hasLocationInfo || hasAddressInfo){
                        locationCallback.succeed(location, mapLocation);
                        stop();
                    } else {
                        locationCallback.failed();
                        stop();
                    }
                }
            }
        };
    }

    private LocationClientOption createLocationOption(){
        LocationClientOption option 	= new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests a fix every 5000 ms. The listener stops the client on its first result, so
        // callers get one callback per start.
        option.setScanSpan(5000);
        // Coordinates come back in Baidu's bd09ll latitude/longitude system, not plain WGS84.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        // Location timeout in milliseconds.
        option.setTimeOut(15000);

        return option;
    }

    public void dismissLoading(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    public void setCallback(LocationCallback callback){
        this.locationCallback = callback;
    }

    public void showLoading() {
        showLoading(R.string.common_loading, null, true);
    }

    public void showLoading(int resId, DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
        // A dialog that is already showing is reused and updated, so repeated calls never stack
        // two dialogs.
        if(loadingDialog == null || !loadingDialog.isShowing()){
            loadingDialog = LoadingDialog.show(mContext, mContext.getString(resId), cancelable, onCancelListener);
        } else {
            loadingDialog.setMessage(resId);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setOnCancelListener(onCancelListener);
        }
    }

    public void start(){
        // Does nothing while the client is already running, so a second start before a result
        // neither restarts the client nor calls back.
        if(locationClient != null && !locationClient.isStarted()){
            if(isLocationEnabled(mContext)){
                // stop unregisters the listener, so it is registered again here to allow start
                // after stop.
                locationClient.registerLocationListener(locationListener);
                locationClient.start();
                showLoading();
            }else{
                // With both providers off, failed is reported at once; the client is not started
                // and no dialog is shown.
                locationCallback.failed();
            }
        }
    }

    public void stop(){
        // Shares the lock with the constructor, so stopping and unregistering happen as one step.
        synchronized(lock){
            locationClient.stop();
            unRegisterLocationListener();
        }

        // Runs outside the lock; this is safe when it is a no-op because no dialog was ever shown.
        dismissLoading();
    }

    public void unRegisterLocationListener(){
        if(locationListener != null){
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    public interface LocationCallback{
        void succeed(BDLocation bdLocation, MapLocation mapLocation);
        void failed();
    }
}
