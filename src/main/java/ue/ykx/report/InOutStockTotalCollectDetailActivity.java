/*
 * Shows a paged list of stock movement records for one goods item over a date range and optional
 * warehouse, with in, out and balance quantities per record. The goods, dates and warehouse come
 * from the launching intent. The dates become header text and a pair of ge/le time filters held in
 * mParams. loadingData runs LoadInOutStockDetailAsyncTask with those filters; its callback either
 * replaces the adapter contents (page 0) or appends rows and advances pageNo. The header lets the
 * user pick dates and a warehouse, but a new query runs only when the scan button passes
 * checkDateRange and rebuilds mParams, while warehouse names load once in the background to feed
 * the selector.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadInOutStockDetailAsyncTask;
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.vo.InOutStockDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 进销存- 合计分析 - 详情
 */
public class InOutStockTotalCollectDetailActivity extends BaseActivity implements View.OnClickListener {

    /*-------------------------------------------------- 成员变量 -------------------------------------------------*/
    private TextView                                      goodsNameView;        // 商品
    private TextView                                      startTimeView;        // 开始时间
    private TextView                                      endTimeView;          // 结束时间
    private TextView                                      warehouseView;        // 仓库
    private PullToRefreshSwipeMenuListView                listView;
    private CommonAdapter<InOutStockDetailVo>             adapter;              // 进销存 - 合计分析详情列表适配器
    /**
     * Two filters, a ge on startDate and a le on endDate, sent with every load; the scan action
     * replaces the whole array rather than editing it.
     */
    private FieldFilterParameter[]                        mParams;              // 查询参数
    /**
     * Next page index for pull-up or scroll-to-end loads; set to 1 after page 0 arrives and
     * advanced by the callback's increment after each later page.
     */
    private int                                           pageNo;               // 当前页码
    private int                                           loadingPage = -1;     // Page of the later-page request still running, or -1.
    private LoadErrorViewManager                          errorViewManager;     // 异常视图管理器
    private String                                        goodsId;              // 商品ID
    private String                                        goodsName;            // 商品名称
    private String                                        startDate;            // 开始日期
    private String                                        endDate;              // 结束日期
    /**
     * Passed unchanged into every detail query; the name returned by the warehouse selector
     * replaces it, but only the next load uses the new value.
     */
    private String                                        warehouseName;        // 仓库名称
    /**
     * Scratch reference reassigned in onClick and settingSelector; the lists built there keep
     * their own entries.
     */
    private SelectorObject selectorObject;  // 选择对象
    private ArrayList<String> warehouseNames;   // 仓库名称集合
    /**
     * Null until the warehouse list loads with at least one name; onClick checks for null before
     * appending it after the "全部" entry.
     */
    private ArrayList<SelectorObject>                     warehouseSelectors;   // 仓库数据源

