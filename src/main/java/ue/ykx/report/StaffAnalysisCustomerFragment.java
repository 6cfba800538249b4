/*
 * Shows one salesperson's customer analysis for a date range: the customer count, the coverage
 * rate, three ranked customers and a horizontal bar chart of customer sales. onCreateView binds
 * the views and reads the profit permission. initData then reads the dates and the salesperson id
 * from the arguments and starts two asynchronous loads that both use the filters field. The report
 * load fills the count, the coverage and the ranked slots, and the ranking list load feeds the
 * chart. The two tabs only switch the sort order and reload the report. Both callbacks return
 * early once the fragment is detached, and failures show an error overlay whose tap retries.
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

/** 员工分析_客户Fragment */
public class StaffAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * The last page returned by loadCustomerLists; each entry becomes one bar, and the field is
     * replaced on every successful list load.
     */
    private List<SaleReportVo> saleReports;
    /** 报表类型 */
    private String ReportType = "customer";
    /** 客户报表类型 */
    public static String ReportType_Customer = "customer";

    /**
     * Filled from the ranking list. It is also the view that chartLoadErrorManager covers when the
     * list fails to load.
     */
    private HorizontalBarChart barChart;

    //top3
    private TextView topOneMoney;
    /**
     * Each ranked slot has a money, a quantity and a name view. bindCustomerAnalysis fills slot
     * one from list index 0, slot two from index 1 and slot three from index 2.
     */
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;

    /** 前三 */
    private TextView topThreeTab;
    /** 后三 */
    private TextView afterThreeTab;

    /** 客户排行 */
    private List<SaleReportVo> customerLists;

    /** 排序方式 */
    private FieldOrder[] orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;

    /** 查询条件 */
    private FieldFilter[] filters;
    /** 开始日期 */
    private Date startDate;
    /** 结束日期 */
    private Date endDate;
    /** 业务员Id */
    private String salemanId;
    /** 客户数 */
    private TextView customerCountText;
    /** 客户覆盖率 */
    private TextView customerCoverageText;
    /** 客户分析 */
    private CustomerAnalysisVo customerAnalysis;
    /**
     * Handles the count block (R.id.count) for report failures, while chartLoadErrorManager
     * handles the bar chart for list failures. The two loads therefore report errors in separate
     * areas.
     */
    private LoadErrorViewManager countLoadErrorManager;
    private LoadErrorViewManager chartLoadErrorManager;

    /** 当前角色 */
    private EnterpriseUser.Role lastRole;

    /** 角色权限 */
    private List<RoleAppPermission> rolePermissions;
    /** 判断是否有利润权限 */
    private Boolean hasProfitPermission = false;

    /** 第一次加载为空时提示无数据，否则提示没有更多数据 */
    private void showEmptyMessage(AsyncTaskResult result, int firstIndex) {
        // A firstIndex of 0 means the first page was requested, so an empty result means there is
        // no data at all rather than the end of paging.
        if (firstIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /** 客户分析 */
    private void bindCustomerAnalysis(CustomerAnalysisVo customerAnalysis){
        // The count is shown as an integer and the coverage with a trailing percent sign. The
        // ranked list is read only when it is present, so a null list leaves the three slots with
        // their earlier text.
        customerCountText.setText(NumberFormatUtils.formatToInteger(customerAnalysis.getCustomerAchieveNums()));
        customerCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysis.getCustomerCoverRate()) + "%");
        if (customerAnalysis.getCustomerLists() != null){
            customerLists = customerAnalysis.getCustomerLists();
            // Only indexes 0 to 2 are shown. Entries past the third are ignored, and with fewer
            // than three entries the unused slots keep their earlier text.
            for (int i = 0;i<customerLists.size();i++){
                String unit = "";
                if (i == 0){
                    // The quantity text joins the whole, middle and loose parts in that order,
                    // skips any part that is zero, and falls back to 整, 中 or 散 when a unit name is
                    // empty. For example, a formatted whole quantity 2 with unit 箱, a zero middle
                    // part and a loose 3 with no unit name give 2箱3散.
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())){
                        unit = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(customerLists.get(i).getName());
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                    // When all three parts are zero the built text is empty, and the slot shows 0
                    // instead.
                    topOneNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                }else if (i == 1){
                    // Builds the same quantity text as slot one, using the second entry and its
                    // own unit names.
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())){
                        unit = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(i).getUnit()));
                    }
                    topTwoGoodName.setText(customerLists.get(i).getName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                }else if (i == 2){
                    // Builds the same quantity text for the third entry. The unit string starts
                    // from "" on each loop pass, so text from an earlier slot never carries over.
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty())){
                        unit = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty())){
                        unit = unit + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty()) +
                                (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(i).getUnit()));
                    }
                    topThreeGoodName.setText(customerLists.get(i).getName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                }
            }
        }
    }

    private void setupViews(View view) {
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart);
        // Creates two separate error overlays: one over the count block for report failures and
        // one over the chart for list failures.
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, barChart);

        // Profit permission is looked up only for a management-app login whose last role is not
        // boss. Any other user keeps the false default.
        lastRole = PrincipalUtils.getLastRole(getActivity());
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                for (RoleAppPermission rp : rolePermissions) {
                    // A permission with the profit code sets the flag. The loop does not stop
                    // early, so a duplicate entry changes nothing.
                    if (rp.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else hasProfitPermission = false;
        }
        // findViews must run before initClick, because the click listeners are attached to the tab
        // views that findViews looks up.
        findViews(view);
        initClick();
    }

    private void findViews(View view) {
        topOneMoney = (TextView)view.findViewById(R.id.top_one_money);
        topOneNum = (TextView)view.findViewById(R.id.top_one_num);
        topOneGoodName = (TextView)view.findViewById(R.id.top_one_good_name);
        topTwoMoney = (TextView)view.findViewById(R.id.top_two_money);
        topTwoNum = (TextView)view.findViewById(R.id.top_two_num);
        topTwoGoodName = (TextView)view.findViewById(R.id.top_two_good_name);
        topThreeMoney = (TextView)view.findViewById(R.id.top_three_money);
        topThreeNum = (TextView)view.findViewById(R.id.top_three_num);
        topThreeGoodName = (TextView)view.findViewById(R.id.top_three_good_name);
        topThreeTab = (TextView)view.findViewById(R.id.top_three);
        afterThreeTab = (TextView)view.findViewById(R.id.after_three);
        customerCountText = (TextView)view.findViewById(R.id.txt_number_of_customers);
        customerCoverageText = (TextView)view.findViewById(R.id.txt_customer_coverage);
        // The top-three tab starts highlighted to match the descending order that orders holds
        // initially.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /** 加载客户排行列表 */

    private void loadCustomerLists(final int firstIndex){
        showLoading();
        // The task is handed the array currently in filters. A later reassignment of the field
        // does not change the array this task received.
        LoadSalemanAnalysisReportListsAsyncTask loadReportListsAsyncTask = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(), firstIndex, ReportType_Customer,filters,null);
        loadReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                // The callback can arrive after the fragment has been detached. Returning here
                // keeps it from touching views, resources or getActivity() in that state.
                if (!isAdded()) {
                    return;
                }
                if (result != null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            saleReports = result.getSaleReportVos();
                            // An empty result still hands the chart an empty item list, so bars
                            // from an earlier load do not stay on screen.
                            if (CollectionUtils.isEmpty(saleReports)){
                                showEmptyMessage(result, firstIndex);
                                ArrayList<Item> items = new ArrayList<Item>();
                                barChart.setData(items);
                                barChart.start(1500);
                            }else {
                                List<Item> items = new ArrayList<>();
                                for (int i = 0; i < saleReports.size(); i++) {
                                    // The label text depends on hasProfitPermission. When the flag
                                    // is false, the label carries both money and profit rate, as
                                    // name(money元,rate%). When it is true, the label is
                                    // name(money元,).
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        // The bar length is the money rate formatted as an integer
                                        // string and then parsed back into a float.
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReports.get(i).getMoneyRate())), saleReports.get(i).getName() + "(" + formatMoneySpan(saleReports.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReports.get(i).getProfitRate()) + "%)"));
                                    } else items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReports.get(i).getMoneyRate())), saleReports.get(i).getName() + "(" + formatMoneySpan(saleReports.get(i).getMoney()) + "元," + ")"));
                                }
                                barChart.setData(items);
                                barChart.start(1500);
                            }
                            // The error overlay is hidden after every successful load, including
                            // an empty result.
                            chartLoadErrorManager.hide();
                            break;
                        default:
                            // Failures go through AsyncTaskUtils.handleMessage. The retry overlay
                            // is shown only for a first-page request, so a failed later page
                            // leaves the current chart in place.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (firstIndex == 0){
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                }else {
                    // A null result only shows a long toast with the loading_fail text, without
                    // the retry overlay.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));}
                    // Runs for every result that reaches an attached fragment, whether the load
                    // succeeded or failed.
                    dismissLoading();
                }

                // Tapping the overlay restarts the list from the first page with whatever filters
                // the field holds at that moment.
                public void showLoadError(String message) {
                    chartLoadErrorManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadCustomerLists(0);
                        }
                    });
                }


            });
            // The list request runs asynchronously and may finish before or after the report
            // request started just before it.
            loadReportListsAsyncTask.execute();
        }
    /** 设置标签选中内容颜色*/
    private void selectTab(TextView textView) {
        // Both tabs are reset to gray text and the normal background before the chosen one is
        // colored dark blue. The chosen tab keeps the normal background.
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        // The fragment itself listens to both tabs, and onClick tells them apart by view id.
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /** 初始化数据 */
    private void initData(){
        // This requires arguments that hold mStartDate and mEndDate as Date values and mSalemanId
        // as a string. The range is widened to the first second of the start day and the last
        // second of the end day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salemanId = getArguments().getString("mSalemanId");

        // Each of these calls rebuilds filters and starts a load, so the report starts first and
        // the list second. Both arrays carry the same four conditions, because ReportType and
        // ReportType_Customer both hold customer.
        setmParame(startDate, endDate, salemanId, ReportType);
        setListParams(startDate, endDate, salemanId, ReportType_Customer);

    }

    /** 客户排行列表参数 */
    private void setListParams(Date startDate,Date endDate,String salemanId,String ReportType){
        // Replaces the array that setmParame built. The report task already received that earlier
        // array, so it is unaffected.
        filters = new FieldFilter[4];
        // Dates are passed as epoch milliseconds. These are the list's own filters, built like
        // LoadSalemanAnalysisReportListsAsyncTask's shared static ones, so another screen setting
        // those cannot change what this fragment sends.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("salemanId", salemanId);
        filters[3] = FieldFilter.eq("reportType", ReportType);
        // The list always starts from the first page here, so the empty and error handling follow
        // the first-page path.
        loadCustomerLists(0);
    }

    /** 加载客户分析报表 */
    private void loadReport(){
        showLoading();
        // Sends the current filters together with the sort order last chosen by the tabs.
        LoadSalemanAnalysisReportAsyncTask task = new LoadSalemanAnalysisReportAsyncTask(getActivity(), filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult >() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result ) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysis = result.getCustomerAnalysisVo();
                            // A successful status without a customer analysis is treated as a load
                            // failure and shows the count overlay.
                            if (customerAnalysis != null) {
                                bindCustomerAnalysis(customerAnalysis);
                                // Hiding the overlay after a successful bind clears any error left
                                // by an earlier failed attempt.
                                countLoadErrorManager.hide();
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
                    // A null result shows the retry overlay and also a long toast with the same
                    // loading_fail text.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                // The loading indicator is dismissed on every path of an attached fragment, including errors.
                dismissLoading();
            }

            // The retry reloads the report with the filters and orders current at the time of the
            // tap.
            private void showLoadError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Builds the report filters and starts loadReport at once. onClick calls this again on every
     * tab change, replacing filters each time.
     */
    private void setmParame(Date startDate,Date endDate,String salemanId,String ReportType){
        // The fragment's own filter objects, built like LoadSalemanAnalysisReportAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment sends. A
        // new array is built on every call.
        filters = new FieldFilter[4];
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("salemanId", salemanId);
        filters[3] = FieldFilter.eq("reportType", ReportType);
        loadReport();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two tabs fall through to default and do nothing.
        switch (v.getId()){
            case R.id.top_three:
                selectTab(topThreeTab);
                // Top three sorts by total money descending, and after three sorts ascending. Only
                // the report is reloaded, so the chart keeps the list it already shows.
                orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate,endDate,salemanId,ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                orders = LoadSalemanAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate,endDate,salemanId,ReportType);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_analysis_customer, container, false);
        // setupViews must run before initData, because the loads that initData starts write into
        // the bound views and read hasProfitPermission.
        setupViews(view);
        initData();
        return view;
    }

    /** 格式化钱 或显示万元 */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money) {
        // Money is formatted as an integer string. When that text contains the ten_thousand
        // string, only its final character is drawn at the text_small size, and other text gets no
        // span.
        String ss = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder moneySpan = new SpannableStringBuilder(ss);
        if (ss.contains(getString(R.string.ten_thousand))) {
            moneySpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), moneySpan.length() - 1, moneySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneySpan;
    }

}
