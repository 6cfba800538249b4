/*
 * Loads one category's analysis report for a date range and shows each metric twice: the current
 * figure, and beside it a second figure taken from the report's ex-prefixed fields. onCreateView
 * binds all TextViews and applies role permissions before initData reads the fragment arguments,
 * so the views exist when results come back. initData hands the dates and category to setmParame,
 * which rebuilds the shared fieldFilters array and calls loadData. The callback of the task that
 * loadData runs either passes the returned BrandAnalysisVo to fillReportViews or shows an error
 * view whose retry goes through setmParame again. Derived figures such as net sales and margins
 * are computed on the client from the raw amounts.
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
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class CategoryAnalysisBenefitFragment extends BaseActivity.BaseFragment {

    /**
     * Kept after initData normalises them, so the retry in showError can rebuild the same filters.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Rebuilt as a new four-element array by every setmParame call and read by loadData when it
     * creates the task. loadData must not run before setmParame has filled it.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Sent as the reportType filter value on the first load and on every retry.
     */
    private String ReportType_Index = "index";
    private  String categoryName;
    /**
     * Holds the VO from the latest task result with a SUCCESS status. It is overwritten on each
     * such result, even when the new value is null.
     */
    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Wraps the view with id content. It is created in initPermissionViews, so it exists before
     * any load callback can call hide or show on it.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Both flags start false, and the shown code only ever sets them to true, inside the role
     * permission scan.
     */
    private boolean hasProfitPermission = false;
    private boolean hasCostPricePermission = false;
    private EnterpriseUser.Role lastRole;

    private List<RoleAppPermission> roleAppPermissions;//角色权限集合


    /**
     * Each metric has a pair of TextViews. The first receives the VO's plain value or a figure
     * derived from it, and the Period one receives the matching ex-prefixed value.
     */
    private TextView shipLuQtyMoneyView;
    private TextView shipLuQtyPeriodView;

    private TextView shipMoneyView;
    private TextView shipMoneyPeriodView;

    private TextView allowanceMoneyView;
    private TextView allowanceMoneyPeriodView;

    private TextView netSalesMoneyView;
    private TextView netSalesPeriodView;

    private TextView giftLuQtyMoneyView;
    private TextView giftLuQtyPeriodView;

    private TextView giftMoneyView;
    private TextView giftMoneyPeriodView;

    private TextView averageNetPriceMoneyView;
    private TextView averageNetPricePeriodView;

    private TextView shipCostMoneyView;
    private TextView shipCostPeriodView;

    private TextView giftCostMoneyView;
    private TextView giftCostPeriodView;

    private TextView totalCostMoneyView;
    private TextView totalCostPeriodView;

    private TextView averageSellingCostMoneyView;
    private TextView averageSellingCostPeriodView;

    private TextView salesNetProfitMoneyView;
    private TextView salesNetProfitPeriodView;

    private TextView ratioAverageGrossProfitMoneyView;
    private TextView ratioAverageGrossProfitPeriodView;

    private TextView averageGrossProfitPerUnitMoneyView;
    private TextView averageGrossProfitPerUnitPeriodView;

    private TextView standardCostPerUnitMoneyView;
    private TextView standardCostPerUnitPeriodView;

    private TextView standardGrossMarginWholePieceMoneyView;
    private TextView standardGrossMarginWholePiecePeriodView;

    private TextView standardGrossMarginCompleteUnitMoneyView;
    private TextView standardGrossMarginCompleteUnitPeriodView;

    /**
     * Computes every derived metric twice with the same formulas, once from the plain getters and
     * once from the ex-prefixed ones, then writes each pair into its two TextViews. The arithmetic
     * goes through NumberUtils, except for the multiply by 100 on the ratios.
     */
    private void fillReportViews(BrandAnalysisVo brandAnalysisVo) {
        BigDecimal shipMoney = brandAnalysisVo.getShipMoney();
        BigDecimal allowanceMoney = brandAnalysisVo.getAllowanceMoney();
        BigDecimal shipLuQty = brandAnalysisVo.getShipLuQty();
        BigDecimal giftLuQty = brandAnalysisVo.getGiftLuQty();
        BigDecimal shipCost = brandAnalysisVo.getShipCost();
        BigDecimal giftCost = brandAnalysisVo.getGiftCost();

        BigDecimal exshipMoney = brandAnalysisVo.getExshipMoney();
        BigDecimal exallowanceMoney = brandAnalysisVo.getExallowanceMoney();
        BigDecimal exshipLuQty = brandAnalysisVo.getExshipLuQty();
        BigDecimal exgiftLuQty = brandAnalysisVo.getExgiftLuQty();
        BigDecimal exshipCost = brandAnalysisVo.getExshipCost();
        BigDecimal exgiftCost = brandAnalysisVo.getExgiftCost();

        // Net sales is shipped money minus allowance, e.g. 1000 - 100 = 900. It is the numerator
        // of the average price and the denominator of the gross margin ratio.
        BigDecimal netSales = NumberUtils.subtract(shipMoney, allowanceMoney);
        BigDecimal excurrentNetSales = NumberUtils.subtract(exshipMoney, exallowanceMoney);
        //计算均价
        BigDecimal averageNetPrice = NumberUtils.divide(netSales, NumberUtils.add(shipLuQty, giftLuQty)); //销售净额除以销售罐数
        // The ex figure uses the same divisor, shipped plus gift quantity. Worked example for the
        // current side: 80 shipped and 10 gift units give 90, and net sales of 900 give an average
        // net price of 10.
        BigDecimal excurrentAveragePrice = NumberUtils.divide(excurrentNetSales, NumberUtils.add(exshipLuQty, exgiftLuQty));
        // Total cost adds shipped and gift cost, e.g. 600 + 60 = 660, so the 90 units above
        // average about 7.33 each in the selling cost line.
        BigDecimal totalCost = NumberUtils.add(shipCost, giftCost);//销售成本
        BigDecimal extotalCost = NumberUtils.add(exshipCost, exgiftCost);
        BigDecimal averageSellingCost = NumberUtils.divide(totalCost, NumberUtils.add(shipLuQty, giftLuQty));//平均销售成本
        BigDecimal exaverageSellingCost = NumberUtils.divide(extotalCost, NumberUtils.add(exshipLuQty, exgiftLuQty));
        // Net profit is net sales minus total cost, 900 - 660 = 240, which gives about 2.67 per
        // unit over the same 90 units.
        BigDecimal salesNetProfit = NumberUtils.subtract(netSales, totalCost);//销售净利润
        BigDecimal exsalesNetProfit = NumberUtils.subtract(excurrentNetSales, extotalCost);
        // The margin ratio is net profit over net sales scaled by 100, so 240 / 900 shows about
        // 26.67 before the percent sign is appended at display time. The exact digits depend on
        // how NumberUtils.divide rounds.
        BigDecimal ratioGrossMargin = NumberUtils.divide(salesNetProfit, netSales).multiply(new BigDecimal(100));
        BigDecimal exratioGrossMargin = NumberUtils.divide(exsalesNetProfit, excurrentNetSales).multiply(new BigDecimal(100));
        BigDecimal averageGrossProfit = NumberUtils.divide(salesNetProfit, NumberUtils.add(shipLuQty, giftLuQty));//平均单位毛利
        BigDecimal exaverageGrossProfit = NumberUtils.divide(exsalesNetProfit, NumberUtils.add(exshipLuQty, exgiftLuQty));
        // Standard gross margin subtracts the VO's per-unit fixed cost from the average net price,
        // e.g. 10 - 7 = 3. The ratio two lines down is then 3 / 10 * 100 = 30.
        BigDecimal standardGrossMargin = NumberUtils.subtract(averageNetPrice, brandAnalysisVo.getUnitFixedCost());//标准毛利额
        BigDecimal excurrentstandardGrossMargin = NumberUtils.subtract(excurrentAveragePrice, brandAnalysisVo.getExunitFixedCost());
        BigDecimal standGrossMarginRatio = NumberUtils.divide(standardGrossMargin, averageNetPrice).multiply(new BigDecimal(100));//标准毛利率
        BigDecimal excurrentstandGrossMarginRatio = NumberUtils.divide(excurrentstandardGrossMargin, excurrentAveragePrice).multiply(new BigDecimal(100));

        // Shipped quantity is shown with group-decimal formatting, while gift quantity below is
        // formatted as an integer.
        shipLuQtyMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(shipLuQty));
        shipLuQtyPeriodView.setText(NumberFormatUtils.formatToGroupDecimal(exshipLuQty));

        shipMoneyView.setText(formatMoney(shipMoney));
        shipMoneyPeriodView.setText(formatMoney(exshipMoney));

        allowanceMoneyView.setText(formatMoney(allowanceMoney));
        allowanceMoneyPeriodView.setText(formatMoney(exallowanceMoney));

        netSalesMoneyView.setText(formatMoney(netSales));
        netSalesPeriodView.setText(formatMoney(excurrentNetSales));

        giftLuQtyMoneyView.setText(NumberFormatUtils.formatToInteger(giftLuQty));
        giftLuQtyPeriodView.setText(NumberFormatUtils.formatToInteger(exgiftLuQty));

        // Gift money is read straight from the VO and takes part in no derived figure.
        giftMoneyView.setText(formatMoney(brandAnalysisVo.getGiftMoney()));
        giftMoneyPeriodView.setText(formatMoney(brandAnalysisVo.getExgiftMoney()));

        averageNetPriceMoneyView.setText(formatMoney(averageNetPrice));
        averageNetPricePeriodView.setText(formatMoney(excurrentAveragePrice));

        shipCostMoneyView.setText(formatMoney(shipCost));
        shipCostPeriodView.setText(formatMoney(exshipCost));

        giftCostMoneyView.setText(formatMoney(giftCost));
        giftCostPeriodView.setText(formatMoney(exgiftCost));

        totalCostMoneyView.setText(formatMoney(totalCost));
        totalCostPeriodView.setText(formatMoney(extotalCost));

        averageSellingCostMoneyView.setText(formatMoney(averageSellingCost));
        averageSellingCostPeriodView.setText(formatMoney(exaverageSellingCost));

        salesNetProfitMoneyView.setText(formatMoney(salesNetProfit));
        salesNetProfitPeriodView.setText(formatMoney(exsalesNetProfit));

        // Percentages are formatted as plain group decimals with a literal percent sign rather
        // than through formatMoney, so they never get the small-unit span.
        ratioAverageGrossProfitMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(ratioGrossMargin) + "%");
        ratioAverageGrossProfitPeriodView.setText(NumberFormatUtils.formatToGroupDecimal(exratioGrossMargin) + "%");

        averageGrossProfitPerUnitMoneyView.setText(formatMoney(averageGrossProfit));
        averageGrossProfitPerUnitPeriodView.setText(formatMoney(exaverageGrossProfit));

        // The per-unit fixed cost is shown as given; it is the same value subtracted in the
        // standard gross margin.
        standardCostPerUnitMoneyView.setText(formatMoney(brandAnalysisVo.getUnitFixedCost()));
        standardCostPerUnitPeriodView.setText(formatMoney(brandAnalysisVo.getExunitFixedCost()));

        standardGrossMarginWholePieceMoneyView.setText(formatMoney(standardGrossMargin));
        standardGrossMarginWholePiecePeriodView.setText(formatMoney(excurrentstandardGrossMargin));

        standardGrossMarginCompleteUnitMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(standGrossMarginRatio) + "%");
        standardGrossMarginCompleteUnitPeriodView.setText(NumberFormatUtils.formatToGroupDecimal(excurrentstandGrossMarginRatio) + "%");

    }

    /**
     * 金额格式化，带“万”单位时单位字号缩小
     */
    private SpannableStringBuilder formatMoney(BigDecimal amount) {
        // Uses the smart thousand format, whose output may include the ten-thousand unit string
        // checked below.
        String value = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder span = new SpannableStringBuilder(value);
        if (value.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The small size span covers only the final character of the text. Its exclusive
            // bounds mean text inserted at either edge later would not take the smaller size.
            span.setSpan(sizeSpan, span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and permissions applied before initData, because initData starts the
        // load at once and the callback writes into these fields.
        View rootView = inflater.inflate(R.layout.fragment_category_analysis_benefit, container, false);
        initPermissionViews(rootView);
        initData();
        return rootView;
    }

    /**
     * 初始化视图，并按角色权限显示或隐藏成本、利润区域
     */
    private void initPermissionViews(View rootView) {
        // The error manager is attached to the content container inside the inflated root, not to
        // the root itself.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView.findViewById(R.id.content));
        bindViews(rootView);
        lastRole = PrincipalUtils.getLastRole(getActivity());
        // Only management-app logins whose last role is not boss get the permission handling. For
        // any other user, neither section's visibility is touched, so the layout's own values
        // stand.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) &&
                !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
                roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            // A null or empty permission list forces both sections visible.
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                // The loop does not stop at the first match, so a duplicate code just sets its
                // flag again.
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hasCostPricePermission = true;
                    }
                }
                // Having the profit permission sets ll_value_tag3 to GONE, and lacking it sets it
                // VISIBLE. The cost price permission drives ll_value_tag2 the same way.
                if (hasProfitPermission) {
                    rootView.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);
                }else {
                    rootView.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
                }
                if (hasCostPricePermission) {
                    rootView.findViewById(R.id.ll_value_tag2).setVisibility(View.GONE);
                }else {
                    rootView.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every metric TextView by id. Each id must exist in the inflated layout, because
     * fillReportViews calls setText on every one of these fields.
     */
    private void bindViews(View rootView) {

        shipLuQtyMoneyView = (TextView) rootView.findViewById(R.id.txt_ship_luqty_money);
        shipLuQtyPeriodView = (TextView) rootView.findViewById(R.id.txt_ship_luqty_period);

        shipMoneyView = (TextView) rootView.findViewById(R.id.txt_ship_money);
        shipMoneyPeriodView = (TextView) rootView.findViewById(R.id.txt_ship_money_period);

        allowanceMoneyView = (TextView) rootView.findViewById(R.id.txt_allowance_money);
        allowanceMoneyPeriodView = (TextView) rootView.findViewById(R.id.txt_allowance_money_period);

        netSalesMoneyView = (TextView) rootView.findViewById(R.id.txt_net_sales_money);
        netSalesPeriodView = (TextView) rootView.findViewById(R.id.txt_net_sales_period);

        giftLuQtyMoneyView = (TextView) rootView.findViewById(R.id.txt_gift_luqty_money);
        giftLuQtyPeriodView = (TextView) rootView.findViewById(R.id.txt_gift_luqty_period);

        giftMoneyView = (TextView) rootView.findViewById(R.id.txt_gift_money);
        giftMoneyPeriodView = (TextView) rootView.findViewById(R.id.txt_gift_money_period);

        averageNetPriceMoneyView = (TextView) rootView.findViewById(R.id.txt_average_net_price_of_whole_sale_money);
        averageNetPricePeriodView = (TextView) rootView.findViewById(R.id.txt_average_net_price_of_whole_sale_period);

        shipCostMoneyView = (TextView) rootView.findViewById(R.id.txt_ship_cost_money);
        shipCostPeriodView = (TextView) rootView.findViewById(R.id.txt_ship_cost_period);

        giftCostMoneyView = (TextView) rootView.findViewById(R.id.txt_gift_cost_money);
        giftCostPeriodView = (TextView) rootView.findViewById(R.id.txt_gift_cost_period);

        totalCostMoneyView = (TextView) rootView.findViewById(R.id.txt_total_cost_money);
        totalCostPeriodView = (TextView) rootView.findViewById(R.id.txt_total_cost_period);

        averageSellingCostMoneyView = (TextView) rootView.findViewById(R.id.txt_average_selling_cost_money);
        averageSellingCostPeriodView = (TextView) rootView.findViewById(R.id.txt_average_selling_cost_period);

        salesNetProfitMoneyView = (TextView) rootView.findViewById(R.id.txt_sales_net_profit_money);
        salesNetProfitPeriodView = (TextView) rootView.findViewById(R.id.txt_sales_net_profit_period);

        ratioAverageGrossProfitMoneyView = (TextView) rootView.findViewById(R.id.txt_ratio_average_gross_profit_money);
        ratioAverageGrossProfitPeriodView = (TextView) rootView.findViewById(R.id.txt_ratio_average_gross_profit_period);

        averageGrossProfitPerUnitMoneyView = (TextView) rootView.findViewById(R.id.txt_average_gross_profit_per_unit_money);
        averageGrossProfitPerUnitPeriodView = (TextView) rootView.findViewById(R.id.txt_average_gross_profit_per_unit_period);

        standardCostPerUnitMoneyView = (TextView) rootView.findViewById(R.id.txt_standard_cost_per_unit_e_money);
        standardCostPerUnitPeriodView = (TextView) rootView.findViewById(R.id.txt_standard_cost_per_unit_e_period);

        standardGrossMarginWholePieceMoneyView = (TextView) rootView.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_money);
        standardGrossMarginWholePiecePeriodView = (TextView) rootView.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_period);

        standardGrossMarginCompleteUnitMoneyView = (TextView) rootView.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_money);
        standardGrossMarginCompleteUnitPeriodView = (TextView) rootView.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_period);

    }

    /**
     * Requires arguments holding Date values under mStartDate and mEndDate and the category name
     * under mId. The start is moved to the first second of its day and the end to the last second
     * of its day, so a range from a date to the same date still spans that whole day.
     */
    private void initData() {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        categoryName =getArguments().getString("mId");
        // Besides storing the filters, this call starts the first load through loadData.
        setmParame(startDate, endDate, categoryName, ReportType_Index);
    }

    /**
     * Creates a new task on each call, using whatever fieldFilters setmParame built last.
     */
    private void loadData() {
        showLoading();
        LoadCategoryAnalysisReportAsyncTask loadCategoryAnalysisReportAsyncTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        loadCategoryAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult loadCategoryAnalysisReportAsyncTaskResult) {
                // The result can arrive after the fragment has been detached. Returning then
                // avoids touching the activity and resources, and it also skips dismissLoading.
                if (!isAdded()) {
                    return;
                }
                if (loadCategoryAnalysisReportAsyncTaskResult != null) {
                    switch (loadCategoryAnalysisReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = loadCategoryAnalysisReportAsyncTaskResult.getBrandAnalysisVo();
                            // A SUCCESS with no VO is treated as a failure and shows the error
                            // view, falling back to the loading_fail string for the message.
                            if (brandAnalysisVo != null) {
                                fillReportViews(brandAnalysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                showError(AsyncTaskUtils.getMessageString(getActivity(), loadCategoryAnalysisReportAsyncTaskResult, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Every non-success status is passed to AsyncTaskUtils.handleMessage,
                            // whose error callback routes the message into the retryable error
                            // view.
                            AsyncTaskUtils.handleMessage(getActivity(), loadCategoryAnalysisReportAsyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows both the error view and a long toast, each built with
                    // the loading_fail fallback.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), loadCategoryAnalysisReportAsyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), loadCategoryAnalysisReportAsyncTaskResult,R.string.loading_fail));
                }
                // Loading is dismissed after every branch of an attached fragment, including the
                // error ones.
                dismissLoading();
            }
        });
        loadCategoryAnalysisReportAsyncTask.execute();
    }

    private void showError(String message) {
        // Retry rebuilds the fieldFilters through setmParame with this fragment's values, so it
        // asks for the same date range and category.
        loadErrorViewManager.show(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                setmParame(startDate, endDate, categoryName, ReportType_Index);
            }
        });
    }
    /**
     * Replaces the filters each time rather than editing them in place, and always ends by
     * starting a load, so each call costs one task run. Both dates are sent as epoch milliseconds,
     * startDate as a greater-or-equal bound and endDate as a less-or-equal bound, so neither may
     * be null.
     */
    private void setmParame(Date startDate, Date endDate, String categoryName, String reportType) {
        this.fieldFilters = new FieldFilter[4];
        this.fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        this.fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadData();
    }
}
