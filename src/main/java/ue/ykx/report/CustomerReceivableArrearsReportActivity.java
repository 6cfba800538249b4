/*
 * Lists per-customer receivable and debt totals in a pull-to-refresh list under a summary header.
 * The intent's type extra picks the source: 49 loads the receivable report and 50 the debt report,
 * and both feed the same paging and binding path in appendReportData; any other value starts no
 * load. Later pages are fetched by clicking a footer view, with the pageIndex field holding the
 * next page to request. Failures show a retry view that reloads page 0 of the same report.
 * initData runs first so the type, sort orders and unit strings are set before views are built or
 * a load starts.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerDebtReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerReceivableReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerDebtReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerReceivableReportAsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class CustomerReceivableArrearsReportActivity extends BaseActivity {


    /**
     * Report selector read from the intent, -1 when missing; checked in onCreate and on every
     * footer click.
     */
    private int type;
    private CommonAdapter<CustomerReceivableAndDebtReportVo> adapter;
    private TextView receivableText;
    private TextView arrearsText;
    private TextView arrearsNumText;
    /**
     * Prefix placed before every money amount, in both the summary header and the rows.
     */
    private String currencySymbol;

    private PullToRefreshSwipeMenuListView listView;
    private View footerView;
    /**
     * Suffix appended to each row's debt bill count.
     */
    private String penUnit;
    /**
     * Next page to request, with 0 as the first page. appendReportData sets it to 1 after page 0
     * and adds one after each later page, so loads of pages 0, 1 and 2 leave it at 3.
     */
    private int pageIndex;
    /**
     * Sort order passed to both report tasks; initData sets it to the receivable-money-descending
     * orders.
     */
    private FieldOrder[] orders;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * A pull from the start only ends the refresh indicator; it requests no data.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView>
                                      refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * pageIndex here is the page that was requested, not the field. Page 0 replaces the whole list
     * and shows the footer; a later page is appended, and the footer is hidden once such a page
     * comes back empty. An empty page gives a no-data toast on page 0 and a no-more-data toast
     * otherwise. The summary header is only updated when a count object is returned.
     */
    private void appendReportData(int pageIndex, List<CustomerReceivableAndDebtReportVo> reports, CustomerReceivableAndDebtReportCountVo countReport) {
        if (pageIndex == 0) {
            this.pageIndex = 1;
            adapter.notifyDataSetChanged(reports);
            footerView.setVisibility(View.VISIBLE);
        } else {
            // Example: after page 0 the field is 1; the footer then requests page 1, and success
            // here raises the field to 2.
            this.pageIndex++;
            adapter.addItems(reports);
            if (reports.size() == 0) {
                footerView.setVisibility(View.GONE);
            }
        }
        if (CollectionUtils.isEmpty(reports)) {
            if (pageIndex == 0) {
                ToastUtils.showShort(R.string.no_data);
            } else {
                ToastUtils.showShort(R.string.no_more_data);
            }
        }
        if (countReport != null) {
            showCountSummary(countReport);
        }
    }

    /**
     * Money totals use the smart thousand grouping behind the currency prefix; the bill count is
     * shown as an integer without the unit suffix the rows carry.
     */
    private void showCountSummary(CustomerReceivableAndDebtReportCountVo countReport) {
        receivableText.setText(currencySymbol
                +NumberFormatUtils.formatToSmartGroupThousandDecimal(countReport.getTotalReceivableMoney()));
        arrearsText.setText(currencySymbol
                +NumberFormatUtils.formatToSmartGroupThousandDecimal(countReport.getTotalDebtMoney()));
        arrearsNumText.setText(NumberFormatUtils.formatToInteger(countReport.getTotalDebtBills()));
    }


    /**
     * pageIndex is final so the callback can pass the requested page on to appendReportData. The
     * task gets null as its third argument together with the shared orders.
     */
    private void loadReceivableReport(final int pageIndex) {
        LoadCustomerReceivableReportAsyncTask loadCustomerDebtReportAsyncTask =
                new LoadCustomerReceivableReportAsyncTask(this, pageIndex, null, orders);
        loadCustomerDebtReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerReceivableReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerReceivableReportAsyncTaskResult loadCustomerReceivableReportAsyncTaskResult) {
                if (loadCustomerReceivableReportAsyncTaskResult != null) {
                    switch (loadCustomerReceivableReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CustomerReceivableAndDebtReportVo> receivableReports
                                    = loadCustomerReceivableReportAsyncTaskResult.getCustomerReceivableAndDebtReportVos();
                            CustomerReceivableAndDebtReportCountVo countReport
                                    = loadCustomerReceivableReportAsyncTaskResult.getCustomerReceivableAndDebtReportCountVo();
                            // Receivable and debt results share the same list and count types, so
                            // one append method serves both reports.
                            appendReportData(pageIndex, receivableReports, countReport);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils, which reports back
                            // through loadError so the retry view is shown.
                            AsyncTaskUtils.handleMessage(CustomerReceivableArrearsReportActivity.this,
                                    loadCustomerReceivableReportAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // With no result object, the fallback loading_fail text is shown both as a
                    // long toast and in the error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            CustomerReceivableArrearsReportActivity.this, loadCustomerReceivableReportAsyncTaskResult,
                            R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, loadCustomerReceivableReportAsyncTaskResult, R.string.loading_fail));
                }
                // Runs on every outcome so that neither the pull indicator nor the loading dialog
                // stays visible.
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry always restarts at page 0, which replaces the list instead of
                        // appending to it.
                        loadReceivableReport(0);
                    }
                });
            }
        });
        loadCustomerDebtReportAsyncTask.execute();
    }

    /**
     * Follows the same path as loadReceivableReport but uses the debt task; its retry view reloads
     * debt page 0.
     */
    private void loadDebtReport(final int pageIndex) {
        LoadCustomerDebtReportAsyncTask loadCustomerDebtReportAsyncTask
                = new LoadCustomerDebtReportAsyncTask(this, pageIndex, null, orders);
        loadCustomerDebtReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDebtReportAsyncTaskResult>() {

            @Override
            public void action(LoadCustomerDebtReportAsyncTaskResult loadCustomerDebtReportAsyncTaskResult) {
                if (loadCustomerDebtReportAsyncTaskResult != null) {
                    switch (loadCustomerDebtReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CustomerReceivableAndDebtReportVo> reports
                                    = loadCustomerDebtReportAsyncTaskResult.getCustomerReceivableAndDebtReportVos();
                            CustomerReceivableAndDebtReportCountVo countReport
                                    = loadCustomerDebtReportAsyncTaskResult.getCustomerReceivableAndDebtReportCountVo();
                            appendReportData(pageIndex, reports, countReport);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CustomerReceivableArrearsReportActivity.this,
                                    loadCustomerDebtReportAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(
                            AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this,
                                    loadCustomerDebtReportAsyncTaskResult, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, loadCustomerDebtReportAsyncTaskResult, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadDebtReport(0);
                    }
                });
            }
        });
        loadCustomerDebtReportAsyncTask.execute();
    }

    private void initData() {
        currencySymbol = getString(R.string.rmb_tab);
        penUnit = getString(R.string.pen);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        // The title is the same receivable title whichever type was requested.
        setTitle(R.string.accounts_receivable);
        // Debt loads also use these receivable-money-descending orders.
        orders = LoadCustomerReceivableReportAsyncTask.receivableMoneyDescOrders;
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_customer_receivable_arrears_report);
        // Only pull-from-start is enabled; further pages come from the footer click, not from
        // pulling at the end.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(onRefreshListener);
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);
        // The footer requests the page stored in pageIndex for the current type; a type other than
        // 49 or 50 shows the loading indicator but starts no task.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                switch (type) {
                    case 49:
                        loadReceivableReport(pageIndex);
                        break;
                    case 50:
                        loadDebtReport(pageIndex);
                        break;
                }
            }
        });
        // adapter must already exist here, which is why createAdapter runs before initListView in
        // initViews.
        listView.setAdapter(adapter);
    }

    private void initViews() {
        showBackKey();
        findCountViews();
        createAdapter();
        initListView();
        // Built last because it wraps listView, which initListView assigns.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }


    private void findCountViews() {
        receivableText = (TextView) findViewById(R.id.txt_now_receivable);
        arrearsText = (TextView) findViewById(R.id.txt_now_arrears);
        arrearsNumText = (TextView) findViewById(R.id.txt_arrears_num);
    }

    private void createAdapter() {
        adapter = new CommonAdapter<CustomerReceivableAndDebtReportVo>(this,
                R.layout.item_customer_receivable_arrears_report) {
            @Override
            public void convert(int position, ViewHolder holder, CustomerReceivableAndDebtReportVo customerReceivableAndDebtReportVo) {
                // Row numbers are 1-based: position 0 shows 1.
                holder.setText(R.id.txt_code, ObjectUtils.toString(Integer.valueOf(position+1)));
                holder.setText(R.id.txt_customer_name, customerReceivableAndDebtReportVo.getName());
                holder.setText(R.id.txt_now_receivable,
                        currencySymbol+NumberFormatUtils.formatToSmartGroupThousandDecimal(customerReceivableAndDebtReportVo.getReceivableMoney()));
                holder.setText(R.id.txt_now_arrears,
                        currencySymbol+NumberFormatUtils.formatToSmartGroupThousandDecimal(customerReceivableAndDebtReportVo.getDebtMoney()));
                holder.setText(R.id.txt_arrears_num,
                        NumberFormatUtils.formatToInteger(customerReceivableAndDebtReportVo.getDebtBills())+penUnit);
                // Rows alternate backgrounds, with even positions (the first, third and so on)
                // using main_background and odd ones background_gray. Both branches set a colour,
                // so every row gets one explicitly.
                if(position%2 == 0){
                    holder.setBackground(R.id.layout_back,R.color.main_background);
                }else {
                    holder.setBackground(R.id.layout_back,R.color.background_gray);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_receivable_arrears_report);
        initData();
        initViews();
        // Shown before the first load; every callback dismisses it.
        showLoading();
        // Same type dispatch as the footer click, and only 49 and 50 start a load.
        switch (type) {
            case 49:
                loadReceivableReport(0);
                break;
            case 50:
                loadDebtReport(0);
                break;
        }

    }
}
