/*
 * Shows one salesperson's profit and cost breakdown for a date range as a table of rows, each with
 * an amount, a ratio and a comparison-period amount. When the view is created, the user's role and
 * app permissions decide which cost and profit rows are visible. The start date, end date and
 * salesperson ID from the fragment arguments then become four query filters that drive an
 * asynchronous report load. The load callback either fills every text view from the returned
 * analysis object or shows a retry view that reruns the same load with the stored filters. Ratios
 * are computed locally from the returned amounts, and money text is built as spans that shrink a
 * trailing unit.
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
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 员工分析利益
 */
public class StaffAnalysisBenefitFragment extends BaseActivity.BaseFragment {
    /**
     * Each table row uses three of these views: the current amount, its percentage of a base, and
     * the comparison amount from the Ex-prefixed getters. findViews binds all of them before any
     * text is set.
     */
    private TextView returnOfTheCostRatio;
    private TextView returnOfTheCostSame;
    private TextView giftCostMoney;
    private TextView giftCostRatio;
    private TextView giftCostSame;
    private TextView saleProfitMoney;
    private TextView saleProfitRatio;
    private TextView saleProfitSame;
    private TextView customerFeeMoney;
    private TextView customerFeeRatio;
    private TextView customerFeeSame;
    private TextView hasBeenCarefulToPayMoney;
    private TextView hasBeenCarefulToPayPeriod;
    private TextView hasBeenCarefulToPaySame;
    private TextView factoryToUndertakeMoney;
    private TextView factoryToUndertakePeriod;
    private TextView factoryToUndertakeSame;
    private TextView insideFeeMoney;
    private TextView insideFeeRatio;
    private TextView insideFeeSame;
    private TextView saleIncomeMoney;
    private TextView saleIncomeRatio;
    private TextView saleIncomeSame;
    private TextView saleReturnMoney;
    private TextView saleReturnRatio;
    private TextView saleReturnSame;
    private TextView saleAllowanceMoney;
    private TextView saleAllowanceRatio;
    private TextView saleAllowanceSame;
    private TextView salePurityMoney;
    private TextView salePurityMoneyRatio;
    private TextView salePurityMoneySame;
    private TextView saleCostMoney;
    private TextView saleCostRatio;
    private TextView saleCostSame;
    private TextView returnOfTheCostMoney;
    private TextView hasBeenCarefulNotToPayMoney;
    private TextView hasBeenCarefulNotToPayRatio;
    private TextView hasBeenCarefulNotToPaySame;
    private Date startDate;//开始日期
    private Date endDate;//结束日期
    private String salemanId;//业务员ID
    /**
     * Sent as the reportType filter value on every load.
     */
    private String ReportType_Index = "index";
    /**
     * Built on each setmParame call and reused unchanged by every retry, so a retry repeats
     * exactly the same query.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Holds the analysis object from the most recent successful load that returned one.
     */
    private CustomerAnalysisVo customerAnalysisVo;
    private LoadErrorViewManager loadErrorViewManager; //加载异常等情况处理
    private EnterpriseUser.Role lastRole;

    private List<RoleAppPermission> roleAppPermissions;//业务权限集合
    /**
     * Only ever set to true, by the loop in applyRolePermissions; nothing in this class resets it.
     */
    private boolean hasProfitPermission = false;//是否有利润查看权限
    private boolean hasCostPricePermission = false;//是否有成本价查看权限

