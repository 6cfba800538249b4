/*
 * Shows the itemised lines behind one employee commission calculation, which arrives from the
 * previous screen as the "commission_dtl" intent extra. onCreate sets the layout, and initViews
 * then reads the extra, builds the adapter before the list so the list gets a real adapter, and
 * starts the first load. loadData runs LoadCommissionCalculateDtlAsyncTask with the commission,
 * month, employee and type taken from that record. Its callback fills the adapter, shows or hides
 * the error view, writes the header total, and then ends the pull indicator and loading dialog.
 * Pull down, pull up, reaching the last row and the error view's retry all call loadData with the
 * same arguments, because no page number is kept.
 */
package ue.ykx.other.commission;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCommissionCalculateDtlAsyncTask;
import ue.core.report.asynctask.result.LoadCommissionCalculateDtlAsyncTaskResult;
import ue.core.report.vo.CommissionCalculateDtlVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * @描述 销售提成实际详情
 */
public class SaleCommissionDetailsActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private CommonAdapter<CommissionCalculateDtlVo> adapter;
    private TextView totalMoneyView;
    /**
     * Record passed in by the caller. When the extra is missing it is null: loadData then sends
     * four null arguments, and refreshView leaves the total empty.
     */
    private EmployeeCommissionCalculate commissionCalculate;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };


    /**
     * Both pull directions call the same parameterless loadData, so pulling up fetches the same
     * lines again rather than a next page. Only pull-down also shows the loading dialog.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadData();
        }
    };

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_status, this);
    }


    /**
     * Must run after initAdapter, since the adapter field is handed to the list here. Mode BOTH
     * enables pulling from the top and from the bottom.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_commission_details_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Each time the last row scrolls into view, the loading dialog is shown and the full set
        // is requested again.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadData();
            }
        });
    }

    private void initTotalMoneyView() {

        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
    }

    private void loadIntentData() {
        // getSerializableExtra returns null when the key is absent. An object of another type
        // would fail at this cast with a ClassCastException.
        commissionCalculate = (EmployeeCommissionCalculate) getIntent().getSerializableExtra("commission_dtl");
    }

    private void initAdapter() {
        // Each row shows a name chosen by the item's dimension, the calculated commission, and up
        // to five figure rows selected by the item's base string.
        adapter = new CommonAdapter<CommissionCalculateDtlVo>(this, R.layout.item_sale_commission_details) {
            @Override
            public void convert(int position, ViewHolder helper, CommissionCalculateDtlVo item) {

                // The name defaults to empty, so a null, empty or unrecognised dimension leaves
                // txt_name blank. For example, dimension "smallClass" shows getSmallClass(). The
                // isNotEmpty checks stop equals from being called on a null dimension.
                String name = "";
                if (StringUtils.isNotEmpty(item.getDimension()) && item.getDimension().equals("brand")) {
                    name = item.getBrand();
                } else if (StringUtils.isNotEmpty(item.getDimension()) && item.getDimension().equals("category")) {
                    name = item.getCategory();
                } else if (StringUtils.isNotEmpty(item.getDimension()) && item.getDimension().equals("bigClass")) {
                    name = item.getBigClass();
                } else if (StringUtils.isNotEmpty(item.getDimension()) && item.getDimension().equals("smallClass")) {
                    name = item.getSmallClass();
                } else if (StringUtils.isNotEmpty(item.getDimension()) && item.getDimension().equals("goods")) {
                    name = item.getGoods();
                }
                helper.setText(R.id.txt_name, ObjectUtils.toString(name));

                helper.setText(R.id.txt_commission_calculate, NumberFormatUtils.formatToGroupDecimal(item.getCommissionCalculate()));

                // base is tested with contains, so one base string can switch on several rows. For
                // example, "saleQty,saleMoney" shows tr_tag1 and tr_tag2 and hides the other
                // three. Every row has an explicit GONE branch so that a row view reused for
                // another item does not keep rows that were visible before. The sale quantity rate
                // is written without the per_cent suffix that the other four rates get.
                if (StringUtils.isNotEmpty(item.getBase()) && item.getBase().contains("saleQty")) {
                    helper.getView(R.id.tr_tag1).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_sale_qty, NumberFormatUtils.formatToGroupDecimal(item.getSaleQty()));
                    helper.setText(R.id.txt_sale_qty_rate, NumberFormatUtils.formatToGroupDecimal(item.getSaleQtyRate()));
                } else {
                    helper.getView(R.id.tr_tag1).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(item.getBase()) && item.getBase().contains("saleMoney")) {
                    helper.getView(R.id.tr_tag2).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_sale_money, NumberFormatUtils.formatToGroupDecimal(item.getSaleMoney()));
                    helper.setText(R.id.txt_sale_money_rate, NumberFormatUtils.formatToGroupDecimal(item.getSaleMoneyRate()) + SaleCommissionDetailsActivity.this.getString(R.string.per_cent));
                } else {
                    helper.getView(R.id.tr_tag2).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(item.getBase()) && item.getBase().contains("saleProfit")) {
                    helper.getView(R.id.tr_tag3).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_sale_profit, NumberFormatUtils.formatToGroupDecimal(item.getSaleProfit()));
                    helper.setText(R.id.txt_sale_profit_rate, NumberFormatUtils.formatToGroupDecimal(item.getSaleProfitRate()) + SaleCommissionDetailsActivity.this.getString(R.string.per_cent));
                } else {
                    helper.getView(R.id.tr_tag3).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(item.getBase()) && item.getBase().contains("receiptMoney")) {
                    helper.getView(R.id.tr_tag4).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoney()));
                    helper.setText(R.id.txt_receipt_money_rate, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoneyRate()) + SaleCommissionDetailsActivity.this.getString(R.string.per_cent));
                } else {
                    helper.getView(R.id.tr_tag4).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(item.getBase()) && item.getBase().contains("receiptProfit")) {
                    helper.getView(R.id.tr_tag5).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_receipt_profit, NumberFormatUtils.formatToGroupDecimal(item.getReceiptProfit()));
                    helper.setText(R.id.txt_receipt_profit_rate, NumberFormatUtils.formatToGroupDecimal(item.getReceiptProfitRate()) + SaleCommissionDetailsActivity.this.getString(R.string.per_cent));
                } else {
                    helper.getView(R.id.tr_tag5).setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * The request is built from the passed record. A null type falls back to
     * EmployeeCommissionCalculate.Type.sales, so it is sent as the sales type.
     */
    private void loadData() {
        LoadCommissionCalculateDtlAsyncTask task;
        if (commissionCalculate != null) {
            task = new LoadCommissionCalculateDtlAsyncTask(this,
                    commissionCalculate.getCommission(), commissionCalculate.getMonth(),
                    commissionCalculate.getEmployee(),
                    commissionCalculate.getType() != null ? commissionCalculate.getType().toString() : EmployeeCommissionCalculate.Type.sales.toString());
        } else {
            // Without a record, the task is created with every query argument null.
            task = new LoadCommissionCalculateDtlAsyncTask(this, null, null, null, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateDtlAsyncTaskResult>() {
            @Override
            public void action(LoadCommissionCalculateDtlAsyncTaskResult result) {
                // Three outcomes are handled: a SUCCESS status, any other status (passed to
                // AsyncTaskUtils.handleMessage, which reports errors through showLoadError), and a
                // null result, which shows the loading_fail message in the error view.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CommissionCalculateDtlVo> commissionCalculateDtlVos = result.getCommissionCalculateDtlVos();
                            // An empty or null list shows a no_data toast and passes null to the
                            // adapter, clearing the rows. In that case the error view is not
                            // hidden, so one left over from an earlier failure stays on screen.
                            if (CollectionUtils.isEmpty(commissionCalculateDtlVos)) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCommissionDetailsActivity.this, result, R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                adapter.notifyDataSetChanged(commissionCalculateDtlVos);
                            }
                            if (CollectionUtils.isNotEmpty(commissionCalculateDtlVos)) {
                                loadErrorViewManager.hide();
                            }
                            // The total is written after every successful load, including an empty
                            // one.
                            refreshView();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SaleCommissionDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(SaleCommissionDetailsActivity.this, result, R.string.loading_fail));
                }
                // Runs for every outcome, so the pull indicator and loading dialog never stay up
                // after a response.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry shows the loading dialog and repeats the same request.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * The header total comes from the passed record's getCalculateCommission, not from summing the
     * loaded lines. It is only set once a load succeeds, and stays unset when there is no record.
     */
    private void refreshView() {
        if (commissionCalculate != null) {
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(commissionCalculate.getCalculateCommission()));
        }
    }

    /**
     * Order matters here. loadErrorViewManager is created before loadData so the callback can use
     * it, and the intent is read before loadData builds its request.
     */
    public void initViews() {
        setTitle(R.string.commission_actual_details);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_sale_commission_details_list));
        showBackKey();
        loadIntentData();

        initAdapter();
        initTotalMoneyView();
        initListView();
        initClick();
        showLoading();
        loadData();// 加载数据
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there depends
        // on it.
        setContentView(R.layout.activity_sale_commission_details);
        initViews();
    }
}
