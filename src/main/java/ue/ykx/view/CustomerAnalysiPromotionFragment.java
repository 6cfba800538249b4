/*
 * Shows one customer's promotion sales report for a date range, in two tabs: time promotions and
 * package promotions. initData reads the customer and dates from the arguments and widens the
 * dates to whole days, then loadWithFilters builds the query filters and requests page 0 of the
 * selected report. Pull-down and the retry button request page 0 again, while pull-up and reaching
 * the last row request pageIndex. Each loader's in-flight page marker keeps a later page from
 * being requested twice at once. Both loaders share one adapter, one pageIndex and one result
 * field, and reportType decides which loader runs and which field labels each row.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class CustomerAnalysiPromotionFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView promotionListView;
    /**
     * Single adapter shared by both tabs; a page 0 result replaces its rows, whichever loader
     * produced it.
     */
    private CommonAdapter<CustomerAnalysisPromotionVo> promotionAdapter;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * customerId, startDate and endDate are set once in initData and reused by every tab switch,
     * so each reload covers the same customer and days.
     */
    private String customerId;
    private Date startDate;
    private Date endDate;
    private TextView noSalesTab;
    private TextView promotionMixTab;
    /**
     * Last list returned by either loader, overwritten on every successful response.
     */
    private List<CustomerAnalysisPromotionVo> promotionVos;
    /**
     * Report keys passed to the task and compared with reportType to choose the loader and the row
     * label.
     */
    private String ReportType_TimePromotion = "timePromotion";
    private String ReportType_PackagePromotion = "packagePromotion";
    /**
     * Rebuilt by each loadWithFilters call and read by every later page, pull-down and retry
     * request until the next rebuild.
     */
    private FieldFilter[] filters;
    /**
     * Next page to request. It is 1 after a non-empty first page and grows by one per non-empty
     * later page. For example, page 0 sets it to 1, then a pull-up loads page 1 and sets it to 2.
     * An empty later page leaves it unchanged, so the next pull-up asks for the same page again;
     * an empty first page sets it back to 0.
     */
    private int pageIndex = 0;
    // Page of the later-page request still running in each loader below, or -1.
    private int loadingTimePage = -1;
    private int loadingPackagePage = -1;
    /**
     * Starts as the time report, matching the highlight initViews puts on noSalesTab.
     */
    private String reportType = "timePromotion";
    /**
     * Column headers relabelled by onClick when the tab changes.
     */
    private TextView promotionNameView;
    private TextView priceView;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_analysis_promotion, container, false);
        // Views and adapter must exist before initData, because initData starts a load whose
        // callback uses the list view and adapter.
        initViews(view);
        initData();
        return view;
    }

    /**
     * Dates go into the filters as epoch milliseconds, so a null date throws a
     * NullPointerException here before any request starts.
     */
    private void loadWithFilters(Date startDate, Date endDate, String customerId, String reportType) {
        filters = new FieldFilter[3];
        // This fragment's own filters, built like the task class's shared static ones, so another
        // screen setting those cannot change what this fragment's task or retry sends.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("customerId", customerId);
        // Any value other than the time key falls through to the package loader.
        if (reportType.equals(ReportType_TimePromotion)) {
            showLoading();
            loadTimePromotions(0);
        } else {
            showLoading();
            loadPackagePromotions(0);
        }
    }

    /**
     * Pull-down always restarts at page 0; pull-up asks for pageIndex, the next page not yet
     * loaded.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            if (reportType.equals(ReportType_TimePromotion)) {
                loadTimePromotions(0);
            } else {
                loadPackagePromotions(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            if (reportType.equals(ReportType_TimePromotion)) {
                // After a non-empty page 0 sets pageIndex to 1, a pull-up here requests page 1.
                loadTimePromotions(pageIndex);
            } else {
                loadPackagePromotions(pageIndex);
            }
        }
    };

    /**
     * Page 0 passes the no_data string and any later page passes no_more_data, so an empty first
     * load and an exhausted list get different messages.
     */
    private void showResultToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * NumberFormatUtils.formatToInteger gives the text; when it contains the ten_thousand resource
     * string, only its last character gets the smaller size. For a text of length n the span
     * covers index n-1 to n.
     */
    private SpannableStringBuilder formatPriceSpan(BigDecimal value) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(NumberFormatUtils.formatToInteger(value));
        // shrink the trailing "ten thousand" unit character
        if (NumberFormatUtils.formatToInteger(value).contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            spanString.setSpan(sizeSpan, spanString.length() - 1, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * The list view is found before LoadErrorViewManager is built because the manager is given it,
     * and the adapter is set before the listeners that trigger loads.
     */
    private void initViews(View view) {
        promotionListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_promotion);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, promotionListView);
        promotionNameView = (TextView) view.findViewById(R.id.txt_sales_promotion_name);
        priceView = (TextView) view.findViewById(R.id.txt_univalence);
        noSalesTab = (TextView) view.findViewById(R.id.txt_no_sales);
        promotionMixTab = (TextView) view.findViewById(R.id.txt_promotion_mix);
        // Initial highlight of noSalesTab, styled the way selectTab styles a selected tab.
        noSalesTab.setTextColor(getResources().getColor(R.color.title_bar));
        noSalesTab.setBackgroundResource(R.drawable.shape_border_blue);
        initAdapter();
        initListView();
        initClick();
    }

    /**
     * Results are handled by page. On page 0, an empty result clears the adapter and a non-empty
     * one replaces it. On later pages, an empty result keeps the current rows and a non-empty one
     * appends to them. Rows that arrive after the user switched to the other tab are dropped.
     */
    private void loadTimePromotions(final int page) {
        // Page 0 always proceeds, so a refresh or retry can restart the list. A later page already
        // in flight is skipped; for example, if pull-up and reaching the last row both ask for
        // page 1, only the first sends a request.
        if (page != 0 && page == loadingTimePage) {
            return;
        }
        loadingTimePage = page;
        showLoading();
        // Sends this fragment's current filters with the time report key.
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), page, ReportType_TimePromotion, filters,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                // A response that arrives after the fragment is detached is dropped before any
                // view or activity is touched, and the marker is not cleared.
                if (!isAdded()) {
                    return;
                }
                // The marker is cleared only if it still names this page. If page 1 is in flight
                // and a refresh sets it to 0, the late page 1 response leaves the 0 in place.
                if (loadingTimePage == page) {
                    loadingTimePage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Written before the tab check, so the shared field holds this
                            // response even when its rows are not shown.
                            promotionVos = result.getCustomerAnalysisPromotionVos();
                            if (CollectionUtils.isEmpty(promotionVos)) {
                                showResultToast(result, page);
                                // An empty page 0 clears the list and resets pageIndex; an empty
                                // later page keeps both.
                                if (page == 0) {
                                    promotionAdapter.notifyDataSetChanged(null);
                                    pageIndex = 0;
                                    promotionListView.onRefreshComplete();
                                }
                            } else if (ReportType_TimePromotion.equals(reportType)) {
                                if (page == 0) {
                                    promotionAdapter.notifyDataSetChanged(promotionVos);
                                    // The next pull-up or last-row event asks for page 1.
                                    pageIndex = 1;
                                } else {
                                    promotionAdapter.addItems(promotionVos);
                                    pageIndex++;
                                }
                            }
                            // The error view is hidden only when rows arrived, so an empty page 0
                            // leaves an error view that is already showing in place.
                            if (CollectionUtils.isNotEmpty(promotionVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failures go through AsyncTaskUtils.handleMessage, and its callback
                            // shows the error view with a retry button only for page 0. A failed
                            // later page leaves the loaded rows as they are.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    if (page == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets a long toast built with the loading_fail string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs on every outcome of an attached fragment, so the pull-to-refresh header never
                // stays stuck open.
                promotionListView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads page 0 of the time report with the current filters.
            public void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadTimePromotions(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Mirrors loadTimePromotions for the package report and uses its own in-flight marker. It does
     * not call showLoading itself; each caller shown here calls it first.
     */
    private void loadPackagePromotions(final int page) {
        if (page != 0 && page == loadingPackagePage) {
            return;
        }
        loadingPackagePage = page;
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), page, ReportType_PackagePromotion, filters,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                // As in the time loader, a detached fragment drops the response.
                if (!isAdded()) {
                    return;
                }
                // Clears the package marker only when no request for another page has replaced it.
                if (loadingPackagePage == page) {
                    loadingPackagePage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            promotionVos = result.getCustomerAnalysisPromotionVos();
                            if (CollectionUtils.isEmpty(promotionVos)) {
                                showResultToast(result, page);
                                if (page == 0) {
                                    promotionAdapter.notifyDataSetChanged(null);
                                    pageIndex = 0;
                                    promotionListView.onRefreshComplete();
                                }
                            } else if (ReportType_PackagePromotion.equals(reportType)) {
                                if (page == 0) {
                                    promotionAdapter.notifyDataSetChanged(promotionVos);
                                    // A non-empty first page sets pageIndex so the next pull-up
                                    // requests page 1.
                                    pageIndex = 1;
                                } else {
                                    promotionAdapter.addItems(promotionVos);
                                    pageIndex++;
                                }
                            }
                            if (CollectionUtils.isNotEmpty(promotionVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Same routing as the time loader: only a failed page 0 shows the
                            // error view with a retry button.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    if (page == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs for every outcome of an attached fragment, so the pull header closes and
                // the loading indicator is dismissed.
                promotionListView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads page 0 of the package report with the current filters.
            public void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPackagePromotions(0);
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * Both tabs are first reset to the unselected look, then the given tab is highlighted, so
     * exactly one tab ends up selected.
     */
    private void selectTab(TextView textView) {
        noSalesTab.setTextColor(getResources().getColor(R.color.navigation_text));
        promotionMixTab.setTextColor(getResources().getColor(R.color.navigation_text));
        noSalesTab.setBackgroundResource(R.drawable.shape_border_white);
        promotionMixTab.setBackgroundResource(R.drawable.shape_border_white);
        textView.setTextColor(getResources().getColor(R.color.title_bar));
        textView.setBackgroundResource(R.drawable.shape_border_blue);
    }

    private void initClick() {
        noSalesTab.setOnClickListener(this);
        promotionMixTab.setOnClickListener(this);
    }

    private void initData() {
        // The start date becomes the first second of its day and the end date the last second of
        // its day, so the filters cover both days in full. A missing arguments bundle throws
        // before any load.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        // First load, of the time report, since reportType has not yet changed.
        loadWithFilters(startDate, endDate, customerId, reportType);
    }

    private void initListView() {
        // BOTH enables pull-down and pull-up at once.
        promotionListView.setMode(PullToRefreshBase.Mode.BOTH);
        promotionListView.setShowBackTop(true);
        promotionListView.setOnRefreshListener(refreshListener);
        // Reaching the last row also loads pageIndex, the same page a pull-up would request, so
        // the loaders' in-flight check stops a duplicate request.
        promotionListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                if (reportType.equals(ReportType_TimePromotion)) {
                    loadTimePromotions(pageIndex);
                } else {
                    loadPackagePromotions(pageIndex);
                }
            }
        });
    }

    private void initAdapter() {
        // convert reads reportType when each row is drawn, so a redraw after a tab switch uses the
        // new tab's name field.
        promotionAdapter = new CommonAdapter<CustomerAnalysisPromotionVo>(getActivity(), R.layout.item_customer_analysis_promotion) {
            @Override
            public void convert(int position, ViewHolder holder, CustomerAnalysisPromotionVo customerAnalysisPromotionVo) {
                if (reportType.equals(ReportType_TimePromotion)) {
                    holder.setText(R.id.txt_promotion_item, customerAnalysisPromotionVo.getGoodsName());
                } else {
                    holder.setText(R.id.txt_promotion_item, customerAnalysisPromotionVo.getPromotionName());
                }
                // With no end date this call leaves the validity field untouched.
                if (customerAnalysisPromotionVo.getEndDate()!=null){
                    // A new formatter per row, in the device's default locale and time zone.
                    holder.setText(R.id.txt_period_validity, new SimpleDateFormat("yyyy-MM-dd").format(customerAnalysisPromotionVo.getEndDate()));
                }
                // Price and sales money get the unit-size span; quantity is plain integer text.
                holder.setText(R.id.txt_promotion_price, formatPriceSpan(customerAnalysisPromotionVo.getPrice()));
                holder.setText(R.id.txt_sales_quantity, NumberFormatUtils.formatToInteger(customerAnalysisPromotionVo.getSaleQty()));
                holder.setText(R.id.txt_sales_money, formatPriceSpan(customerAnalysisPromotionVo.getSaleMoney()));
            }
        };
        promotionListView.setAdapter(promotionAdapter);
    }

    /**
     * reportType is set before loadWithFilters so the right loader runs and rows are labelled
     * correctly. Clicking the tab that is already selected still reloads page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_no_sales:
                reportType = ReportType_TimePromotion;
                promotionNameView.setText(R.string.promotion_item);
                priceView.setText(R.string.promotion_price_l);
                selectTab(noSalesTab);
                loadWithFilters(startDate, endDate, customerId, reportType);
                break;
            case R.id.txt_promotion_mix:
                reportType = ReportType_PackagePromotion;
                promotionNameView.setText(R.string.sales_promotion);
                // This header is set from a literal string, not a resource.
                priceView.setText("价格");
                selectTab(promotionMixTab);
                loadWithFilters(startDate, endDate, customerId, reportType);
                break;
            default:
                break;
        }
    }
}
