/*
 * Shows a monthly report screen in one of two modes chosen by the intent's "type" extra. Mode 47
 * lists target completion rows (receivable money, objective, rate). Mode 48 lists comparison rows
 * (current money, same-period money, change). onCreate reads the mode, builds the matching adapter
 * and header labels, sets a descending order on the tag3 column and a filter from the start of the
 * current month, then loads page 0. Tabs change the grouping dimension, the tag3 to tag5 buttons
 * change the order and the date text picks a month; each replaces shared state (dimension, orders,
 * filters) and reloads from page 0.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadConcurrentComparisonAsyncTask;
import ue.core.report.asynctask.LoadTargetCompletionAsyncTask;
import ue.core.report.asynctask.result.LoadConcurrentComparisonAsyncTaskResult;
import ue.core.report.asynctask.result.LoadTargetCompletionAsyncTaskResult;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

public class MonthFinishAndConcurrentComparisonReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Year shown in the date text and passed to the month dialog; updated whenever a month is
     * picked.
     */
    private int currentYear;
    /**
     * Pads the month to two digits after one is added, so a stored month of 2 prints as "03" and
     * 11 prints as "12".
     */
    private Format monthFormat;
    private OrderButton tag3Button;
    private OrderButton tag4Button;
    private OrderButton tag5Button;
    private OrderButton tag2Button;
    private TextView tab0View;
    private TextView tab1View;
    private TextView tab2View;
    private TextView tab3View;
    /**
     * Query filters sent with every load; starts as a lower bound at the first second of the
     * current month and is replaced by backTime.
     */
    private FieldFilter[] filters;
    /**
     * Sort order sent with every load; set first by initDefaultOrder and afterwards by
     * selectOrder.
     */
    private FieldOrder[] orders;
    /**
     * Zero-based month in the same range as Calendar.MONTH; one is added whenever it is displayed.
     */
    private int month;
    private CommonAdapter<TargetCompletionVo> targetCompletionAdapter;
    /**
     * Grouping key sent to both loaders; the target completion adapter also checks it for
     * "department" to label rows without a name.
     */
    private String dimension;
    /**
     * Field name that both the start-of-month filter and the backTime filter are built on.
     */
    private String dateField = "selectDate";
    private PullToRefreshSwipeMenuListView listView;
    private String currencySymbol;
    private String percentSign;
    /**
     * Header button that currently shows a sort arrow, so selectOrder can clear it when a
     * different button is chosen.
     */
    private OrderButton selectedOrderButton;
    /**
     * Next page index for the footer's load-more; a page 0 success sets it to 1 and each later
     * success adds one.
     */
    private int currentPage;
    /**
     * Footer row that also acts as the load-more button; hidden once a later page comes back empty
     * and shown again on the next page 0 success.
     */
    private View footerView;
    private CommonAdapter<ConcurrentComparisonVo> concurrentComparisonAdapter;
    private TextView tag1Value;
    private TextView tag1Label;
    private TextView tag0Label;
    private TextView tag0Value;
    private TextView dateText;
    /**
     * Mode read from the intent, defaulting to -1; only 47 and 48 have branches, so any other
     * value builds no adapter and loads nothing.
     */
    private int reportType ;
    private LoadErrorViewManager loadErrorViewManager;



    /**
     * Pulling only ends the refresh indicator; this listener does not call loadingData.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * Chooses the "no data" fallback for the first page and "no more data" for later pages,
     * passing the result and that fallback to AsyncTaskUtils.getMessageString.
     */
    private void showEmptyMessage(AsyncTaskResult result, int page) {
        if(page == 0){
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        }else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * Summary for mode 48: tag0 gets the month's order money with the currency symbol and tag1 the
     * same-period change as a percent, matching the labels set in initHeaderViews.
     */
    private void setConcurrentSummary(ConcurrentComparisonCountVo vo) {
        tag0Value.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getMonthOrderMoney()));
        tag1Value.setText(NumberFormatUtils.formatToDecimal(vo.getOverSamePeriod()) +percentSign);
    }

    /**
     * Summary for mode 47 in the opposite order: the rate as a percent goes in tag0 and the
     * objective as money in tag1.
     */
    private void setTargetSummary(TargetCompletionCountVo vo){
        tag0Value.setText(NumberFormatUtils.formatToDecimal(vo.getRate()) + percentSign);
        tag1Value.setText(currencySymbol+NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getObjective()));

    }

    /**
     * A checked button sorts descending and an unchecked one sorts ascending. Only tag3 to tag5
     * map to an order array (of the target completion's columns for type 47, of the comparison's
     * for 48), so any other id keeps the current orders. Picking a different button
     * clears the old button's arrow before the list reloads from page 0.
     */
    private void selectOrder(OrderButton button) {
        int order;
        if (button.isChecked()) {
            order = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.tv_tag3:
                    // Example: a checked tag3 in mode 48 selects creceivableMoneyDescOrders; in
                    // mode 47 it selects receivableMoneyDescOrders.
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.receivableMoneyDescOrders : LoadConcurrentComparisonAsyncTask.creceivableMoneyDescOrders;
                    break;
                case R.id.tv_tag4:
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.objectiveDescOrders : LoadConcurrentComparisonAsyncTask.lreceivableMoneyDescOrders;
                    break;
                case R.id.tv_tag5:
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.rateDescOrders : LoadConcurrentComparisonAsyncTask.overSamePeriodDescOrders;
                    break;
            }
        } else {
            order = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.tv_tag3:
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.receivableMoneyAscOrders : LoadConcurrentComparisonAsyncTask.creceivableMoneyAscOrders;
                    break;
                case R.id.tv_tag4:
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.objectiveAscOrders : LoadConcurrentComparisonAsyncTask.lreceivableMoneyAscOrders;
                    break;
                case R.id.tv_tag5:
                    orders = reportType == 47 ? LoadTargetCompletionAsyncTask.rateAscOrders : LoadConcurrentComparisonAsyncTask.overSamePeriodAscOrders;
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }
        // Clicking the same button again skips the clear above and only swaps its arrow to match
        // its new checked state.
        button.orderSelectOn(order);
        selectedOrderButton = button;
        loadingData(0);
    }

    /**
     * Loads one page of comparison rows using the current dimension, filters and orders. The
     * callback replaces or appends rows, moves the page counter, sets the footer and the summary,
     * and finally ends the refresh and loading indicators.
     */
    private void loadConcurrentComparison(final int page) {
        final LoadConcurrentComparisonAsyncTask asyncTask = new LoadConcurrentComparisonAsyncTask(MonthFinishAndConcurrentComparisonReportActivity.this, dimension, page, filters, orders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadConcurrentComparisonAsyncTaskResult>() {
            // The retry handler on the error view reloads from page 0, which also resets
            // currentPage and shows the footer again.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }

            @Override
            public void action(LoadConcurrentComparisonAsyncTaskResult result) {
                if (result!=null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            List<ConcurrentComparisonVo> concurrentComparisonVoList = result.getConcurrentComparisonVos();
                            ConcurrentComparisonCountVo countVo = result.getConcurrentComparisonCountVo();
                            // Page 0 replaces all rows. Example: the first load sets currentPage
                            // to 1, so the footer then requests page 1, and that success makes
                            // currentPage 2.
                            if(page == 0){
                                currentPage = 1;
                                concurrentComparisonAdapter.notifyDataSetChanged(concurrentComparisonVoList);
                                footerView.setVisibility(View.VISIBLE);
                            }else {
                                // Later pages are appended. An empty page still advances
                                // currentPage but hides the footer, so no further pages can be
                                // requested from it.
                                currentPage++;
                                concurrentComparisonAdapter.addItems(concurrentComparisonVoList);
                                if(concurrentComparisonVoList.size() == 0){
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            // isEmpty is true for both null and empty lists; the toast text
                            // depends on whether this was the first page.
                            if (CollectionUtils.isEmpty(concurrentComparisonVoList)){
                                showEmptyMessage(result,page);
                            }
                            // When the result carries no count object, the summary keeps its
                            // previous values.
                            if (countVo != null){
                                setConcurrentSummary(countVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        // Any status other than SUCCESS goes to AsyncTaskUtils.handleMessage,
                        // which is given an error callback that shows the retry view.
                        default:
                            AsyncTaskUtils.handleMessage(MonthFinishAndConcurrentComparisonReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                }else {
                    // A null result shows a long toast and the retry view, both built from the
                    // loading_fail fallback string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                }
                // Runs on every outcome, so neither the pull indicator nor the loading dialog is
                // left showing.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Sets dimension and the tag2 header text for a tab. Both mode branches map the tabs the same
     * way: tab0 to saleman, tab1 to brand, tab2 to department and tab3 to customer. An unknown
     * mode or view id leaves both unchanged. It does not reload; onClick calls loadingData
     * afterwards.
     */
    private void selectDimension(int viewId) {
        switch (reportType){
            case 47:
                switch (viewId) {
                    case R.id.tv_tab0:
                        dimension = "saleman";
                        tag2Button.setText(R.string.salesman);
                        break;
                    case R.id.tv_tab1:
                        dimension = "brand";
                        tag2Button.setText(R.string.brand);
                        break;
                    case R.id.tv_tab2:
                        dimension = "department";
                        tag2Button.setText(R.string.department);
                        break;
                    case R.id.tv_tab3:
                        dimension = "customer";
                        tag2Button.setText(R.string.customer);
                        break;
                }
                break;
            case 48:
                switch (viewId) {
                    case R.id.tv_tab0:
                        dimension = "saleman";
                        tag2Button.setText(R.string.salesman);
                        break;
                    case R.id.tv_tab1:
                        dimension = "brand";
                        tag2Button.setText(R.string.brand);
                        break;
                    case R.id.tv_tab2:
                        dimension = "department";
                        tag2Button.setText(R.string.department);
                        break;
                    case R.id.tv_tab3:
                        dimension = "customer";
                        tag2Button.setText(R.string.customer);
                        break;
                }
                break;
        }


    }

    /**
     * Same flow as loadConcurrentComparison, but it uses target completion rows, its own adapter
     * and result types, and setTargetSummary.
     */
    private void loadTargetCompletion(final int page) {
        final LoadTargetCompletionAsyncTask asyncTask = new LoadTargetCompletionAsyncTask(MonthFinishAndConcurrentComparisonReportActivity.this, dimension, page, filters, orders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTargetCompletionAsyncTaskResult>() {
            // Retry reloads page 0, the same way as in the comparison loader.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }

            @Override
            public void action(LoadTargetCompletionAsyncTaskResult result) {
                if (result!=null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            List<TargetCompletionVo> targetCompletionVoList = result.getTargetCompletionVos();
                            TargetCompletionCountVo countVo = result.getTargetCompletionCountVo();
                            // Page 0 replaces the rows and sets currentPage to 1; later pages
                            // append and advance it, and an empty later page hides the footer.
                            if(page == 0){
                                currentPage = 1;
                                targetCompletionAdapter.notifyDataSetChanged(targetCompletionVoList);
                                footerView.setVisibility(View.VISIBLE);
                            }else {
                                currentPage++;
                                targetCompletionAdapter.addItems(targetCompletionVoList);
                                if(targetCompletionVoList.size() == 0){
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(targetCompletionVoList)){
                                showEmptyMessage(result,page);
                            }
                            if (countVo != null){
                                setTargetSummary(countVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(MonthFinishAndConcurrentComparisonReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                }else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Resets all four tabs to gray text on the normal background, then gives the chosen one
     * highlighted text and a red underline, so only one tab looks selected.
     */
    private void highlightTab(TextView tabSelect) {
        tab0View.setTextColor(getColorValue(R.color.gray_text));
        tab1View.setTextColor(getColorValue(R.color.gray_text));
        tab2View.setTextColor(getColorValue(R.color.gray_text));
        tab3View.setTextColor(getColorValue(R.color.gray_text));

        tab0View.setBackgroundResource(R.color.normality_color);
        tab1View.setBackgroundResource(R.color.normality_color);
        tab2View.setBackgroundResource(R.color.normality_color);
        tab3View.setBackgroundResource(R.color.normality_color);

        tabSelect.setTextColor(getColorValue(R.color.num_text));
        tabSelect.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Routes the date text, the four tabs and the three sortable headers to onClick; tag2 gets no
     * listener here, so it never changes the order.
     */
    private void initClick() {
        setViewClickListener(R.id.txt_date, this);
        setViewClickListener(R.id.tv_tab0, this);
        setViewClickListener(R.id.tv_tab1, this);
        setViewClickListener(R.id.tv_tab2, this);
        setViewClickListener(R.id.tv_tab3, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.tv_tag5, this);
    }

    /**
     * Must run before initViews, because reportType decides the adapter, list and header setup
     * there. Mode 47 starts grouped by saleman and mode 48 by brand, matching the tab highlighted
     * in initHeaderViews.
     */
    private void initData() {
        currencySymbol = getString(R.string.rmb_tab);
        percentSign = getString(R.string.per_cent);
        reportType = getIntent().getIntExtra("type",-1);
        switch (reportType){
            case 47:
                setTitle(R.string.monty_pr);
                dimension = "saleman";
                break;
            case 48:
                setTitle(R.string.period_contrast);
                dimension = "brand";
                break;
        }

    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_month_finish_and_concurrent_comparison);

        // Only pulling from the top is enabled; further pages come from the footer instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        footerView = View.inflate(this,R.layout.footer_report, null);
        listView.addFooterView(footerView);
        // The footer asks for currentPage, which is the page after the ones already loaded.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadingData(currentPage);
            }
        });
        // The adapter must already exist when this runs, so initViews creates it before calling
        // this method.
        switch (reportType){
            case 47:
                listView.setAdapter(targetCompletionAdapter);
                break;
            case 48:
                listView.setAdapter(concurrentComparisonAdapter);
                break;
        }

    }

    /**
     * Order matters here. Header views are bound before anything uses them. The adapter is created
     * before initListView attaches it. The default order is set before onCreate's first load. The
     * error view manager is created last because it needs listView.
     */
    private void initViews() {
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        showBackKey();
        initHeaderViews();
        switch (reportType){
            case 47:
                createTargetCompletionAdapter();
                break;
            case 48:
                createConcurrentComparisonAdapter();
                break;
        }

        initListView();
        initClick();
        initDefaultOrder();
        this.loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initHeaderViews() {
        monthFormat = new DecimalFormat("00");
        currentYear = DateUtils.currentYear();
        // Stores currentMonth minus one, so month is zero-based like Calendar.MONTH and the
        // display adds one back.
        month = DateUtils.currentMonth() - 1;
        dateText = (TextView) findViewById(R.id.txt_date);
        dateText.setText(currentYear + getString(R.string.year) + monthFormat.format(month + 1) + getString(R.string.month2));
        tag0Label = (TextView) findViewById(R.id.tv_tag0);
        tag0Value = (TextView) findViewById(R.id.txt_tag0);
        tag1Label = (TextView) findViewById(R.id.tv_tag1);
        tag1Value = (TextView) findViewById(R.id.txt_tag1);
        tag2Button = (OrderButton) findViewById(R.id.tv_tag2);
        tag3Button = (OrderButton) findViewById(R.id.tv_tag3);
        tag4Button = (OrderButton) findViewById(R.id.tv_tag4);
        tag5Button = (OrderButton) findViewById(R.id.tv_tag5);
        tab0View = (TextView) findViewById(R.id.tv_tab0);
        tab1View = (TextView) findViewById(R.id.tv_tab1);
        tab2View = (TextView) findViewById(R.id.tv_tab2);
        tab3View = (TextView) findViewById(R.id.tv_tab3);
        switch (reportType){
            case 47:
                tab0View.setVisibility(View.VISIBLE);
                tab0View.setBackgroundResource(R.drawable.underline_red_bottom);
                tab0View.setTextColor(getColorValue(R.color.num_text));
                tab2View.setVisibility(View.VISIBLE);
                tag0Label.setText(R.string.finishing_rate);
                tag1Label.setText(R.string.objective);
                tag2Button.setText(R.string.salesman);
                tag3Button.setText(R.string.sale_amout);
                tag4Button.setText(R.string.objective);
                tag5Button.setText(R.string.finishing_rate);
                break;
            case 48:
                tab0View.setVisibility(View.VISIBLE);
                // Mode 48 highlights tab1 instead of tab0 because its default dimension from
                // initData is brand.
                tab1View.setBackgroundResource(R.drawable.underline_red_bottom);
                tab1View.setTextColor(getColorValue(R.color.num_text));
                tab2View.setVisibility(View.VISIBLE);
                tag0Label.setText(R.string.month_shipment);
                tag1Label.setText(R.string.period_contrast);
                tag2Button.setText(R.string.brand);
                tag3Button.setText(R.string.this_month_tag);
                tag4Button.setText(R.string.period_tag);
                tag5Button.setText(R.string.growth_pr);
                break;
        }
        // The first filter keeps records whose selectDate is at or after the first second of this
        // month.
        long start = DateUtils.getFirstSecondOfThisMonth().getTime();
        filters = new FieldFilter[]{FieldFilter.ge(dateField, start)};

    }

    private void initDefaultOrder() {
        // Any mode other than 47 falls through to the comparison orders here.
        orders = reportType == 47 ? LoadTargetCompletionAsyncTask.receivableMoneyDescOrders : LoadConcurrentComparisonAsyncTask.creceivableMoneyDescOrders;
        // Looks up the same view that initHeaderViews stored in tag3Button. Marking it checked
        // with the descending arrow matches what selectOrder does for a checked button.
        OrderButton tag3Button = (OrderButton) findViewById(R.id.tv_tag3);
        tag3Button.orderSelectOn(R.mipmap.arrow_desc);
        tag3Button.setChecked(true);
        selectedOrderButton = tag3Button;
    }

    /**
     * Shows the loading indicator and starts the loader for the mode; with an unknown mode nothing
     * is shown or loaded. Callers such as onCreate and the footer also call showLoading before
     * this.
     */
    private void loadingData(int page) {
        switch (reportType){
            case 47:
                showLoading();
                loadTargetCompletion(page);
                break;
            case 48:
                showLoading();
                loadConcurrentComparison(page);
                break;
        }

    }

    private void createTargetCompletionAdapter() {
        this.targetCompletionAdapter = new CommonAdapter<TargetCompletionVo>(this, R.layout.item_returned_report) {
            @Override
            public void convert(int position, ViewHolder holder, TargetCompletionVo targetCompletionVo) {
                // When grouped by department, a row with an empty name gets a fixed placeholder
                // label; other dimensions show the name as it is.
                if(StringUtils.isNotEmpty(dimension) && dimension.equals("department")) {
                    if(StringUtils.isNotEmpty(targetCompletionVo.getName())) {
                        holder.setText(R.id.txt_customer_name, targetCompletionVo.getName());
                    }else {
                        holder.setText(R.id.txt_customer_name, "[无部门]");
                    }
                }else {
                    holder.setText(R.id.txt_customer_name, targetCompletionVo.getName());
                }
                // The row's three value columns match the tag3 to tag5 sort headers: receivable
                // money, objective, and rate as a percent.
                holder.setText(R.id.txt_returned_money, currencySymbol+ NumberFormatUtils.formatToSmartGroupThousandDecimal(targetCompletionVo.getReceivableMoney()));
                holder.setText(R.id.txt_sale_money, currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(targetCompletionVo.getObjective()));
                holder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(targetCompletionVo.getRate())+percentSign);
                // Rows alternate backgrounds: even positions (0, 2, …) use the main background and
                // odd ones use gray.
                if(position % 2 == 0){
                    holder.setBackground(R.id.layout_back,R.color.main_background);
                }else {
                    holder.setBackground(R.id.layout_back,R.color.background_gray);
                }
            }
        };
    }

    private void createConcurrentComparisonAdapter() {
        this.concurrentComparisonAdapter = new CommonAdapter<ConcurrentComparisonVo>(this, R.layout.item_returned_report) {
            @Override
            public void convert(int position, ViewHolder holder, ConcurrentComparisonVo concurrentComparisonVo) {
                holder.setText(R.id.txt_customer_name, concurrentComparisonVo.getName());
                // Comparison columns show current and same-period receivable money with
                // formatToGroupThousandDecimal and the false flag, unlike the smart format in the
                // target adapter, followed by the change as a percent.
                holder.setText(R.id.txt_returned_money, currencySymbol+ NumberFormatUtils.formatToGroupThousandDecimal(concurrentComparisonVo.getCreceivableMoney(),false));
                holder.setText(R.id.txt_sale_money, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(concurrentComparisonVo.getLreceivableMoney(),false));
                holder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(concurrentComparisonVo.getOverSamePeriod())+percentSign);
                if(position % 2 == 0){
                    holder.setBackground(R.id.layout_back,R.color.main_background);
                }else {
                    holder.setBackground(R.id.layout_back,R.color.background_gray);
                }
            }
        };
    }

    /**
     * Replaces the filters with a single upper bound at the chosen time, which drops the
     * start-of-month lower bound. It then reloads page 0 with the current dimension and order.
     */
    public void backTime(long time) {
        filters = new FieldFilter[]{FieldFilter.le(dateField, time)};
        loadingData(0);
    }

    @Override
    public void onClick(View view) {
        // Tab clicks highlight the tab, set the dimension and reload page 0; sort header clicks go
        // through selectOrder, which reloads on its own.
        switch (view.getId()) {
            case R.id.txt_date:
                showDateDialog();
                break;
            case R.id.tv_tag3:
                selectOrder(tag3Button);
                break;
            case R.id.tv_tag4:
                selectOrder(tag4Button);
                break;
            case R.id.tv_tag5:
                selectOrder(tag5Button);
                break;
            case R.id.tv_tab0:
                highlightTab(tab0View);
                selectDimension(R.id.tv_tab0);
                loadingData(0);
                break;
            case R.id.tv_tab1:
                highlightTab(tab1View);
                selectDimension(R.id.tv_tab1);
                loadingData(0);
                break;
            case R.id.tv_tab2:
                highlightTab(tab2View);
                selectDimension(R.id.tv_tab2);
                loadingData(0);
                break;
            case R.id.tv_tab3:
                highlightTab(tab3View);
                selectDimension(R.id.tv_tab3);
                loadingData(0);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initData must come first so
        // reportType is known.
        setContentView(R.layout.activity_month_finish_concurrent_comparison_report);
        initData();
        initViews();
        showLoading();
        loadingData(0);
    }

    /**
     * Opens the month picker at the stored year and zero-based month, so it reopens on the last
     * choice.
     */
    public void showDateDialog() {
        DialogUtils.showSelectMonth(this, currentYear, month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                // A time of 0 is ignored, leaving the date text, filters and list as they were.
                if(time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so the text adds one and the field keeps the
                    // zero-based value. The local month shadows the field, so the field is
                    // assigned through the outer instance.
                    int month = calendar.get(Calendar.MONTH);
                    dateText.setText(year + getString(R.string.year) + monthFormat.format(month + 1) + getString(R.string.month2));
                    currentYear = year;
                    MonthFinishAndConcurrentComparisonReportActivity.this.month = month;
                    backTime(time);

                }
            }
        });
    }

}
