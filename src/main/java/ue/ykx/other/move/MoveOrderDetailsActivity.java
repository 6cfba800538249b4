/*
 * Shows one stock transfer order, named by the "id" intent extra, as a header of order fields
 * above a pull-to-refresh list of its detail lines, and lets the user edit, print or confirm it.
 * onCreate starts two setting loads and one detail load as background tasks. Their callbacks fill
 * the shared fields move, moveDetails, isPrintPrice and salesmanConfirmDeliver; refreshView then
 * draws the header from move, and the adapter draws each line. Editing reloads a separate copy and
 * hands it to EditMoveOrderActivity; on return, a silent sync reloads the details. Printing goes
 * through PrintManager over bluetooth, and confirming runs ConfirmMoveAsyncTask followed by the
 * same sync.
 */
package ue.ykx.other.move;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmMoveAsyncTask;
import ue.core.biz.asynctask.LoadMoveDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadMoveDetailAsyncTaskResult;
import ue.core.biz.entity.Move;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

public class MoveOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 调拨单ID
     */
    private String orderId;
    /**
     * Order shown in the header. It is null until the first successful detail load, and is
     * replaced by each reload and by the order the edit screen returns. Printing, confirming and
     * the edit flow all read it.
     */
    private Move move;
    /**
     * Detail lines of the shown order. Only a successful reload sets them, and they are passed to
     * the printer together with move.
     */
    private List<MoveDtlVo> moveDetails;
    private CommonAdapter<MoveDtlVo> adapter;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private TextView salesmanName;
    private TextView orderCode;
    private TextView totalNum;
    private TextView amount;
    private TextView status;
    private TextView warehouseOut;
    private TextView moveDate;
    private TextView warehouseIn;
    private TextView remarks;
    private TextView confirmMoveOrder;
    private LoadErrorViewManager loadErrorViewManager;
    private RoundAngleImage signatureImage;
    /**
     * Copy of the order read only for editing. It is kept apart from move, so the shown header is
     * not touched until the edit screen returns its result.
     */
    private Move editedMove;
    private List<MoveDtlVo> editedMoveDetails;
    /**
     * Whether printed orders carry prices. It is false until the carRequirePriceSource setting
     * loads successfully.
     */
    private boolean isPrintPrice = false;

    /**
     * 是否以仓管员身份读取调拨单
     */
    private boolean isKeeper = false;
    /**
     * 业务员确认调拨发货设置 true:开启，false:关闭
     */
    private boolean salesmanConfirmDeliver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_order_details);
        orderId = getIntent().getStringExtra("id");
        // The salesman-confirm setting load starts first, but it runs on its own; refreshView
        // reads salesmanConfirmDeliver as it stands at the moment refreshView runs.
        loadingSettingData();
        // initData must run before loadingData because the detail task is built with isKeeper.
        // initView must also come first because the detail callback uses the adapter, the list and
        // the error view manager.
        initData();
        initView();
        // Both the salesman-confirm callback and the detail callback call dismissLoading; the
        // price setting callback does not.
        showLoading();
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);
        loadingData();
    }

    /**
     * 初始化参数
     */
    private void initData() {
        // The list screen passes extra value 104, which forces keeper mode whatever the login.
        // Otherwise, logistics logins are keepers only when their last role is whKeeper, mgmtApp
        // logins are keepers, and every other login is not.
        if (getIntent().getIntExtra("from_move_order_list_activity", -1) == 104) {// 从调拨单列表进来
            isKeeper = true;
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            // 物流APP需要判断登录角色是否为仓管员
            isKeeper = PrincipalUtils.getLastRole(this) == EnterpriseUser.Role.whKeeper;
        } else {
            isKeeper = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Logistics logins get the goods-move title; every other login gets the move-order title.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            setTitle(R.string.goods_move_details);
        } else {
            setTitle(R.string.move_order_details);
        }
        showBackKey();
        initAdapter();
        initListView();
        bindViews();
        initClick();
        // This is created last because it wraps pullToRefreshListView, which initListView has just
        // assigned.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    private void bindViews() {
        signatureImage = (RoundAngleImage) findViewById(R.id.iv_signature);
        remarks = (TextView) findViewById(R.id.txt_remarks);
        status = (TextView) findViewById(R.id.txt_status);
        salesmanName = (TextView) findViewById(R.id.txt_salesman_name);
        orderCode = (TextView) findViewById(R.id.txt_no);
        totalNum = (TextView) findViewById(R.id.txt_total_num);
        amount = (TextView) findViewById(R.id.txt_amount);
        moveDate = (TextView) findViewById(R.id.txt_move_orders_date);
        warehouseOut = (TextView) findViewById(R.id.txt_warehouse_out);
        warehouseIn = (TextView) findViewById(R.id.txt_warehouse_in);
        confirmMoveOrder = (TextView) findViewById(R.id.tv_confirm_move_order);
    }

    private void initClick() {
        // All three ids route to this activity's onClick switch.
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.tv_confirm_move_order, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<MoveDtlVo>(this, R.layout.item_move_order_details) {

            @Override
            public void convert(int position, ViewHolder holder, MoveDtlVo item) {
                // 先显示默认图片
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);

                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());
                // A package-level barcode is chosen only when that level's unit equals the move
                // unit. For example, moveUnit X with luUnit X picks luBarcode; a moveUnit that
                // matches only midUnit picks midBarcode; anything else falls through to the goods
                // barcode.
                String barcode;
                // 优先级别 1.大包装商品条码 2.中包装商品条码 3.小包装商品条码
                if (StringUtils.isNotEmpty(item.getLuBarcode()) && StringUtils.isNotEmpty(item.getLuUnit()) && StringUtils.isNotEmpty(item.getMoveUnit())
                        && item.getLuUnit().equals(item.getMoveUnit())) {
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode()) && StringUtils.isNotEmpty(item.getMidUnit()) && StringUtils.isNotEmpty(item.getMoveUnit())
                        && item.getMidUnit().equals(item.getMoveUnit())) {
                    barcode = item.getMidBarcode();
                } else {
                    barcode = item.getGoodsBarcode();
                }
                // When the chosen barcode is empty, the goods code is shown instead, so the row
                // has some identifier.
                if (StringUtils.isEmpty(barcode)) {
                    barcode = item.getGoodsCode();
                }
                // The trailing slash separates the code from the spec shown next to it; when both
                // barcode and code are empty, the field is blank.
                holder.setText(R.id.txt_barcode, StringUtils.isEmpty(barcode) ? "" : barcode + "/");
                holder.setText(R.id.txt_spec, StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec());
                // OrderUtils builds the quantity text from the whole line, so the package units
                // shown depend on that helper.
                holder.setText(R.id.txt_qty, OrderUtils.getMoveNumText(item));
                holder.setText(R.id.txt_price, NumberFormatUtils.formatToGroupDecimal(item.getMovePrice()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getMoveMoney()));
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_order_details);
        View headerView = View.inflate(this, R.layout.header_move_order_details, null);
        pullToRefreshListView.addHeaderView(headerView);
        pullToRefreshListView.setShowBackTop(true);
        // Pulling from the start only; this list reloads the whole order and has no load-more at
        // the end.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // A pull reloads the full order; the detail callback ends the pull with
                // onRefreshComplete.
                showLoading();
                loadingData();
            }
        });
        pullToRefreshListView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view added in initListView, so adapter items start at
            // position 1 and are read with position - 1.
            if (position > 0) {
                MoveDtlVo moveDtlVo = adapter.getItem(position - 1);
                String barcode;
                //显示商品条码优先级
                //优先级别1.大包装条码，大包装单位与调拨单位相同
                if (moveDtlVo != null && StringUtils.isNotEmpty(moveDtlVo.getLuBarcode()) && StringUtils.isNotEmpty(moveDtlVo.getLuUnit())
                        && StringUtils.isNotEmpty(moveDtlVo.getMoveUnit()) && moveDtlVo.getLuUnit().equals(moveDtlVo.getMoveUnit())) {
                    barcode = moveDtlVo.getLuBarcode();
                    //优先级别2.中包装条码，中包装单位与调拨单位相同
                } else if (moveDtlVo != null && StringUtils.isNotEmpty(moveDtlVo.getMidBarcode()) && StringUtils.isNotEmpty(moveDtlVo.getMidUnit())
                        && StringUtils.isNotEmpty(moveDtlVo.getMoveUnit()) && moveDtlVo.getMidUnit().equals(moveDtlVo.getMoveUnit())) {
                    barcode = moveDtlVo.getMidBarcode();
                    //优先级别3.小包装条码
                } else {
                    // Unlike the list row, this has no fallback to the goods code; the code goes
                    // into the dialog separately below.
                    barcode = moveDtlVo.getGoodsBarcode();
                }

                // Only name, spec, code and the chosen barcode are copied into the GoodsVo that
                // the info dialog displays.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(moveDtlVo.getGoodsName());
                goodsVo.setSpec(moveDtlVo.getSpec());
                goodsVo.setCode(moveDtlVo.getGoodsCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(MoveOrderDetailsActivity.this, goodsVo);
            }
        }
    };

    /**
     * 读取业务员确认调拨发货设置
     */
    private void loadingSettingData() {
        // Reads the setting that decides whether users outside mgmtApp may see the confirm button.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.salemanConfirmDeliverMove);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // refreshView consults this value when choosing the confirm button's
                            // visibility.
                            salesmanConfirmDeliver = result.getSetting().getBooleanValue();
                            break;
                        default:
                            // Non-success statuses go to the shared handler, with the same
                            // argument 6 as the other setting load.
                            AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result only shows a toast, and salesmanConfirmDeliver stays false.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            MoveOrderDetailsActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 读取调拨单详情
     */
    private void loadingData() {
        // Reads the order in the role chosen by initData, with true as the last argument; the edit
        // flow passes false.
        LoadMoveDetailAsyncTask task = new LoadMoveDetailAsyncTask(this, orderId, isKeeper, true);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadMoveDetailAsyncTaskResult>() {

            @Override
            public void action(LoadMoveDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A success that carries no order is treated as a load failure and
                            // shows the error view.
                            move = result.getMove();
                            if (move != null) {
                                // refreshView uses only move, so it can run before the detail list
                                // is swapped into the adapter.
                                refreshView();
                                moveDetails = result.getMoveDtls();
                                adapter.notifyDataSetChanged(moveDetails);
                                // Hiding the error view here clears any earlier failure once a
                                // retry succeeds.
                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this, null,
                                        R.string.loading_fail));
                            }
                            break;
                        default:
                            // The handler's error callback routes its message to the error view,
                            // which includes a retry button.
                            AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this, null,
                            R.string.loading_fail));
                }
                // These run on every outcome of the callback, so neither the pull indicator nor
                // the loading dialog stays up after a reload.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                // Tapping the error view shows the loading dialog again and repeats the whole
                // detail load.
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadAndEditMove() {
        // 大店APP或物流APP的仓管员以仓管员身份读取
        boolean isKeeper =
                PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)
                        || PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
                        && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper);

        // Fetches a fresh copy with false as the last argument, separate from the shown order.
        LoadMoveDetailAsyncTask task = new LoadMoveDetailAsyncTask(this, orderId, isKeeper, false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadMoveDetailAsyncTaskResult>() {

            @Override
            public void action(LoadMoveDetailAsyncTaskResult result) {

                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:

                            editedMove = result.getMove();

                            // Both orders are required: the edit screen gets its delivery
                            // warehouse from the shown move, not from the edited copy.
                            if (editedMove == null || move == null) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                        MoveOrderDetailsActivity.this, null, R.string.loading_fail));
                                break;
                            }
                            editedMoveDetails = result.getMoveDtls();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("move", editedMove);
                            bundle.putString("delivery_warehouse", move.getWarehouseOut());

                            ((YkxApplication) getApplication()).setMoveOrderDetailsList(editedMoveDetails);

                            // The detail list travels through YkxApplication, not through the
                            // bundle. Request code 2 is matched in onActivityResult, which syncs
                            // and then shows the returned order.
                            startActivityForResult(EditMoveOrderActivity.class, bundle, 2);
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    MoveOrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }
                // This runs in every branch, including a null result, and undoes the disable in
                // onClick that blocks a second tap while the copy is loading.
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    private void showConfirmDialog() {
        int titleResId = R.string.dialog_title_move_confirm;
        int messageResId = R.string.dialog_title_move_confirm_tips;
        // Logistics logins see goods-move wording in the dialog; every other login sees the
        // default move wording.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            titleResId = R.string.dialog_title_goods_move_confirm;
            messageResId = R.string.dialog_title_goods_move_confirm_tips;
        }
        DialogUtils.showDialog(this, titleResId, messageResId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming goes ahead only when the shown order has a non-empty id;
                        // tapping this reads move, so an order must already be loaded.
                        if (StringUtils.isNotEmpty(move.getId())) {
                            confirmMove();
                        }
                    }
                });
    }

    private void confirmMove() {
        // Confirms on the server side by order id alone; the detail lines are not sent.
        ConfirmMoveAsyncTask task = new ConfirmMoveAsyncTask(this, move.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:

                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderDetailsActivity.this, result, R.string.save_success));
                        // A successful confirm starts a silent sync, and that sync's success
                        // reloads the order, so the new status appears only after the sync.
                        syncData();
                        break;
                    // A referenced-data error and an on-hand quantity error each get their own
                    // fallback message; other failures go to the shared handler with argument 5.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                MoveOrderDetailsActivity.this, result, R.string.db_error_save_fail));
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                MoveOrderDetailsActivity.this, result, R.string.save_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * The code is passed in, but only carRequirePriceSource changes any state; any other code
     * loads and is then ignored.
     */
    public void loadIsPrintPrice(final Setting.Code code) {
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case carRequirePriceSource:
                                        // Only the exact string "0" turns prices off. Any other
                                        // value turns them on, including a null value: "0" gives
                                        // false, and "2" or null gives true.
                                        if ("0".equals(setting.getStringValue())) {
                                            isPrintPrice = false;
                                        } else {
                                            isPrintPrice = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                            break;
                        default:
                            // A failed load leaves isPrintPrice at its previous value, which is
                            // false if no earlier load succeeded.
                            AsyncTaskUtils.handleMessage(MoveOrderDetailsActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            MoveOrderDetailsActivity.this, result, R.string.loading_user_fail));
                }
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Once bluetooth is turned on, the device list is opened with REQUEST_CONNECT_DEVICE,
            // which leads to the case below.
            case PrintManager.REQUEST_ENABLE_BT: // 打开蓝牙
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE: // 选择要连接的蓝牙设备
                // The chosen device address comes back in the result extras under
                // BluetoothListActivity.EXTRA_DEVICE_ADDRESS.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    String address = bundle.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean result) {
                            // Prints only when the connection succeeded and an order has been
                            // loaded; the loading dialog is closed in either case.
                            if (result && move != null) {
                                PrintManager.newCarRequireOrderPrint(move, moveDetails, isPrintPrice);
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            case 2: // 修改调拨单
                if (resultCode == RESULT_OK) {
                    // Syncs first and then shows the returned order at once. The detail lines
                    // update only when the sync succeeds and reloads them.
                    syncData();
                    move = (Move) data.getSerializableExtra("move");
                    if (move != null) {
                        refreshView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_update:
                // Disabled until the edit copy has loaded, and re-enabled at the end of the
                // callback in loadAndEditMove.
                findViewById(R.id.iv_update).setEnabled(false);
                loadAndEditMove();
                break;
            case R.id.iv_print:
                // With a live connection, it prints straight away. Otherwise, when
                // PrintManager.isEnable returns true, the device list opens and printing happens
                // after connecting in onActivityResult; when it returns false, nothing more
                // happens here.
                if (PrintManager.isBluetoothConnection()) {
                    PrintManager.newCarRequireOrderPrint(move, moveDetails, isPrintPrice);
                } else if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;
            case R.id.tv_confirm_move_order:
                showConfirmDialog();
                break;
        }
    }

    /**
     * 刷新页面信息
     */
    public void refreshView() {

        // The name colour is reset on every refresh.
        salesmanName.setTextColor(getColorValue(R.color.main_text));

        // Shows the handler's name when it is non-blank, and otherwise the operator's name.
        if (StringUtils.isNotBlank(move.getHandlersName())) {
            salesmanName.setText(move.getHandlersName());
        } else {
            salesmanName.setText(move.getOperatorName());
        }


        // For a finished order, the edit icon is shrunk to zero width rather than set to GONE, and
        // the confirm button is hidden.
        if (Move.Status.finished.equals(move.getStatus())) {
            // 已完成的调拨单隐藏修改和确认按钮
            ImageView updateIv = ((ImageView) findViewById(R.id.iv_update));
            ViewGroup.LayoutParams layoutParams = updateIv.getLayoutParams();
            layoutParams.width = 0;
            updateIv.setLayoutParams(layoutParams);
            confirmMoveOrder.setVisibility(View.GONE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) || salesmanConfirmDeliver) {
            confirmMoveOrder.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper)) {// 仓管员
            confirmMoveOrder.setVisibility(View.VISIBLE);
        } else {
            confirmMoveOrder.setVisibility(View.GONE);
        }
        orderCode.setText(ObjectUtils.toString(move.getCode()));
        moveDate.setText(DateFormatUtils.format(move.getMoveDate()));
        status.setText(Utils.getMoveOrderStatus(this, move.getStatus()));
        // Builds large, optional middle and loose counts. For example, totals 2, 0 and 5 give
        // "2整5散", while totals 2, 3 and 5 give "2整3中5散"; the middle part is left out only when its
        // total is zero.
        totalNum.setText(NumberFormatUtils
                .formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalLuQty())
                + "整"
                + (NumberUtils.isNotZero(move.getTotalMidQty()) ?
                (NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalMidQty()) + "中") :
                "")
                + NumberFormatUtils
                .formatToSmartGroupNoDecimalPlaceDecimal(move.getTotalQty()) + "散");
        amount.setText(NumberFormatUtils.formatToGroupDecimal(move.getTotalMoney()));
        warehouseOut.setText(ObjectUtils.toString(move.getWarehouseOut()));
        warehouseIn.setText(ObjectUtils.toString(move.getWarehouseIn()));
        // A null remark leaves the view's existing text in place, so a refresh does not clear a
        // remark shown earlier.
        if (move.getRemark() != null) {
            remarks.setText(move.getRemark());
        }
        // The signature row shows only when the order has a signature image URL, and that URL is
        // loaded with the order id as the key.
        if (StringUtils.isNotEmpty(move.getSignatureImageUrl())) {
            findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(signatureImage, move.getSignatureImageUrl(), move.getId());
        } else {
            findViewById(R.id.tr_signature).setVisibility(View.GONE);
        }

    }

    /**
     * 静默同步
     */
    public void syncData() {
        // Syncs the frequent tables, together with the image file fields configured for biz_order
        // and bas_image.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        LogUtils.i("静默同步成功");
                        // After a successful sync the order is reloaded, which refreshes both the
                        // header and the lines.
                        loadingData();
                        break;
                    // The error, network and unauthenticated statuses each show a toast; any other
                    // failing status ends silently.
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                MoveOrderDetailsActivity.this, result, R.string.toast_sync_error));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                MoveOrderDetailsActivity.this, result, R.string.toast_sync_error));
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                MoveOrderDetailsActivity.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                }
                // Closes the loading dialog on every status, including the statuses that have no
                // case above.
                dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }
}
