/*
 * Shows a list of RouteInfoVo records from the launching intent as colored markers and a
 * connecting polyline on a Baidu map, one category (order, receipt or inspection) at a time.
 * onCreate builds the views, reads the data and calls refreshMarkers. refreshMarkers sorts each
 * record into per-category lists by which coordinate pairs are non-empty, then draws the first
 * non-empty category, checking order, then receipt, then inspection. Clicking a radio button runs
 * onClick, which removes the current markers, redraws one category and stores its mode code in
 * DEFAULT so that addMarker attaches the mode-switching listener. Tapping a marker fills an info
 * window with amount, address and time, and tapping the map hides it.
 */
package ue.ykx.other.carsalesdaily;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MapLocation;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.vo.RouteInfoVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewLocationUtils;

/**
 * The activity is the click listener for the three category radio buttons and the map click
 * listener, so the framework routes those events to onClick and onMapClick.
 */
public class LocationMapActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener {

    /**
     * 地图
     */
    private MapView mapView;

    /**
     * 百度地图
     */
    private BaiduMap baiduMap;

    /**
     * 位置信息集合
     */
    private List<RouteInfoVo> routeInfos;

    /**
     * 定位工具类
     */
    private NewLocationUtils locationUtils;

    /**
     * 路线图层
     */
    private Polyline routeLine;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 覆盖物索引
     */
    private int markerIndex = -1;

    private RadioGroup buttonGroup;

    /**
     * The three category buttons. onClick first grays the text of all three, then highlights only
     * the clicked one, and only when route data exists.
     */
    private RadioButton receiptRadio;

    private RadioButton orderRadio;

    private RadioButton patrolRadio;

    /**
     * 收款模式
     */
    private int receiptMode = 11;

    /**
     * 下单模式
     */
    private int orderMode = 22;

    /**
     * 巡店模式
     */
    private int patrolMode = 33;

    /**
     * 默认模式
     */
    private int DEFAULT = -1;

    /**
     * addMarker appends every marker it creates here so that the next drawing pass can remove them
     * from the map. The polyline is tracked separately in routeLine and removed by clearRoute.
     */
    private List<Overlay> overlays = new ArrayList<>();

    /**
     * 下单点集合
     */
    private List<LatLng> orderPoints;

    /**
     * 巡店点结合
     */
    private List<LatLng> inspectionPoints;

    /**
     * 收款点集合
     */
    private List<LatLng> receiptPoints;

    /**
     * 下单信息集合
     */
    private List<RouteInfoVo> orderInfos = new ArrayList<>();

    /**
     * 收款信息集合
     */
    private List<RouteInfoVo> receiptInfos = new ArrayList<>();

    /**
     * 巡店信息集合
     */
    private List<RouteInfoVo> inspectionInfos = new ArrayList<>();

    /**
     * 是否显示下单Marker
     */
    private boolean showOrderMarkers = false;

    /**
     * 是否显示收款Marker
     */
    private boolean showReceiptMarkers = false;

