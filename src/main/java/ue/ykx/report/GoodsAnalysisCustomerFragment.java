/*
 * Shows, for one goods item over a date range, how its sales split across customers: a summary
 * panel with customer count, coverage rate and three ranked customers, and a horizontal bar chart
 * of each customer's share of sales. On creation it reads the start date, end date and goods id
 * from the arguments and widens them to whole days. It then starts two independent async loads
 * that filter on those values: loadBrandAnalysis fills the summary panel and loadCustomerList
 * fills the chart. The two sort tabs only swap the sort order and reload the summary. Each load
 * has its own error view, so one can fail and offer a retry while the other still shows data.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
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
 * 商品分析 Fragment, 报表的子Fragment,按客户显示
 */
public class GoodsAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * 柱状图
     */
    private HorizontalBarChart chart;

    /**
     * 品牌分析
     */
    private BrandAnalysisVo brandAnalysis;

    /**
     * 报告筛选条件
     */
    private FieldFilter[] filters;

    /**
     * 顺序
     */
    private FieldOrder[] sortOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;

    /**
     * 排行前三个数据
     */
    private TextView topOneMoney, topOneNum, topOneGoodName;
    private TextView topTwoMoney, topTwoNum, topTwoGoodName;
    private TextView topThreeMoney, topThreeNum, topThreeGoodName;

    /**
     * 客户覆盖率
     */
    private TextView customerCoverageText;

    /**
     * 客户数量
     */
    private TextView customerCountText;

    /**
     * 排行分页tab记录
     */
    private TextView topThreeTab, afterThreeTab;

    /**
     * Report type sent with the summary load through setmParame; the chart load uses the static
     * ReportType_Customer, which holds the same text.
     */
    private String ReportType = "customer";
    private String goodsId; // 当前ID

    /**
     * 报表类型: 客户
     */
    public static String ReportType_Customer = "customer";
    /**
     * 客户销售
     */
    private List<SaleReportVo> saleReportVos;
    /**
     * Error view laid over the chart; shown only when the first page of the customer list fails,
     * and hidden again after a non-empty load.
     */
    private LoadErrorViewManager customerErrorViewManager;
    /**
     * Starts false and is set true in initViews only for a mgmtApp login whose last role is not
     * boss and whose role permissions include the profit code; loadCustomerList uses it to pick
     * the chart label format.
     */
    private Boolean hasProfitPermission = false; // 是否有毛利权限
    private List<RoleAppPermission> rolePermissions;
    private EnterpriseUser.Role lastRole;
    /**
     * First second of the argument start day; kept so the sort tabs can rebuild the filters
     * without rereading the arguments.
     */
    private Date startDate;
    /**
     * Last second of the argument end day, kept for the same reason as startDate.
     */
    private Date endDate;
    /**
     * Ranked rows from the last summary load; only the first three are displayed.
     */
    private List<SaleReportVo> customerLists;
    /**
     * Error view anchored on the count view, used only by the summary panel load.
     */
    private LoadErrorViewManager brandErrorViewManager;

    /**
     * @param startDate   开始时间
     * @param endDate     结束时间
     * @param goodsId     商品id
     * @param reportType  报表类型
     */
    private void applyFiltersAndLoadCustomers(Date startDate, Date endDate, String goodsId, String reportType) {
        // Replaces the filters field with a fresh array; the summary task started just before was
        // already handed the earlier array, so this does not alter it, but a later summary retry
        // reads this one.
        filters = new FieldFilter[4];
        // This fragment's own filters, built like LoadGoodsAnalysisReportListsAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment sends.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        // Both bounds are sent as epoch milliseconds; initData has already moved them to the first
        // and last second of their days, so a range from the 3rd to the 5th covers all three whole
        // days.
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("goodsId", goodsId);
        filters[3] = FieldFilter.eq("reportType", reportType);
        // Always starts at page 0, so the chart shows the first page and an empty result gets the
        // no-data toast.
        loadCustomerList(0);
    }

    /**
     * 显示无数据或无更多数据的提示
     */
    private void showEmptyOrMoreDataToast(AsyncTaskResult result, int pageIndex) {
        // Page 0 means the query matched nothing at all, later pages mean the list has run out;
        // the string id is only the fallback passed to getMessageString.
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * 显示排行前三客户
     */
    private void showTopCustomers(BrandAnalysisVo brandAnalysisVo) {
        customerCountText.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getCustomerAchieveNums()));
        // A literal percent sign is appended, so the coverage value is shown as a percentage as
        // given rather than converted from a fraction.
        customerCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getCustomerCoverRate()) + "%");
        // Without a customer list the count and coverage are still updated, but the ranked rows
        // and customerLists keep what the previous load set.
        if (brandAnalysisVo.getCustomerLists() != null) {
            customerLists = brandAnalysisVo.getCustomerLists();
            // Only indices 0, 1 and 2 have branches, so entries past the third are walked but
            // ignored; the three branches differ only in which row of views they fill.
            for (int k = 0; k < customerLists.size(); k++) { // 遍历前三客户
                // Quantity text joins up to three parts, large, middle and loose units, each only
                // when non-zero; for the first row, luQty 2 with unit 箱, midQty 0 and qty 5 with
                // unit 瓶 gives 2箱5瓶, and all zeros leave it empty so the view shows 0.
                String numValue = "";
                if (k == 0) {
                    // Unit names are read from row 0 in every branch; an empty unit falls back to
                    // the placeholder 整, 中 or 散.
                    if (NumberUtils.isNotZero(customerLists.get(k).getLuQty())) {
                        // 大
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getMidQty())) {
                        // 中
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getQty())) {
                        // 散
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(customerLists.get(k).getName());
                    // Money is formatted with formatToInteger and suffixed with 元.
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(k).getMoney()) + "元");
                    topOneNum.setText(StringUtils.isEmpty(numValue) ? "0" : numValue);
                } else if (k == 1) {
                    if (NumberUtils.isNotZero(customerLists.get(k).getLuQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getMidQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(0).getUnit()));
                    }
                    topTwoGoodName.setText(customerLists.get(k).getName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(k).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(numValue) ? "0" : numValue);
                } else if (k == 2) {
                    if (NumberUtils.isNotZero(customerLists.get(k).getLuQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getMidQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(customerLists.get(k).getQty())) {
                        numValue += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(k).getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(0).getUnit()));
                    }
                    topThreeGoodName.setText(customerLists.get(k).getName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(customerLists.get(k).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(numValue) ? "0" : numValue);
                }
            }
        }
    }

    /**
     * 金额格式化, 含“万”单位时将末尾单位字号缩小
     */
    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal money) {
        SpannableStringBuilder ssb;
        // If the formatted text contains the R.string.ten_thousand unit, only the last character
        // of the text is shrunk to text_small, so the unit must be the single final character;
        // amounts without it come back with no span.
        String moneyStr = NumberFormatUtils.formatToInteger(money);
        ssb = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.text_small)), ssb
                    .length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Binds the chart and both error managers, works out the profit permission, then finds the
     * summary views and wires the tabs.
     */
    private void initViews(View view) {
        chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        // Two separate managers let the summary panel and the chart each show and clear their own
        // failure state.
        brandErrorViewManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count)); // 加载失败hint
        customerErrorViewManager = new LoadErrorViewManager(getActivity(), view, chart); // 加载失败hint
        //角色权限判断
        lastRole = PrincipalUtils.getLastRole(getActivity());
        // Profit permission is looked up only for mgmtApp logins whose last role is not boss;
        // every other login keeps the initial false.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) &&
                !(PrincipalUtils.getLastRole(getActivity())).equals(EnterpriseUser.Role.boss)) {
            rolePermissions = PrincipalUtils.getRoleAppPermissionList(); // 普通员工不设默认,只根据rolePermissions来,
            if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                // 存在则根据当前角色权限判断毛利权限
                for (RoleAppPermission rolePermission : rolePermissions) {
                    // Any matching entry sets the flag; the loop does not stop early and no entry
                    // resets it.
                    if (rolePermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                }
            } else {
                hasProfitPermission = false;
            }
        }
        // Must run before initClick, which attaches listeners to the tab views found here.
        findTopViews(view);
        initClick();
    }

    /**
     * 查找排行前三客户数据及排序标签控件
     */
    private void findTopViews(View view) {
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

        customerCountText = (TextView) view.findViewById(R.id.txt_number_of_customers);  // 客户数量
        customerCoverageText = (TextView) view.findViewById(R.id.txt_customer_coverage); // 客户覆盖率

        // Highlights the top-three tab at start to match the descending default held in
        // sortOrders.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * 加载客户列表数据
     *
     * @param pageIndex - 分页下标
     */
    private void loadCustomerList(final int pageIndex) {
        // The loading indicator is dismissed at the end of the callback, except when the fragment
        // is no longer added, where the callback returns before that.
        showLoading();
        LoadGoodsAnalysisReportListsAsyncTask task =
                new LoadGoodsAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Customer, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult result) {
                // Results arriving after the fragment has been detached are dropped, so no view
                // update or resource lookup runs on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            // An empty or null list still gives the chart an empty item list and
                            // restarts it, instead of leaving it untouched.
                            if (CollectionUtils.isEmpty(saleReportVos)) {                 // 客户销售报表列表空数据
                                showEmptyOrMoreDataToast(result, pageIndex);
                                // 柱状图显示空数据
                                ArrayList<Item> items = new ArrayList<>();
                                chart.setData(items);
                                // Both paths call start with 1500L after setting the data.
                                chart.start(1500L);
                            } else {
                                List<Item> items = new ArrayList<>();
                                // Each row becomes one bar: the value is the money rate put
                                // through formatToInteger and then Float.parseFloat, so that
                                // formatted text must be a plain number, and the label is the
                                // customer name with money and 元 in brackets.
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    // When hasProfitPermission is false the label also carries the
                                    // profit rate with a percent sign; when it is true the label
                                    // ends with 元, and the closing bracket.
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        // 无毛利权限
                                        items.add(new Item(

                                                Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                    } else {
                                        items.add(new Item(
                                                Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())), saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元,)"));
                                    }
                                }
                                chart.setData(items);
                                chart.start(1500L);
                            }
                            // The error view is hidden only for a non-empty list; an empty success
                            // leaves it as it was.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {              // 加载失败view 隐藏
                                customerErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils.handleMessage; its error
                            // callback shows the error view only for page 0, so a later-page
                            // failure leaves the chart as it is.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (pageIndex == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only produces a long toast; the chart error view is not shown
                    // here.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),
                            result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Retry always reloads page 0 with the current filters.
            public void showLoadError(String message) {
                customerErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerList(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载商品客户信息 loadBrandAnalysis
     */
    private void loadBrandAnalysis() {
        showLoading();
        // Reads filters and sortOrders at call time, so both must be set first; setmParame
        // rebuilds the filters just before calling this, and the tab handler sets sortOrders
        // before that.
        LoadGoodsAnalysisReportAsyncTask task = new LoadGoodsAnalysisReportAsyncTask(getActivity(), filters, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysis = result.getBrandAnalysisVo();
                            // A successful status with no VO is treated as a load failure and
                            // shows the retry view.
                            if (brandAnalysis != null) {
                                showTopCustomers(brandAnalysis);
                                brandErrorViewManager.hide();
                            } else {
                                // 操作失败提醒  加载失败
                                showBrandLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Unlike the list load, there is no page check here, so any error
                            // handleMessage reports through the callback shows the retry view.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) { // 显示加载失败view,点击重新加载
                                    showBrandLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows both the retry view and a long toast.
                    showBrandLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showBrandLoadError(String message) {
                brandErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reuses the current filters and sort order, so it repeats whichever
                        // tab was last chosen.
                        loadBrandAnalysis();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_goods_analysis_customer, container, false);
        // initViews must run before initData, because initData starts loads whose callbacks write
        // into the views and error managers set up there.
        initViews(view);
        initData();
        return view;
    }

    /**
     * Both tabs route to this fragment's onClick, which tells them apart by view id.
     */
    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }

    /**
     * 初始化基础数据
     */
    private void initData() {
        // The mStartDate, mEndDate and mId arguments are required; there is no fallback when they
        // are absent.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");
        // Starts the summary load first, then the chart load; the two run independently and may
        // finish in either order.
        setmParame(startDate, endDate, goodsId, ReportType);
        applyFiltersAndLoadCustomers(startDate, endDate, goodsId, ReportType_Customer);
    }

    /**
     * 设置面板数据参数并加载
     *
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param id          商品ID
     * @param ReportType 报表类型
     */
    private void setmParame(Date startTime, Date endTime, String id, String ReportType) {
        // Rebuilds the same four filters as applyFiltersAndLoadCustomers and replaces the field,
        // then reloads only the summary; the chart is not reloaded.
        filters = new FieldFilter[4];
        filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
        filters[2] = FieldFilter.eq("goodsId", id);
        filters[3] = FieldFilter.eq("reportType", ReportType);
        loadBrandAnalysis();
    }

    @Override
    public void onClick(View v) {
        // Both tabs reuse the stored dates and goods id; only the order differs,
        // totalMoneyDescOrders for 前三 and totalMoneyAscOrders for 后三.
        switch (v.getId()) {
            case R.id.top_three:    // 前三
                selectSortTab(topThreeTab);
                // sortOrders must change before setmParame, because loadBrandAnalysis reads the
                // field when it builds its task.
                sortOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
            case R.id.after_three:  // 后三
                selectSortTab(afterThreeTab);
                sortOrders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsId, ReportType);
                break;
            default:
                break;
        }

    }

    /**
     * 排序标签点击效果
     */
    private void selectSortTab(TextView topAndAfterThreeTab) {
        // Resets both tabs to gray text on the normal background, then colours only the chosen one
        // dark blue; its background stays normal as well.
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        topAndAfterThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }
}