    /**
     * Also does the view setup that loading depends on. It creates loadErrorViewManager on the
     * content view and binds all text views before any permission check, so both exist even when
     * the method returns early.
     */
    private void applyRolePermissions(View view) {
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        findViews(view);
        lastRole = PrincipalUtils.getLastRole(getActivity());
        // Without the management-app authorization the method stops here, and every row keeps the
        // visibility set in the layout.
        if (!PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            return;
        }
        // The boss role skips every permission check and keeps the layout defaults; any other role
        // reads the role's app-permission list.
        if (!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                // Scans the whole list. A code equal to profit or costPrice sets its flag, and a
                // repeated code just sets the flag again.
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit))
                        hasProfitPermission = true;
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice))
                        hasCostPricePermission = true;
                }
                if (hasProfitPermission) {
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
                }
                if (hasCostPricePermission) {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                }
            } else {
                // With a null or empty permission list, the profit, tag32, return-cost and
                // gift-cost rows are made visible; the two v_ views keep their layout visibility.
                view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before showAnalysis, which writes to every field set here; an ID absent from the
     * inflated layout would leave its field null.
     */
    private void findViews(View view) {
        saleIncomeMoney = (TextView) view.findViewById(R.id.txt_sale_income_money);//销售收入金额
        saleIncomeRatio = (TextView) view.findViewById(R.id.txt_sale_income_ratio);//销售收入比率
        saleIncomeSame = (TextView) view.findViewById(R.id.txt_sale_income_same);//销售收入同比

        saleReturnMoney = (TextView) view.findViewById(R.id.txt_sale_return_money);//销售退货金额
        saleReturnRatio = (TextView) view.findViewById(R.id.txt_sale_return_ratio);//销售退货比率
        saleReturnSame = (TextView) view.findViewById(R.id.txt_sale_return_same);//销售退货同比

        saleAllowanceMoney = (TextView) view.findViewById(R.id.txt_sale_allowance_money);//销售折扣金额
        saleAllowanceRatio = (TextView) view.findViewById(R.id.txt_sale_allowance_ratio);//销售折扣比例
        saleAllowanceSame = (TextView) view.findViewById(R.id.txt_sale_allowance_same);//销售折扣同比


        salePurityMoney = (TextView) view.findViewById(R.id.txt_sale_purity_money);//销售净收入金额
        salePurityMoneyRatio = (TextView) view.findViewById(R.id.txt_sale_purity_money_ratio);//销售净收入比例
        salePurityMoneySame = (TextView) view.findViewById(R.id.txt_sale_purity_money_same);//销售净收入同比

        saleCostMoney = (TextView) view.findViewById(R.id.txt_sale_cost_money);//销售成本金额
        saleCostRatio = (TextView) view.findViewById(R.id.txt_sale_cost_ratio);//销售成本比率
        saleCostSame = (TextView) view.findViewById(R.id.txt_sale_cost_same);//销售成本同比

        returnOfTheCostMoney = (TextView) view.findViewById(R.id.txt_return_of_the_cost_money);//退货成本金额
        returnOfTheCostRatio = (TextView) view.findViewById(R.id.txt_return_of_the_cost_ratio);//退货成本比率
        returnOfTheCostSame = (TextView) view.findViewById(R.id.txt_return_of_the_cost_same);//退货成本同比

        giftCostMoney = (TextView) view.findViewById(R.id.txt_gift_cost_money);//赠送成本金额
        giftCostRatio = (TextView) view.findViewById(R.id.txt_gift_cost_ratio);//赠送成本比率
        giftCostSame = (TextView) view.findViewById(R.id.txt_gift_cost_same);//赠送成本同

        saleProfitMoney = (TextView) view.findViewById(R.id.txt_sale_profit);//销售利润
        saleProfitRatio = (TextView) view.findViewById(R.id.txt_sale_profit_ratio);//销售比率
        saleProfitSame = (TextView) view.findViewById(R.id.txt_sale_profit_same);//同比

        customerFeeMoney = (TextView) view.findViewById(R.id.txt_customer_fee_money);//客户已审批费用金额
        customerFeeRatio = (TextView) view.findViewById(R.id.txt_customer_fee_ratio);//客户已审批费用比率
        customerFeeSame = (TextView) view.findViewById(R.id.txt_customer_fee_same);//客户已审批费用同比

        hasBeenCarefulToPayMoney = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_money);//已审批未支付费用金额
        hasBeenCarefulToPayPeriod = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_period);//已审批未支付费用期间比率
        hasBeenCarefulToPaySame = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_same);//已审批未支付金额同比

        factoryToUndertakeMoney = (TextView) view.findViewById(R.id.txt_factory_to_undertake_money);//厂家承担金额
        factoryToUndertakePeriod = (TextView) view.findViewById(R.id.txt_factory_to_undertake_period);//厂家承担期间比率
        factoryToUndertakeSame = (TextView) view.findViewById(R.id.txt_factory_to_undertake_same);//厂家承担同比

        insideFeeMoney = (TextView) view.findViewById(R.id.txt_inside_fee_money);//内部费用金额
        insideFeeRatio = (TextView) view.findViewById(R.id.txt_inside_fee_ratio);//内部费用期间比率
        insideFeeSame = (TextView) view.findViewById(R.id.txt_inside_fee_same);//内部费用同比

        hasBeenCarefulNotToPayMoney = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_money);//内部费用已审批未支付费用金额
        hasBeenCarefulNotToPayRatio = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_ratio);//内部费用已审批未支付期间比率
        hasBeenCarefulNotToPaySame = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_same);//内部费用已审批未支付同比
    }

    /**
     * Requires arguments holding Dates under mStartDate and mEndDate and a String under
     * mSalemanId. The start moves to the first second of its day and the end to the last second of
     * its day, so a single-day range covers that whole day. It ends by starting the load through
     * setmParame.
     */
    private void initData() {//初始化传递进来的数据
        this.startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        this.endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        this.salemanId = getArguments().getString("mSalemanId");
        setmParame(startDate, endDate, salemanId, ReportType_Index);
    }

    /**
     * Builds this fragment's own filters, like LoadSalemanAnalysisReportAsyncTask's shared static
     * ones, so another screen setting those cannot change what this fragment's task or retry
     * sends.
     */
    private void setmParame(Date startDate, Date endDate, String salemanId, String reportType) {
        // Filter order: start bound (ge, in epoch millis), end bound (le, in millis), salesperson
        // equality, report-type equality. For example, an end date anywhere on a given day sends
        // that day's last-second timestamp as the upper limit.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("salemanId", salemanId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // The load starts here, so calling setmParame again with new values rebuilds the filters
        // and reloads the report.
        loadReport();
    }

    private void loadReport() {
        // Shown before the task runs. The callback's dismissLoading hides it, except when the
        // fragment is no longer attached.
        showLoading();
        LoadSalemanAnalysisReportAsyncTask loadSalemanAnalysisReportAsyncTask =
                new LoadSalemanAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        loadSalemanAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            // Shows the error view with a message. Tapping it shows loading again and reruns
            // loadReport with the same stored filters.
            private void showRetry(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }

            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult loadAsyncTaskResult) {
                // If the fragment is no longer added, the callback touches nothing. Views,
                // getString and the error manager all need the activity, so dismissLoading is
                // skipped as well.
                if (!isAdded()) {
                    return;
                }
                if (loadAsyncTaskResult != null) {
                    switch (loadAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Stored before the null check, so a success without data also
                            // overwrites the previous value with null.
                            customerAnalysisVo = loadAsyncTaskResult.getCustomerAnalysisVo();
                            // A success status without an analysis object is treated as a failure
                            // and offers a retry with the default loading-failure text.
                            if (customerAnalysisVo != null) {
                                showAnalysis(customerAnalysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                showRetry(AsyncTaskUtils.getMessageString(getActivity(), loadAsyncTaskResult, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Any status other than success goes to the shared handler. Its error
                            // callback passes a message that becomes the retry prompt.
                            AsyncTaskUtils.handleMessage(getActivity(), loadAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            showRetry(errorMessage);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result shows both the retry view and a long toast, each with the
                    // loading-failure text.
                    showRetry(AsyncTaskUtils.getMessageString(getActivity(), loadAsyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), loadAsyncTaskResult, R.string.loading_fail));
                }
                // Reached after every outcome while the fragment is attached: data shown, retry
                // offered or null result.
                dismissLoading();
            }
        });
        loadSalemanAnalysisReportAsyncTask.execute();
    }

    private void showAnalysis(CustomerAnalysisVo customerAnalysisVo) {
        // Net sales equals order money minus return money minus allowance money; for example,
        // 10000 - 1000 - 500 = 8500. The same formula on the Ex-prefixed amounts gives the
        // comparison-period net.
        BigDecimal saleOrderReal = NumberUtils.subtract(NumberUtils.subtract(customerAnalysisVo.getSaleOrderMoney(), customerAnalysisVo.getSaleReturnMoney()), customerAnalysisVo.getSaleAllowancesMoney());
        BigDecimal saleOrderRealLast = NumberUtils.subtract(NumberUtils.subtract(customerAnalysisVo.getExsaleOrderMoney(), customerAnalysisVo.getExsaleReturnMoney()), customerAnalysisVo.getExsaleAllowancesMoney());
//销售收入
        String salereturnRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleReturnMoney(), customerAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售退货占比
        String saleAllowanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleAllowancesMoney(), customerAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售折扣占比
        //销售成本
        String salecostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleCostMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售成本占比
        // From the sales-cost ratio onward, every ratio divides by net sales rather than gross
        // orders. With a net of 8500, a return cost of 850 shows as 10.0 per cent.
        String returncostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getReturnCostMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//退货成本占比
        String giftcostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getGiftCostMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//赠送成本占比
        //销售利润
        BigDecimal saleProfit = NumberUtils.subtract(saleOrderReal, customerAnalysisVo.getSaleCostMoney());
        // Profit is net sales minus sales cost for both periods, so 8500 - 5100 = 3400 for the
        // current period. Return cost and gift cost are not subtracted.
        BigDecimal saleProfitLast = NumberUtils.subtract(saleOrderRealLast, customerAnalysisVo.getExsaleCostMoney());
        // The profit ratio is profit over net sales: 3400 / 8500 × 100 gives 40.0.
        String saleProfitRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(saleProfit, saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售利润占比
        //客户费用
        String customerFeeRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getApprovedFeeMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//客户费用占比
        String notPayfeeRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getUnFinishedFeeMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//已审批未支付费用占比
        String factoryRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getFactoryMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//厂家承担占比
        //内部费用
        String internalfeeRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getInnerFeeMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//内部已审批费用占比
        String nopayinternalfeeRaito = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getUnFinishedInnerFeeMoney(), saleOrderReal), new BigDecimal(100)), 1) + getString(R.string.per_cent);//已审批未支付费用占比

        saleIncomeMoney.setText(buildMoneySpan(customerAnalysisVo.getSaleOrderMoney()));//销售收入金额
        // Gross income is the base of the return and allowance ratios, so its ratio is a fixed 100
        // formatted with two decimals rather than computed.
        saleIncomeRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));//销售收入比率
        // Comparison columns show the Ex-prefixed amounts themselves, not a percentage change.
        saleIncomeSame.setText(buildMoneySpan(customerAnalysisVo.getExsaleOrderMoney()));//销售收入同比

        saleReturnMoney.setText(buildMoneySpan(customerAnalysisVo.getSaleReturnMoney()));//销售退货金额
        saleReturnRatio.setText(salereturnRatio);//销售退货比率
        saleReturnSame.setText(buildMoneySpan(customerAnalysisVo.getExsaleReturnMoney()));//销售退货同比

        saleAllowanceMoney.setText(buildMoneySpan(customerAnalysisVo.getSaleAllowancesMoney()));//销售折扣金额
        // this. is needed because the local String saleAllowanceRatio shadows the TextView field
        // of the same name. The profit and customer-fee ratio lines below rely on this. for the
        // same reason.
        this.saleAllowanceRatio.setText(saleAllowanceRatio);//销售折扣比例
        saleAllowanceSame.setText(buildMoneySpan(customerAnalysisVo.getExsaleAllowancesMoney()));//销售折扣同比


        salePurityMoney.setText(buildMoneySpan(saleOrderReal));//销售净收入金额
        // Net income is the base of the cost and fee ratios, so it shows a fixed 100, here with
        // one decimal.
        salePurityMoneyRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 1) + getString(R.string.per_cent));//销售净收入比例
        // The comparison net uses the Ex-prefixed order, return and allowance amounts computed at
        // the top of this method.
        salePurityMoneySame.setText(buildMoneySpan(saleOrderRealLast));//销售净收入同比

        saleCostMoney.setText(buildMoneySpan(customerAnalysisVo.getSaleCostMoney()));//销售成本金额
        saleCostRatio.setText(salecostRatio);//销售成本比率
        saleCostSame.setText(buildMoneySpan(customerAnalysisVo.getExsaleCostMoney()));//销售成本同比

        returnOfTheCostMoney.setText(buildMoneySpan(customerAnalysisVo.getReturnCostMoney()));//退货成本金额
        returnOfTheCostRatio.setText(returncostRatio);//退货成本比率
        returnOfTheCostSame.setText(buildMoneySpan(customerAnalysisVo.getExreturnCostMoney()));//退货成本同比

        giftCostMoney.setText(buildMoneySpan(customerAnalysisVo.getGiftCostMoney()));//赠送成本金额
        giftCostRatio.setText(giftcostRatio);//赠送成本比率
        giftCostSame.setText(buildMoneySpan(customerAnalysisVo.getExgiftCostMoney()));//赠送成本同

        saleProfitMoney.setText(buildMoneySpan(saleProfit));//销售利润
        this.saleProfitRatio.setText(saleProfitRatio);//销售比率
        // The comparison profit is the comparison net minus the Ex-prefixed sales cost.
        saleProfitSame.setText(buildMoneySpan(saleProfitLast));//同比

        customerFeeMoney.setText(buildMoneySpan(customerAnalysisVo.getApprovedFeeMoney()));//客户已审批费用金额
        this.customerFeeRatio.setText(customerFeeRatio);//客户已审批费用比率
        customerFeeSame.setText(buildMoneySpan(customerAnalysisVo.getExapprovedFeeMoney()));//客户已审批费用同比

        hasBeenCarefulToPayMoney.setText(buildMoneySpan(customerAnalysisVo.getUnFinishedFeeMoney()));//已审批未支付费用金额
        hasBeenCarefulToPayPeriod.setText(notPayfeeRatio);//已审批未支付费用期间比率
        hasBeenCarefulToPaySame.setText(buildMoneySpan(customerAnalysisVo.getExunFinishedFeeMoney()));//已审批未支付金额同比

        factoryToUndertakeMoney.setText(buildMoneySpan(customerAnalysisVo.getFactoryMoney()));//厂家承担金额
        factoryToUndertakePeriod.setText(factoryRatio);//厂家承担期间比率
        factoryToUndertakeSame.setText(buildMoneySpan(customerAnalysisVo.getExfactoryMoney()));//厂家承担同比

        insideFeeMoney.setText(buildMoneySpan(customerAnalysisVo.getInnerFeeMoney()));//内部费用金额
        insideFeeRatio.setText(internalfeeRatio);//内部费用期间比率
        insideFeeSame.setText(buildMoneySpan(customerAnalysisVo.getExinnerFeeMoney()));//内部费用同比

        hasBeenCarefulNotToPayMoney.setText(buildMoneySpan(customerAnalysisVo.getUnFinishedInnerFeeMoney()));//内部费用已审批未支付费用金额
        hasBeenCarefulNotToPayRatio.setText(nopayinternalfeeRaito);//内部费用已审批未支付期间比率
        hasBeenCarefulNotToPaySame.setText(buildMoneySpan(customerAnalysisVo.getExunFinishedInnerFeeMoney()));//内部费用已审批未支付同比
    }

    /**
     * Formats an amount with the library's smart thousand grouping. When the result contains the
     * ten-thousand unit string, only its last character gets the small text size, which assumes
     * the unit is a single trailing character.
     */
    private SpannableStringBuilder buildMoneySpan(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);

        SpannableStringBuilder builder = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan ratioSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // EXCLUSIVE_EXCLUSIVE keeps the size change from spreading to text inserted at either
            // edge of that last character.
            builder.setSpan(ratioSpan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, as onCreateView requires; the returned view
        // is attached later.
        View view = inflater.inflate(R.layout.fragment_staff_analysis_benefit, container, false);
        // Must run before initData. It creates loadErrorViewManager and binds the text views that
        // the load callback and showAnalysis then use.
        applyRolePermissions(view);//判断权限布局隐藏
        // Reads the arguments and starts the asynchronous load at once, so the report request goes
        // out while the view is still being created.
        initData();
        return view;
    }
}