    /**
     * 是否显示巡店Marker
     */
    private boolean showInspectionMarkers = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_location_map);
        // Order matters: initView creates baiduMap and titleView, and initData creates routeInfos
        // and locationUtils, before initEvent calls refreshMarkers, which uses all of them.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded to the MapView. onResume forwards after super,
        // while onPause and onDestroy forward before calling super.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Adds one marker at latLng, recenters the map when index is 0, attaches an info-window click
     * listener bound to this marker and its record, and records the overlay for later removal.
     */
    private void addMarker(BitmapDescriptor icon, LatLng latLng, double latitude, double longitude, int index, RouteInfoVo routeInfo) {
        MarkerOptions option = new MarkerOptions()
                .icon(icon)         // Marker 图标
                .position(latLng);  // 经纬度
        // The returned Overlay is what the click listeners compare the tapped Marker against, by
        // reference.
        Overlay overlay = baiduMap.addOverlay(option);
        // 索引为0时将地图中心移到该点
        if (index == 0) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        }
        // 根据不同的模式使用不同的方式显示Marker点击事件
        if (DEFAULT == -1) {
            // DEFAULT is still -1 during the initial refreshMarkers pass, and that pass sets only
            // one show flag, so exactly one of these three listeners is attached. Once a radio
            // click has matched a record, DEFAULT holds 11, 22 or 33 and the else branch is used.
            if (showOrderMarkers) {
                // 设置下单点的点击事件
                setOrderMarkerClick(overlay, routeInfo);
            }
            if (showReceiptMarkers) {
                // 设置收款点的点击事件
                setReceiptMarkerClick(overlay, routeInfo);
            }
            if (showInspectionMarkers) {
                // 设置巡店点的点击事件
                setInspectionMarkerClick(overlay, routeInfo);
            }
        } else {
            // Reached after a radio click, because onClick assigns the mode to DEFAULT right
            // before calling the add*Marker method.
            setMarkerClickListener(overlay, routeInfo);
        }
        overlays.add(overlay);
    }

    /**
     * Installs a listener bound to one overlay and record. It picks the info-window text by
     * reading DEFAULT when the click happens, not when the listener is installed.
     */
    private void setMarkerClickListener(final Overlay overlay, final RouteInfoVo routeInfo) {
        // 设置Marker点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // The info-window view, its three text views and the date format are created once per
            // listener object and reused, so each click only rewrites the text.
            final View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            final TextView sumView = (TextView) mView.findViewById(R.id.tv_sum);
            final TextView locationView = (TextView) mView.findViewById(R.id.tv_location);
            final TextView timeView = (TextView) mView.findViewById(R.id.tv_time);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            @Override
            public boolean onMarkerClick(Marker marker) {

                // The case values match receiptMode, orderMode and patrolMode. While DEFAULT is
                // -1, no case matches and a click shows nothing.
                switch (DEFAULT) {
                    case 11:
                        // The identity check limits the window to the marker this listener was
                        // created for. A tap on any other marker leaves the window as it was.
                        if (marker == overlay) {
                            // The receipt amount is grouped and scaled to
                            // FieldLengthLimit.UNIT_PRICE_SCALE decimal places, then suffixed with
                            // the yuan string. setReceiptMarkerClick formats the same value with
                            // formatToSmartGroupThousandDecimal instead.
                            sumView.setText("收款金额:" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceiptMoney(),
                                    FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                            locationView.setText("收款地址:" + routeInfo.getReceiptLocation());
                            timeView.setText("收款时间:" + dateFormat.format(routeInfo.getTime()));
                            // The window is anchored at the tapped marker's position with a y
                            // offset of -10 and replaces any window already shown.
                            InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(infoWindow);
                        }
                        break;
                    case 22:
                        if (marker == overlay) {
                            sumView.setText("下单金额" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceivableMoney(),
                                    FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                            locationView.setText("下单地址:" + routeInfo.getOrderLocation());
                            timeView.setText("下单时间:" + dateFormat.format(routeInfo.getTime()));
                            InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(infoWindow);
                        }
                        break;
                    case 33:
                        if (marker == overlay) {
                            // Inspection markers show the photo count from getPhoteNum instead of
                            // a money amount.
                            sumView.setText("拍照数量:" + routeInfo.getPhoteNum());
                            locationView.setText("拍照地址:" + routeInfo.getInspectionLocation());
                            timeView.setText("拍照时间:" + dateFormat.format(routeInfo.getTime()));
                            InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(infoWindow);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Draws a red marker at a record's receipt coordinates, with Dimension parsed as latitude and
     * Longitude as longitude. The record is skipped when either string equals 4.9E-324. Both
     * callers pass only records whose receipt strings are non-empty, so equals is never called on
     * null here. A non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    private void addReceiptMarker(RouteInfoVo info) {
        if (!info.getReceiptLongitude().equals("4.9E-324") && !info.getReceiptDimension().equals("4.9E-324")) {
            // markerIndex is set to -1 before each drawing pass and to 0 by the first marker, so
            // only the first marker drawn receives index 0 and recenters the map; the increment
            // below carries over to the next call.
            if (markerIndex < 0) {
                markerIndex = 0;
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_red);
            double latitude = Double.valueOf(info.getReceiptDimension());
            double longitude = Double.valueOf(info.getReceiptLongitude());
            LatLng latLng = new LatLng(latitude, longitude);
            System.out.println(latitude + ";" + longitude);
            addMarker(icon, latLng, latitude, longitude, markerIndex, info);
            // markerIndex advances only when a marker is drawn. For example, if the first record
            // is skipped, it stays -1, and the second record takes index 0 and recenters the map.
            markerIndex++;
        }
    }

    /**
     * Shows fixed order text, whatever DEFAULT holds. addMarker attaches it only while DEFAULT is
     * -1 and showOrderMarkers is set.
     */
    private void setOrderMarkerClick(final Overlay overlay, final RouteInfoVo routeInfo) {
        // 设置Marker点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            final View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            final TextView sumView = (TextView) mView.findViewById(R.id.tv_sum);
            final TextView locationView = (TextView) mView.findViewById(R.id.tv_location);
            final TextView timeView = (TextView) mView.findViewById(R.id.tv_time);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (marker == overlay) {
                    sumView.setText("下单金额" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceivableMoney(),
                            FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                    locationView.setText("下单地址:" + routeInfo.getOrderLocation());
                    timeView.setText("下单时间:" + dateFormat.format(routeInfo.getTime()));
                    InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(infoWindow);
                }
                return false;
            }
        });
    }

    /**
     * Same steps as addReceiptMarker, applied to the order coordinates and drawn with the green
     * icon.
     */
    private void addOrderMarker(RouteInfoVo info) {
        if (!info.getOrderLongitude().equals("4.9E-324") && !info.getOrderDimension().equals("4.9E-324")) {
            if (markerIndex < 0) {
                markerIndex = 0;
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_green);
            double latitude = Double.valueOf(info.getOrderDimension());
            double longitude = Double.valueOf(info.getOrderLongitude());
            LatLng latLng = new LatLng(latitude, longitude);
            System.out.println(latitude + ";" + longitude);
            addMarker(icon, latLng, latitude, longitude, markerIndex, info);
            markerIndex++;
        }
    }

    /**
     * Shows fixed receipt text, whatever DEFAULT holds. addMarker attaches it only while DEFAULT
     * is -1 and showReceiptMarkers is set.
     */
    private void setReceiptMarkerClick(final Overlay overlay, final RouteInfoVo routeInfo) {
        // 设置Marker点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            final View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            final TextView sumView = (TextView) mView.findViewById(R.id.tv_sum);
            final TextView locationView = (TextView) mView.findViewById(R.id.tv_location);
            final TextView timeView = (TextView) mView.findViewById(R.id.tv_time);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (marker == overlay) {
                    sumView.setText("收款金额:" + NumberFormatUtils.formatToSmartGroupThousandDecimal(routeInfo.getReceiptMoney()));
                    locationView.setText("收款地址:" + routeInfo.getReceiptLocation());
                    timeView.setText("收款时间:" + dateFormat.format(routeInfo.getTime()));
                    InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(infoWindow);
                }
                return false;
            }
        });
    }

    /**
     * Same steps as addReceiptMarker, applied to the inspection coordinates and drawn with the
     * blue icon.
     */
    private void addInspectionMarker(RouteInfoVo info) {
        if (!info.getInspectionLongitude().equals("4.9E-324") && !info.getInspectionDimension().equals("4.9E-324")) {
            if (markerIndex < 0) {
                markerIndex = 0;
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_blue);
            double latitude = Double.valueOf(info.getInspectionDimension());
            double longitude = Double.valueOf(info.getInspectionLongitude());
            LatLng latLng = new LatLng(latitude, longitude);
            System.out.println(latitude + ";" + longitude);
            addMarker(icon, latLng, latitude, longitude, markerIndex, info);
            markerIndex++;
        }
    }

    /**
     * Shows fixed inspection text, whatever DEFAULT holds. addMarker attaches it only while
     * DEFAULT is -1 and showInspectionMarkers is set.
     */
    private void setInspectionMarkerClick(final Overlay overlay, final RouteInfoVo routeInfo) {
        // 设置Marker点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            final View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            final TextView sumView = (TextView) mView.findViewById(R.id.tv_sum);
            final TextView locationView = (TextView) mView.findViewById(R.id.tv_location);
            final TextView timeView = (TextView) mView.findViewById(R.id.tv_time);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (marker == overlay) {
                    sumView.setText("拍照数量:" + routeInfo.getPhoteNum());
                    locationView.setText("拍照地址:" + routeInfo.getInspectionLocation());
                    timeView.setText("拍照时间:" + dateFormat.format(routeInfo.getTime()));
                    InfoWindow infoWindow = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(infoWindow);
                }
                return false;
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取位置数据信息集合
        routeInfos = (List<RouteInfoVo>) getIntent().getSerializableExtra("locationDatas");
        // 初始化点集合
        orderPoints = new ArrayList<>();
        // The point lists are filled only by refreshMarkers. onClick reads them again to redraw a
        // category's route.
        inspectionPoints = new ArrayList<>();
        receiptPoints = new ArrayList<>();

        // 初始化定位工具类
        locationUtils = new NewLocationUtils(this);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // The callback is set before refreshMarkers runs, so it is already registered if
        // refreshMarkers calls locationUtils.start. That call happens only when the first record
        // has no order coordinates.
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                // 获取定位经纬度
                double latitude = bdLocation.getLatitude();
                // The device position only recenters the map. It adds no marker and does not
                // change the route.
                double longitude = bdLocation.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                // 地图显示定位位置
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            }

            // On failure nothing happens, so the map keeps whatever center it had.
            @Override
            public void failed() {

            }
        });

        // Runs last, because it needs baiduMap, titleView, routeInfos and the location callback to
        // be ready.
        refreshMarkers();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        buttonGroup = (RadioGroup) findViewById(R.id.rg_button_group);
        mapView = (MapView) findViewById(R.id.mv_map);
        // All map work in this class goes through this BaiduMap instance. It is taken once here
        // and held for the activity's lifetime.
        baiduMap = mapView.getMap();
        // 设置地图缩放级别
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
        // 收款按钮
        receiptRadio = (RadioButton) findViewById(R.id.rb_receipt);
        // Click events from all three buttons go to onClick, which tells them apart by view id.
        receiptRadio.setOnClickListener(this);
        // 下单按钮
        orderRadio = (RadioButton) findViewById(R.id.rb_order);
        orderRadio.setOnClickListener(this);
        // 巡店按钮
        patrolRadio = (RadioButton) findViewById(R.id.rb_patrol);
        patrolRadio.setOnClickListener(this);
        // 时间选择器
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        showBackKey();
        // The title text is set later, in refreshMarkers.
        titleView = (TextView) findViewById(R.id.txt_title);
    }

    /**
     * 刷新定位点
     */
    private void refreshMarkers() {
        // 获取当前定位点经纬度
        if (routeInfos != null && 0 < routeInfos.size()) {
            // 获取位置信息集合中的第一条记录中的经纬度，并设置为定位点
            RouteInfoVo routeInfo = routeInfos.get(0);
            // The initial center uses only the first record's order coordinates. A null or empty
            // value falls back to the device location instead. No sentinel check is done here.
            if (StringUtils.isNotEmpty(routeInfo.getOrderLongitude()) && StringUtils.isNotEmpty(routeInfo.getOrderDimension())) {
                String longitude = routeInfo.getOrderLongitude();
                // The first record's order coordinates are parsed and used as the initial center.
                // Any later first marker at index 0 recenters the map again.
                double latitude = Double.valueOf(routeInfo.getOrderDimension());
                double lon = Double.valueOf(longitude);
                LatLng latLng = new LatLng(latitude, lon);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            } else {
                // The map is moved only if the succeed callback set in initEvent is later invoked.
                // Until then it keeps the zoom-only status from initView.
                locationUtils.start();
            }
        }

        // 设置地图点击事件监听
        baiduMap.setOnMapClickListener(this);
        // 标题
        titleView.setText(R.string.location_map_title);

        // 判断覆盖物是否存在
        if (overlays.size() != 0) {
            // On the first call overlays is empty and this loop does nothing.
            for (Overlay overlay : overlays) {
                overlay.remove();
            }
        }
        // Resetting to -1 lets the first marker drawn in this pass take index 0 and recenter the
        // map.
        markerIndex = -1;
        // 循环所有位置信息
        for (RouteInfoVo routeInfo : routeInfos) {
            // A record goes into every category whose coordinates are present, so one record can
            // appear in several lists. The receipt test checks ReceiptDimension and
            // ReceiptLongitude.
            if (StringUtils.isNotEmpty(routeInfo.getOrderDimension()) && StringUtils.isNotEmpty(routeInfo.getOrderLongitude())) {
                // The record joins orderInfos even when its coordinates equal 4.9E-324. Only
                // orderPoints filters them out. For example, one record with order coordinates
                // 4.9E-324 gives orderInfos size 1 and orderPoints size 0. Order mode is then
                // chosen, but addOrderMarker draws nothing and drawRoute draws no line.
                orderInfos.add(routeInfo);
                // The strings are parsed before the 4.9E-324 check, so a non-numeric value throws
                // here even for a record that would be filtered out.
                double latitude = Double.valueOf(routeInfo.getOrderDimension());
                double lon = Double.valueOf(routeInfo.getOrderLongitude());
                LatLng latLng = new LatLng(latitude, lon);
                if (!"4.9E-324".equals(routeInfo.getOrderLongitude()) && !"4.9E-324".equals(routeInfo.getOrderDimension())) {
                    orderPoints.add(latLng);
                }
            }
            // Same rule as for orders, applied to the receipt coordinates and the receipt lists.
            if (StringUtils.isNotEmpty(routeInfo.getReceiptDimension()) && StringUtils.isNotEmpty(routeInfo.getReceiptLongitude())) {
                receiptInfos.add(routeInfo);
                double latitude = Double.valueOf(routeInfo.getReceiptDimension());
                double lon = Double.valueOf(routeInfo.getReceiptLongitude());
                LatLng latLng = new LatLng(latitude, lon);
                if (!"4.9E-324".equals(routeInfo.getReceiptLongitude()) && !"4.9E-324".equals(routeInfo.getReceiptDimension())) {
                    receiptPoints.add(latLng);
                }
            }
            // Same rule as for orders, applied to the inspection coordinates and the inspection
            // lists.
            if (StringUtils.isNotEmpty(routeInfo.getInspectionDimension()) && StringUtils.isNotEmpty(routeInfo.getInspectionLongitude())) {
                inspectionInfos.add(routeInfo);
                double latitude = Double.valueOf(routeInfo.getInspectionDimension());
                double lon = Double.valueOf(routeInfo.getInspectionLongitude());
                LatLng latLng = new LatLng(latitude, lon);
                if (!"4.9E-324".equals(routeInfo.getInspectionLongitude()) && !"4.9E-324".equals(routeInfo.getInspectionDimension())) {
                    inspectionPoints.add(latLng);
                }
            }
        }

        // Only one category is drawn at start. For example, records with only receipt and
        // inspection coordinates leave orderInfos empty, so the receipt branch draws them and
        // inspection is skipped.
        if (orderInfos.size() > 0) {
            // The flag makes addMarker attach setOrderMarkerClick to each order marker drawn in
            // this pass.
            showOrderMarkers = true;
            // 循环下单信息集合，拿到经度和纬度，后在地图上添加覆盖物。
            for (RouteInfoVo orderInfo : orderInfos) {
                addOrderMarker(orderInfo);
            }
            // 绘制路线
            drawRoute(orderPoints);
        } else if (receiptInfos.size() > 0) {
            // Makes addMarker attach setReceiptMarkerClick to each receipt marker drawn in this
            // pass.
            showReceiptMarkers = true;
            // 循环收款信息集合，拿到经度和纬度，后在地图上添加覆盖物。
            for (RouteInfoVo orderInfo : receiptInfos) {
                addReceiptMarker(orderInfo);
            }
            // 绘制路线
            drawRoute(receiptPoints);
        } else if (inspectionInfos.size() > 0) {
            // Makes addMarker attach setInspectionMarkerClick to each inspection marker drawn in
            // this pass.
            showInspectionMarkers = true;
            // 循环巡店信息集合，拿到经度和纬度，后在地图上添加覆盖物。
            for (RouteInfoVo orderInfo : inspectionInfos) {
                addInspectionMarker(orderInfo);
            }
            // 绘制路线
            drawRoute(inspectionPoints);
        }
    }

    /**
     * 清除当前路线图
     */
    private void clearRoute() {
        // Removes only the single polyline held in routeLine. Markers are removed separately
        // through overlays.
        if (routeLine != null) {
            routeLine.remove();
        }
    }

    /**
     * 绘制路线
     *
     * @param points 点集合
     */
    private void drawRoute(List<LatLng> points) {
        // A line needs at least two points. With zero or one point, nothing is drawn and routeLine
        // keeps its previous value. For example, a single receipt point shows one marker and no
        // route.
        if (null != points && points.size() > 1) {
            // 绘制线
            PolylineOptions ooPolyline = new PolylineOptions().width(10)
                    // 设置折线的属性
                    .color(getColorValue(R.color.main_color)).points(points);
            // 将折线添加到地图上
            routeLine = (Polyline) baiduMap.addOverlay(ooPolyline);
        }
    }

    /**
     * Each case redraws one category from routeInfos. It removes the old markers, draws the
     * matching markers, removes the old line and draws the route from the point list collected by
     * refreshMarkers.
     */
    @Override
    public void onClick(View v) {

        // All three buttons are grayed first, even when routeInfos is null and no button gets
        // highlighted afterwards.
        receiptRadio.setTextColor(getResources().getColor(R.color.gray_text));
        orderRadio.setTextColor(getResources().getColor(R.color.gray_text));
        patrolRadio.setTextColor(getResources().getColor(R.color.gray_text));

        switch (v.getId()) {
            case R.id.rb_receipt:
                // With null routeInfos, no markers are removed or drawn and the map stays as it
                // was.
                if (routeInfos != null) {
                    // Hiding the open info window matters because it may belong to a marker that
                    // is about to be removed.
                    receiptRadio.setTextColor(getResources().getColor(R.color.main_color));
                    // 隐藏信息弹框
                    baiduMap.hideInfoWindow();
                    // 判断覆盖物是否存在
                    if (overlays.size() != 0) {
                        for (Overlay overlay : overlays) {
                            overlay.remove();
                        }
                    }
                    // 循环所有位置信息
                    markerIndex = -1;
                    for (RouteInfoVo routeInfo : routeInfos) {
                        if (StringUtils.isNotEmpty(routeInfo.getReceiptLongitude()) && StringUtils.isNotEmpty(routeInfo.getReceiptDimension())) {
                            // DEFAULT is assigned only inside the loop. If no record has receipt
                            // coordinates, it keeps its previous value and no markers are drawn.
                            DEFAULT = receiptMode;
                            // Because DEFAULT was just set to receiptMode, addMarker attaches
                            // setMarkerClickListener, and its switch shows receipt text.
                            addReceiptMarker(routeInfo);
                        }
                    }
                    // 清除路线
                    clearRoute();
                    // 绘制路线
                    drawRoute(receiptPoints);
                }
                break;
            case R.id.rb_order:
                if (routeInfos != null) {
                    // Same steps as the receipt case, using the order coordinates, orderMode and
                    // orderPoints.
                    orderRadio.setTextColor(getResources().getColor(R.color.main_color));
                    // 隐藏信息弹框
                    baiduMap.hideInfoWindow();
                    // 判断覆盖物是否存在
                    if (overlays.size() != 0) {
                        for (Overlay overlay : overlays) {
                            overlay.remove();
                        }
                    }
                    // 循环所有位置信息
                    markerIndex = -1;
                    for (RouteInfoVo routeInfo : routeInfos) {
                        if (StringUtils.isNotEmpty(routeInfo.getOrderLongitude()) && StringUtils.isNotEmpty(routeInfo.getOrderDimension())) {
                            // Set right before addOrderMarker so that its switch shows order text.
                            // If no record matches, DEFAULT keeps its previous value.
                            DEFAULT = orderMode;
                            addOrderMarker(routeInfo);
                        }
                    }
                    // 清除路线
                    clearRoute();
                    // 绘制路线
                    drawRoute(orderPoints);
                }
                break;
            case R.id.rb_patrol:
                if (routeInfos != null) {
                    // Same steps as the receipt case, using the inspection coordinates, patrolMode
                    // and inspectionPoints.
                    patrolRadio.setTextColor(getResources().getColor(R.color.main_color));
                    // 隐藏信息弹框
                    baiduMap.hideInfoWindow();
                    // 判断覆盖物是否存在
                    if (overlays.size() != 0) {
                        for (Overlay overlay : overlays) {
                            overlay.remove();
                        }
                    }
                    // 循环所有位置信息
                    markerIndex = -1;
                    for (RouteInfoVo routeInfo : routeInfos) {
                        if (StringUtils.isNotEmpty(routeInfo.getInspectionLongitude()) && StringUtils.isNotEmpty(routeInfo.getInspectionDimension())) {
                            // Set right before addInspectionMarker so that its switch shows the
                            // photo count. If no record matches, DEFAULT keeps its previous value.
                            DEFAULT = patrolMode;
                            addInspectionMarker(routeInfo);
                        }
                    }
                    // 清除路线
                    clearRoute();
                    // 绘制路线
                    drawRoute(inspectionPoints);
                }
                break;
        }
    }

    /**
     * A tap on empty map area closes any open marker info window.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // 隐藏信息弹框
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Taps on map points of interest are not handled here and return false.
        return false;
    }

}