    /*-------------------------------------------------- 方法 -------------------------------------------------*/
    /**
     * 生命周期 - 视图创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 界面初始化
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_out_stock_total_collect_detail);
        // 读取意图参数
        readIntentParams();
        // 初始化界面
        initView();
        // 加载仓库数据
        loadCarSalesWarehouse();
        // Shown before the first load and dismissed in the load callback, which uses the adapter,
        // listView and errorViewManager that initView must set up first.
        showLoading();
        // 加载界面数据
        loadingData(0);
    }

    /**
     * 读取意图参数
     */
    private void readIntentParams() {
        // 读取意图参数
        Intent intent = getIntent();
        // 获取商品ID
        goodsId = intent.getStringExtra("goods_id");
        // 获取商品名称
        goodsName = intent.getStringExtra("goods_name");
        // 获取开始时间
        long startDate = intent.getLongExtra("start_date", DateUtils.now().getTime());
        // 获取结束时间
        long endDate = intent.getLongExtra("end_date", DateUtils.now().getTime());
        // Header dates are yyyy-MM-dd; checkDateRange later compares these strings, which sort
        // like the dates because the format is zero-padded and year first.
        this.startDate = DateFormatUtils.format(new Date(startDate), FastDateFormat.getInstance("yyyy-MM-dd"));
        this.endDate = DateFormatUtils.format(new Date(endDate), FastDateFormat.getInstance("yyyy-MM-dd"));
        warehouseName = intent.getStringExtra("warehouse");
        // Unlike the scan action, these filters use the raw intent timestamps, not the first and
        // last second of the days; if an extra is missing, that bound defaults to the current
        // moment.
        mParams = new FieldFilterParameter[]
                {
                        new FieldFilterParameter("time_date", "time_datebegin_date", null,
                                FieldFilter.ge("startDate", startDate)), // 起始查询时间
                        new FieldFilterParameter("time_date", "time_dateend_date", null,
                                FieldFilter.le("endDate", endDate))   // 结束查询时间
        };
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 设置标题
        setTitle(R.string.in_out_stock_detail);
        // 显示/隐藏功能按钮
        showBackKey();          // 显示返回按钮
        goneOrder();            // 隐藏"订单"按钮
        // 初始化适配器
        initAdapter();
        // 初始化列表
        initListView();
        // 初始化头部
        initHeaderViews();
        // 初始化监听
        initClick();
        // 初始化加载异常管理器
        errorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row shows time, code, type and three quantities; all three quantity texts reuse the
        // same sale mode, pack counts and units, so only the quantity passed in differs.
        adapter = new CommonAdapter<InOutStockDetailVo>(this, R.layout.item_in_out_stock_collect_detail) {
            /**
             * 填充视图数据
             */
            @Override
            public void convert(int position, ViewHolder holder, InOutStockDetailVo item) {
                holder.setDate(R.id.txt_time, item.getCreateDate());                  // 时间
                holder.setText(R.id.txt_code, item.getCode());                        // 单号
                holder.setText(R.id.txt_order_type,
                        Utils.getInOutWarehousesType(InOutStockTotalCollectDetailActivity.this, item.getType())); // 类型
                holder.setText(R.id.txt_in_qty, OrderUtils
                        .getQtyUnitText(item.getSaleMode(), item.getInQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(),
                                item.getMidUnit(), item.getUnit()));                                             // 入库数量
                holder.setText(R.id.txt_out_qty, OrderUtils
                        .getQtyUnitText(item.getSaleMode(), item.getOutQty(), item.getLuQty(), item.getMidQty(),
                                item.getLuUnit(),
                                item.getMidUnit(), item.getUnit()));                                             // 出库数量
                holder.setText(R.id.txt_balance_qty,     // 结存数量
                        OrderUtils.getQtyUnitText(item.getSaleMode(), item.getSettleQty(), item.getLuQty(), item
                                        .getMidQty(), item.getLuUnit(),
                                item.getMidUnit(), item.getUnit()));
            }
        };
    }

    /**
     * 初始化头部视图
     */
    private void initHeaderViews() {
        goodsNameView = (TextView) findViewById(R.id.txt_goods_name);           // 商品
        startTimeView = (TextView) findViewById(R.id.txt_start_time);           // 起始时间
        endTimeView = (TextView) findViewById(R.id.txt_end_time);               // 结束时间
        warehouseView = (TextView) findViewById(R.id.txt_warehouse);            // 仓库
        goodsNameView.setText(ObjectUtils.toString(goodsName));
        startTimeView.setText(ObjectUtils.toString(startDate));
        endTimeView.setText(ObjectUtils.toString(endDate));
        warehouseView.setText(ObjectUtils.toString(warehouseName));
    }

