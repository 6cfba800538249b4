/*
 * Handles free-form clock-in and clock-out punches on a map screen. On creation it starts a
 * location fix, shows each fix as the address text and a red map marker, asks the server whether
 * today's clock-in and clock-out already exist, and loads today's punch records page by page into
 * a pull-to-refresh list. A punch needs a fix and a confirm dialog; it copies the user id,
 * optional remark and punch type into the last located MapLocation, stamps it with a time read
 * from the network in the background, and saves it. onCreate must build the views before starting
 * location and loading, because the callbacks write into the map, the address text, the adapter
 * and the list.
 */
package ue.ykx.other;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.CheckTodaySignAsyncTask;
import ue.core.biz.asynctask.LoadMapLocationListAsyncTask;
import ue.core.biz.asynctask.SaveMapLocationAsyncTask;
import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadMapLocationListAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;

/**
 * 自由打卡
 */
public class FreeClockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wraps the list to show an error with a retry action; it is shown only when the first page
     * fails and hidden whenever a load returns rows.
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * The map view's resume, pause and destroy are forwarded from the activity's own lifecycle
     * methods below.
     */
    private MapView mapView = null;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<MapLocation> adapter;
    private TextView locationView, clockInView, clockOutView;//上班打卡  下班打卡
    private EditText remarksEdit;//备注
    private BaiduMap baiduMap;
    /**
     * Holds only the page returned by the latest load, not the accumulated list; the adapter keeps
     * the rows already shown.
     */
    private List<MapLocation> mapLocations;
    /**
     * Set to 1 after a non-empty first page and incremented after each non-empty later page; an
     * empty page leaves it unchanged, so the next pull-up asks for the same page again.
     */
    private int pageIndex = 0;//页索引
    private int loadingPage = -1;//正在请求的后续页页码，没有则为-1
    private NewLocationUtils locationUtils;
    private BDLocation bdLocation;
    private MarkerOptions markerOptions;//定位出来的坐标
    private MarkerOptions secondMarkerOptions;//第二个坐标
    /**
     * Null until the first successful fix, and both punch buttons refuse to save while it is null.
     * The same object is mutated and saved by every punch, so a remark set by one punch stays on
     * it for the next unless replaced.
     */
    private MapLocation mapLocation;
    /**
     * Rebuilt on every load from the task class's shared filter objects.
     */
    private FieldFilter[] fieldFilters;
    private Context mContext;
    private String sourceId;
    /**
     * Scratch label the adapter overwrites for each row it binds.
     */
    private String mType = null;

    /**
     * Pull-down reloads page 0, which replaces the list contents; pull-up requests pageIndex,
     * which appends. Both show the loading indicator that the load callback dismisses.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadLocations(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadLocations(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_clock);
        // The user id must be read first: both today checks and the record filter use it, and each
        // punch is tagged with it.
        sourceId = PrincipalUtils.getId(this);
        // initView creates the map, the address view, the adapter and the list that initEvent's
        // location callback and loadLocations write into, so it runs first.
        initView();
        initData();
        initEvent();
        // The two checks run as separate tasks and may finish in either order; each only touches
        // its own button.
        checkClockIn();//检查今天是否已上班
        checkClockOut();//检查今天是否已下班
        // The first page of today's records is loaded with no loading indicator shown.
        loadLocations(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * Builds the save task first, then reads the network time off the main thread; the save is
     * executed only in onPostExecute, so a record is never sent without its date.
     */
    private void saveLocation(final MapLocation location) {
        final SaveMapLocationAsyncTask asyncTask = new SaveMapLocationAsyncTask(this, location);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Success gives a short toast; two specific error statuses give long toasts with
                // their own fallback strings; any other status goes to the shared handler with
                // code 5. The loading indicator is dismissed in every case.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.save_success));
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.db_error_save_fail));
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.save_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FreeClockActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        // The network time is read off the main thread, where the platform refuses connections;
        // the punch is saved with it once it is read.
        new AsyncTask<Object, Object, Date>() {
            @Override
            protected Date doInBackground(Object... params) {
                return getNetTime();
            }

            @Override
            protected void onPostExecute(Date date) {
                // The date here is the network time, or the device time if getNetTime fell back.
                location.setRecordDate(date);//保存打卡时间
                asyncTask.execute();
            }
        }.execute();
    }

    /**
     * The string resource is chosen by page: page 0 means today has no records, a later page means
     * there are no more.
     */
    private void showNoDataMessage(final AsyncTaskResult result,
                                   final int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    getApplication(), result, R.string.no_more_data));
        }
    }

    private void loadLocations(final int page) {
        // Blocks a second request for a later page that is still in flight. For example, if the
        // last-item listener fires twice while page 2 loads, the first call sets loadingPage to 2
        // and the second returns here. Page 0 is never blocked, so pull-down always reloads.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        fieldFilters = new FieldFilter[3];
        // The three filters are static objects on the task class; their values are overwritten on
        // every call to the user id and today's first and last second.
        LoadMapLocationListAsyncTask.sourceIdFieldFilter.setValue(sourceId);
        LoadMapLocationListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
        LoadMapLocationListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
        fieldFilters[0] = LoadMapLocationListAsyncTask.sourceIdFieldFilter;//sourceId
        fieldFilters[1] = LoadMapLocationListAsyncTask.startDateFieldFilter;//开始时间
        fieldFilters[2] = LoadMapLocationListAsyncTask.endDateFieldFilter;//结束时间
        LoadMapLocationListAsyncTask asyncTask = new LoadMapLocationListAsyncTask(this, page, null, null, fieldFilters, null);
        asyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadMapLocationListAsyncTaskResult>() {
                    @Override
                    public void action(LoadMapLocationListAsyncTaskResult result) {
                        // Clears the marker only if no other page was requested since. If page 2
                        // is in flight and page 3 is then requested, loadingPage is 3, so page 2's
                        // reply leaves it at 3.
                        if (loadingPage == page) {
                            loadingPage = -1;
                        }
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    mapLocations = result.getMapLocations();
                                    // An empty reply only shows a message. The adapter keeps its
                                    // old rows even for page 0, and pageIndex is not advanced.
                                    if (CollectionUtils.isEmpty(mapLocations)) {
                                        showNoDataMessage(result, page);
                                    } else {
                                        // A non-empty first page replaces the adapter contents and
                                        // sets pageIndex to 1, so the next pull-up asks for page
                                        // 1.
                                        if (page == 0) {
                                            adapter.notifyDataSetChanged(mapLocations);
                                            pageIndex = 1;
                                        } else {
                                            adapter.addItems(mapLocations);
                                            pageIndex = pageIndex + 1;
                                        }
                                    }
                                    if (CollectionUtils.isNotEmpty(mapLocations)) {
                                        loadErrorManager.hide();
                                    }
                                    break;
                                default:
                                    // Other statuses go through the shared handler with code 6.
                                    // The error view is shown only for page 0, so a failed later
                                    // page keeps the rows already listed.
                                    AsyncTaskUtils.handleMessage(FreeClockActivity.this.getApplication(), result, 6,
                                            new AsyncTaskUtils.ErrorCallback() {
                                                @Override
                                                public void loadError(String message) {
                                                    if (page == 0) {
                                                        showLoadError(message);
                                                    }
                                                }
                                            });
                                    break;
                            }
                        } else {
                            // A null result gets a generic loading-failure toast.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(FreeClockActivity.this.getApplication(), result, R.string.loading_fail));
                        }
                        // Reached on every branch, so the refresh header and loading indicator
                        // always close.
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    public void showLoadError(String message) {
                        // The retry action reloads from page 0, which replaces the list.
                        loadErrorManager.show(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadLocations(0);
                            }
                        });
                    }
                });
        asyncTask.execute();
    }

    /**
     * 获取网络时间，失败时返回本机时间
     */
    public static Date getNetTime() {
        URL url = null;//取得资源对象
        try {
            url = new URL("http://www.baidu.com");
            URLConnection uc = url.openConnection();//生成连接对象
            uc.setReadTimeout(5000);
            uc.setConnectTimeout(5000);
            uc.connect(); //发出连接
            long ld = uc.getDate(); //取得网站日期时间
            return new Date(ld);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Both punch buttons route to this activity's onClick, which switches on the view id.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_clock_in, this);//上班打卡
        setViewClickListener(R.id.tv_clock_out, this);//下班打卡
    }

    private void initData() {
        // The location helper gets the application context rather than the activity.
        mContext = YkxApplication.getContext();
        locationUtils = new NewLocationUtils(mContext);
    }

    private void initEvent() {
        // On failure only a toast is shown, and mapLocation keeps its previous value, so an
        // earlier fix can still be punched.
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                ToastUtils.showLocation("定位失败");
            }

            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                bdLocation = location;
                FreeClockActivity.this.mapLocation = mapLocation;

                locationView.setText(FreeClockActivity.this.mapLocation.getLocation());
                baiduMap.clear();
                markerOptions = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_red));
                baiduMap.addOverlay(markerOptions);
                if (secondMarkerOptions != null) {
                    baiduMap.addOverlay(secondMarkerOptions);
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        });
        // The callback is attached before start so fixes reported after starting reach it.
        locationUtils.start();
    }

    private void initListView() {
        // BOTH enables the pull-down and pull-up gestures.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also requests pageIndex; the loadingPage guard stops a repeat
        // while that page is in flight.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadLocations(pageIndex);
            }
        });
        listView.setAdapter(adapter);
    }

    private void initView() {
        showBackKey();
        setTitle("自由打卡");
        bindViews();
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_free_clock);//打卡记录
        // Needs the list view, so it is created after the list is found.
        loadErrorManager = new LoadErrorViewManager(this, listView);
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        // The map starts at zoom level 14 before any fix arrives.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));//设置放大倍数
        initClick();//点击事件
        // The adapter must exist before initListView, which attaches it to the list.
        initAdapter();
        initListView();
    }

    private void bindViews() {
        locationView = (TextView) findViewById(R.id.txt_location);//定位到的地址
        clockInView = (TextView) findViewById(R.id.tv_clock_in);//上班打卡
        clockOutView = (TextView) findViewById(R.id.tv_clock_out);//下班打卡
        remarksEdit = (EditText) findViewById(R.id.txt_remarks);//备注
    }

    private void initAdapter() {
        adapter = new CommonAdapter<MapLocation>(this, R.layout.item_free_clock) {
            @Override
            public void convert(int position, ViewHolder holder, MapLocation bean) {
                if (bean.getType() != null) {
                    if (bean.getType().toString().equals("clockOut")) {
                        mType = "下班打卡";
                    } else {
                        mType = "上班打卡";
                    }
                    holder.setText(R.id.txt_type, mType);
                }
                if (bean.getRecordDate() != null) {
                    holder.setText(R.id.txt_date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bean.getRecordDate()));
                }
                holder.setText(R.id.txt_location, bean.getLocation());
                holder.setText(R.id.txt_remark, bean.getRemark());
                holder.setPaddingRC(12, getCount());
            }
        };
    }

    /**
     * Any reply other than "0" for today's clock-in greys and disables the clock-in button; "0"
     * leaves it enabled. Error, network error and null results show a toast, and any other status
     * is ignored.
     */
    private void checkClockIn() {
        CheckTodaySignAsyncTask asyncTask = new CheckTodaySignAsyncTask(this, true, sourceId, MapLocation.Type.clockIn);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (!result.getCheckTodaySign().equals("0")) {
                                clockInView.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                clockInView.setTextColor(getResources().getColor(R.color.system_status_bar));
                                clockInView.setEnabled(false);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("无法得知是否上班了！");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法得知是否上班了！");
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showLong("无法得知是否上班了！");
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Works the same as checkClockIn, for the clock-out type and the clock-out button.
     */
    private void checkClockOut() {
        CheckTodaySignAsyncTask asyncTask = new CheckTodaySignAsyncTask(this, true, sourceId, MapLocation.Type.clockOut);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (!result.getCheckTodaySign().equals("0")) {
                                clockOutView.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                clockOutView.setTextColor(getResources().getColor(R.color.system_status_bar));
                                clockOutView.setEnabled(false);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("无法得知是否下班了！");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法得知是否下班了！");
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showLong("无法得知是否下班了！");
                }
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clock_in://上班打卡
                if (mapLocation != null) {
                    DialogUtils.showDialog(
                            getContext(),
                            R.string.clock_in,
                            getString(R.string.dialog_clock_in),
                            R.string.yes,
                            R.string.deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // The button is greyed and disabled as soon as the user
                                    // confirms, before the save result arrives.
                                    clockInView.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                    clockInView.setTextColor(getResources().getColor(R.color.system_status_bar));
                                    mapLocation.setSourceId(sourceId);//sourceId
                                    // The remark is set only when the text is non-empty, so
                                    // clearing the box does not remove a remark set by an earlier
                                    // punch.
                                    if (StringUtils.isNotEmpty(remarksEdit.getText().toString())) {
                                        mapLocation.setRemark(remarksEdit.getText().toString());//保存打卡备注
                                    }
                                    mapLocation.setType(MapLocation.Type.clockIn);//保存打卡类型
                                    clockInView.setEnabled(false);//打卡成功之后不能继续打卡
                                    saveLocation(mapLocation);
                                }
                            });
                } else {
                    ToastUtils.showLong("没有定位无法保存！");
                }
                break;
            case R.id.tv_clock_out://下班打卡
                if (mapLocation != null) {
                    DialogUtils.showDialog(
                            getContext(),
                            R.string.clock_out,
                            getString(R.string.dialog_clock_out),
                            R.string.yes,
                            R.string.deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // Mirrors the clock-in branch with the clock-out type and
                                    // button.
                                    clockOutView.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                    clockOutView.setTextColor(getResources().getColor(R.color.system_status_bar));
                                    clockOutView.setEnabled(false);//打卡成功之后不能继续打卡
                                    mapLocation.setSourceId(sourceId);//sourceId
                                    if (StringUtils.isNotEmpty(remarksEdit.getText().toString())) {
                                        mapLocation.setRemark(remarksEdit.getText().toString());//保存打卡备注
                                    }
                                    mapLocation.setType(MapLocation.Type.clockOut);//保存打卡类型
                                    saveLocation(mapLocation);
                                }
                            });
                } else {
                    ToastUtils.showLong("没有定位无法保存！");
                }
                break;
        }
    }
}
