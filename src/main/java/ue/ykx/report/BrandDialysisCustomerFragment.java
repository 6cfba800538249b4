/*
 * Shows a brand's sales analysis by customer: a summary with customer count, coverage rate and a
 * three-row customer ranking, plus a horizontal bar chart of customers. On creation it reads the
 * date range and brand from the fragment arguments and starts two async loads: the summary task,
 * built from filters and orders, and the list task for page 0, which feeds the chart. Each builder
 * puts a new four-entry array in the shared filters field before it starts its task. The two tabs
 * switch orders between descending and ascending total money and reload only the summary. Each
 * load has its own error view, whose retry repeats only that load.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Item;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChart;

/**
 * The fragment is its own click listener for the two ranking tabs, and onClick reloads the summary
 * with the matching order.
 */
public  class BrandDialysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Holds the same value as ReportType_Customer. The summary path passes this field and the list
     * path passes the static one, so both loads send the same report type.
     */
    private String ReportType = "customer";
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
    private TextView customerCountText;
    private TextView customerCoverageText;
    /**
     * One error view covers the summary area found by R.id.count and the other covers the chart,
     * so a failure in one load leaves the other's content visible.
     */
    private LoadErrorViewManager analysisLoadErrorManager;
    private LoadErrorViewManager chartLoadErrorManager;
    private BrandAnalysisVo brandAnalysisVo;
    public static String ReportType_Customer="customer";
    /**
     * Customer rows from the last successful summary load. Only showBrandSummary reads it.
     */
    private List<SaleReportVo> customerList;
    /** 排序条件 */
    private FieldOrder[] orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
    /** 查询条件 */
    private FieldFilter[] filters;
    /**
     * Rows from the last successful list load. An empty result replaces them too.
     */
    private List<SaleReportVo> saleReportVos;
    /**
     * Stays false unless initView finds a profit permission, so boss users and sessions without
     * the management-app authorization keep false.
     */
    private Boolean hasProfitPermission = false;
    private EnterpriseUser.Role lastRole;
    private List<RoleAppPermission> rolePermissions;
    /**
     * startDate, endDate and brandName are set once by initData and reused by tab clicks and by
     * both retry handlers.
     */
    private Date startDate;
    private Date endDate;
    private String brandName;

    /**
     * Fills the summary from one result: the count as an integer, the coverage rate with a percent
     * sign, and ranking rows from the first three customers. Rows past index 2 are ignored. If the
     * list is null or has fewer than three entries, the unused row views keep whatever text they
     * held before.
     */
    private void showBrandSummary(BrandAnalysisVo brandAnalysisVo) {
        customerCountText.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getCustomerAchieveNums()));

        customerCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getCustomerCoverRate()) + "%");

        if (brandAnalysisVo.getCustomerLists() != null) {
            customerList = brandAnalysisVo.getCustomerLists();
            for (int i = 0; i < customerList.size(); i++) {
                // Reset for each row, so one row's quantity text never carries into the next.
                String Number = "";
                // Quantity text joins the large, middle and loose parts in that order and skips
                // zero parts. Unit names are read from each row's own entry, and each falls back
                // to 整, 中 or 散 when empty. For example, large 2 with unit 箱, middle 0 and loose 3
                // with no unit name gives the large part with 箱, then the loose part with 散, and
                // no middle part.
                if (i == 0) {
                    if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerList.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerList.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerList.get(0).getUnit()));
                    }
                    topOneGoodName.setText(customerList.get(i).getName());
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                    // A row whose three quantities are all zero has an empty Number, and the view
                    // shows "0" in its place.
                    topOneNum.setText(StringUtils.isEmpty(Number) ? "0" : Number);
                } else if (i == 1) {
                    if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerList.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerList.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerList.get(i).getUnit()));
                    }
                    topTwoGoodName.setText(customerList.get(i).getName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(Number) ? "0" : Number);
                } else if (i == 2) {
                    if (NumberUtils.isNotZero(customerList.get(i).getLuQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getLuQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerList.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getMidQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerList.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerList.get(i).getQty())) {
                        Number = Number + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerList.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(customerList.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerList.get(i).getUnit()));
                    }
                    topThreeGoodName.setText(customerList.get(i).getName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerList.get(i).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(Number) ? "0" : Number);
                }
            }
        }
    }

    /**
     * Formats money as an integer string and shrinks its last character to the small text size
     * when the text contains the ten_thousand string. This relies on that unit being the final
     * character. Text without it is returned with no span.
     */
    private SpannableStringBuilder formatMoneyWithSmallUnit(BigDecimal money) {
        String text = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // Sets the span on only the last character, from length minus one to length.
        // Exclusive-exclusive bounds keep the span from growing over text added at either end.
        if (text.contains(getString(R.string.ten_thousand))) {
            span.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound in initView before initData runs, because both loads started there
        // write into these views from their callbacks.
        final View fragmentView = inflater.inflate(R.layout.fragment_brand_dialysis_customer, container, false);
        initView(fragmentView);
        initData();
        return fragmentView;
    }

    private void initView(View fragmentView) {
        barChart = (HorizontalBarChart) fragmentView.findViewById(R.id.chart);
        analysisLoadErrorManager = new LoadErrorViewManager(getActivity(), fragmentView, fragmentView.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), fragmentView, barChart);
        // The profit flag is worked out only for management-app logins whose last role is not
        // boss. It becomes true if any permission in the role list has the profit code.
        lastRole = PrincipalUtils.getLastRole(getActivity());
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)
                && !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                for (RoleAppPermission rp : rolePermissions) {
                    if (rp.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else {
                // Reached only when the permission list is null or empty, and it leaves the flag
                // at its default false.
                hasProfitPermission = false;
            }
        }
        findTextViews(fragmentView);
        initClick();
    }

    private void findTextViews(View fragmentView) {
        topOneMoney = (TextView) fragmentView.findViewById(R.id.top_one_money);
        topOneNum = (TextView) fragmentView.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) fragmentView.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) fragmentView.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) fragmentView.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) fragmentView.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) fragmentView.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) fragmentView.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) fragmentView.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) fragmentView.findViewById(R.id.top_three);
        afterThreeTab = (TextView) fragmentView.findViewById(R.id.after_three);
        customerCountText = (TextView) fragmentView.findViewById(R.id.txt_number_of_customers);
        customerCoverageText = (TextView) fragmentView.findViewById(R.id.txt_customer_coverage);
        // Marks the top-three tab as selected at start, in step with the initial descending
        // orders. No tab click happens before the first load.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * 加载排行榜
     */
    private void loadCustomerLists(final int page) {
        // Takes the filters array current at this moment. The last argument is null, and in the
        // code shown page is only ever 0.
        LoadBrandAnalysisReportListsAsyncTask loadBrandAnalysisReportListsAsyncTask = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), page, ReportType_Customer, filters, null);
        loadBrandAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                // The callback can arrive after the fragment has left its activity. Without this
                // check, getResources, getActivity-based calls and the views would be used with no
                // host, and getResources would throw.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();

                            // An empty result still gives the chart an empty item list and
                            // restarts it, so bars from an earlier load are cleared instead of
                            // left on screen.
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showLoadMessage(result, page);
                                ArrayList<Item> items = new ArrayList<Item>();
                                barChart.setData(items);
                                barChart.start(1500L);
                            } else {
                                List<Item> items = new ArrayList<Item>();
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        // Bar length is the row's money rate formatted as an
                                        // integer string and parsed back to a float. The money
                                        // part of the label comes from formatMoneyWithSmallUnit
                                        // joined into plain text.
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithSmallUnit(saleReportVos.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                    } else {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithSmallUnit(saleReportVos.get(i).getMoney()) + "元," + ")"));
                                    }
                                }
                                barChart.setData(items);
                                barChart.start(1500L);
                            }
                            // The chart's error view is hidden only when rows arrived. After an
                            // empty result, an error view shown earlier stays as it is.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartLoadErrorManager.hide();
                            }
                            break;
                        default:
                            // A failure shows the retry error view only for page 0, so a later
                            // page's failure leaves the chart already on screen alone.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only gives a toast. No retry view appears here, unlike the
                    // summary load's null path.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                // Runs on every path of an attached fragment (success, failure or null result), so
                // the loading indicator is cleared after each response.
                dismissLoading();
            }

            public void showLoadError(String message) {
                chartLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry rebuilds the list filters and restarts from page 0.
                        setFiltersAndLoadLists(startDate, endDate, brandName, ReportType_Customer);
                    }
                });
            }
        });
        loadBrandAnalysisReportListsAsyncTask.execute();
    }

    /**
     * Page 0 shows the no-data message and any later page shows no-more-data, each through
     * AsyncTaskUtils so that a message from the result can be used.
     */
    private void showLoadMessage(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Resets both tabs to gray text and the normal background, then turns the chosen tab's text
     * dark blue. Only the text colour marks the selection.
     */
    private void selectTab(TextView tab) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    private void initData() {
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day. The creator must supply mStartDate, mEndDate and
        // mBrandName in the arguments bundle.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(((Date) getArguments().getSerializable("mStartDate"))).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(((Date) getArguments().getSerializable("mEndDate")));
        brandName = getArguments().getString("mBrandName");
        // The summary filters are built and its task constructed with them first. The list builder
        // then replaces the field with its own array, which leaves the array the summary task
        // already holds unchanged.
        setmParame(startDate, endDate, brandName, ReportType);
        setFiltersAndLoadLists(startDate, endDate, brandName, ReportType_Customer);
    }

    private void setFiltersAndLoadLists(Date startDate, Date endDate, String brandName, String ReportType) {
        // This is a new array each time, holding new filter objects, so earlier arrays keep their
        // values.
        filters = new FieldFilter[4];

        // This fragment's own filters, built like LoadBrandAnalysisReportListsAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment sends.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("brandNames", brandName);
        filters[3] = FieldFilter.eq("reportType", ReportType);
        loadCustomerLists(0);
    }

    private void loadBrandAnalysis() {
        // Passes the current filters and the order chosen by the last tab click, so the ranking
        // rows follow the selected tab.
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(), filters, orders);
        loadBrandAnalysisAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:

                            brandAnalysisVo = result.getBrandAnalysisVo();
                            // A successful status with no analysis object counts as a failure and
                            // shows the retry view with the loading-fail message.
                            if (brandAnalysisVo != null) {
                                showBrandSummary(brandAnalysisVo);
                                analysisLoadErrorManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result both shows the retry view and toasts the same message.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // Retry rebuilds the summary filters and re-runs with the current orders, so a tab
            // switch made before the retry is kept.
            private void showLoadError(String message) {
                analysisLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        setmParame(startDate, endDate, brandName, ReportType);
                    }
                });
            }
        });
        loadBrandAnalysisAsyncTask.execute();
    }

    /**
     * Rebuilds the summary filters from the stored range, brand and report type, then starts the
     * summary load at once. Tab clicks and the summary retry both come through here, so each of
     * them replaces the shared filters field.
     */
    private void setmParame(Date startDate, Date endDate, String brandName, String ReportType) {

        filters = new FieldFilter[4];

        // Like the list filters, these are this fragment's own, built like
        // LoadBrandAnalysisReportAsyncTask's shared static ones before each summary load.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), ""); // 开始日期
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), ""); // 结束单据日期
        filters[2] = FieldFilter.eq("brandNames", brandName); // 品牌名称
        filters[3] = FieldFilter.eq("reportType", ReportType); // 报表类型

        loadBrandAnalysis();
    }

    @Override
    public void onClick(View v) {
        // Only the two ranking tabs are handled. Each click marks its tab, sets the order, and
        // reloads the summary while the chart stays as it is.
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                // Descending total money, the same order the field starts with, so going back to
                // this tab restores the ranking shown at start.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                // Ascending total money. The same three ranking rows are then filled from the list
                // in this order.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
            default:
                break;
        }
    }
}