    /**
     * Every registered tap goes through onClick, which switches on the view id.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_print, this);              // 打印
        setViewClickListener(R.id.ob_screen, this);             // 筛选
        setViewClickListener(R.id.txt_start_time, this);        // 开始时间
        setViewClickListener(R.id.txt_end_time, this);          // 结束时间
        setViewClickListener(R.id.txt_warehouse, this);         // 仓库
        setViewClickListener(R.id.tv_scan, this);               // 扫描按钮
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_in_out_stock_total_collect_detail);
        // 初始化并添加头视图
        View header = View.inflate(this, R.layout.header_in_out_stock_collect_details, null);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions; it also shifts list positions one ahead of adapter positions.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        // BOTH enables pull-down (reload page 0) and pull-up (next page) through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the end requests the same page a pull-up would; the loadingPage guard in
        // loadingData drops the second request while the first is still running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageNo);
            }
        });
    }

    /**
     * 条目点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * @param parent 发生点击操作的 AdapterView
         * @param view 被点击的 item 视图
         * @param position 点击项在适配器中的位置
         * @param id 点击项的行ID
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * 下拉刷新/上拉加载监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down always reloads page 0, replacing the list.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 下拉刷新
            loadingData(0);
        }

        // Pull-up requests pageNo, the page after those already shown.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 上拉加载
            loadingData(pageNo);
        }
    };


    /**
     * 加载数据
     *
     * @param pageIndex 当前页码
     */
    private void loadingData(int pageIndex) {
        // Skips a later page that is already being fetched. For example, pageNo 2 requested by
        // last-item-visible and then by pull-up: the second call sees loadingPage 2 and returns.
        // Page 0 is never skipped, so a refresh always runs even during another load.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // Marks this page as in flight; a page 0 load overwrites any later page marked here, so
        // that page can be requested again.
        loadingPage = pageIndex;
        // 启动异步任务
        LoadInOutStockDetailAsyncTask loadInOutStockCollectDetail;
        // The warehouse name and current mParams are read now, so later changes to either apply
        // only to the next load.
        loadInOutStockCollectDetail =
                new LoadInOutStockDetailAsyncTask(this, pageIndex, null, goodsId, warehouseName, mParams, null, null);

        // 设置回调
        loadInOutStockCollectDetail.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInOutStockDetailAsyncTaskResult,
                InOutStockDetailVo>(this, pageIndex) {
            /**
             * 加载数据回调
             *
             * @param list 记录集
             * @param ver 页码增量
             */
            @Override
            public void callback(List<InOutStockDetailVo> list, int ver) {
                // Clears the in-flight mark only if no other load has replaced it in the meantime.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                // Page 0 replaces the whole list and resets pageNo to 1, so the next pull-up asks
                // for page 1. Later pages append and add ver to pageNo, so with pageNo 1 and ver 1
                // the next request is page 2.
                if (pageIndex == 0) {
                    // 更新数据显示
                    adapter.notifyDataSetChanged(list);
                    pageNo = 1;
                } else {
                    adapter.addItems(list);
                    pageNo += ver;
                }
                // The error view is hidden only when rows arrive; an empty result leaves any
                // earlier error view showing.
                if (CollectionUtils.isNotEmpty(list)) {
                    errorViewManager.hide();
                }
                // 刷新完成
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * 加载异常回调
             *
             * @param result 错误结果
             */
            @Override
            public void loadError(String result) {
                // The retry action restarts from page 0 and shows the loading indicator again.
                errorViewManager.show(result, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadInOutStockCollectDetail.execute();
    }

    /**
     * 动作选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. requestCode 145 matches the warehouse selector
        // opened in onClick, and the new name is shown at once but is queried only when scan runs.
        switch (resultCode) {
            case RESULT_OK:
                String result = data.getStringExtra("name");
                if (requestCode == 145 && result != null) {    // 仓库
                    warehouseView.setText(result);
                    warehouseName = result;
                }
                break;
        }
    }

    /**
     * 开启选择器
     *
     * @param title 标题资源ID
     * @param name 名称
     * @param objs 待选择列表
     * @param requestCode 请求码
     * @param type 选择器类型
     */
    private void openSelector(int title, String name, ArrayList<SelectorObject> objs, int requestCode, int type) {
        // The chosen entry comes back through onActivityResult under the given requestCode.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", objs);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_warehouse:    // 仓库
                // 拼装数据
                selectorObject = new SelectorObject();
                // A "全部" entry always comes first, so the selector can open even before the
                // warehouses have loaded.
                selectorObject.setName("全部");
                ArrayList<SelectorObject> addSelector = new ArrayList<SelectorObject>();
                addSelector.add(selectorObject);
                if (warehouseSelectors != null) {
                    addSelector.addAll(warehouseSelectors);
                }
                // The current header text is passed as the selected name; requestCode and type are
                // both 145, the code onActivityResult checks.
                openSelector(R.string.title_select_warehouse, warehouseView.getText().toString(),
                        addSelector, 145, 145);
                break;

            case R.id.txt_start_time:   // 开始时间
            case R.id.txt_end_time:     // 结束时间
                // 日期选择对话框
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        // The tag holds the end-of-day timestamp of the pick; the scan action
                        // reads only the view's text.
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());   // 持有所选日期
                        // The picked date stays on screen even if checkDateRange rejects it; the
                        // range is checked again when scan is tapped.
                        textView.setText(DateFormatUtils.format(date));
                        // 比较起始时间与结束时间 若开始晚于结束则提示重新选择
                        checkDateRange(textView);
                    }
                });
                break;

            // Nothing is reloaded if the start text sorts after the end text; the check uses the
            // start-date warning message.
            case R.id.tv_scan:      // 扫描
                // 验证日期
                if (checkDateRange(startTimeView)) {
                    // 获取查询参数
                    long startDate = DateUtils.getFirstSecondOfTheDay(DateUtils
                            .getTheDay(startTimeView.getText().toString())).getTime();
                    // The start is set to the first second of its day and the end to the last
                    // second of its day, so a range of a single day covers that whole day.
                    long endDate = DateUtils.getLastSecondOfTheDay(DateUtils
                            .getTheDay(endTimeView.getText().toString())).getTime();
                    mParams = new FieldFilterParameter[]
                            {
                                    new FieldFilterParameter("time_date", "time_datebegin_date", null,
                                            FieldFilter.ge("startDate", startDate)), // 起始查询时间
                                    new FieldFilterParameter("time_date", "time_dateend_date", null,
                                            FieldFilter.le("endDate", endDate))   // 结束查询时间
                    };
                    // Reloads from page 0, which replaces the list and resets pageNo.
                    showLoading();
                    // 加载数据
                    loadingData(0);
                }
                break;
        }

    }

    /**
     * 加载仓库信息
     */
    public void loadCarSalesWarehouse() {
        // 启动异步任务读取数据
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, null);
        // 设置异步任务回调处理
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                List<String> warehouses;
                int i, len;
                // On success the names are copied into a fresh warehouseNames, left empty when
                // none arrive, and then turned into selector entries; other statuses go to
                // AsyncTaskUtils.handleMessage.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: // 成功
                        warehouses = result.getWarehouses();
                        warehouseNames = new ArrayList<String>();
                        if (CollectionUtils.isNotEmpty(warehouses)) {
                            for (i = 0, len = warehouses.size(); i < len; i++) {
                                warehouseNames.add(warehouses.get(i));
                            }
                        }
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InOutStockTotalCollectDetailActivity.this, result, 6);
                        break;
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * Builds one SelectorObject per warehouse name, in list order. With no names,
     * warehouseSelectors keeps its previous value, which is null before any load.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<SelectorObject>();
            for (int i = 0, len = warehouseNames.size(); i < len; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }


    /**
     * 验证日期选择器时间区间的正确性
     */
    private boolean checkDateRange(TextView textView) {
        int dayDistance = 0;
        // 获取开始日期-结束日期
        String startDate = startTimeView.getText().toString();
        String endDate = endTimeView.getText().toString();
        // 比较开始日期与结束日期
        dayDistance = startDate.compareTo(endDate);
        // The triggering view only picks the message: when the start is later than the end, an
        // edited start field gets the start-date warning and any other view gets the end-date
        // warning.
        if (textView.equals(startTimeView)) {   // 起始时间
            if (dayDistance > 0) {
                ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
                return false;
            }
        } else {
            if (dayDistance > 0) {
                ToastUtils.showShort(R.string.screening_edate_lt_sdate_info);
                return false;
            }
        }
        return true;
    }

}
