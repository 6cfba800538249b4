/*
 * Shows a Baidu map with the device's own fix as the start and a customer's location as the
 * destination, then hands the chosen travel mode to the Baidu Map app. onCreate builds the views,
 * reads the customer extra and creates the GeoCoder. It then registers the location and geocode
 * callbacks, starts a fix and, if the search box is filled, a destination lookup. Both
 * asynchronous results write shared fields: the location callback sets currentLocation and the
 * start marker, and the geocoder listener sets destinationAddress, destinationLatLng and the end
 * marker. The travel buttons read those fields and proceed only once both ends are known.
 */
package ue.ykx.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.CustomerVo;
import ue.core.biz.entity.MapLocation;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

public class NavigationActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;

    // UI组件
    private OrderButton driveButton;
    private OrderButton transitButton;
    private OrderButton bikeButton;
    private OrderButton walkButton;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private EditText searchEditText;
    private ImageView locationButton;

    /**
     * Read from the intent extra named customer; null when absent, in which case nothing is
     * prefilled and searches use only the typed text.
     */
    private CustomerVo customer;

    /**
     * Latest successful fix and the route start; null until the first success, and navigateByMode
     * opens nothing while it is null.
     */
    private BDLocation currentLocation;
    /**
     * Written only by geoCoderListener on a successful lookup and reset by the search button;
     * every travel button needs both a non-null point and a non-empty address.
     */
    private LatLng destinationLatLng;
    private String destinationAddress;

    private Context mContext;
    private GeoCoder geoCoder;
    private NewLocationUtils locationUtils;
    /**
     * Kept because each callback calls baiduMap.clear(), which removes all overlays, and must then
     * re-add the other side's marker so start and end stay visible together.
     */
    private MarkerOptions startMarkerOptions;
    private MarkerOptions endMarkerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Order matters: initEvent uses the search box from initView and the customer,
        // locationUtils and geoCoder created in initData.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to MapView as the Baidu map SDK requires.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        // Zoom 14 is set once; later callbacks only recentre with newLatLng.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));

        setTitle("导航");
        initButtons();
        showBackKey();

        searchEditText = (EditText) findViewById(R.id.et_find);
        locationButton = (ImageView) findViewById(R.id.iv_get_location);
        locationButton.setOnClickListener(this);
    }

    private void initButtons() {
        driveButton = (OrderButton) findViewById(R.id.ob_01);
        driveButton.setText("驾车");
        driveButton.setOnClickListener(this);

        transitButton = (OrderButton) findViewById(R.id.ob_02);
        transitButton.setText("公交");
        transitButton.setOnClickListener(this);

        bikeButton = (OrderButton) findViewById(R.id.ob_03);
        bikeButton.setText("骑车");
        bikeButton.setOnClickListener(this);

        walkButton = (OrderButton) findViewById(R.id.ob_04);
        walkButton.setText("步行");
        walkButton.setOnClickListener(this);

        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setVisibility(View.GONE);

        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);
        screenButton.setText("搜索");
    }

    private void initData() {
        mContext = YkxApplication.getContext();
        locationUtils = new NewLocationUtils(mContext);
        customer = (CustomerVo) getIntent().getSerializableExtra("customer");

        geoCoder = GeoCoder.newInstance();
    }

    private void initEvent() {
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            public void failed() {
                ToastUtils.showLocation("定位失败");
            }

            public void succeed(BDLocation location, MapLocation mapLocation) {
                // Centres on the fix and stores it as the route start, then redraws: clear() also
                // wipes any end marker, so it is re-added from endMarkerOptions once a destination
                // exists.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                currentLocation = location;

                baiduMap.clear();
                startMarkerOptions = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_start_128px));
                baiduMap.addOverlay(startMarkerOptions);
                if (endMarkerOptions != null) baiduMap.addOverlay(endMarkerOptions);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        });
        // First fix starts right away; the locate icon calls start() again to refresh
        // currentLocation.
        locationUtils.start();

        if (customer != null) {
            searchEditText.setText(customer.getAddress());
        }

        // Must be set before searchDestination, since geocode results are delivered only to this
        // listener.
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        // Auto-search runs only when the customer supplied a non-empty address; otherwise the user
        // searches manually.
        if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
            searchDestination();
        }
    }

    /**
     * Starts an asynchronous lookup whose result lands in geoCoderListener. Customer coordinates
     * win over the typed text: when both the dimension (used as latitude) and longitude strings
     * are non-empty, they are parsed and reverse-geocoded and the search box is ignored; they must
     * be decimal text or parseDouble throws NumberFormatException. Otherwise the typed address is
     * forward-geocoded with an empty city.
     */
    private void searchDestination() {
        String dimension = customer != null ? customer.getDimension() : null;
        String longitude = customer != null ? customer.getLongitude() : null;

        if (StringUtils.isNotEmpty(dimension) && StringUtils.isNotEmpty(longitude)) {
            double d = Double.parseDouble(dimension);
            double l = Double.parseDouble(longitude);

            LatLng ll = new LatLng(d, l);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        } else {
            String address = searchEditText.getText().toString();
            if (StringUtils.isNotEmpty(address)) {
                // Drops everything up to and including the first 国: for 中国广东省, indexOf gives 1 and
                // substring(2) keeps 广东省.
                if (address.contains("国")) {
                    address = address.substring(address.indexOf("国") + 1);
                }
                geoCoder.geocode(new GeoCodeOption().city("").address(address));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The four travel cases share one guard, passing only after a successful lookup; the view
        // id is then passed on as the travel mode.
        switch (view.getId()) {
            // 驾车
            case R.id.ob_01:
                if (!StringUtils.isNotEmpty(this.destinationAddress) || this.destinationLatLng == null) {
                    ToastUtils.showLocation("请先确认目的地");
                } else {
                    navigateByMode(view.getId());
                }
                break;

            // 公交
            case R.id.ob_02:
                if (!StringUtils.isNotEmpty(this.destinationAddress) || this.destinationLatLng == null) {
                    ToastUtils.showLocation("请先确认目的地");
                } else {
                    navigateByMode(view.getId());
                }
                break;

            // 骑车
            case R.id.ob_03:
                if (!StringUtils.isNotEmpty(this.destinationAddress) || this.destinationLatLng == null) {
                    ToastUtils.showLocation("请先确认目的地");
                } else {
                    navigateByMode(view.getId());
                }
                break;

            // 步行
            case R.id.ob_04:
                if (!StringUtils.isNotEmpty(this.destinationAddress) || this.destinationLatLng == null) {
                    ToastUtils.showLocation("请先确认目的地");
                } else {
                    navigateByMode(view.getId());
                }
                break;

            // 获取位置
            case R.id.iv_get_location:
                if (locationUtils != null) {
                    locationUtils.start();
                }
                break;

            // 搜索
            case R.id.ob_screen:
                if (StringUtils.isNotEmpty(searchEditText.getText().toString())) {
                    // The old destination is cleared first, so travel buttons refuse until the new
                    // result arrives, and a failed lookup leaves no destination rather than the
                    // previous one.
                    destinationAddress = "";
                    destinationLatLng = null;
                    searchDestination();
                } else {
                    ToastUtils.showLocation("请输入正确的地址信息");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a confirmation dialog whose first listener builds the route and opens the Baidu Map
     * app, while the second only dismisses. mode is the clicked button's id and picks the branch.
     * Without a current location nothing opens; without a destination point a toast is shown and
     * para stays null.
     */
    private void navigateByMode(final int mode) {
        DialogUtils.showDialog(this, R.string.start_navigation, "即将使用百度地图进行导航,请确认是否已安装百度地图", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LatLng start = null, end = null;
                RouteParaOption para = null;
                if (currentLocation != null) {
                    start = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                    if (destinationLatLng != null) {
                        end = new LatLng(destinationLatLng.latitude, destinationLatLng.longitude);
                    } else {
                        end = null;
                        ToastUtils.showLocation("请重新搜索目的地后重试");
                    }

                    // para is non-null only when both ends are known; the drive, transit and walk
                    // branches check it before opening anything.
                    if (start != null && end != null) {
                        para = new RouteParaOption().startPoint(start).endPoint(end).startName(currentLocation.getAddrStr()).endName(destinationAddress);
                    }

                    switch (mode) {
                        case R.id.ob_01:
                            if (para != null) {
                                // startDriveNavi rebuilds its own options from the fields; the
                                // para check guarantees both currentLocation and destinationLatLng
                                // are set.
                                startDriveNavi();
                            }
                            break;
                        case R.id.ob_02:
                            if (para != null) {
                                // Any exception from the route call is treated as the app being
                                // unavailable and leads to the install prompt.
                                try {
                                    BaiduMapRoutePlan.openBaiduMapTransitRoute(para, NavigationActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showDialog();
                                }
                            }
                            break;
                        case R.id.ob_03:
                            // Builds a NaviParaOption directly from start and end instead of using
                            // para, and catches only BaiduMapAppNotSupportNaviException.
                            NaviParaOption naviPara = new NaviParaOption().startPoint(start).endPoint(end).startName(currentLocation.getAddrStr()).endName(destinationAddress);
                            try {
                                BaiduMapNavigation.openBaiduMapBikeNavi(naviPara, NavigationActivity.this);
                            } catch (BaiduMapAppNotSupportNaviException e) {
                                e.printStackTrace();
                                showDialog();
                            }
                            break;
                        case R.id.ob_04:
                            if (para != null) {
                                try {
                                    BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, NavigationActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showDialog();
                                }
                            }
                            break;
                    }
                } else {
                    ToastUtils.showLocation("请重新对目前所在点进行定位后重试");
                }
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Install prompt shared by all navigation branches; confirming hands off to
     * OpenClientUtil.getLatestBaiduMapApp, cancelling only closes it.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(NavigationActivity.this);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    /**
     * Reads currentLocation and destinationLatLng directly, so both must be non-null;
     * navigateByMode calls it only after para was built, which ensures that.
     */
    public void startDriveNavi() {
        LatLng start = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        LatLng end = new LatLng(destinationLatLng.latitude, destinationLatLng.longitude);
        NaviParaOption naviPara = new NaviParaOption().startPoint(start).endPoint(end).startName(currentLocation.getAddrStr()).endName(destinationAddress);
        try {
            BaiduMapNavigation.openBaiduMapNavi(naviPara, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    /**
     * Both callbacks handle results the same way. A null or failed result shows a toast and leaves
     * the destination fields unchanged, which is empty after a search click. Success stores
     * address and point, clears the map, redraws the end marker plus any start marker and centres
     * on the destination.
     */
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showLong("查询失败,请输入正确的地址后重试");
            } else {
                destinationAddress = result.getAddress();
                destinationLatLng = result.getLocation();

                baiduMap.clear();
                endMarkerOptions = new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_end_128px));
                baiduMap.addOverlay(endMarkerOptions);
                if (startMarkerOptions != null) baiduMap.addOverlay(startMarkerOptions);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            }
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showLong("查询失败,请输入正确的地址后重试");
            } else {
                destinationAddress = result.getAddress();
                destinationLatLng = result.getLocation();

                baiduMap.clear();
                endMarkerOptions = new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_end_128px));
                baiduMap.addOverlay(endMarkerOptions);
                if (startMarkerOptions != null) baiduMap.addOverlay(startMarkerOptions);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            }
        }
    };
}
