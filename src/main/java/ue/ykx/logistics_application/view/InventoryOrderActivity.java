/*
 * An activity that shows one paged, pull-to-refresh list of PurchaseVo, OrderVo or MoveVo records,
 * picked by the "type" intent extra. initView reads that extra, sets the title and the report
 * type, requests page 0, then builds only the matching adapter and attaches it to the list view.
 * loadingData runs LoadReportWhkeeperJointAsyncTask for one page. Its callback either replaces or
 * appends rows and advances the shared pageNumber field, or shows a toast or the load-error view.
 * Pulling down reloads page 0, and pulling up requests the page stored in pageNumber.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadReportWhkeeperJointAsyncTask;
import ue.core.report.asynctask.result.LoadReportWhkeeperJointAsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 库存Keeper
 */
public class InventoryOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These four values are the report type strings passed to LoadReportWhkeeperJointAsyncTask;
     * initView copies one of them into type according to mType.
     */
    public static String TYPE_PURCHASE = "purchase";
    public static String TYPE_SHIP = "ship";
    public static String TYPE_MOVE = "move";
    public static String TYPE_RETURN = "return";

    /**
     * The next page to request on pull-up. It is 0 before any load, is set to 1 after a non-empty
     * first page, and goes up by one after each non-empty later page.
     */
    private int pageNumber = 0;
    /**
     * type is the report type sent to the task, while mType is the raw intent extra that every
     * switch in this class keys on.
     */
    private String type;
    private String mType;

    /**
     * These hold the lists from the most recent successful result and are overwritten on every
     * success. The ship and return modes both read orderVos.
     */
    private List<OrderVo> orderVos;
    private List<PurchaseVo> purchaseVos;
    private List<MoveVo> moveVos;

    //视图
    private View rootView;
    //  适配器
    private CommonAdapter<OrderVo> shipAdapter;
    /**
     * Only the adapter whose case matches mType is ever created; the other three stay null.
     */
    private CommonAdapter<OrderVo> returnAdapter;
    private CommonAdapter<PurchaseVo> purchaseAdapter;
    private CommonAdapter<MoveVo> moveAdapter;
    private EditText searchEditText;//查询输入框
    private ImageView cancelImageView;//取消筛选图标
    /**
     * The list view is looked up in initListView and is shared by the refresh listener, the
     * adapters and the load callback.
     */
    private PullToRefreshSwipeMenuListView orderListView;//订单列表
    //  加载错误管理器
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_keeper);

        // rootView is assigned before initView because hideFilterViews looks views up through it.
        rootView = this.getWindow().getDecorView();

        initView();

        // The error view manager wraps orderListView, so it can only be built after initView has
        // found that list view.
        loadErrorViewManager = new LoadErrorViewManager(this, orderListView);
    }

    /**
     * Uses the no_data message when the first page came back empty and no_more_data for a later
     * page. The parameter shadows the field, so callers pass the page that was actually requested.
     */
    private void showNoDataToast(AsyncTaskResult result, int pageNumber) {
        if (pageNumber == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
    }

    private void initListView() {
        orderListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_inventory);
        // Mode.BOTH turns on both gestures, so pull-down refreshes and pull-up loads more.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView.setShowBackTop(true);
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down always restarts at page 0, and a non-empty first page replaces
                // every row.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pulling up asks for the page in the field. For example, after the first page has
                // loaded the field is 1, so page 1 is requested.
                loadingData(pageNumber);
            }
        });
        // Attaches the adapter that initAdapters built for the same mType, so initAdapters must
        // run first. If mType matches no case, no adapter is set.
        switch (mType) {
            case "jin_ri_ri_ku":
                orderListView.setAdapter(purchaseAdapter);
                break;
            case "jin_ri_fa_huo":
                orderListView.setAdapter(shipAdapter);
                break;
            case "jin_ri_diao_bo":
                orderListView.setAdapter(moveAdapter);
                break;
            case "jin_ri_tui_huo":
                orderListView.setAdapter(returnAdapter);
                break;
        }
    }

    // 初始化视图
    private void initView() {
        // This is the default title, which stays in place when mType matches none of the cases
        // below.
        setTitle(R.string.today_put_in);
        showBackKey();
        initCancelImageView();
        hideFilterViews();
        initEditText();
        bindClickListeners();
        // The "type" extra must be present, because a switch on a null String throws
        // NullPointerException.
        mType = getIntent().getStringExtra("type");
        // Each case sets the title and the report type, then requests page 0. A value outside
        // these four leaves type null and starts no load.
        switch (mType) {
            case "jin_ri_ri_ku":
                setTitle(R.string.today_put_in);
                type = TYPE_PURCHASE;
                loadingData(0);
                break;
            case "jin_ri_fa_huo":
                setTitle(R.string.today_deliver);
                type = TYPE_SHIP;
                loadingData(0);
                break;
            case "jin_ri_diao_bo":
                setTitle(R.string.today_in_allocating);
                type = TYPE_MOVE;
                loadingData(0);
                break;
            case "jin_ri_tui_huo":
                setTitle(R.string.today_return);
                type = TYPE_RETURN;
                loadingData(0);
                break;
        }
        // initListView hands the adapter field to the list view, so initAdapters must stay before
        // it.
        initAdapters();
        initListView();
    }

    //取消筛选图标
    private void initCancelImageView() {
        cancelImageView = (ImageView) findViewById(R.id.iv_cancel);
    }

    // 初始化适配器
    private void initAdapters() {
        switch (mType) {
            case "jin_ri_ri_ku":
                // Each purchase row shows the supplier, the code, a status text from
                // Utils.getPurchaseStatus, the purchase and in dates, the operator and the payable
                // money.
                purchaseAdapter = new CommonAdapter<PurchaseVo>(this, R.layout.item_inventory_purchase) {
                    @Override
                    public void convert(int position, ViewHolder holder, PurchaseVo item) {
                        holder.setText(R.id.txt_inventory_name, item.getSupplierName());
                        holder.setText(R.id.txt_inventory_order_num, item.getCode());
                        holder.setText(R.id.txt_status, Utils.getPurchaseStatus(InventoryOrderActivity.this, item.getStatus()));
                        // A date is written as yyyy-MM-dd only when it is non-null. A new
                        // SimpleDateFormat is built on each bind rather than shared.
                        if (item.getPurchaseDate() != null) {
                            holder.setText(R.id.txt_inventory_order_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getPurchaseDate()));
                        }
                        if (item.getInDate() != null) {
                            holder.setText(R.id.txt_inventory_in_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getInDate()));
                        }
                        holder.setText(R.id.txt_inventory_salesman_name, item.getOperatorName());
                        holder.setText(R.id.txt_inventory_turnover_amount, item.getPayableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_fa_huo":
                // Each ship row reads an OrderVo. The code cell gets the text from Utils.addTag,
                // and the status text comes from Utils.getOrderStatus.
                shipAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_inventory_order) {
                    @Override
                    public void convert(int position, ViewHolder holder, OrderVo item) {
                        holder.setText(R.id.txt_inventory_order_salesman_name, item.getCustomerName());
                        if (item.getOrderDate() != null) {
                            holder.setText(R.id.txt_inventory_move_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getOrderDate()));
                        }
                        holder.setText(R.id.txt_status, Utils.getOrderStatus(InventoryOrderActivity.this, item.getStatus()));
                        holder.setText(R.id.txt_inventory_order_code, Utils.addTag(InventoryOrderActivity.this, item));
                        holder.setText(R.id.txt_inventory_order_amount, item.getTotalQty());
                        holder.setText(R.id.txt_inventory_order_sum_of_moneys, item.getTotalMoney());
                        holder.setText(R.id.txt_inventory_order_turnover_amount, item.getReceivableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_diao_bo":
                // Each move row shows the operator, the code, the move date, a status text from
                // Utils.getMoveStatus, a combined quantity, the money and the out and in
                // warehouses.
                moveAdapter = new CommonAdapter<MoveVo>(this, R.layout.item_inventory_move) {
                    @Override
                    public void convert(int position, ViewHolder holder, MoveVo item) {

                        holder.setText(R.id.txt_inventory_move_salesman_name, item.getOperatorName());
                        holder.setText(R.id.txt_inventory_move_order_num, item.getCode());

                        if (item.getMoveDate() != null) {
                            holder.setText(R.id.txt_inventory_move_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getMoveDate()));
                        }

                        holder.setText(R.id.txt_status, Utils.getMoveStatus(InventoryOrderActivity.this, item.getStatus()));
                        // 显示总数量 整+中+散
                        String quantityTotal = "";
                        // Each of the three quantities is appended only when it is non-zero. For
                        // example, with whole 3, mid 0 and loose 12, the text is formatted 3 plus
                        // "整" followed by formatted 12 plus "散", and the mid part is left out.
                        if (NumberUtils.isNotZero(item.getTotalLuQty())) {
                            quantityTotal = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalLuQty()) + "整";
                        }
                        if (NumberUtils.isNotZero(item.getTotalMidQty())) {
                            quantityTotal += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalMidQty()) + "中";
                        }
                        if (NumberUtils.isNotZero(item.getTotalQty())) {
                            quantityTotal += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalQty()) + "散";
                        }
                        // When all three quantities are zero the string stays empty, so "0" is
                        // shown instead.
                        holder.setText(R.id.txt_inventory_move_total, StringUtils.isNotEmpty(quantityTotal) ? quantityTotal : "0");

                        holder.setText(R.id.txt_inventory_move_amount, item.getTotalMoney());
                        holder.setText(R.id.txt_inventory_move_warehouse_out, item.getWarehouseOut());
                        holder.setText(R.id.txt_inventory_move_warehouse_in, item.getWarehouseIn());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
            case "jin_ri_tui_huo":
                // Return rows use the same OrderVo fields and status lookup as ship rows, but with
                // the return layout and its view ids.
                returnAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_inventory_return_order) {
                    @Override
                    public void convert(int position, ViewHolder holder, OrderVo item) {
                        holder.setText(R.id.txt_inventory_return_order_salesman_name, item.getCustomerName());
                        if (item.getOrderDate() != null) {
                            holder.setText(R.id.txt_inventory_return_order_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getOrderDate()));
                        }
                        holder.setText(R.id.txt_status, Utils.getOrderStatus(InventoryOrderActivity.this, item.getStatus()));
                        holder.setText(R.id.txt_inventory_return_order_code, Utils.addTag(InventoryOrderActivity.this, item));
                        holder.setText(R.id.txt_inventory_return_order_amount, item.getTotalQty());
                        holder.setText(R.id.txt_inventory_return_order_sum_of_moneys, item.getTotalMoney());
                        holder.setText(R.id.txt_inventory_return_order_turnover_amount, item.getReceivableMoney());
                        holder.setPadding(4, getCount());
                    }
                };
                break;
        }
    }

    private void hideFilterViews() {
        // Hides the ob_order and ob_screen views in this screen.
        setViewVisibity(R.id.ob_order, rootView, View.GONE);
        setViewVisibity(R.id.ob_screen, rootView, View.GONE);
    }

    // 绑定点击监听器
    private void bindClickListeners() {
        cancelImageView.setOnClickListener(this);
    }

    //获取订单信息
    private void loadingData(int pageNumber) {
        // Passes the requested page and the report type; the last two constructor arguments are
        // null.
        LoadReportWhkeeperJointAsyncTask loadReportWhkeeperJointAsyncTask
                = new LoadReportWhkeeperJointAsyncTask(this, pageNumber, type, null, null);
        loadReportWhkeeperJointAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportWhkeeperJointAsyncTaskResult>() {
            @Override
            public void action(LoadReportWhkeeperJointAsyncTaskResult result) {
                // Inside this callback, pageNumber is loadingData's parameter, the page this
                // request asked for, not the field. The field is written through
                // InventoryOrderActivity.this.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // All three lists are copied from the result whatever the mode, but
                            // only the one matching mType is read below.
                            orderVos = result.getOrderVos();
                            purchaseVos = result.getPurchaseVos();
                            moveVos = result.getMoveVos();
                            switch (mType) {
                                case "jin_ri_ri_ku":
                                    // On an empty page a toast is shown. For the first page, the
                                    // adapter is also cleared with null and the refresh is ended.
                                    // For a later page the existing rows stay and the field is not
                                    // changed, so the next pull-up asks for the same page again.
                                    if (CollectionUtils.isEmpty(purchaseVos)) {
                                        showNoDataToast(result, pageNumber);
                                        if (pageNumber == 0) {
                                            purchaseAdapter.notifyDataSetChanged(null);
                                            orderListView.onRefreshComplete();
                                        }
                                    } else {
                                        // A first page replaces the rows and sets the field to 1.
                                        // A later page is appended and the field goes up by one:
                                        // the field is 1, page 1 is requested and appended, and
                                        // the field becomes 2.
                                        if (pageNumber == 0) {
                                            purchaseAdapter.notifyDataSetChanged(purchaseVos);
                                            InventoryOrderActivity.this.pageNumber = 1;
                                        } else {
                                            purchaseAdapter.addItems(purchaseVos);
                                            InventoryOrderActivity.this.pageNumber = InventoryOrderActivity.this.pageNumber + 1;
                                        }
                                    }
                                    // The error view is hidden only when rows arrived, so an empty
                                    // result leaves it as it was.
                                    if (CollectionUtils.isNotEmpty(purchaseVos)) {
                                        loadErrorViewManager.hide();
                                    }

                                    break;
                                case "jin_ri_fa_huo":
                                    // The ship mode follows the same empty, replace and append
                                    // rules as the purchase case, using orderVos and shipAdapter.
                                    if (CollectionUtils.isEmpty(orderVos)) {
                                        showNoDataToast(result, pageNumber);
                                        if (pageNumber == 0) {
                                            shipAdapter.notifyDataSetChanged(null);
                                            orderListView.onRefreshComplete();
                                        }
                                    } else {
                                        if (pageNumber == 0) {
                                            shipAdapter.notifyDataSetChanged(orderVos);
                                            InventoryOrderActivity.this.pageNumber = 1;
                                        } else {
                                            shipAdapter.addItems(orderVos);
                                            InventoryOrderActivity.this.pageNumber = InventoryOrderActivity.this.pageNumber + 1;
                                        }
                                    }
                                    if (CollectionUtils.isNotEmpty(orderVos)) {
                                        loadErrorViewManager.hide();
                                    }

                                    break;
                                case "jin_ri_diao_bo":
                                    // The move mode follows the same rules, using moveVos and
                                    // moveAdapter.
                                    if (CollectionUtils.isEmpty(moveVos)) {
                                        showNoDataToast(result, pageNumber);
                                        if (pageNumber == 0) {
                                            moveAdapter.notifyDataSetChanged(null);
                                            orderListView.onRefreshComplete();
                                        }
                                    } else {
                                        if (pageNumber == 0) {
                                            moveAdapter.notifyDataSetChanged(moveVos);
                                            InventoryOrderActivity.this.pageNumber = 1;
                                        } else {
                                            moveAdapter.addItems(moveVos);
                                            InventoryOrderActivity.this.pageNumber = InventoryOrderActivity.this.pageNumber + 1;
                                        }
                                    }
                                    if (CollectionUtils.isNotEmpty(moveVos)) {
                                        loadErrorViewManager.hide();
                                    }

                                    break;
                                case "jin_ri_tui_huo":
                                    // The return mode reads the same orderVos list as ship mode,
                                    // but feeds it to returnAdapter.
                                    if (CollectionUtils.isEmpty(orderVos)) {
                                        showNoDataToast(result, pageNumber);
                                        if (pageNumber == 0) {
                                            returnAdapter.notifyDataSetChanged(null);
                                            orderListView.onRefreshComplete();
                                        }
                                    } else {
                                        if (pageNumber == 0) {
                                            returnAdapter.notifyDataSetChanged(orderVos);
                                            InventoryOrderActivity.this.pageNumber = 1;
                                        } else {
                                            returnAdapter.addItems(orderVos);
                                            InventoryOrderActivity.this.pageNumber = InventoryOrderActivity.this.pageNumber + 1;
                                        }
                                    }
                                    if (CollectionUtils.isNotEmpty(orderVos)) {
                                        loadErrorViewManager.hide();
                                    }
                                    break;
                            }
                            break;
                        default:
                            // Any status other than SUCCESS is passed to
                            // AsyncTaskUtils.handleMessage. Its error callback shows the error
                            // view only when the first page failed, so a failed pull-up keeps the
                            // rows already shown.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (pageNumber == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // With a null result, getMessageString receives null and falls back to the
                    // loading_fail resource.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // 结束下拉刷新
                orderListView.onRefreshComplete();
                //隐藏加载动画
                dismissLoading();
            }

            // Shows the error view over the list. Tapping it shows the loading indicator and
            // requests page 0 again, which on success replaces the rows and resets the field to 1.
            public void showLoadError(String message) {
                // 显示加载错误视图，点击时重新加载
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示加载动画
                        showLoading();
                        // 加载第一页订单
                        loadingData(0);
                    }
                });
            }
        });
        // 执行异步任务
        loadReportWhkeeperJointAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {

    }
}
