/*
 * Shows one salesperson's goods analysis for a date range taken from the fragment arguments. It
 * fills three ranked goods cards from one report task and a horizontal bar chart from a second,
 * paged list task. On creation the views are bound and the profit-permission flag is set first;
 * then the arguments become four filters and both tasks start, the card load first. Both loaders
 * read the shared fieldFilters, and each rebuilds it before loading. The card load also reads
 * sortOrders, which the two tabs switch between descending and ascending total-money orders before
 * reloading only the cards.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

/**
 * Handles clicks for both ranking tabs itself through onClick, which initClick registers on the
 * two tab views.
 */
public class StaffAnalysisGoodsFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private HorizontalBarChart barChart;
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;
    private TextView topThreeTab;
    private TextView afterThreeTab;
    /**
     * Error view over the R.id.count view, used only by the card load; its retry reruns
     * loadCustomerAnalysis.
     */
    private LoadErrorViewManager countErrorViewManager;
    /**
     * Error view over the chart, used only by the list load and shown only when page 0 fails.
     */
    private LoadErrorViewManager chartErrorViewManager;
    /**
     * 数据筛选
     */
    private FieldFilter[] fieldFilters;
    /**
     * Last list returned to the chart load; a null or empty list draws an empty chart.
     */
    private List<SaleReportVo> saleReportVos;
    /**
     * 本期时间
     */
    private Date startDate;
    /**
     * End of the period, set once in initData; with startDate and salemanId it is reused whenever
     * a tab rebuilds the filters.
     */
    private Date endDate;
    private String salemanId;
    private CustomerAnalysisVo customerAnalysis;
    private List<RoleAppPermission> rolePermissions;
    /**
     * Entries from the last card load; only the first three reach the views.
     */
    private List<SaleReportVo> goodsLists;
    /**
     * Public, static and not final, so ReportType below copies whatever value this holds when the
     * fragment instance is constructed.
     */
    public static String ReportType_Goods = "goods";
    private String ReportType = ReportType_Goods;
    /**
     * Defaults to the descending order, matching the top-three tab that bindTopViews colours as
     * selected; onClick swaps it, and only loadCustomerAnalysis reads it.
     */
    private FieldOrder[] sortOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
    /**
     * Stays false unless initViews finds a profit permission; the chart callback reads it to
     * choose the label form.
     */
    private Boolean hasProfitPermission=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_analysis_goods, container, false);
        // initViews must run before initData: the loads started there write to the text views and
        // error managers, and the profit flag has to be set before any chart result arrives.
        initViews(view);
        initData();
        return view;
    }


    /**
     * Builds the filter array for the chart list task and loads the first page. The filters are
     * this fragment's own, built like that task class's shared static ones, so another screen
     * setting those cannot change what this fragment sends. fieldFilters is pointed at a new
     * array, so the array already passed to an earlier task keeps its four references.
     */
    private void applyListFilters(Date startDate, Date endDate, String salemanId, String reportType) {
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("salemanId", salemanId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // Only page 0 is requested anywhere in this class, here and in the chart retry.
        loadGoodsList(0);
    }

    /**
     * Picks the fallback text by page, so an empty first page reads as no data and an empty later
     * page as no more data.
     */
    private void showNoDataMessage(AsyncTaskResult result, int page) {
        if (page == 0) { // 第一页
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }


    /**
     * Formats money as an integer string; when that text contains the ten-thousand unit string,
     * only the last character gets the smaller text_small size, which assumes that unit is the
     * string's final character.
     */
    private SpannableStringBuilder  formatMoneySpan(BigDecimal money) {
        String text = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if(text.contains(getString(R.string.ten_thousand))){
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
    /**
     * Fills the three ranked cards in list order, so entry 0 goes to the first card. A null list
     * returns early and leaves the cards as they were. Entries past the third are looped over but
     * change nothing, and with fewer than three entries the unused cards keep their earlier text.
     */
    private void showTopThreeGoods(CustomerAnalysisVo customerAnalysis) {
        if (customerAnalysis.getGoodsLists() != null) {
            goodsLists = customerAnalysis.getGoodsLists();
        } else {
            return;
        }
        for (int index = 0; index < goodsLists.size(); index++) {
            // Builds the quantity from up to three units (large, middle and base), skipping any
            // zero count; a blank unit name falls back to 整, 中 or 散. For example, luQty 2 with
            // unit 箱, midQty 0 and qty 3 with no unit gives 2箱3散 if the formatter prints 2 and 3
            // as is; all three zero shows 0.
            String goodsNum = "";
            if (index == 0) {
                if (NumberUtils.isNotZero(goodsLists.get(index).getLuQty())) {
                    // Takes unit names from entry 0, which is the same entry as index in this
                    // branch.
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(0).getLuUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getMidQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(0).getMidUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(0).getUnit()));
                }
                topOneGoodName.setText(goodsLists.get(index).getGoodsName());
                topOneMoney.setText(formatMoneySpan(goodsLists.get(index).getMoney())+"元");
                topOneNum.setText(StringUtils.isEmpty(goodsNum) ? "0" : goodsNum);
            } else if (index == 1) {
                if (NumberUtils.isNotZero(goodsLists.get(index).getLuQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(index).getLuUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getMidQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(index).getMidUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(index).getUnit()));
                }
                topTwoGoodName.setText(goodsLists.get(index).getGoodsName());
                topTwoMoney.setText(formatMoneySpan(goodsLists.get(index).getMoney())+"元");
                topTwoNum.setText(StringUtils.isEmpty(goodsNum) ? "0" : goodsNum);
            } else if (index == 2) {
                if (NumberUtils.isNotZero(goodsLists.get(index).getLuQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getLuUnit())) ? "整" : ObjectUtils.toString(goodsLists.get(index).getLuUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getMidQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getMidUnit())) ? "中" : ObjectUtils.toString(goodsLists.get(index).getMidUnit()));
                }
                if (NumberUtils.isNotZero(goodsLists.get(index).getQty())) {
                    goodsNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsLists.get(index).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(goodsLists.get(index).getUnit())) ? "散" : ObjectUtils.toString(goodsLists.get(index).getUnit()));
                }
                topThreeGoodName.setText(goodsLists.get(index).getGoodsName());
                topThreeMoney.setText(formatMoneySpan(goodsLists.get(index).getMoney())+"元");
                topThreeNum.setText(StringUtils.isEmpty(goodsNum) ? "0" : goodsNum);
            }
        }
    }

    private void initViews(View view) {
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countErrorViewManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartErrorViewManager = new LoadErrorViewManager(getActivity(), view, barChart);

        // The profit check runs only for mgmtApp logins whose last role is not boss; a boss, or
        // any other login, keeps the default false.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                    for (RoleAppPermission rolePermission : rolePermissions) {
                        // A single profit entry is enough; the loop does not stop at the first
                        // match, which leaves the result unchanged.
                        if (rolePermission.getCode().equals(RoleAppPermission.Code.profit)) {
                            hasProfitPermission = true;
                        }
                    }
                }else{
                    hasProfitPermission=false;
                }
            }
        }


        bindTopViews(view);
        initClick();
    }


    private void bindTopViews(View view) {
        topOneMoney = (TextView) view.findViewById(R.id.top_one_money);
        topOneNum = (TextView) view.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) view.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) view.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) view.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) view.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) view.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) view.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) view.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) view.findViewById(R.id.top_three);
        afterThreeTab = (TextView) view.findViewById(R.id.after_three);
        // Starts with the top-three tab highlighted, to match the default descending sortOrders.
        topThreeTab.setTextColor(this.getResources().getColor(R.color.dark_blue));

    }

    /**
     * Loads one page of goods for the chart using the fieldFilters held at call time; no sort
     * order is passed to the list task.
     */
    private void loadGoodsList(int page) {
        showLoading();
        LoadSalemanAnalysisReportListsAsyncTask task = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Goods, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                // Drops the result if the fragment is no longer added, since the callback would
                // otherwise touch views and resources of a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            // An empty result still gives the chart an empty list and starts the
                            // same animation as the filled case, replacing any bars from an
                            // earlier load.
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showNoDataMessage(result, page);
                                List<Item> data = new ArrayList<Item>();
                                barChart.setData(data);
                                barChart.start(1500);
                            } else {
                                List<Item> data = new ArrayList<Item>();
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    if(BooleanUtils.isFalse(hasProfitPermission)){
                                        // Bar length is moneyRate formatted with formatToInteger
                                        // and parsed back to float. In this branch, where the flag
                                        // is false, the label is the goods name, the money and the
                                        // profit rate as a percent; for example, a name 啤酒 with
                                        // money shown as 1200 and profit rate shown as 12.5 gives
                                        // 啤酒(1200元,12.5%).
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                    }else {
                                        // With the flag true, the label keeps only the name and
                                        // money and ends in 元,).
                                        data.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getGoodsName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元,)"));
                                    }
                                }
                                barChart.setData(data);
                                barChart.start(1500);
                            }
                            // The chart error view is hidden only on a non-empty success, so an
                            // error view shown earlier stays over an empty chart.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Non-success statuses go to the shared handler; its callback shows
                            // the retry view only for page 0, so a failed later page leaves the
                            // chart as it was.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    if (page == 0) {
                                        showLoadError(errorMessage);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets only a long toast; the chart error view is not shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Reached on every branch once the fragment is still added.
                dismissLoading();
            }

            // Retry reloads the first page with whatever fieldFilters holds at click time, which
            // after a tab click is the array built by setmParame.
            public void showLoadError(String errorMessage) {
                chartErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsList(0);
                    }
                });
            }
        });
        task.execute();

    }

    /**
     * Resets both tabs to gray text and the normal background, then marks only the given tab dark
     * blue; the selected tab keeps the normal background too.
     */
    private void selectTab(TextView tab) {
        this.topThreeTab.setTextColor(this.getResources().getColor(R.color.gray_text));
        this.afterThreeTab.setTextColor(this.getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(this.getResources().getColor(R.color.dark_blue));
    }


    /**
     * Both tabs share this fragment's onClick, which tells them apart by view id.
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    private void initData() {
        // Requires arguments holding Date values under mStartDate and mEndDate and a String under
        // mSalemanId; the start goes through the Calendar-returning first-second helper and the
        // end through the last-second helper, so both ends fall on day boundaries.
        startDate = (DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime());
        endDate = (DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate")));
        salemanId = getArguments().getString("mSalemanId");
        // Card load first, then the list load. Each builds its own filter array, so the card task
        // keeps the array it was given even after applyListFilters replaces the field.
        setmParame(startDate, endDate, salemanId, ReportType);
        applyListFilters(startDate, endDate, salemanId, ReportType_Goods);
    }

    /**
     * Loads the ranked goods for the cards with the fieldFilters and sortOrders held at call time;
     * the retry reads both fields again, so a retry after a tab change uses the new order.
     */
    private void loadCustomerAnalysis() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask task = new LoadSalemanAnalysisReportAsyncTask(getActivity(), fieldFilters, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {

            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysis = result.getCustomerAnalysisVo();
                            // A success without a report object is treated as a load failure and
                            // shows the retry view with the loading_fail text.
                            if (customerAnalysis != null) {
                                showTopThreeGoods(customerAnalysis);
                                countErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Unlike the chart load, every non-success status here can show the
                            // retry view, because there is no page to check.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result both shows the retry view and toasts the failure text.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                countErrorViewManager.show(errorMessage, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reruns only this card load, not the chart.
                        loadCustomerAnalysis();

                    }
                });

            }
        });
        task.execute();

    }

    /**
     * Same as applyListFilters, but with filters built like the analysis report task's static
     * ones. It triggers only the top-three load.
     */
    private void setmParame(Date startData, Date endData, String salemanId, String reportType) {
        // Reassigns the shared field, so a later chart retry sends this array; its contents match
        // the array from applyListFilters as long as ReportType still equals ReportType_Goods.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startData.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endData.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("salemanId", salemanId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadCustomerAnalysis();
    }

    @Override
    public void onClick(View v) {
        // Each tab only swaps the sort order and reloads the cards; the chart is not reloaded, and
        // clicking the tab that is already selected reloads the cards again.
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                // Restores the descending total-money order used at start-up.
                sortOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, salemanId, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                // Passes the ascending total-money order to the card task, so the cards are filled
                // from the list in that order.
                sortOrders = LoadSalemanAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, salemanId, ReportType);
                break;
            default:
                break;
        }
    }
}
