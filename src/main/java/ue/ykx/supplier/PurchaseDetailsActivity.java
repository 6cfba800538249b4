/*
 * Shows one purchase order as a header of order fields above a list of its goods lines, loaded in
 * the background by the purchase id passed in the "id" intent extra. onCreate builds the adapter,
 * list and header views, then loadingData runs LoadPurchaseDetailAsyncTask. On success the
 * callback stores the order in the purchase field, initData copies it into the header, and the
 * adapter receives the detail lines. Pull-to-refresh and the error view's retry both rerun
 * loadingData. For a warehouse-keeper user in the logistics app opened with type 53 on an approved
 * order, a stock-in button shows; after a confirm dialog, confirmRuKu runs
 * ConfirmPurchaseAsyncTask and reloads on success.
 */
package ue.ykx.supplier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadPurchaseDetailAsyncTaskResult;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class PurchaseDetailsActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView listView;
    /**
     * Order from the last successful load; null until then, and initData reads it without a null
     * check, so it must be set first.
     */
    private PurchaseVo purchase;
    /**
     * Detail lines from the last successful load, handed to the adapter in the same step.
     */
    private List<PurchaseDtlVo> purchaseDtls;
    private CommonAdapter<PurchaseDtlVo> adapter;
    private LoadErrorViewManager loadErrorManager;

    private TextView supplierNameView;
    private TextView noView;
    private TextView totalView;
    private TextView turnoverAmountView;
    private TextView paymentView;
    private TextView debtView;
    private TextView ordersDateView;
    private TextView statusView;
    private TextView purchaseDateView;
    private TextView operatorView;
    private TextView warehouseView;
    private TextView remarksView;
    private TextView ruKuButton;

    /**
     * initView must finish before loadingData, because the load callback uses listView, adapter
     * and loadErrorManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        initView();
        loadingData();
    }

    /**
     * The header layout is added as a list header, so the order fields scroll together with the
     * goods lines.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        View header = View.inflate(this, R.layout.header_purchase_details, null);
        listView.addHeaderView(header);
        // PULL_FROM_START allows only a pull-down, and each pull reloads the whole order rather
        // than a further page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData();
            }
        });
        // Relies on initAdapter having run first; initView calls it in that order.
        listView.setAdapter(adapter);
    }

    private void initView() {
        setTitle(R.string.purchase_details);
        showBackKey();
        // The order matters: initListView needs the adapter, and LoadErrorViewManager needs the
        // list view.
        initAdapter();
        initListView();
        initTextViews();
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    private void initTextViews() {
        supplierNameView = (TextView) findViewById(R.id.txt_supplier_name);
        noView = (TextView) findViewById(R.id.txt_no);
        totalView = (TextView) findViewById(R.id.txt_total2);
        turnoverAmountView = (TextView) findViewById(R.id.txt_turnover_amount);
        paymentView = (TextView) findViewById(R.id.txt_payment);
        debtView = (TextView) findViewById(R.id.txt_debt);
        ordersDateView = (TextView) findViewById(R.id.txt_orders_date);
        statusView = (TextView) findViewById(R.id.txt_status);
        purchaseDateView = (TextView) findViewById(R.id.txt_purchase_date);
        operatorView = (TextView) findViewById(R.id.txt_operator);
        warehouseView = (TextView) findViewById(R.id.txt_purchase_warehouse);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
        ruKuButton = (TextView) findViewById(R.id.tv_ru_ku);
        ruKuButton.setOnClickListener(this);
    }

    private void initAdapter() {
        // Binds one goods line per row from its PurchaseDtlVo.
        adapter = new CommonAdapter<PurchaseDtlVo>(this, R.layout.item_purchase_details) {
            @Override
            public void convert(int position, ViewHolder helper, PurchaseDtlVo vo) {
                // Sets the default image first, then asks for the item's image by URL, keyed by
                // the line id.
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                helper.setImageUrl(R.id.iv_icon, vo.getHeaderImageUrl(), vo.getId());
                helper.setText(R.id.txt_name, vo.getGoodsName());
                // Category and brand get a trailing "/" only when non-empty. For example, category
                // "Drinks" with an empty brand gives "Drinks/" then nothing, so no stray separator
                // appears before the spec.
                helper.setText(R.id.txt_type2, StringUtils.isEmpty(vo.getCategoryName()) ? "" : vo.getCategoryName() + "/");
                helper.setText(R.id.txt_brand, StringUtils.isEmpty(vo.getBrandName()) ? "" : vo.getBrandName() + "/");
                helper.setText(R.id.txt_spec, vo.getSpec());
                helper.setPrice(R.id.txt_price, vo.getPrice());
                helper.setText(R.id.txt_qty, vo.getPurchaseQty());
                helper.setText(R.id.txt_unit, vo.getPurchaseUnit());
            }
        };
    }

    /**
     * Reads the id from the intent on every call, so refresh and retry always reload the same
     * order.
     */
    private void loadingData() {
        showLoading();
        String id = getIntent().getStringExtra("id");
        LoadPurchaseDetailAsyncTask task = new LoadPurchaseDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseDetailAsyncTaskResult>() {

            private void showErrorMessage(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }

            @Override
            public void action(LoadPurchaseDetailAsyncTaskResult result) {
                // A null result falls through to the generic loading_fail message.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            purchase = result.getPurchase();
                            // A success status without an order is treated as a load failure, and
                            // the previous detail list stays as it was.
                            if (purchase != null) {
                                // The header is filled before the adapter gets the new lines.
                                initData();
                                purchaseDtls = result.getPurchaseDtls();
                                adapter.notifyDataSetChanged(purchaseDtls);
                                loadErrorManager.hide();
                            } else {
                                String message = AsyncTaskUtils.getMessageString(PurchaseDetailsActivity.this, null, R.string.loading_fail);
                                showErrorMessage(message);
                            }
                            break;
                        default:
                            // Other statuses go to AsyncTaskUtils.handleMessage, and its error
                            // hint is routed into the same error view with a retry.
                            AsyncTaskUtils.handleMessage(PurchaseDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorHint) {
                                    showErrorMessage(errorHint);
                                }
                            });
                            break;
                    }
                } else {
                    String message = AsyncTaskUtils.getMessageString(PurchaseDetailsActivity.this, null, R.string.loading_fail);
                    showErrorMessage(message);
                }
                // Runs on every path, so both the pull indicator and the loading dialog end
                // whether the load worked or not.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Confirms stock-in for the order whose id was passed in the intent.
     */
    private void confirmRuKu() {
        final String purchaseId = getIntent().getStringExtra("id");
        ConfirmPurchaseAsyncTask asyncTask = new ConfirmPurchaseAsyncTask(this, purchaseId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        // Success returns early and skips the dismissLoading below. The loading
                        // state is instead ended by loadingData's callback after the reload.
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.ru_ku_success);
                            loadingData();
                            return;
                        // For an on-hand quantity error, the toast uses the message from the
                        // result, falling back to the ru_ku_fail string.
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(PurchaseDetailsActivity.this, result, R.string.ru_ku_fail));
                            break;
                        default:
                            // Other statuses are passed to handleMessage without an error
                            // callback, so the error view is not shown and the page keeps its
                            // content.
                            AsyncTaskUtils.handleMessage(PurchaseDetailsActivity.this, result, 5);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(PurchaseDetailsActivity.this, result, R.string.ru_ku_fail));
                }
                dismissLoading();
            }
        });
        // The loading dialog is shown before execute; each failure path above dismisses it.
        showLoading();
        asyncTask.execute();
    }

    /**
     * Requires purchase to be non-null. Money fields use thousand grouping, and text fields use
     * trimToEmpty so a null shows as blank.
     */
    public void initData() {
        supplierNameView.setText(StringUtils.trimToEmpty(purchase.getSupplierName()));
        noView.setText(Utils.addTag(this, purchase));
        totalView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(purchase.getTotalMoney()));
        turnoverAmountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(purchase.getPayableMoney()));
        paymentView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(purchase.getPaidMoney()));
        debtView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(purchase.getDebtMoney()));
        ordersDateView.setText(DateFormatUtils.format(purchase.getPurchaseDate()));
        statusView.setText(Utils.getPurchaseStatus(this, purchase.getStatus()));
        purchaseDateView.setText(DateFormatUtils.format(purchase.getInDate()));
        operatorView.setText(StringUtils.trimToEmpty(purchase.getOperatorName()));
        warehouseView.setText(StringUtils.trimToEmpty(purchase.getWarehouse()));
        remarksView.setText(StringUtils.trimToEmpty(purchase.getRemark()));

        // The debt row is only ever made visible here, never hidden, so once a finished order is
        // loaded it stays visible.
        if (purchase.getStatus() != null && purchase.getStatus().equals(Purchase.Status.finished)) {
            findViewById(R.id.tr_debt).setVisibility(View.VISIBLE);
        }

        //仓管入库
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
                && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper)
                && getIntent().getIntExtra("type", -1) == 53
                && Purchase.Status.approved.equals(purchase.getStatus())) {
            // Shown only when all four hold: logistics-app authorization, last role whKeeper,
            // intent "type" of 53 (the default of -1 fails), and status approved.
            ruKuButton.setVisibility(View.VISIBLE);
        } else {
            // Every other case hides the button, so a reload after a status change updates it.
            ruKuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the stock-in button is registered with this listener. Its dialog's positive button
     * starts confirmRuKu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ru_ku:
                DialogUtils.commonDialog(this, R.string.dialog_title_ru_ku_order, R.string.dialog_is_ru_ku, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmRuKu();
                    }
                });
                break;
        }
    }
}
