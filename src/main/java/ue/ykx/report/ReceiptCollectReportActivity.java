/*
 * Shows a receipt summary screen: a pull-to-refresh expandable list whose groups are per-month
 * totals (built from year and month) and whose children are daily totals, above overall receipt
 * and fee figures. onCreate reads an optional salesman or customer filter from the intent, builds
 * the views and requests page 0 through loadingData, whose callback hands the rows to
 * showReceiptTotals. Tapping a month loads its days on first use via loadDailyReceipts, and
 * tapping a day opens DayReceiptActivity with the same filter. The filter ids, pageIndex and the
 * adapter are shared by every callback, so the views and adapter must exist before any load
 * starts.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReceiptTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.ReceiptCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 收款汇总
 */
public class ReceiptCollectReportActivity extends BaseActivity implements View.OnClickListener{

    private String customerId; // 客户Id
    private String salesmanId; // 业务员Id
    private String customerName; // 客户名
    private String salesmanName; // 业务员名
    /**
     * Read once in onCreate; initView compares it with the director role to choose the title.
     */
    private EnterpriseUser.Role userRole;
    /**
     * Next page to request on pull-up; it only grows, by one for each successful response that
     * carries rows.
     */
    private int pageIndex;

    // 视图
    private PullToRefreshExpandableListView listView;
    private LinearLayout salesmanLayout; // 业务员条件布局
    private TextView salesmanLabel;
    private TextView salesmanValueView;
    private TextView receiptTotalView;
    private TextView feeTotalView;
    private SelectCustomerManager customerSelectManager;
    private SelectSalesmanManager salesmanSelectManager;
    private LoadErrorViewManager loadErrorManager;

    // 适配器
    private ReceiptCollectAdapter collectAdapter;

    // 异步任务
    private LoadReceiptTotalListAsyncTask totalListTask;
    private LoadReceiptTotalDailyListAsyncTask dailyListTask;

    /**
     * Position of the last tapped group, or -1 when the last tap closed the group that was open.
     */
    private int expandedGroupIndex = -1;

