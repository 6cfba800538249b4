/*
 * Shows one stock-check document, with its header fields and a list of per-goods lines, loaded by
 * the id passed in the launching intent. It also lets the user edit or approve the document while
 * it is not finished. onCreate reads the id and a hide-stock preference, builds the views, then
 * calls loadingData; that call runs LoadCheckStockDetailAsyncTask, stores the document and its
 * lines in shared fields, fills the header through refreshView and fills the list through the
 * adapter. The update button reloads the document and, for a created document with lines, hands it
 * to GoodsStockInventoryActivity; the result brings a reload. The approve button confirms, runs
 * ApproveCheckStockAsyncTask and reloads on success.
 */
package ue.ykx.other.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveCheckStockAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadCheckStockDetailAsyncTaskResult;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class GoodsStockInventoryDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Read from the intent extra "id" in onCreate; both load tasks fetch the document by this id.
     */
    private String checkStockId;
    private TextView codeView;
    private TextView dateView;
    private TextView warehouseView;
    private TextView operatorView;
    private TextView checkerView;
    private TextView remarkView;
    private TextView statusView;
    private CommonAdapter<CheckStockDtlVo> adapter;
    /**
     * Stays null until the first successful load; refreshView and the approve path read it, and
     * the buttons that reach them are hidden until refreshView has run.
     */
    private CheckStock checkStock;
    /**
     * Replaced by each successful load and handed to the adapter and, when editing, to the
     * application object.
     */
    private List<CheckStockDtlVo> checkStockDtls;
    /**
     * Read once in onCreate from the "user" preferences; when true the adapter hides each row's
     * difference section.
     */
    private boolean hideStock = false;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view added in initListView, so adapter index is position
            // minus one and header taps are ignored.
            if (position > 0) {
                CheckStockDtlVo checkStockDtl = adapter.getItem(position - 1);
                // Barcode priority is goods barcode, then lu barcode, then mid barcode, else
                // empty; unlike the list row there is no fallback to the goods code.
                String barcode = "";
                if (checkStockDtl != null && StringUtils.isNotEmpty(checkStockDtl.getGoodsBarcode())) {
                    barcode = checkStockDtl.getGoodsBarcode();
                } else if (checkStockDtl != null && StringUtils.isNotEmpty(checkStockDtl.getLuBarcode())) {
                    barcode = checkStockDtl.getLuBarcode();
                } else if (checkStockDtl != null && StringUtils.isNotEmpty(checkStockDtl.getMidBarcode())) {
                    barcode = checkStockDtl.getMidBarcode();
                }
                // Builds a GoodsVo holding only name, spec, code and barcode, just enough for the
                // info dialog.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(checkStockDtl.getGoodsName());
                goodsVo.setSpec(checkStockDtl.getGoodsSpec());
                goodsVo.setCode(checkStockDtl.getGoodsCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(GoodsStockInventoryDetailsActivity.this, goodsVo);
            }
        }
    };

    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
    }

    /**
     * The header must be added before setAdapter, and initAdapter must already have run so the
     * adapter is not null. Only pulling from the start is enabled, and a pull reruns the full
     * load.
     */
    private void initListView() {
        this.listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_stock_inventory_details);
        View view = View.inflate(this, R.layout.header_stock_inventory_details, null);
        this.listView.addHeaderView(view);
        this.listView.setShowBackTop(true);
        this.listView.setOnItemClickListener(this.onItemClickListener);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                GoodsStockInventoryDetailsActivity.this.showLoading();
                GoodsStockInventoryDetailsActivity.this.loadingData();
            }
        });
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Both action buttons start hidden, because only refreshView knows the loaded status. The
     * error view manager is created last because it wraps the list view built in initListView.
     */
    private void initView() {
        this.findViewById(R.id.iv_update).setVisibility(View.GONE);
        this.findViewById(R.id.iv_print).setVisibility(View.GONE);
        this.setTitle(R.string.title_stock_inventory_details);
        this.showBackKey();
        initAdapter();
        initListView();
        initTextViews();
        initClick();
        this.loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initTextViews() {
        this.codeView = (TextView) this.findViewById(R.id.txt_inventory_code);
        this.statusView = (TextView) this.findViewById(R.id.txt_status);
        this.dateView = (TextView) this.findViewById(R.id.txt_inventory_date);
        this.warehouseView = (TextView) this.findViewById(R.id.txt_inventory_warehouse);
        this.operatorView = (TextView) this.findViewById(R.id.txt_operator_name);
        this.checkerView = (TextView) this.findViewById(R.id.txt_inventory_person);
        this.remarkView = (TextView) this.findViewById(R.id.txt_remark);
    }

    private void initAdapter() {
        this.adapter = new CommonAdapter<CheckStockDtlVo>(this, R.layout.item_stock_inventory_details) {
            @Override
            public void convert(int position, ViewHolder holder, CheckStockDtlVo item) {
                // The default icon is set first so the row has a picture even when the item has no
                // image URL.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                holder.setText(R.id.txt_name, item.getGoodsName());

                if (BooleanUtils.isTrue(GoodsStockInventoryDetailsActivity.this.hideStock)) {
                    holder.getView(R.id.tr_difference).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tr_difference).setVisibility(View.VISIBLE);
                }
                // Same priority as the click handler, but an item with no barcode at all shows its
                // goods code instead; for example, no barcodes and code "A01" shows "A01".
                String barcode = "";
                if (StringUtils.isNotEmpty(item.getGoodsBarcode())) {
                    barcode = item.getGoodsBarcode();
                } else if (StringUtils.isNotEmpty(item.getLuBarcode())) {
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode())) {
                    barcode = item.getMidBarcode();
                }
                if (StringUtils.isEmpty(barcode)) {
                    barcode = item.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, ObjectUtils.toString(barcode));
                // The spec gets a "/" prefix only when it follows a non-empty barcode; barcode
                // "690" and spec "500g" give "/500g", while an empty barcode and spec "500g" give
                // "500g". A missing spec gives "".
                holder.setText(R.id.txt_spec, (StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(item.getGoodsSpec())) ? "/" + item.getGoodsSpec() : StringUtils.isEmpty(item.getGoodsSpec()) ? "" : item.getGoodsSpec());

                String currentQty = "";
                String actualQty = "";
                String difference = "";

                // For three-unit goods, current and actual stock are shown as lu, mid and base
                // counts side by side. The difference is first converted to base units, with luQty
                // and midQty as the base counts per lu and per mid unit, then split back. For
                // example, luQty 24, midQty 6, differences 1, -1 and 2 give 24 - 6 + 2 = 20, then
                // 20 ÷ 24 = 0 remainder 20, then 20 ÷ 6 = 3 remainder 2.
                if (item.getGoodsSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(item.getGoodsSaleMode())) {
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentLuQty()) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentMidQty()) + item.getGoodsMidUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentQty()) + item.getGoodsUnit();
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualLuQty()) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualMidQty()) + item.getGoodsMidUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualQty()) + item.getGoodsUnit();
                    BigDecimal[] tmp = item.getLuQtyDifference().multiply(item.getGoodsLuQty()).add(item.getMidQtyDifference().multiply(item.getGoodsMidQty())).add(item.getQtyDifference()).divideAndRemainder(item.getGoodsLuQty());
                    // BigDecimal.divideAndRemainder truncates toward zero and throws on a zero
                    // divisor, so luQty and midQty must be non-zero. A negative total keeps its
                    // sign in every part: -20 becomes 0, -3 and -2.
                    BigDecimal[] midTmp = tmp[1].divideAndRemainder(item.getGoodsMidQty());
                    difference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(tmp[0]) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midTmp[0]) + item.getGoodsMidUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midTmp[1]) + item.getGoodsUnit();
                } else if (item.getGoodsSaleMode() != null && Goods.SaleMode.bulkSales.equals(item.getGoodsSaleMode())) {
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentLuQty()) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentQty()) + item.getGoodsUnit();
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualLuQty()) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualQty()) + item.getGoodsUnit();
                    // For bulk goods the same normalisation uses only the lu and base units; for
                    // example, luQty 12, lu difference -1 and base difference 3 give -9, shown as
                    // 0 lu and -9 base.
                    BigDecimal[] tmp = item.getLuQtyDifference().multiply(item.getGoodsLuQty()).add(item.getQtyDifference()).divideAndRemainder(item.getGoodsLuQty());
                    difference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(tmp[0]) + item.getGoodsLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(tmp[1]) + item.getGoodsUnit();
                } else if (item.getGoodsSaleMode() != null && Goods.SaleMode.entireSales.equals(item.getGoodsSaleMode())) {
                    // Entire-unit goods are counted only in lu units, so the values are shown
                    // without any conversion.
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentLuQty()) + item.getGoodsLuUnit();
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualLuQty()) + item.getGoodsLuUnit();
                    difference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getLuQtyDifference()) + item.getGoodsLuUnit();
                } else {
                    // Any other sale mode, including null, shows only base-unit quantities.
                    currentQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCurrentQty()) + item.getGoodsUnit();
                    actualQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getActualQty()) + item.getGoodsUnit();
                    difference = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getQtyDifference()) + item.getGoodsUnit();
                }
                holder.setText(R.id.txt_current_qty, ObjectUtils.toString(currentQty));
                holder.setText(R.id.txt_actual_qty, ObjectUtils.toString(actualQty));
                holder.setText(R.id.txt_difference, ObjectUtils.toString(difference));

                // The highlight colour tests the three raw differences, not the normalised total.
                if (NumberUtils.isNotZero(item.getLuQtyDifference()) || NumberUtils.isNotZero(item.getMidQtyDifference()) || NumberUtils.isNotZero(item.getQtyDifference())) {
                    holder.setTextColor(R.id.txt_difference, GoodsStockInventoryDetailsActivity.this.getResources().getColor(R.color.num_text));
                } else {
                    holder.setTextColor(R.id.txt_difference, GoodsStockInventoryDetailsActivity.this.getResources().getColor(R.color.gray_text));
                }
            }
        };
    }

    /**
     * Used for the first load, pull-to-refresh, error retry, after a successful approval and after
     * returning from another activity. At the end of every callback path the refresh indicator and
     * the loading dialog are cleared.
     */
    private void loadingData() {
        LoadCheckStockDetailAsyncTask loadCheckStockAsyncTask = new LoadCheckStockDetailAsyncTask(this, this.checkStockId);

        loadCheckStockAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCheckStockDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCheckStockDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            CheckStock loadedCheckStock = result.getCheckStock();
                            if (loadedCheckStock != null) { // 确保请求到数据再填充
                                checkStock = loadedCheckStock;
                                // The header and button visibility are refreshed from the new
                                // status before the list is replaced.
                                GoodsStockInventoryDetailsActivity.this.refreshView();

                                checkStockDtls = result.getCheckStockDtls();
                                GoodsStockInventoryDetailsActivity.this.adapter.notifyDataSetChanged(checkStockDtls);
                                loadErrorViewManager.hide();
                            } else {
                                // A SUCCESS status without a document is treated as a load failure
                                // and shows the retry view.
                                showLoadError(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;

                        default:
                            // Every other status is passed to the shared handler, which reports
                            // text back through the callback so the retry view can show it.
                            AsyncTaskUtils.handleMessage(GoodsStockInventoryDetailsActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorText) {
                                            showLoadError(errorText);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry click shows the loading dialog and repeats the same load, with the same
            // id.
            private void showLoadError(String errorText) {
                loadErrorViewManager.show(errorText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });

        loadCheckStockAsyncTask.execute();
    }

    /**
     * Fetches the document again instead of reusing the cached fields, so the edit check runs on
     * freshly loaded status and lines. The update button was disabled in onClick and is enabled
     * again when this callback ends.
     */
    private void editCheckStock() {
        LoadCheckStockDetailAsyncTask loadCheckStockAsyncTask = new LoadCheckStockDetailAsyncTask(this, this.checkStockId);

        loadCheckStockAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCheckStockDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCheckStockDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            CheckStock loadedCheckStock = result.getCheckStock();
                            if (loadedCheckStock != null) { // 确保请求到数据再填充
                                checkStock = loadedCheckStock;
                                checkStockDtls = result.getCheckStockDtls();

                                // Only a created document with at least one line opens the editor.
                                // The lines go through the application object, while the document
                                // and its warehouse go in the extras. Request code 2 leads back to
                                // onActivityResult.
                                if (CheckStock.Status.created.equals(checkStock.getStatus()) && CollectionUtils.isNotEmpty(checkStockDtls)) {
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("check_stock", checkStock);
                                    extras.putString("warehouse", checkStock.getWarehouse());
                                    ((YkxApplication) getApplication()).setCheckStockDetailsList(checkStockDtls);

                                    GoodsStockInventoryDetailsActivity.this.startActivityForResult(GoodsStockInventoryActivity.class, extras, 2);

                                } else {
                                    // Otherwise it warns that finished or empty documents cannot
                                    // be edited, then shows the fetched data just as loadingData
                                    // does on success.
                                    ToastUtils.showLong("“完成”状态或“盘点清单”为空的单不能编辑。");

                                    GoodsStockInventoryDetailsActivity.this.refreshView();

                                    checkStockDtls = result.getCheckStockDtls();
                                    GoodsStockInventoryDetailsActivity.this.adapter.notifyDataSetChanged(checkStockDtls);
                                    loadErrorViewManager.hide();
                                }
                            }
                            break;
                        default:
                            // Failures here only show a toast; the error view is not shown, so the
                            // current list stays on screen.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }
                // Runs on every path, including a null result, so the update button is usable
                // again.
                GoodsStockInventoryDetailsActivity.this.findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });

        loadCheckStockAsyncTask.execute();
    }

    /**
     * The id check stops the approval task from running for a document without an id.
     */
    private void showApproveConfirm() {
        DialogUtils.showDialog(this, R.string.dialog_title_checker_stock_confirm, R.string.dialog_title_checker_stock_confirm_tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isNotEmpty(checkStock.getId())) {
                    approveCheckStock();
                }
            }
        });
    }

    /**
     * On success the document is reloaded; a finished status makes refreshView hide both buttons.
     */
    private void approveCheckStock() {
        ApproveCheckStockAsyncTask asyncTask = new ApproveCheckStockAsyncTask(this, checkStock.getId());

        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback(){
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryDetailsActivity.this, result, R.string.save_success));
                        loadingData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(GoodsStockInventoryDetailsActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });

        asyncTask.execute();
    }

    /**
     * Reloads for every request and result code, so both a saved and a cancelled edit refresh the
     * screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadingData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_update:
                // Disabled before the async fetch so repeated taps cannot start parallel edit
                // loads; editCheckStock enables it again.
                findViewById(R.id.iv_update).setEnabled(false);
                editCheckStock();
                break;
            case R.id.iv_print:
                showApproveConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * The content view must be set before initView looks up views. The id and hideStock are read
     * before the adapter binds rows or the first load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_inventory_details);
        this.checkStockId = this.getIntent().getStringExtra("id");
        hideStock = SharedPreferencesUtils.getBoolean(this, "user", "is_app_check_stock_hide_stock", false);

        initView();
        this.showLoading();
        this.loadingData();
    }

    /**
     * Requires checkStock to be loaded. It fills the header from the document and decides which
     * action buttons to show from its status and the login's authorization.
     */
    public void refreshView() {
        this.codeView.setText(ObjectUtils.toString(this.checkStock.getCode()));
        this.statusView.setText(Utils.getCheckStockStatus(this, this.checkStock.getStatus()));
        // The check date is shown in the year-month-day hour-minute pattern.
        this.dateView.setText(DateFormatUtils.format(this.checkStock.getCheckDate(), DateFormatUtils.yyyyMmDdHhMm));
        this.warehouseView.setText(ObjectUtils.toString(this.checkStock.getWarehouse()));
        this.operatorView.setText(ObjectUtils.toString(this.checkStock.getOperatorName()));
        this.checkerView.setText(ObjectUtils.toString(this.checkStock.getCheckerName()));
        this.remarkView.setText(StringUtils.trimToEmpty(this.checkStock.getRemark()));

        // A finished document can be neither edited nor approved, so both buttons are hidden.
        if (CheckStock.Status.finished.equals(checkStock.getStatus())) {
            findViewById(R.id.iv_update).setVisibility(View.GONE);
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
            // The approve button, shown with the finish icon, appears only for logins holding the
            // mgmtApp authorization.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.iv_print)).setImageResource(R.mipmap.icon_finish);
            } else {
                findViewById(R.id.iv_print).setVisibility(View.GONE);
            }
            // Enables both buttons again in case onClick disabled the update button before an edit
            // load.
            findViewById(R.id.iv_update).setEnabled(true);
            findViewById(R.id.iv_print).setEnabled(true);
        }
    }
}
