/*
 * Shows one goods category's customer report over a date range: a summary with customer count,
 * coverage rate and the first three entries of the summary's customer list, plus a horizontal bar
 * chart built from a second list request. onCreateView runs initView and then initData. initView
 * wires the views and works out profitVisible from the login's role permissions. initData reads
 * the date range and category from the fragment arguments and starts two async loads. setmParame
 * builds the filters and runs loadBrandAnalysis for the summary, then setListParams rebuilds them
 * and runs loadCustomerList for the chart. Both loads share the fieldFilters field, and the two
 * tabs only swap sortOrders and rerun the summary load.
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
 * 品类分析-客户统计
 */
public class CategoryAnalysisCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Filled by loadCustomerList; each bar's value is an entry's money rate and its label carries
     * the entry's name and money.
     */
    private HorizontalBarChart chart;
    private TextView topOneMoney, topTwoMoney;
    private TextView topThreeMoney;
    private TextView topOneNum, topTwoNum;
    private TextView topThreeNum;
    private TextView topOneGoodName, topTwoGoodName;
    private TextView topThreeGoodName;
    private TextView customerCountText;
    private TextView customerCoverageText;
    private TextView topThreeTab, afterThreeTab;
    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Error overlay over the R.id.count view, driven by the summary load; its retry reruns
     * loadBrandAnalysis.
     */
    private LoadErrorViewManager loadErrorView;
    /**
     * Error overlay over the chart, driven by the list load; its retry reruns loadCustomerList(0).
     */
    private LoadErrorViewManager chartLoadErrorView;
    /**
     * Filters for both loads, replaced as a new array by setmParame and by setListParams; a retry
     * reads this field when it runs, so it sends whichever set was built last.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Report type for the summary filters; it holds the same value as ReportType_Customer, so both
     * loads filter on the same type.
     */
    private String ReportType = "customer";
    private Date startDate, endDate;
    private String goodsCategoryName;//品类名称
    /**
     * Only the summary load sends this order; the list request passes null in its place.
     */
    private FieldOrder[] sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
    private List<RoleAppPermission> roleAppPermissions;
    private EnterpriseUser.Role lastRole;

    public String ReportType_Customer = "customer";
    /**
     * Starts false and becomes true only in initView, when a profit permission is found; it picks
     * which bar label format loadCustomerList builds.
     */
    private Boolean profitVisible = false;
    private List<SaleReportVo> saleReportVos;
    /**
     * Entries from the last successful summary; bindBrandAnalysis shows at most the first three.
     */
    private List<SaleReportVo> customerLists;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_category_analysis_customer,
                container, false);
        initView(view);
        // initView must run first, because initData starts both loads at once and their callbacks
        // write to the views and overlays set up there.
        initData();
        return view;
    }

    private void initView(View view) {
        this.chart = (HorizontalBarChart) view.findViewById(R.id.chart);
        loadErrorView = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        chartLoadErrorView = new LoadErrorViewManager(getActivity(), view, chart);
        lastRole = PrincipalUtils.getLastRole(getActivity());
        // Only a management-app login whose last role is not boss reads permissions; any other
        // login keeps profitVisible at its initial false.
        if ((PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) && (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss))) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                // The loop does not stop early: one profit code anywhere in the list sets the
                // flag, and a non-empty list without one leaves it false.
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit))
                        profitVisible = true;
                }
            } else
                profitVisible = false;
        }

        initTopViews(view);
        initClick();
    }


    private void initTopViews(View view) {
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
        customerCountText = (TextView) view.findViewById(R.id.txt_number_of_customers);
        customerCoverageText = (TextView) view.findViewById(R.id.txt_customer_coverage);
        // The top-three tab starts highlighted, as sortOrders starts as the descending order.
        topThreeTab.setTextColor(getResources().getColor(R.color.dark_blue));
    }


    //客户统计列表
    private void loadCustomerList(final int pageIndex) {
        showLoading();
        LoadCategoryAnalysisReportListsAsyncTask asyncTask = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Customer, fieldFilters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {

            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // The callback can arrive after the fragment is detached, when getResources and
                // the views can no longer be used, so it returns before touching them.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            saleReportVos = result.getSaleReportVos();
                            // An empty success still hands the chart an empty item list, so bars
                            // from an earlier load are cleared instead of staying on screen.
                            if (CollectionUtils.isEmpty(saleReportVos)) {
                                showEmptyToast(result, pageIndex);
                                ArrayList<Item> items = new ArrayList<>();
                                chart.setData(items);
                                chart.start(1500);
                            } else {
                                List<Item> items = new ArrayList<>();
                                for (int i = 0; i < saleReportVos.size(); i++) {
                                    // The bar value is the money rate formatted as an integer
                                    // string and parsed back to a float. While profitVisible is
                                    // false the label reads name(money元,profit rate%); otherwise
                                    // it ends as name(money元,).
                                    if (BooleanUtils.isFalse(profitVisible))
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                                saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元," + NumberFormatUtils.formatToGroupDecimal(saleReportVos.get(i).getProfitRate()) + "%" + ")"));
                                    else
                                        items.add(new Item(Float.parseFloat(NumberFormatUtils.formatToInteger(saleReportVos.get(i).getMoneyRate())),
                                                saleReportVos.get(i).getName() + "(" + formatMoneyWithUnit(saleReportVos.get(i).getMoney()) + "元,)"));
                                }
                                chart.setData(items);
                                chart.start(1500);
                            }
                            // The chart overlay is hidden only for a non-empty list, so an empty
                            // success leaves an earlier error overlay showing.
                            if (CollectionUtils.isNotEmpty(saleReportVos))
                                chartLoadErrorView.hide();
                            break;
                        default:
                            // A failed status shows the chart overlay only for the first page,
                            // pageIndex 0.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    if (pageIndex == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result carries no status, so only a long toast is shown and the chart
                    // overlay is left as it was.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry reloads from the first page, reading fieldFilters as it stands at that
            // moment.
            public void showLoadError(String msg) {
                chartLoadErrorView.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerList(0);
                    }
                });

            }
        });
        asyncTask.execute();
    }

    /**
     * Picks the no_data text for page 0 and no_more_data for any later page, letting
     * getMessageString use the result's own message if it has one.
     */
    private void showEmptyToast(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }


    /**
     * Fills the count and coverage texts, then turns each of the first three list entries into a
     * name, a money text with 元 and a quantity text.
     */
    private void bindBrandAnalysis(final BrandAnalysisVo brandAnalysisVo) {
        customerCountText.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getCustomerAchieveNums()));
        customerCoverageText.setText(String.valueOf(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getCustomerCoverRate())) + "%");

        // Only indices 0 to 2 are bound, and later entries are skipped. With fewer than three
        // entries the remaining slots keep the text they had before, and a null list leaves all
        // three untouched.
        if (brandAnalysisVo.getCustomerLists() != null) {
            customerLists = brandAnalysisVo.getCustomerLists();
            for (int i = 0; i < customerLists.size(); i++) {
                String unit = "";
                // The quantity text joins large, middle and loose amounts, each followed by its
                // unit name or by 整, 中 or 散 when the name is empty, and zero amounts are skipped.
                // For example, luQty 2 with luUnit 箱, midQty 0 and qty 3 with no unit name gives
                // the formatted 2 plus 箱, then the formatted 3 plus 散.
                if (i == 0) {
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty()))
                        unit = String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(0).getLuUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(0).getMidUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(0).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(0).getUnit()));
                    topOneGoodName.setText(customerLists.get(i).getName());
                    topOneMoney.setText(String.valueOf(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())) + "元");
                    // When all three amounts are zero, unit stays empty and the slot shows 0.
                    topOneNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                } else if (i == 1) {
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty()))
                        unit = String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(i).getUnit()));

                    topTwoGoodName.setText(customerLists.get(i).getName());
                    topTwoMoney.setText(String.valueOf(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())) + "元");
                    topTwoNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                } else if (i == 2) {
                    if (NumberUtils.isNotZero(customerLists.get(i).getLuQty()))
                        unit = String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getLuQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getLuUnit())) ? "整" : ObjectUtils.toString(customerLists.get(i).getLuUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getMidQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getMidQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getMidUnit())) ? "中" : ObjectUtils.toString(customerLists.get(i).getMidUnit()));
                    if (NumberUtils.isNotZero(customerLists.get(i).getQty()))
                        unit += String.valueOf(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(customerLists.get(i).getQty())) + (StringUtils.isEmpty(ObjectUtils.toString(customerLists.get(i).getUnit())) ? "散" : ObjectUtils.toString(customerLists.get(i).getUnit()));

                    topThreeGoodName.setText(customerLists.get(i).getName());
                    topThreeMoney.setText(String.valueOf(NumberFormatUtils.formatToInteger(customerLists.get(i).getMoney())) + "元");
                    topThreeNum.setText(StringUtils.isEmpty(unit) ? "0" : unit);
                }

            }

        }
    }

    /**
     * 计算金额，并进行格式化输出，单位为元，过万单位为万元
     */

    private SpannableStringBuilder formatMoneyWithUnit(BigDecimal money) {
        // formatToInteger yields the display text. When it contains the ten_thousand string, only
        // the final character is shrunk to text_small, so this relies on that unit being one
        // character at the end.
        String text = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            sb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }


    private void initClick() {
        topThreeTab.setOnClickListener(this);
        afterThreeTab.setOnClickListener(this);
    }


    /**
     * Both tabs are reset to gray text and the normal background, then only the chosen tab's text
     * turns dark blue; its background is left at the normal color.
     */
    private void selectTab(TextView textView) {
        topThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        afterThreeTab.setTextColor(getResources().getColor(R.color.gray_text));
        topThreeTab.setBackgroundResource(R.color.normality_color);
        afterThreeTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
    }

    @Override
    public void onClick(View view) {
        // A tab click reruns only the summary with the new order; the chart list is not reloaded,
        // since its request takes no sort order.
        switch (view.getId()) {
            case R.id.top_three:
                selectTab(topThreeTab);
                // The top_three tab asks for descending total money, as the initial order does. The
                // after_three tab uses ascending.
                sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyDescOrders;
                setmParame(startDate, endDate, goodsCategoryName, ReportType);
                break;
            case R.id.after_three:
                selectTab(afterThreeTab);
                sortOrders = LoadCategoryAnalysisReportAsyncTask.totalMoneyAscOrders;
                setmParame(startDate, endDate, goodsCategoryName, ReportType);
                break;

        }

    }

    private void initData() {
        // The arguments must hold Date values under mStartDate and mEndDate; the range is widened
        // to the first second of the start day and the last second of the end day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // mId holds the category name, which is sent as the goodsCategoryName filter.
        goodsCategoryName = getArguments().getString("mId");
        // The summary load starts first, then setListParams replaces fieldFilters with a new array
        // of equal content and starts the list load.
        setmParame(startDate, endDate, goodsCategoryName, ReportType);
        setListParams(startDate, endDate, goodsCategoryName, ReportType_Customer);
    }

    private void loadBrandAnalysis() {
        showLoading();
        // The task takes the filters and order current at this moment; a retry calls this method
        // again and picks up the values current then.
        final LoadCategoryAnalysisReportAsyncTask asyncTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, sortOrders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            // A success without a vo is treated as a failure and shows the summary
                            // overlay with the loading_fail text.
                            if (brandAnalysisVo != null) {
                                bindBrandAnalysis(brandAnalysisVo);
                                loadErrorView.hide();
                            } else
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            break;
                        default:
                            // A failed status goes to handleMessage, whose error callback shows
                            // the summary overlay on every page, unlike the list load.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showLoadError(msg);
                                }
                            });
                            break;
                    }
                } else {
                    // With a null result both the overlay and a long toast show the loading_fail
                    // text.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry reruns the summary with whatever fieldFilters and sortOrders hold when it
            // is tapped.
            private void showLoadError(String message) {
                loadErrorView.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadBrandAnalysis();
                    }
                });
            }
        });
        asyncTask.execute();
    }


    /**
     * Builds the date, category and report-type filters, with dates sent as epoch milliseconds,
     * and then starts the summary load.
     */
    private void setmParame(Date startDate, Date endDate, String goodsCategoryName, String reportType) {
        fieldFilters = new FieldFilter[4];
        // This fragment's own filters, built like LoadCategoryAnalysisReportAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment's task or
        // retry sends.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        // The category is matched by name, so an empty or null mId argument goes straight into
        // this filter.
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadBrandAnalysis();

    }

    /**
     * Replaces the array that setmParame set, so a later summary retry sends these filters; since
     * both report types equal customer, their contents match.
     */
    private void setListParams(Date startDate, Date endDate, String goodsCategoryName, String reportType) {
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // The list always starts from page 0 here, which selects the no_data toast and lets
        // failures show the chart overlay.
        loadCustomerList(0);

    }

}
