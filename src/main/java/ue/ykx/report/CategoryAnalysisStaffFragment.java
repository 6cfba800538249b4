/*
 * Shows how a goods category's sales split across salespeople over a date range. It has three
 * cards for the first three rows in the chosen money order and a horizontal bar chart with one bar
 * per salesperson. onCreateView finds the views and works out the profit permission. initData then
 * reads the range and category and starts two separate loads: setmParame/loadReport fills the
 * cards and applyListFilters/loadList fills the chart. Both loads write their filters into the
 * single fieldFilters field just before creating their task, and the two tabs only change the
 * order and reload the cards.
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
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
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
 * Acts as its own click listener for the two order tabs. It must be created with arguments holding
 * mStartDate and mEndDate as serializable Date values and mId as the category name, because
 * initData reads all three to build the first requests.
 */
public class CategoryAnalysisStaffFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Order tabs: topThree selects descending money order and afterThree ascending; selectTab
     * colours whichever was picked.
     */
    private TextView topThree;
    private TextView afterThree;
    /**
     * Three cards, each with money, quantity text and salesperson name. fillTopThree writes rows
     * 0, 1 and 2 of salemanLists into them.
     */
    private TextView topOneMoney;
    private TextView topOneNum;
    private TextView topOneGoodName;
    private TextView topTwoMoney;
    private TextView topTwoNum;
    private TextView topTwoGoodName;
    private TextView topThreeMoney;
    private TextView topThreeNum;
    private TextView topThreeGoodName;

    /**
     * barChart shows loadList's rows. countLoadErrorManager covers the R.id.count area for the
     * card load, and chartLoadErrorManager covers the chart, so each load can fail and retry on
     * its own.
     */
    private HorizontalBarChart barChart;
    private LoadErrorViewManager countLoadErrorManager;
    private LoadErrorViewManager chartLoadErrorManager;
    /**
     * Last successful card result; its saleman list is copied into salemanLists.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private List<SaleReportVo> salemanLists;
    /**
     * Rows from the last successful chart load, one bar per row.
     */
    private List<SaleReportVo> saleReportVos;
    private List<RoleAppPermission> roleAppPermissions;

    private Date startDate;
    private Date endDate;
    private String goodsCategoryName;
    /**
     * ReportType and ReportType_Saleman both hold saleman, so the card filters and the chart
     * filters carry the same reportType value.
     */
    private String ReportType = "saleman";
    /**
     * Shared by both loads. Each builder replaces the array and then starts a task with it, and a
     * retry in loadReport reads whichever set is current at that moment.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Card order. It starts descending by money to match the highlighted top_three tab, and the
     * tabs swap it.
     */
    private FieldOrder[] orders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
    private String ReportType_Saleman = "saleman";
    /**
     * Stays false unless initViews finds a profit permission. It selects between the two bar label
     * formats in loadList.
     */
    private Boolean hasProfitPermission = false;

    /**
     * Points fieldFilters at new list filters and loads page 0. They are this fragment's own,
     * built like LoadCategoryAnalysisReportListsAsyncTask's shared static ones, so another screen
     * setting those cannot change what this fragment sends. setmParame later replaces fieldFilters
     * with the report task's set.
     */
    private void applyListFilters(Date start, Date end, String goodsCategoryName, String reportType) {
        // A new array each time, so the array handed to an earlier task is never written again.
        fieldFilters = new FieldFilter[4];

        // The bounds come from initData, already widened to the first and last second of their
        // days, so the range covers whole days.
        fieldFilters[0] = FieldFilter.ge("startDate", start.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", end.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);

        // Page 0 marks a first load: an empty result shows no_data, and a failure shows the chart
        // error view with a retry.
        loadList(0);
    }

    /**
     * Picks the fallback text by page: no_data for page 0 and no_more_data afterwards. An empty
     * later page means the list has ended, not that there is no data.
     */
    private void showResultMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),
                    result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(),
                    result, R.string.no_more_data));
        }
    }

    /**
     * Fills the cards from the first three rows in their returned order. Extra rows are ignored,
     * and with fewer rows the unmatched cards keep their earlier text. A null list leaves
     * everything unchanged.
     */
    private void fillTopThree(BrandAnalysisVo brandAnalysisVo) {
        if (brandAnalysisVo.getSalemanLists() != null) {
            salemanLists = brandAnalysisVo.getSalemanLists();
            for (int i = 0; i < salemanLists.size(); i++) {
                // The quantity text joins up to three parts (large, middle and loose), each
                // followed by its unit, or by 整, 中 or 散 when the unit is empty. Zero parts are
                // left out. For example, luQty 2 with unit 箱, midQty 0 and qty 5 with no unit
                // gives 2箱5散, and all three zero shows 0.
                String Num = "";
                if (i == 0) {
                    // Row 0 reads its unit names through index 0, which is the same row as i in
                    // this branch.
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        Num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils
                                .isEmpty(ObjectUtils.toString(salemanLists.get(0).getLuUnit())) ? "整"
                                : ObjectUtils
                                .toString(salemanLists.get(0).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getMidUnit())) ? "中"
                                : ObjectUtils.toString(salemanLists.get(0).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(0).getUnit())) ? "散"
                                : ObjectUtils.toString(salemanLists.get(0).getUnit()));
                    }
                    topOneGoodName.setText(salemanLists.get(i).getOperatorName());
                    // Money is shown as a whole number followed by 元.
                    topOneMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    topOneNum.setText(StringUtils.isEmpty(Num) ? "0" : Num);
                } else if (i == 1) {
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        Num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils
                                .isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整"
                                : ObjectUtils
                                .toString(salemanLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中"
                                : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散"
                                : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                    }
                    topTwoGoodName.setText(salemanLists.get(i).getOperatorName());
                    topTwoMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(Num) ? "0" : Num);
                } else if (i == 2) {
                    if (NumberUtils.isNotZero(salemanLists.get(i).getLuQty())) {
                        Num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getLuQty()) + (StringUtils
                                .isEmpty(ObjectUtils.toString(salemanLists.get(i).getLuUnit())) ? "整"
                                : ObjectUtils
                                .toString(salemanLists.get(i).getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getMidQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getMidQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getMidUnit())) ? "中"
                                : ObjectUtils.toString(salemanLists.get(i).getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(salemanLists.get(i).getQty())) {
                        Num = Num + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(salemanLists.get(i).getQty())
                                + (StringUtils.isEmpty(ObjectUtils.toString(salemanLists.get(i).getUnit())) ? "散"
                                : ObjectUtils.toString(salemanLists.get(i).getUnit()));
                    }
                    topThreeGoodName.setText(salemanLists.get(i).getOperatorName());
                    topThreeMoney.setText(NumberFormatUtils.formatToInteger(salemanLists.get(i).getMoney()) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(Num) ? "0" : Num);
                }
            }
        }
    }

    /**
     * Formats money as an integer string. When that string contains the ten_thousand text, only
     * its final character is shrunk to text_small, so the unit is expected to come last.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money) {
        String moneyString = NumberFormatUtils.formatToInteger(money);

        SpannableStringBuilder moneySb = new SpannableStringBuilder(moneyString);
        if (moneyString.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            moneySb.setSpan(sizeSpan, moneySb.length() - 1, moneySb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneySb;
    }

    /**
     * Finds the views and settles hasProfitPermission before initData starts any load, because
     * loadList's labels read that flag.
     */
    private void initViews(View view) {
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorManager = new LoadErrorViewManager(getActivity(), view, barChart);
        //判断是否有查看利润权限
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
                roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                    for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                        // The flag becomes true if any permission code equals profit; a repeated
                        // entry just sets it again.
                        if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                            hasProfitPermission = true;
                        }
                    }
                } else {
                    hasProfitPermission = false;
                }
            }
        }
        findTopViews(view);
        initClick();
    }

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
        topThree = (TextView) view.findViewById(R.id.top_three);
        afterThree = (TextView) view.findViewById(R.id.after_three);
        // top_three starts highlighted to match the default totalMoneyDescOrders.
        topThree.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    /**
     * Loads one page of per-salesperson rows for the chart, using fieldFilters as they stand at
     * this call and passing no sort order.
     */
    private void loadList(final int pageIndex) {
        showLoading();
        LoadCategoryAnalysisReportListsAsyncTask loadTask = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), pageIndex,
                ReportType_Saleman, fieldFilters, null);

        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // Drops the result if the fragment is no longer attached, since its views and
                // getActivity could no longer be used.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showResultMessage(result, pageIndex);
                                // An empty result still resets the chart to no bars, so bars from
                                // an earlier load do not remain.
                                ArrayList<Item> itemList = new ArrayList<>();
                                barChart.setData(itemList);
                                barChart.start(1500);
                            } else {
                                List<Item> itemList = new ArrayList<>();
                                for (int i = 0, len = saleReportVos.size(); i < len; i++) {
                                    // Bar length is moneyRate formatted to an integer and parsed
                                    // back to a float. When hasProfitPermission is false, the
                                    // label reads name(money元,profit%); when it is true, the label
                                    // reads name(money元,).
                                    if (BooleanUtils.isFalse(hasProfitPermission)) {
                                        itemList.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                                saleReportVos.get(i).getOperatorName() + "("
                                                        + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元,"
                                                        + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%)"));
                                    } else {
                                        itemList.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                                saleReportVos.get(i).getOperatorName() + "("
                                                        + formatMoneySpan(saleReportVos.get(i).getMoney()) + "元,)"));
                                    }
                                }
                                barChart.setData(itemList);
                                barChart.start(1500);
                            }

                            // The chart error view is hidden only when rows arrived; an empty
                            // result leaves it as it was.
                            if (CollectionUtils.isNotEmpty(saleReportVos)) {
                                chartLoadErrorManager.hide();
                            }
                            break;
                        default:
                            // Only a failure on page 0 shows the chart error view with a retry;
                            // later pages are left to handleMessage alone.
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
                    // A null result has no status, so it only gets a long loading_fail toast and
                    // no error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Loading is dismissed on every path except the early return for a detached
                // fragment.
                dismissLoading();
            }

            // The retry restarts from page 0 with whatever fieldFilters holds at that moment.
            public void showLoadError(String message) {
                chartLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadList(0);
                    }
                });
            }
        });
        loadTask.execute();
    }

    /**
     * Resets both tabs to grey text on the normal background, then colours only the chosen tab
     * dark blue.
     */
    private void selectTab(TextView tab) {
        topThree.setTextColor(getResources().getColor(R.color.gray_text));
        afterThree.setTextColor(getResources().getColor(R.color.gray_text));
        topThree.setBackgroundResource(R.color.normality_color);
        afterThree.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    private void initClick() {
        topThree.setOnClickListener(this);
        afterThree.setOnClickListener(this);
    }

    /**
     * Reads the range and category from the arguments, moving the start to the first second of its
     * day and the end to the day's last second. The card load starts first. applyListFilters then
     * replaces fieldFilters before the chart load, so each task is created with its own array.
     */
    private void initData() {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsCategoryName = getArguments().getString("mId");

        setmParame(startDate, endDate, goodsCategoryName, ReportType);
        applyListFilters(startDate, endDate, goodsCategoryName, ReportType_Saleman);
    }

    /**
     * Loads the cards with the current fieldFilters and orders. A retry after initData uses the
     * list filters, which carry the same values.
     */
    private void loadReport() {
        showLoading();
        LoadCategoryAnalysisReportAsyncTask loadTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, orders);

        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A successful status with no vo is still shown as a load failure on
                            // the card area.
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            if (brandAnalysisVo != null) {
                                fillTopThree(brandAnalysisVo);
                                countLoadErrorManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Unlike the chart load, this load has no pages, so any failure status
                            // shows the card error view.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows both the card error view and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                countLoadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }
        });
        loadTask.execute();
    }

    /**
     * Mirrors applyListFilters but builds filters like LoadCategoryAnalysisReportAsyncTask's
     * static ones. It reloads the top-three cards rather than the chart.
     */
    private void setmParame(Date startDate, Date endDate, String goodsCategoryName, String ReportType) {
        // Builds the same four filters from the given values. Both callers pass the fragment's own
        // range, category and ReportType.
        fieldFilters = new FieldFilter[4];

        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", ReportType);
        // loadReport reads fieldFilters and orders at this call, so both must be set before it.
        loadReport();
    }

    /**
     * Each tab changes orders and reloads only the cards; the chart keeps its current bars.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_three:
                selectTab(topThree);
                // Re-queries the cards in descending order. setmParame also resets fieldFilters to
                // the report task's filters.
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsCategoryName, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThree);
                // Ascending order puts the three lowest salespeople by money on the cards.
                orders = LoadGoodsAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsCategoryName, ReportType);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initData, because the load callbacks write to the views and
        // loadList reads hasProfitPermission.
        View view = inflater.inflate(R.layout.fragment_category_analysis_staff, container, false);
        initViews(view);
        initData();
        return view;
    }
}
