/*
 * Shows a brand's sales analysis per salesperson for a date range. It has a panel for the best or
 * worst three and a horizontal bar chart of all salespeople. On view creation the views and a
 * profit permission flag are set up first. Then the range and brand are read from the fragment
 * arguments and two background loads start; each callback returns early if the fragment is no
 * longer added. Both loads build their filters in the shared fieldFilters field, which is rebuilt
 * before each load. The panel load also takes the orders field, which the two tabs switch between
 * descending and ascending total money.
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
 * 品牌分析销售人员
 *
 */
public class BrandDialysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Holds the last non-null panel result from loadBrandAnalysis; it is overwritten on every
     * successful load.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private FieldFilter[] fieldFilters;
    /**
     * Report type sent by panel loads. It currently equals ReportType_Saleman, so both loads send
     * the same reportType filter value.
     */
    private String ReportType = "saleman";
    private TextView topThreeTab, afterThreeTab;
    /**
     * countLoadErrorManager covers the count area used by the panel load. chartLoadErrorManager
     * covers the bar chart used by the list load. Each has its own retry.
     */
    private LoadErrorViewManager countLoadErrorManager, chartLoadErrorManager;
    /**
     * The three panel slots, in rank order one to three. Each slot has money, quantity and
     * salesperson name views.
     */
    private TextView topOneMoney, topOneNum, topOneGoodName, topTwoMoney, topTwoNum, topTwoGoodName, topThreeMoney, topThreeNum, topThreeGoodName;
    /**
     * Rows taken from the last panel result; fillTopThree uses only the first three.
     */
    private List<SaleReportVo> salemanLists;
    private String ReportType_Saleman = "saleman";
    private Date startDate;
    private Date endDate;
    private String brandName;
    /**
     * Rows from the last list result; they are the source of the bar chart items.
     */
    private List<SaleReportVo> saleReportVos;
    private HorizontalBarChart barChart;

    /**
     * 设置参数
     *
     * @param startDate  开始时间
     * @param endDate    结束时间
     * @param brandName  品牌名
     * @param reportType 报表类型
     */
    private void setSalemanParams(Date startDate, Date endDate, String brandName, String reportType) {
        // Both setup methods write to the same fieldFilters field. A new array is built each time,
        // so an array already handed to a running task is not overwritten. The filter objects
        // inside are this fragment's own, built like the task class's shared static ones, so
        // another screen setting those cannot change what this fragment sends.
        fieldFilters = new FieldFilter[4];
        // Dates are sent as epoch milliseconds. ge on the start and le on the end make both bounds
        // inclusive. Because initData moves the start to the first second and the end to the last
        // second of their days, both whole end days are covered.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // Action 0 marks a first load. In that case an empty result gives the no_data toast and an
        // error shows the chart's error view.
        loadSalemanList(0);
    }

    /**
     * toast提醒
     *
     * @param result 显示的结果
     * @param action 刷新/加载
     */
    private void showEmptyToast(AsyncTaskResult result, int action) {
        // Only action 0 picks no_data; any other value picks no_more_data. This file only passes
        // 0.
        if (action == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * 为品牌分析最好/最差前三填充数据
     *
     * @param brandAnalysisVo 品牌分析数据
     */
    private void fillTopThree(BrandAnalysisVo brandAnalysisVo) {
        // A null list leaves the panel as it was. Only indexes 0, 1 and 2 write to a slot, so
        // extra rows are ignored.
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanLists = brandAnalysisVo.getSalemanLists();
            for (int i = 0; i < salemanLists.size(); i++) {
                // The text is reset for each row, so units from one salesperson never leak into
                // the next slot.
                String qtyString = "";
                if (i == 0) {
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        // Unit names come from each row's own entry. An empty unit
                        // falls back to 整, 中 or 散. For example, luQty 2 (unit 箱), midQty 0, qty 5
                        // (unit 瓶) gives "2箱5瓶".
                        qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(0).getLuUnit()));
                    }
                    // Uses += so the middle unit is added after any large unit text. If luQty was
                    // zero, it starts from the empty string instead.
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(salemanLists.get(i).getOperatorName());
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    // If all three quantities are zero, qtyString stays empty and the slot shows
                    // "0". Money is formatted by formatToInteger with 元 added.
                    topOneNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);
                } else if (i == 1) {
                    // Same building rules as the first slot, written to the second slot.
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                    }
                    topTwoGoodName.setText(salemanLists.get(i).getOperatorName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);
                } else if (i == 2) {
                    // Same building rules again, written to the third slot; later indexes have no
                    // branch.
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        qtyString = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(salemanLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        qtyString += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                    }
                    topThreeGoodName.setText(salemanLists.get(i).getOperatorName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(qtyString) ? "0" : qtyString);
                }
            }
        }
    }

    /**
     * 格式化金额文本格式
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money) {
        // The text comes from formatToInteger. Only the final character can be resized, so the
        // ten_thousand marker is expected to sit at the end of the text.
        String moneyString = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder spanMoney = new SpannableStringBuilder(moneyString);
        if (moneyString.contains(getString(R.string.ten_thousand))) {
            // 设置字体大小
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The span covers just the last character, from length-1 to length.
            // EXCLUSIVE_EXCLUSIVE keeps text appended later outside the smaller size.
            spanMoney.setSpan(sizeSpan, spanMoney.length() - 1, spanMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanMoney;
    }

    /**
     * Role permissions are read only for non-boss users who have mgmtApp authorization.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Starts false and stays false for boss users and for users without mgmtApp authorization.
     */
    private Boolean profitVisible = false;

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        barChart = (HorizontalBarChart) rootView.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), rootView, rootView.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), rootView, barChart);
        // The permission check runs only when the login includes mgmtApp and the last role is not
        // boss.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                    for (RoleAppPermission permission : rolePermissions) {
                        // If any permission has the profit code, the flag becomes true. The loop
                        // does not stop early; later entries cannot turn it back to false.
                        if (permission.getCode().equals(RoleAppPermission.Code.profit)) {
                            profitVisible = true;
                        }
                    }
                } else {
                    // An empty or null permission list sets the flag to false.
                    profitVisible = false;
                }
            }
        }
        // The text views must be bound before initClick, which attaches listeners to the two tab
        // views.
        bindTextViews(rootView);
        initClick();
    }

    /**
     * 初始化View
     */
    private void bindTextViews(View rootView) {
        topOneMoney = (TextView) rootView.findViewById(R.id.top_one_money);
        topOneNum = (TextView) rootView.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView) rootView.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView) rootView.findViewById(R.id.top_two_money);
        topTwoNum = (TextView) rootView.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView) rootView.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView) rootView.findViewById(R.id.top_three_money);
        topThreeNum = (TextView) rootView.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView) rootView.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView) rootView.findViewById(R.id.top_three);
        afterThreeTab = (TextView) rootView.findViewById(R.id.after_three);
        // Highlights the top-three tab at start. This matches the default descending orders used
        // by the first panel load.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * 加载销售经销人员的数据
     *
     * @param action 刷新、加载
     */
    private void loadSalemanList(final int action) {
        // The task keeps the array that fieldFilters points to now. Later reassignments by either
        // setter do not change what this task sends.
        LoadBrandAnalysisReportListsAsyncTask task = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), action, ReportType_Saleman, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {

            @Override
            public void action(final LoadBrandAnalysisReportListsAsyncTaskResult result) {
                // Once the fragment is detached, the callback stops before touching views,
                // resources or the activity. This also skips dismissLoading.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showEmptyToast(result, action);
                                // An empty result still clears the chart and runs the 1500
                                // animation, so bars from an earlier load do not stay on screen.
                                ArrayList<Item> items = new ArrayList<>();
                                barChart.setData(items);
                                barChart.start(1500);
                            } else {
                                List<Item> items = new ArrayList<>();
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    if (BooleanUtils.isFalse(profitVisible)) {
                                        // The bar length is moneyRate, formatted by
                                        // formatToInteger and parsed back with Float.parseFloat.
                                        // That parse throws if the formatted text is not a plain
                                        // number.
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                    } else {
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getOperatorName() + "(" + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元,)"));
                                    }

                                }
                                barChart.setData(items);
                                barChart.start(1500);
                            }
                            // The chart's error view is hidden only when rows arrived. After an
                            // empty result it stays as it was.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartLoadErrorManager.hide();
                            }
                            break;
                        default:
                            // Any non-success status goes through handleMessage. The error view
                            // with a retry appears only for action 0.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String errorMessage) {
                                    if (action == 0) {
                                        showLoadError(errorMessage);
                                    }
                                }
                            });
                    }
                } else {
                    // A null result shows only a long toast; the chart's error view is not shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // dismissLoading runs on every path of an attached fragment, including errors and a
                // null result, so the loading indicator never stays up.
                dismissLoading();
            }

            /**
             * 显示加载错误
             *
             * @param message 提示信息
             */
            private void showLoadError(String message) {
                // The retry shows the loading indicator and reloads as a first load. It uses
                // fieldFilters as it stands at click time.
                chartLoadErrorManager.show(message, new View.OnClickListener() {

                    public void onClick(View v) {
                        showLoading();
                        loadSalemanList(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 切换选中标签的样式
     */
    private void selectTab(TextView textView) {
        // Both tabs are reset to gray text and the normal background. Only then does the chosen
        // tab get dark blue, so exactly one tab is highlighted.
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * 页面初始化控件事件
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /**
     * Starts at descending total money, matching the highlighted tab. loadBrandAnalysis reads it
     * when it builds its task, so it must be set before that call.
     */
    private FieldOrder[] orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;

    /**
     * 初始化数据
     */
    private void initData() {
        //传入的品牌名、开始时间、结束时间
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        // The end is moved to the last second of its day. Both dates come from the arguments under
        // mStartDate and mEndDate, and the brand under mBrandName.
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");
        // The panel load starts first, then the list load. Each setter builds a fresh array before
        // its task is created, so each task keeps its own filters.
        setmParame(startDate, endDate, brandName, ReportType);
        setSalemanParams(startDate, endDate, brandName, ReportType_Saleman);
    }

    /**
     * 加载前三最好/最差的数据
     */
    private void loadBrandAnalysis() {
        // The task captures the current fieldFilters and orders at construction.
        LoadBrandAnalysisReportAsyncTask task = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {

            @Override
            public void action(final LoadBrandAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            if (brandAnalysisVo != null) {
                                fillTopThree(brandAnalysisVo);
                                countLoadErrorManager.hide();
                            } else {
                                // A success with no BrandAnalysisVo counts as a failure and shows
                                // loading_fail with a retry.
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Every non-success status shows the count error view with a retry,
                            // whatever the action.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                    }
                } else {
                    // A null result shows both the error view with a retry and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            /**
             * 显示加载错误
             *
             * @param message 错误提示
             */
            private void showLoadError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {

                    public void onClick(View v) {
                        showLoading();
                        // The retry reuses the current orders and fieldFilters, so it repeats the
                        // currently selected tab's order.
                        loadBrandAnalysis();
                    }
                });
            }

        });
        task.execute();
    }

    /**
     * 设置参数
     *
     * @param startDate  开始时间
     * @param endDate    结束时间
     * @param brandName  品牌名
     * @param reportType 报表类型
     */
    private void setmParame(Date startDate, Date endDate, String brandName, String reportType) {
        // Builds the same four filters as setSalemanParams, but starts the panel load instead of
        // the list load.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadBrandAnalysis();
    }

    /**
     * 页面初始化控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                // orders is assigned before setmParame because loadBrandAnalysis reads it when
                // building the task. A tab click reloads only the panel; the chart stays as it is.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                // Ascending total money puts the lowest sellers first, so the panel shows the
                // worst three.
                orders = LoadBrandAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, brandName, ReportType);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment's view is
        // returned to the framework.
        View rootView = inflater.inflate(R.layout.fragment_brand_dialysis_staff, container, false);
        // initViews must run before initData. The loads started by initData call back into the bar
        // chart, text views and error managers that initViews creates.
        initViews(rootView);
        initData();
        return rootView;
    }
}
