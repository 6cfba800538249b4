/*
 * Shows one goods item's price analysis for a date range in a single pull-to-refresh list with two
 * tabs: price structure rows and history price rows. The arguments give the range and goods id;
 * initData trims the range to whole days and loads the price tab at once. A tab click sets mType,
 * relabels the header, rebuilds the shared filters array and loads that tab, and later refreshes
 * or reaching the list end reload through mType. Each response sets the list's adapter to its own
 * tab, so whichever request answers last owns the list. History rows load page by page, tracked by
 * pageNo and loadingPage.
 */
package ue.ykx.report;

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
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.GoodsPrice;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 商品分析--价格分析
 */
public class GoodsAnalysisPriceFragment extends BaseActivity.BaseFragment implements View.OnClickListener{

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsPrice> priceAdapter;
    private CommonAdapter<HistoryPriceVo> historyAdapter;
    private TextView pricingStructureText;
    private TextView actualPriceText;
    private TextView goodsPriceCategoryText;
    private TextView wholePriceText;
    private TextView basePriceText;
    private TextView retailPriceText;
    private LoadErrorViewManager priceLoadError;
    private LoadErrorViewManager historyLoadError;
    /**
     * Sent to the history task both as its type argument and as the reportType filter value.
     */
    private String ReportType_HisPrice = "hisPrice";
    /**
     * The reportType filter value the price tab sends.
     */
    private String ReportType = "price";
    private String goodsId;
    private Date startDate;
    private Date endDate;
    /**
     * Picks the tab for refreshes and end-of-list loads; only "price" is tested, so any other
     * value, such as the "hisPrice" onClick sets, means the history tab.
     */
    private String mType = "price";
    private BrandAnalysisVo brandAnalysis;
    /**
     * Shared by both loaders and replaced as a whole by setmParame or applyHistoryFilters; each
     * request sends whatever array is current when it starts.
     */
    private FieldFilter[] filters;
    /**
     * Holds only the latest history response, not every row the adapter shows.
     */
    private List<HistoryPriceVo> historyPrices;
    /**
     * Becomes 1 after a non-empty first page and rises by one per non-empty later page; an empty
     * result leaves it, so the next pull-up asks for the same page again.
     */
    private int pageNo = 0;
    // Page of the later-page history request still running, or -1.
    private int loadingPage = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_analysis_price, container, false);
        // initViews must run first, as initData starts a load whose callback uses the list view,
        // the adapters and the error managers.
        initViews(view);
        initData();

        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_goods_analysis_price);
        // Both error managers wrap the same list view, so an error shown for one tab covers the
        // list. A non-empty load of either tab hides both, as the list then shows that tab's rows.
        priceLoadError = new LoadErrorViewManager(getActivity(), listView);
        historyLoadError = new LoadErrorViewManager(getActivity(), listView);
        pricingStructureText = (TextView) view.findViewById(R.id.txt_pricing_structure);
        actualPriceText = (TextView) view.findViewById(R.id.txt_actual_price);
        goodsPriceCategoryText = (TextView) view.findViewById(R.id.txt_goods_price_category);
        wholePriceText = (TextView) view.findViewById(R.id.txt_whole_price);
        basePriceText = (TextView) view.findViewById(R.id.txt_base_price);
        retailPriceText = (TextView) view.findViewById(R.id.txt_the_retail_price);
        initAdapters();
        initListView();
        initClick();
    }
    /**
     * Resets both tabs to the plain colour and white border before marking the given one, so only
     * one tab is ever shown as selected.
     */
    private void highlightTab(TextView view) {
        pricingStructureText.setTextColor(getResources().getColor(R.color.navigation_text));
        actualPriceText.setTextColor(getResources().getColor(R.color.navigation_text));
        pricingStructureText.setBackgroundResource(R.drawable.shape_border_white);
        actualPriceText.setBackgroundResource(R.drawable.shape_border_white);
        view.setTextColor(getResources().getColor(R.color.title_bar));
        view.setBackgroundResource(R.drawable.shape_border_blue);
    }
    private void initClick() {
        pricingStructureText.setOnClickListener(this);
        actualPriceText.setOnClickListener(this);
    }


    private void initData() {
        // The dates and goods id come from the arguments under mStartDate, mEndDate and mId, so
        // the fragment needs all three. The start moves to its day's first second and the end to
        // its last, so a one-day range covers that whole day.
        startDate = DateUtils
                .getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate"))
                .getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");
        //上来调（价格结构）请求，
        setmParame(startDate, endDate, goodsId, ReportType);
    }



    private void initListView() {
        // BOTH enables pull-down and pull-up, which the refresh listener maps to a reload and to
        // the next history page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                // Reaching the end reloads the whole price report, as that tab has no pages, but
                // asks for the next page on the history tab.
                if (mType.equals("price")) {
                    loadPriceReport();
                } else {
                    loadHistoryReport(pageNo);
                }
            }
        });



    }

    private void initAdapters() {
        //价格结构
        priceAdapter = new CommonAdapter<GoodsPrice>(getActivity(), R.layout.item_goods_analysis_price) {
            @Override
            public void convert(int position, ViewHolder holder, final GoodsPrice goodsPrice) {
                // Four columns, matching the price tab header; the history rows fill three, which
                // is why onClick hides the whole price header there.
                holder.setText(R.id.txt_goods_price_category, goodsPrice.getCategoryName());
                holder.setText(R.id.txt_price_select_lu_price, formatPriceSpan(goodsPrice.getLuPrice()));
                holder.setText(R.id.txt_base_price, formatPriceSpan(goodsPrice.getPrice()));
                holder.setText(R.id.txt_the_retail_price, formatPriceSpan(goodsPrice.getRetailPrice()));
            }
        };

        //实际价格
        historyAdapter = new CommonAdapter<HistoryPriceVo>(getActivity(), R.layout.item_goods_analysis_actual_price) {
            @Override
            public void convert(int position, ViewHolder holder, final HistoryPriceVo historyPrice) {
                holder.setText(R.id.txt_shipping_price, NumberFormatUtils.formatToGroupDecimal(historyPrice.getSalePrice()));
                holder.setText(R.id.txt_net_quantity, NumberFormatUtils.formatToGroupDecimal(historyPrice.getSaleQty()));
                holder.setText(R.id.txt_net_amount, NumberFormatUtils.formatToGroupDecimal(historyPrice.getMoney()));
            }
        };

    }

    private SpannableStringBuilder formatPriceSpan(BigDecimal number) {
        // When the formatted text contains the ten-thousand unit string, only its last character
        // gets the smaller size. For example, with a five-character result the span covers index 4
        // to 5, so the unit is expected to be the final character.
        String formatString=NumberFormatUtils.formatToSmartGroupThousandDecimal(number);
        SpannableStringBuilder sb = new SpannableStringBuilder(formatString);
        if (formatString.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan textSizeSmall = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            sb.setSpan(textSizeSmall, sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    //刷新监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts the history tab at page 0, replacing its rows.
            showLoading();
            if (mType.equals("price")) {
                loadPriceReport();
            } else {
                loadHistoryReport(0);
            }
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up on the history tab adds pageNo's rows below the current ones.
            showLoading();
            if (mType.equals("price")) {
                loadPriceReport();
            } else {
                loadHistoryReport(pageNo);
            }
        }
    };


    /**
     * Same shape as setmParame, but its filters are built like the list task's static ones. They
     * are this fragment's own, so another screen setting those cannot change what later requests
     * of this tab send.
     */
    private void applyHistoryFilters(Date startDate, Date endDate, String goodsId,String ReportType) {
        filters = new FieldFilter[4];
        this.filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.filters[2] = FieldFilter.eq("goodsId", goodsId);
        this.filters[3] = FieldFilter.eq("reportType", ReportType);
        loadHistoryReport(0);
    }

    //请求价格结构数据
    private void loadPriceReport() {
        showLoading();
        // Reads the filters array as it is now; whichever of setmParame or applyHistoryFilters ran
        // last decides what is sent.
        final LoadGoodsAnalysisReportAsyncTask brandReportAsyncTask = new LoadGoodsAnalysisReportAsyncTask(getActivity(), this.filters, null);
        brandReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult result) {
                // A response arriving after the fragment was detached returns before touching any
                // view, the adapter or the loading view.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysis = result.getBrandAnalysisVo();
                            //加载价格结构适配器
                            if (brandAnalysis.getGoodsPrices() == null) {
                                priceAdapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                priceAdapter.notifyDataSetChanged(brandAnalysis.getGoodsPrices());
                            }
                            if (brandAnalysis.getGoodsPrices() != null) {
                                priceLoadError.hide();
                                historyLoadError.hide();
                            }
                            break;
                        default:
                            // A failed status goes to the shared handler, whose error callback
                            // shows the error view with a retry that reloads this report.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A missing result both shows the error view and toasts the same message.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // The adapter is set on every response to an attached fragment, so the shared list
                // view switches to this tab's rows even when the load failed.
                listView.setAdapter(priceAdapter);
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                priceLoadError.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPriceReport();
                    }
                });
            }
        });
        brandReportAsyncTask.execute();

    }

    //加载 【 历史的实际价格】数据
    private void loadHistoryReport(final int page) {
        // Page 0 replaces the rows and a later page adds to them; pageNo is the next page to ask
        // for. This method does not show the loading view itself; its callers do.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadGoodsAnalysisReportListsAsyncTask loadGoodsAnalysisReportAsyncTask =
                new LoadGoodsAnalysisReportListsAsyncTask(getActivity(), page, ReportType_HisPrice, filters, null);

        loadGoodsAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                // Cleared only if no newer request replaced the marker. For example, page 2 is
                // loading and a refresh sets it to 0; page 2's response sees 0, keeps it, and page
                // 0's response then sets -1.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        //返回成功将数据填入列表中
                        case AsyncTaskResult.SUCCESS:
                            historyPrices = result.getHistoryPriceVos();
                            // A null or empty first page clears the rows; only a non-empty result
                            // hides the error views.
                            if (CollectionUtils.isEmpty(historyPrices)) {
                                // An empty later page keeps the rows already shown, so reaching
                                // the end only finds no more rows.
                                if (page == 0) {
                                    historyAdapter.notifyDataSetChanged(null);
                                }
                                listView.onRefreshComplete();
                            } else if (page == 0) {
                                historyAdapter.notifyDataSetChanged(historyPrices);
                                // Example: page 0 with rows sets pageNo to 1; page 1 with rows
                                // then makes it 2.
                                pageNo = 1;
                            } else {
                                historyAdapter.addItems(historyPrices);
                                pageNo++;
                            }
                            if (CollectionUtils.isNotEmpty(historyPrices)) {
                                historyLoadError.hide();
                                priceLoadError.hide();
                            }
                            break;
                        //返回异常进行错误展示
                        default:
                            // Unlike the price loader, this one passes the application as the
                            // context for messages.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A missing result only toasts; the error views stay as they were.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                listView.setAdapter(historyAdapter);
                listView.onRefreshComplete();
                dismissLoading();

            }
            public void showLoadError(String message) {
                historyLoadError.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry starts over from page 0, dropping any paging progress.
                        loadHistoryReport(0);

                    }
                });
            }

        });
        loadGoodsAnalysisReportAsyncTask.execute();
    }


    /**
     * Builds this fragment's own filters for the range, goods id and report type, like the price
     * task's static ones, into a new array, then loads at once. Whatever the last call set is
     * what later refreshes send.
     */
    private void setmParame(Date startDate, Date endDate, String goodsId, String ReportType) {
        filters = new FieldFilter[4];
        this.filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.filters[2] = FieldFilter.eq("goodsId", goodsId);
        this.filters[3] = FieldFilter.eq("reportType", ReportType);
        loadPriceReport();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_pricing_structure:
                // Each tab click relabels the header columns, marks the tab, then rebuilds the
                // filters and loads that tab from the start.
                mType = "price";
                //设置 item
                goodsPriceCategoryText.setText("价格分类");
                wholePriceText.setVisibility(View.VISIBLE);
                basePriceText.setText("基本价");
                retailPriceText.setText("零售价");
                highlightTab(pricingStructureText);
                setmParame(startDate, endDate, goodsId,ReportType);
                break;
            case R.id.txt_actual_price:
                mType = "hisPrice";
                goodsPriceCategoryText.setText("出货单价");
                // History rows have one column fewer, so the whole price header is hidden to keep
                // headers over their columns.
                wholePriceText.setVisibility(View.GONE );
                basePriceText.setText("净数量");
                retailPriceText.setText("净金额");
                highlightTab(actualPriceText);
                applyHistoryFilters(startDate, endDate, goodsId,ReportType_HisPrice);
                break;
            default:
                break;
        }

    }
}
