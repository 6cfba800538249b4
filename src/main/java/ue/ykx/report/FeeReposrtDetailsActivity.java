/*
 * Shows the fee detail list behind one summary row of a fee report, whose name and totals arrive
 * in the launching Intent. readIntentParams picks the report type and its filter array, initViews
 * fills the header and starts the first load, and loadingData sends each load to one of three
 * async tasks by report type. The three load methods share one callback shape: a loadType of 0
 * replaces the adapter's items and resets page to 1, and any other value appends rows and moves
 * page forward. Pull-down, pull-up, reaching the last item and the error view's retry all go
 * through loadingData.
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

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadFactoryReportDetailAsyncTask;
import ue.core.report.asynctask.LoadFeeReportDetailAsyncTask;
import ue.core.report.asynctask.LoadInnerReportDetailAsyncTask;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;

public class FeeReposrtDetailsActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView feeListView;
    private CommonAdapter<FeeDetailReportVo> feeAdapter;
    private LoadErrorViewManager loadErrorManager;
    private TextView customerNameView;
    private TextView totalFeeView;
    private TextView shipmentAmountView;
    private TextView feeRatioView;
    /**
     * Overwritten in readIntentParams by the "fee_report_details_key" extra; only "customer_fee",
     * "inside_fee" and "factory_fee" start a load in loadingData.
     */
    private String reportType = "customer_fee";
    /**
     * Filters sent with customer and factory loads.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Filters sent with inside-fee loads; filled only when reportType is "inside_fee".
     */
    private FieldFilterParameter[] insideFeeParams;
    private FeeReportVo feeReport;
    /**
     * Value passed as loadType for the next later-page load; set to 1 after a fresh load and
     * raised by the callback's count after each appended load.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_report_details);
        // Must run before initViews, which reads feeReport for the header and reportType when the
        // first load starts.
        readIntentParams();
        initViews();
    }

    private void initViews(){
        setTitle(R.string.fee_report_detail);
        showBackKey();
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_report_details));
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        totalFeeView = (TextView) findViewById(R.id.txt_total_fee);
        shipmentAmountView = (TextView) findViewById(R.id.txt_shipment_amount);
        feeRatioView = (TextView) findViewById(R.id.txt_fee_ratio);

        customerNameView.setText(feeReport.getName());
        totalFeeView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getFeeMoney()));
        shipmentAmountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getTotalMoney()));
        // The fee ratio is shown as the formatted number followed by the per_cent string.
        feeRatioView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getFeeRate()) + getString(R.string.per_cent));
        createAdapter();
        initListView();
        // The first load passes 0, so its callback replaces the list, sets page to 1 and dismisses
        // this loading indicator.
        showLoading();
        loadingData(0);
    }

    private void initListView(){
        feeListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_report_details);
        feeListView.setAdapter(feeAdapter);
        feeListView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads from 0, and pull-up, which asks for the next page,
        // both handled in refreshListener.
        feeListView.setMode(PullToRefreshBase.Mode.BOTH);
        feeListView.setOnRefreshListener(refreshListener);
        // Fires with the same page value as a pull-up; loadingData ignores the second call while
        // that page is still loading.
        feeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void createAdapter(){
        feeAdapter = new CommonAdapter<FeeDetailReportVo>(this, R.layout.item_fee_report_details) {
            @Override
            public void convert(int i, ViewHolder holder, FeeDetailReportVo item) {
                // The row label follows the report type: salesman for inside fees, supplier for
                // factory fees, customer for every other type.
                if(reportType.equals("inside_fee")){
                    holder.setText(R.id.tv_name, getString(R.string.salesman_colon));
                }else if(reportType.equals("factory_fee")){
                    holder.setText(R.id.tv_name, getString(R.string.supplier_colon));
                }else{
                    holder.setText(R.id.tv_name, getString(R.string.customer_colon));
                }
                holder.setText(R.id.txt_name, item.getName());
                holder.setText(R.id.txt_total_fee, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getFeeMoney()));
                // Rows alternate backgrounds by position: rows 0, 2, 4 get main_background and
                // rows 1, 3, 5 get background_gray.
                if(i % 2 == 0){
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                }else{
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading indicator and reloads from the start; the load
            // callback's dismissLoading hides it again.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    private void readIntentParams(){
        Intent intent = getIntent();
        feeReport = (FeeReportVo) intent.getSerializableExtra("fee_report_details");
        // The type extra replaces the field's default, so it decides which filter array is filled
        // below and which task loadingData starts.
        reportType = intent.getStringExtra("fee_report_details_key");
        int count = intent.getIntExtra("screen", 0);
        int insideFeeCount = intent.getIntExtra("inside_fee_screen", 0);
        // Both arrays are sized from their counts, but the branch below fills only the one the
        // report type uses.
        mParams = new FieldFilterParameter[count];
        insideFeeParams = new FieldFilterParameter[insideFeeCount];
        if(reportType.equals("inside_fee")){
            if(insideFeeCount > 0){
                // Filters arrive as separate extras keyed by prefix and index; a count of 2 reads
                // "inside_fee_screen0" and "inside_fee_screen1".
                for(int i = 0; i < insideFeeCount; i++){
                    FieldFilterParameter param = (FieldFilterParameter) intent.getSerializableExtra("inside_fee_screen"+String.valueOf(i));
                    insideFeeParams[i] = param;
                }
            }else{
                // With no passed filters, inside-fee loads default to this month: a ge filter on
                // its first second and an le filter on its last second, both as epoch milliseconds
                // from getTime.
                long startTime = DateUtils.getFirstSecondOfThisMonth().getTime();
                long endTime = DateUtils.getLastSecondOfThisMonth().getTime();
                FieldFilterParameter[] params = {new FieldFilterParameter("applys_date", "applys_datebegin_date",null, FieldFilter.ge("startDate", startTime)),
                        new FieldFilterParameter("applys_date", "applys_dateend_date",null, FieldFilter.le("endDate", endTime))};
                insideFeeParams = params;
            }
        }else{
            if(count > 0){
                for(int i = 0; i < count; i++){
                    FieldFilterParameter param = (FieldFilterParameter) intent.getSerializableExtra("screen"+String.valueOf(i));
                    mParams[i] = param;
                }
            }else{
                long startTime = DateUtils.getFirstSecondOfThisMonth().getTime();
                long endTime = DateUtils.getLastSecondOfThisMonth().getTime();
                // With no passed filters the other types use the array DateUtils.backMonthTime
                // builds from this month's first and last second.
                mParams = DateUtils.backMonthTime(startTime, endTime);
            }
        }
    }

    private void loadCustomerFee(final int loadType){
        // Customer fees: the task receives loadType, the summary row's name and mParams.
        LoadFeeReportDetailAsyncTask loadDataAsyncTask = new LoadFeeReportDetailAsyncTask(this, loadType, null, feeReport.getName(), mParams, null);
        loadDataAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeReportDetailAsyncTaskResult, FeeDetailReportVo>(this, loadType) {
            @Override
            public void callback(List<FeeDetailReportVo> data, int count) {
                // Clears the guard only when it still marks this request's page, so a mark left by
                // a newer request is kept.
                if(loadingPage == loadType){
                    loadingPage = -1;
                }
                // A loadType of 0 replaces the list and restarts paging at 1; a later page appends
                // and moves page forward by count, e.g. page 1 plus a count of 20 gives 21.
                if(loadType == 0){
                    feeAdapter.notifyDataSetChanged(data);
                    page = 1;
                }else{
                    feeAdapter.addItems(data);
                    page += count;
                }
                // Ends the pull-to-refresh animation for either direction.
                feeListView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorInfo) {
                // The retry button shows the loading indicator and reloads with loadType 0,
                // replacing the list.
                loadErrorManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadDataAsyncTask.execute();
    }

    private void loadFactoryFee(final int loadType){
        // Factory fees send the same filters as customer fees, mParams, and handle results the
        // same way.
        LoadFactoryReportDetailAsyncTask loadDataAsyncTask = new LoadFactoryReportDetailAsyncTask(this, loadType, null, feeReport.getName(), mParams, null);
        loadDataAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFactoryReportDetailAsyncTaskResult, FeeDetailReportVo>(this, loadType) {
            @Override
            public void callback(List<FeeDetailReportVo> data, int count) {
                if(loadingPage == loadType){
                    loadingPage = -1;
                }
                if(loadType == 0){
                    feeAdapter.notifyDataSetChanged(data);
                    page = 1;
                }else{
                    feeAdapter.addItems(data);
                    page += count;
                }
                feeListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorInfo) {
                loadErrorManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadDataAsyncTask.execute();
    }

    private void loadInsideFee(final int loadType){
        // Inside fees are the only type that sends insideFeeParams instead of mParams.
        LoadInnerReportDetailAsyncTask loadDataAsyncTask = new LoadInnerReportDetailAsyncTask(this, loadType, null, feeReport.getName(), insideFeeParams, null);
        loadDataAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInnerReportDetailAsyncTaskResult, FeeDetailReportVo>(this, loadType) {
            @Override
            public void callback(List<FeeDetailReportVo> data, int count) {
                if(loadingPage == loadType){
                    loadingPage = -1;
                }
                if(loadType == 0){
                    feeAdapter.notifyDataSetChanged(data);
                    page = 1;
                }else{
                    feeAdapter.addItems(data);
                    page += count;
                }
                feeListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorInfo) {
                loadErrorManager.show(errorInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadDataAsyncTask.execute();
    }

    private void loadingData(final int loadType) {
        // A fresh load (0) always runs; a later-page load is skipped when that page is already in
        // flight. E.g. with page 1, pull-up and last-item-visible both call loadingData(1): the
        // first marks loadingPage 1 and starts a task, the second returns, and the callback resets
        // loadingPage to -1.
        if(loadType != 0 && loadType == loadingPage){
            return;
        }
        // Marked before dispatch; a reportType matching none of the three branches still sets the
        // mark but starts no task.
        loadingPage = loadType;
        if(reportType.equals("customer_fee")){
            loadCustomerFee(loadType);
        }else if(reportType.equals("inside_fee")){
            loadInsideFee(loadType);
        }else if(reportType.equals("factory_fee")){
            loadFactoryFee(loadType);
        }
    }
}