    /**
     * Toggles expandedGroupIndex: with it at 2, tapping group 2 sets -1, while tapping group 3
     * sets 3.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            if (groupPosition == expandedGroupIndex) {
                expandedGroupIndex = -1;
            } else {
                expandedGroupIndex = groupPosition;
            }
            ReceiptCollectModel model = collectAdapter.getGroup(groupPosition);

            // Day rows are fetched only the first time a month is opened; once a successful load
            // stores them, later taps skip the request.
            if (model.getReceiptTotalDayVos() == null) {
                // 加载数据
                showLoading();
                loadDailyReceipts(model, groupPosition);
            }
            collectAdapter.notifyDataSetChanged();
            // Returning false leaves the default expand or collapse to the list view itself.
            return false;
        }
    };

    /**
     * Opens the day detail screen, passing the chosen day and the current customer and salesman
     * filter.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            ReceiptCollectModel model = collectAdapter
                    .getGroup(groupPosition);
            if (model != null) {
                Bundle bundle = new Bundle();
                ReceiptTotalDayVo vo = model.getReceiptTotalDayChild(childPosition);
                // Without a day row at that position the date key is left out and only the filter
                // is sent.
                if (vo != null) {
                    bundle.putString("receipt_total_day", vo.getReceiptDate());
                }
                bundle.putString("customer_id", customerId);
                // The key keeps the same spelling that onCreate reads, so both screens exchange
                // the salesman id under one name.
                bundle.putString("saleman_id", salesmanId);
                startActivity(DayReceiptActivity.class, bundle);
            }
            return false;
        }
    };

    /**
     * Pull-down reloads from page 0; pull-up asks for pageIndex, the page after the last one that
     * returned rows.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener =new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData(pageIndex);
       }
    };

    /**
     * Wraps each non-null month row in a ReceiptCollectModel and gives the adapter the new list; a
     * null row list yields an empty one.
     */
    private void showReceiptTotals(List<ReceiptTotalVo> receiptTotalVos, CountVo cVo) {
        List<ReceiptCollectModel> models = new ArrayList<ReceiptCollectModel>();
        if (receiptTotalVos != null) {
            for(int i=0; i<receiptTotalVos.size(); i++){
                ReceiptTotalVo vo = receiptTotalVos.get(i);
                if(vo != null){
                    ReceiptCollectModel model = new ReceiptCollectModel(vo);
                    models.add(model);
                }
            }
        }
        collectAdapter.notifyDataSetChanged(models);

        // With no count object the totals shown before stay on screen.
        if(cVo != null) {
            receiptTotalView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(cVo.getTotalReceiptMoney()));
            feeTotalView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(cVo.getFeeMoney()));
        }

    }

    /**
     * Fetches the daily rows of one month group. Salesman takes precedence over customer here;
     * with neither set, the month is loaded unfiltered.
     */
    private void loadDailyReceipts(final ReceiptCollectModel sumModel,
                                   final int groupIndex) {
        if(StringUtils.isNotEmpty(salesmanId)){
            dailyListTask = new LoadReceiptTotalDailyListAsyncTask(ReceiptCollectReportActivity.this, null, sumModel.getYear(), sumModel.getMonth(), null, salesmanId);
        }else if(StringUtils.isNotEmpty(customerId)){
            dailyListTask = new LoadReceiptTotalDailyListAsyncTask(ReceiptCollectReportActivity.this, null, sumModel.getYear(), sumModel.getMonth(), customerId);
        }else{
            dailyListTask = new LoadReceiptTotalDailyListAsyncTask(ReceiptCollectReportActivity.this, null, sumModel.getYear(), sumModel.getMonth());
        }

        // The callback runs with the loading dialog that the group click opened, and closes it
        // whatever the outcome.
        dailyListTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalDailyListAsyncTaskResult>() {

            @Override
            public void action(
                    LoadReceiptTotalDailyListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<ReceiptTotalDayVo> receiptTotalDayVos = result.getReceiptTotalDayVos();
                            // Storing the day rows here is what makes getReceiptTotalDayVos
                            // non-null, so a failed request leaves the month to be fetched again
                            // on its next tap.
                            sumModel.setReceiptTotalDays(receiptTotalDayVos);
                            collectAdapter.notifyDataSetChanged();
                            // Expands the group once its children exist, so the days appear even
                            // if the tap's own expansion happened while the list was empty.
                            listView.expandGroup(groupIndex);
                            sumModel.setIsSucceed(true);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceiptCollectReportActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorInfoResId) {
                                            // The failure and its message stay on the month model
                                            // rather than in a toast.
                                            sumModel.setIsSucceed(false);
                                            sumModel.setErrorInfoResId(errorInfoResId);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result means no status to read, so only a generic loading failure is
                    // shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            ReceiptCollectReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        dailyListTask.execute();
    }

    private void initClick() {
        salesmanLayout.setOnClickListener(this);
    }

    private void initListView() {
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_receipt_collect);
        collectAdapter = new ReceiptCollectAdapter(ReceiptCollectReportActivity.this);
        listView.setAdapter(collectAdapter);
        // Both pull directions are enabled because refreshListener handles pull-down and pull-up
        // separately.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    private void initView() {
        // Directors get a second title resource beside the report name.
        if(userRole.equals(EnterpriseUser.Role.director)){
            setTitle(R.string.receipt_collect, R.string.apartment);
        }else{
            setTitle(R.string.receipt_collect);
        }
        this.showBackKey();
        salesmanLayout = (LinearLayout) findViewById(R.id.ll_salesman_rcr);
        // Summary views are bound before the list because they only depend on names read in
        // onCreate.
        initSummaryViews();
        initListView();
        initClick();

        customerSelectManager = new SelectCustomerManager(this, false);
        salesmanSelectManager = new SelectSalesmanManager(this, false, true);
        // Created after initListView because it is attached to the list view that must already
        // exist.
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    private void initSummaryViews() {
        receiptTotalView = (TextView) findViewById(R.id.txt_all_receipt);
        feeTotalView = (TextView) findViewById(R.id.txt_all_fee);
        salesmanLabel = (TextView) findViewById(R.id.tv_salesman_rcr);
        salesmanValueView = (TextView) findViewById(R.id.txt_salesman_rcr);
        // When both names arrive, the customer block runs second and its label and name win on
        // screen, although loads filter by salesman first.
        if (StringUtils.isNotEmpty(salesmanName)) {
            salesmanLabel.setText("业务员:");
            salesmanValueView.setText(salesmanName);
        }
        if(StringUtils.isNotEmpty(customerName)) {
            salesmanLabel.setText("客户名称:");
            salesmanValueView.setText(customerName);
        }
    }

    /**
     * Loads one page of month totals with the same filter order as loadDailyReceipts: salesman id
     * first, then customer id, else unfiltered. pageNo only steers messages and error handling in
     * the callback.
     */
    private void loadingData(final int pageNo) {
        if(StringUtils.isNotEmpty(salesmanId)){
            totalListTask = new LoadReceiptTotalListAsyncTask(ReceiptCollectReportActivity.this, null, null, salesmanId);
        }else if(StringUtils.isNotEmpty(customerId)){
            totalListTask = new LoadReceiptTotalListAsyncTask(ReceiptCollectReportActivity.this, null, customerId);
        }else{
            totalListTask = new LoadReceiptTotalListAsyncTask(ReceiptCollectReportActivity.this, null);
        }

        totalListTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalListAsyncTaskResult>() {

            @Override
            public void action(LoadReceiptTotalListAsyncTaskResult result) {
                if(result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<ReceiptTotalVo> receiptTotalVos = result.getReceiptTotalVos();
                            CountVo cVo = result.getCountVo();
                            // An empty response does not advance pageIndex; page 0 reports no
                            // data, any later page reports no more data.
                            if (receiptTotalVos == null || receiptTotalVos.size() == 0) {
                                if (pageNo == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity.this,
                                            result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity.this,
                                            result, R.string.no_more_data));
                                }
                            } else {
                                pageIndex++;
                            }
                            // Runs for empty responses too, so the adapter receives an empty list
                            // and the error view is hidden.
                            showReceiptTotals(receiptTotalVos, cVo);
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceiptCollectReportActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorInfoResId) {
                                            // Errors on later pages keep the rows already shown;
                                            // only a failed first page swaps in the error view.
                                            if (pageNo == 0) {
                                                showLoadError(errorInfoResId);
                                            }
                                        }
                                    });
                            break;
                    }
                }else{
                    // Page 0 gets the error view with its retry, and every page also gets a toast.
                    if (pageNo == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity.this, null, R.string.loading_fail));
                }
                // Stops the pull animation and loading dialog on every path, success or failure.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button shows the loading dialog and reloads from page 0, repeating the
            // startup sequence.
            public void showLoadError(String errorInfo) {
                loadErrorManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        totalListTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_salesman_rcr:
                // The single filter layout opens the salesman picker when a salesman was given,
                // otherwise the customer picker when a customer was given, and does nothing with
                // neither.
                if(StringUtils.isNotEmpty(salesmanId) || StringUtils.isNotEmpty(salesmanName)){
                    salesmanSelectManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                            // Choosing a salesman replaces the shown name and reloads from page 0;
                            // a null choice changes nothing.
                            if (enterpriseUserVo != null) {
                                salesmanId = enterpriseUserVo.getId();
                                salesmanName = enterpriseUserVo.getName();
                                salesmanValueView.setText(ObjectUtils.toString(salesmanName));
                                loadingData(0);
                            }
                            return true;
                        }
                    });
                    break;
                }
                if(StringUtils.isNotEmpty(customerId) || StringUtils.isNotEmpty(customerName)){
                    customerSelectManager.show(new SelectCustomerFragment.SelectCustomerCallback() {

                        @Override
                        public boolean callback(Customer customer) {
                            // Choosing a customer updates the filter and label, then reloads from
                            // page 0.
                            if (customer != null) {
                                customerId = customer.getId();
                                customerName = customer.getName();
                                salesmanValueView.setText(ObjectUtils.toString(customerName));
                                loadingData(0);
                            }
                            return true;
                        }
                    }, salesmanId, 130);
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_collect_report);
        // Extras are read before initView because initSummaryViews shows the names and the title
        // depends on userRole.
        customerId = getIntent().getStringExtra("customer_id");
        salesmanId = getIntent().getStringExtra("saleman_id");
        customerName = getIntent().getStringExtra("customer_name");
        salesmanName = getIntent().getStringExtra("saleman_name");
        userRole = PrincipalUtils.getLastRole(this);
        initView();
        // The first load opens the loading dialog that its callback later dismisses.
        showLoading();
        loadingData(0);
    }
}
