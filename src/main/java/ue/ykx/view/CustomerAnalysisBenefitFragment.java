/*
 * Shows one customer's sales and profit breakdown for a date range. It loads the report in the
 * background and fills a table that gives each line's amount, its share and the comparison-period
 * amount. onCreateView inflates the layout, and setupViews finds the views and applies role-based
 * row visibility. initData then reads the dates and customer id from the fragment arguments and
 * builds the query filters in setmParame, which starts loadReport. A successful result goes to
 * fillReport, which derives the computed figures and writes them through formatMoney. Failures
 * show a retry view that reruns loadReport with the same filters.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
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
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户分析——营业总额及收益
 *
 */
public class CustomerAnalysisBenefitFragment extends BaseActivity.BaseFragment {

    /**
     * Each report line uses three cells: the current amount, its share as a percentage, and the
     * comparison-period amount taken from the Ex-prefixed getters of the value object.
     */
    private TextView saleIncomeText;            //销售额
    private TextView saleIncomeRatioText;       //销售额-占比
    private TextView saleCorrespondingPeriodText;   //销售额-同期
    private TextView saleReturnText;            //销售退货
    private TextView saleReturnRatioText;       //销售退货-占比
    private TextView saleReturnCorrespondingText;               //销售退货-同期
    private TextView saleAllowanceText;         //销售折让
    private TextView saleAllowanceRatioText;    //销售折让-占比
    private TextView saleAllowanceCorrespondingText;            //销售折让-同期
    private TextView salePurityText;            //销售净额
    private TextView salePurityRatioText;       //销售净额-占比
    private TextView salePurityCorrespondingText;                   //销售净额-同期
    private TextView saleCostText;              //营业成本
    private TextView saleCostRatioText;         //营业成本-占比
    private TextView saleCostCorrespondingText;                     //营业成本-同期
    private TextView saleProfitText;            //营业毛利润
    private TextView saleProfitRatioText;       //营业毛利润-占比
    private TextView saleProfitCorrespondingText;                   //营业毛利润-同期
    private TextView giftCostText;              //赠品成本
    private TextView giftCostRatioText;         //赠品成本-占比
    private TextView giftCostCorrespondingText;                     //赠品成本-同期
    private TextView receiptDiscountText;       //收款优惠
    private TextView receiptDiscountRatioText;  //收款优惠-占比
    private TextView receiptDiscountCorrespondingText;              //收款优惠-同期
    private TextView customerFeeText;           //客情费用
    private TextView customerFeeRatioText;      //客情费用-占比
    private TextView customerFeeCorrespondingText;                  //客情费用-同期
    private TextView paidFeeText;               //已付客情费用
    private TextView paidFeeRatioText;          //已付客情费用-占比
    private TextView paidFeeCorrespondingText;                      //已付客情费用-同期
    private TextView approvalToBePaidText;      //待付客情费用
    private TextView approvalToBePaidRatioText; //待付客情费用-占比
    private TextView approvalToBePaidCorrespondingText;             //待付客情费用-同期
    private TextView factoryMoneyText;          //厂家支持金额
    private TextView factoryMoneyRatioText;     //厂家支持金额-占比
    private TextView factoryMoneyCorrespondingText;                 //厂家支持金额-同期
    private TextView netCustomerChargesText;    //净客情费用
    private TextView netCustomerChargesRatioText;//净客情费用-占比
    private TextView netCustomerChargesCorrespondingText;           //净客情费用-同期
    private TextView purityProfitsText;         //销售纯利润
    private TextView purityProfitsRatioText;       //销售纯利润-占比
    private TextView purityProfitsCorrespondingText;                //销售纯利润-同期

    /**
     * Net sales of the current report. fillReport sets it and then uses it as the divisor for most
     * of the share percentages.
     */
    private BigDecimal saleNetMoney;    //销售净额

    /**
     * Holds the report from the most recent successful load; each success replaces it.
     */
    private CustomerAnalysisVo customerAnalysisVo;

    private Date startDate;
    private Date endDate;
    private String customerId;
    /**
     * Sent unchanged as the value of the reportType filter.
     */
    private String ReportType = "index";
    /**
     * setmParame builds this from the fragment arguments, and every retry of loadReport sends the
     * same array again.
     */
    private FieldFilter[] fieldFilters;


    /**
     * Rows whose visibility findViews and setupViews switch according to login type and role
     * permissions.
     */
    private TableRow businessCostRow;
    private TableRow saleProfitRow;
    private TableRow giftCostRow;
    private TableRow purityProfitsRow;
    private TextView saleProfitLabel;
    private TextView purityProfitsLabel;
    private View line2;
    /**
     * setupViews only ever sets these to true and nothing resets them, so a view recreated in the
     * same fragment instance keeps the values from earlier runs.
     */
    private boolean hasProfitPermission = false;
    private boolean hasCostPricePermission = false;

    /**
     * setupViews creates this, and loadReport's callback uses it to show and hide the error view,
     * so setupViews has to run before any load.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private List<RoleAppPermission> roleAppPermissions;
    private EnterpriseUser.Role lastRole;

    /**
     * Derives every computed figure for both periods, then writes all cells. Worked through: sales
     * 1000, returns 100 and allowances 50 give net 850. Cost 600 gives gross profit 250. Receipt
     * discount 20, approved fee 80 and factory support 30 give pure profit 250 − 20 − 80 + 30 =
     * 180, and net customer fee 80 − 30 = 50.
     */
    private void fillReport(CustomerAnalysisVo customerAnalysisVo) {
        saleNetMoney = NumberUtils.subtract(NumberUtils.subtract(customerAnalysisVo.getSaleOrderMoney(), customerAnalysisVo.getSaleReturnMoney()), customerAnalysisVo.getSaleAllowancesMoney());//销售净额 = 销售额-退货额-折让额
        BigDecimal exsaleNetMoney = NumberUtils.subtract(NumberUtils.subtract(customerAnalysisVo.getExsaleOrderMoney(), customerAnalysisVo.getExsaleReturnMoney()), customerAnalysisVo.getExsaleAllowancesMoney());//同期销售净额 = 同期销售额-同期退货额-同期折让额
        BigDecimal salePurityMoney = NumberUtils.subtract(saleNetMoney, customerAnalysisVo.getSaleCostMoney());//销售毛利润 = 销售净额-销售成本
        BigDecimal exsalePurityMoney = NumberUtils.subtract(exsaleNetMoney, customerAnalysisVo.getExsaleCostMoney());//同期销售毛利润 = 同期销售净额-同期销售成本
        BigDecimal approvalToBePaidMoney = NumberUtils.subtract(customerAnalysisVo.getApprovedFeeMoney(), customerAnalysisVo.getPaidFeeMoney()); //待付金额 = 应付金额-已付金额
        BigDecimal exapprovalToBePaidMoney = NumberUtils.subtract(customerAnalysisVo.getExapprovedFeeMoney(), customerAnalysisVo.getExpaidFeeMoney());//同期待付金额 = 同期应付金额-同期已付金额
        BigDecimal purityProfitsMoney = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(salePurityMoney, customerAnalysisVo.getDiscountMoney()), customerAnalysisVo.getApprovedFeeMoney()), customerAnalysisVo.getFactoryMoney());// 销售纯利润=销售毛利润 - 收款优惠 - 客情费用 + 厂家支持
        BigDecimal expurityProfitsMoney = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(exsalePurityMoney, customerAnalysisVo.getExdiscountMoney()), customerAnalysisVo.getExapprovedFeeMoney()), customerAnalysisVo.getExfactoryMoney());// 同期销售纯利润=同期销售毛利润 - 同期收款优惠 - 同期客情费用 + 同期厂家支持
        BigDecimal netCustomerChargesMoney = NumberUtils.subtract(customerAnalysisVo.getApprovedFeeMoney(), customerAnalysisVo.getFactoryMoney());//净客情费用 = 应付金额-厂家支持
        BigDecimal exnetCustomerChargesMoney = NumberUtils.subtract(customerAnalysisVo.getExapprovedFeeMoney(), customerAnalysisVo.getExfactoryMoney());//同期净客情费用 = 同期应付金额-同期厂家支持
        // Each share is part ÷ base × 100, formatted with one decimal and the resource percent
        // sign appended. Return and allowance divide by sale amount (100/1000 gives 10.0%). The
        // rest divide by net sales, so pure profit is 180/850 × 100, about 21.18.
        String bcut = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleReturnMoney(), customerAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售退货-占比
        String bzra = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleAllowancesMoney(), customerAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售折让-占比
        String bsac = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getSaleCostMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售成本-占比
        String bsam = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(salePurityMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售毛利润-占比
        String swcm = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getGiftCostMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//赠品成本-占比
        String dm = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getDiscountMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//收款优惠-占比
        String ac = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getApprovedFeeMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//客情费用-占比
        String fm = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(customerAnalysisVo.getFactoryMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//厂家支持金额-占比
        String bspm = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfitsMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//销售纯利润-占比
        String rm = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(netCustomerChargesMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);//净客情费用-占比

        saleIncomeText.setText(formatMoney(customerAnalysisVo.getSaleOrderMoney()));
        // The sale amount row is a fixed 100% line formatted with two decimals, while the fixed
        // 100% on the net sales row below uses one decimal.
        saleIncomeRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));
        saleCorrespondingPeriodText.setText(formatMoney(customerAnalysisVo.getExsaleOrderMoney()));
        saleReturnText.setText(formatMoney(customerAnalysisVo.getSaleReturnMoney()));
        saleReturnRatioText.setText(bcut);
        saleReturnCorrespondingText.setText(formatMoney(customerAnalysisVo.getExsaleReturnMoney()));
        saleAllowanceText.setText(formatMoney(customerAnalysisVo.getSaleAllowancesMoney()));
        saleAllowanceRatioText.setText(bzra);
        saleAllowanceCorrespondingText.setText(formatMoney(customerAnalysisVo.getExsaleAllowancesMoney()));
        // Net sales, gift cost and customer fee amounts are given the report_num04 color here; the
        // other cells keep the color set by the layout.
        salePurityText.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityText.setText(formatMoney(saleNetMoney));
        salePurityRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 1) + (getString(R.string.per_cent)));
        salePurityCorrespondingText.setText(formatMoney(exsaleNetMoney));
        saleCostText.setText(formatMoney(customerAnalysisVo.getSaleCostMoney()));
        saleCostRatioText.setText(bsac);
        saleCostCorrespondingText.setText(formatMoney(customerAnalysisVo.getExsaleCostMoney()));
        saleProfitText.setText(formatMoney(salePurityMoney));
        saleProfitRatioText.setText(bsam);
        saleProfitCorrespondingText.setText(formatMoney(exsalePurityMoney));
        giftCostText.setTextColor(getResources().getColor(R.color.report_num04));
        giftCostText.setText(formatMoney(customerAnalysisVo.getGiftCostMoney()));
        giftCostRatioText.setText(swcm);
        giftCostCorrespondingText.setText(formatMoney(customerAnalysisVo.getExgiftCostMoney()));
        receiptDiscountText.setText(formatMoney(customerAnalysisVo.getDiscountMoney()));
        receiptDiscountRatioText.setText(dm);
        receiptDiscountCorrespondingText.setText(formatMoney(customerAnalysisVo.getExdiscountMoney()));
        customerFeeText.setTextColor(getResources().getColor(R.color.report_num04));       //客情费用
        customerFeeText.setText(formatMoney(customerAnalysisVo.getApprovedFeeMoney()));       //客情费用
        customerFeeRatioText.setText(ac);      //客情费用-占比
        customerFeeCorrespondingText.setText(formatMoney(customerAnalysisVo.getExapprovedFeeMoney()));                  //客情费用-同期
        // The paid and pending fee rows get only their amount and comparison-period cells from
        // this method.
        paidFeeText.setText(formatMoney(customerAnalysisVo.getPaidFeeMoney()));               //已付客情费用
        paidFeeCorrespondingText.setText(formatMoney(customerAnalysisVo.getExpaidFeeMoney()));                      //已付客情费用-同期
        // Pending fee is approved minus paid, for example 80 approved and 50 paid show 30.
        approvalToBePaidText.setText(formatMoney(approvalToBePaidMoney));      //待付客情费用
        approvalToBePaidCorrespondingText.setText(formatMoney(exapprovalToBePaidMoney));                  //待付客情费用-同期
        factoryMoneyText.setText(formatMoney(customerAnalysisVo.getFactoryMoney()));          //厂家支持金额
        factoryMoneyRatioText.setText(fm);     //厂家支持金额-占比
        factoryMoneyCorrespondingText.setText(formatMoney(customerAnalysisVo.getExfactoryMoney()));                 //厂家支持金额-同期
        netCustomerChargesText.setText(formatMoney(netCustomerChargesMoney));    //净客情费用
        netCustomerChargesRatioText.setText(rm);//净客情费用-占比
        netCustomerChargesCorrespondingText.setText(formatMoney(exnetCustomerChargesMoney));           //净客情费用-同期
        purityProfitsText.setText(formatMoney(purityProfitsMoney));         //销售纯利润
        purityProfitsRatioText.setText(bspm);       //销售纯利润-占比
        purityProfitsCorrespondingText.setText(formatMoney(expurityProfitsMoney));                //销售纯利润-同期
    }

    /**
     * 格式化金额（含“万”时缩小末位单位字号）
     *
     * @param bigDecimal 金额
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder formatMoney(BigDecimal bigDecimal) {
        // The smart thousand formatter chooses the text; when it uses the ten-thousand unit, that
        // unit string appears in the result.
        String reportMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder reportStyle = new SpannableStringBuilder(reportMoney);

        // Only the final character gets the text_small pixel size, so the styling depends on the
        // unit being the last character of the formatted text. Values without the unit are
        // returned with no span.
        if (reportMoney.contains(getString(R.string.ten_thousand))) {
            reportStyle.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    reportStyle.length() - 1, reportStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return reportStyle;
    }

    /**
     * Finds the views, then overrides the visibility of the profit and cost rows from the role's
     * app permissions.
     */
    private void setupViews(View rootView) {

        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView.findViewById(R.id.sv_business_report));
        // Stored on the fragment; the condition below reads the last role again instead of using
        // this field.
        lastRole = PrincipalUtils.getLastRole(getActivity());
        findViews(rootView);
        // The permission rules apply only to management-app logins whose last role is not boss.
        // Boss users and other logins keep whatever visibility findViews left.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            // One pass over the role's permission list sets both flags. Duplicate codes change
            // nothing because a flag, once set true, stays true for the remaining entries.
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hasCostPricePermission = true;
                    }
                }
                // When the profit permission code is present, the separator line and both profit
                // rows are hidden; when it is absent, they are shown.
                if (hasProfitPermission) {
                    line2.setVisibility(View.GONE);
                    saleProfitRow.setVisibility(View.GONE);
                    purityProfitsRow.setVisibility(View.GONE);
                } else {
                    line2.setVisibility(View.VISIBLE);
                    saleProfitRow.setVisibility(View.VISIBLE);
                    purityProfitsRow.setVisibility(View.VISIBLE);
                }

                // The cost and gift cost rows are looked up again by id here rather than through
                // the fields findViews assigned.
                if (hasCostPricePermission) {
                    rootView.findViewById(R.id.tr_business_cost).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.tr_business_cost).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                }
            } else {
                // A null or empty permission list shows every profit and cost row.
                line2.setVisibility(View.VISIBLE);
                saleProfitRow.setVisibility(View.VISIBLE);
                purityProfitsRow.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tr_business_cost).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Each cast must match the widget type declared in the fragment layout, or the assignment
     * throws a ClassCastException at run time.
     */
    private void findViews(View rootView) {

        saleIncomeText = (TextView) rootView.findViewById(R.id.txt_sale_income);       //销售额
        saleIncomeRatioText = (TextView) rootView.findViewById(R.id.txt_sale_income_ratio);  //销售额-占比
        saleCorrespondingPeriodText = (TextView) rootView.findViewById(R.id.txt_sale_corresponding_period);   //销售额-同期
        saleReturnText = (TextView) rootView.findViewById(R.id.txt_sale_return);            //销售退货
        saleReturnRatioText = (TextView) rootView.findViewById(R.id.txt_sale_return_ratio);       //销售退货-占比
        saleReturnCorrespondingText = (TextView) rootView.findViewById(R.id.txt_sale_return_corresponding_period);               //销售退货-同期
        saleAllowanceText = (TextView) rootView.findViewById(R.id.txt_sale_allowance);         //销售折让
        saleAllowanceRatioText = (TextView) rootView.findViewById(R.id.txt_sale_allowance_ratio);    //销售折让-占比
        saleAllowanceCorrespondingText = (TextView) rootView.findViewById(R.id.txt_sale_allowance_corresponding_period);            //销售折让-同期

        salePurityText = (TextView) rootView.findViewById(R.id.txt_sale_purity_money);            //销售额-净额
        salePurityRatioText = (TextView) rootView.findViewById(R.id.txt_sale_purity_money_ratio);       //销售额-净额-占比
        salePurityCorrespondingText = (TextView) rootView.findViewById(R.id.txt_sale_purity_money_corresponding_period);                   //销售额-净额-同期
        saleCostText = (TextView) rootView.findViewById(R.id.txt_sale_cost);              //销售额成本
        saleCostRatioText = (TextView) rootView.findViewById(R.id.txt_sale_cost_ratio);         //销售额成本-占比
        saleCostCorrespondingText = (TextView) rootView.findViewById(R.id.txt_sale_cost_corresponding_period);                     //销售额成本-同期
        businessCostRow = (TableRow) rootView.findViewById(R.id.tr_business_cost);

        line2 = rootView.findViewById(R.id.v_line2);
        saleProfitRow = (TableRow) rootView.findViewById(R.id.tr_sale_profit);
        saleProfitLabel = (TextView) rootView.findViewById(R.id.tv_sale_profit);
        saleProfitText = (TextView) rootView.findViewById(R.id.txt_sale_profit);          //销售毛利润
        saleProfitRatioText = (TextView) rootView.findViewById(R.id.txt_sale_profit_ratio);        //销售毛利润-占比
        saleProfitCorrespondingText = (TextView) rootView.findViewById(R.id.txt_sale_profit_corresponding_period);  //销售毛利润-同期

        giftCostText = (TextView) rootView.findViewById(R.id.txt_gift_cost);              //赠品成本
        giftCostRatioText = (TextView) rootView.findViewById(R.id.txt_gift_cost_ratio);         //赠品成本-占比
        giftCostCorrespondingText = (TextView) rootView.findViewById(R.id.txt_gift_cost_corresponding_period);                     //赠品成本-同期
        giftCostRow = (TableRow) rootView.findViewById(R.id.tr_gift_cost);

        receiptDiscountText = (TextView) rootView.findViewById(R.id.txt_receipt_discount);    //收款优惠
        receiptDiscountRatioText = (TextView) rootView.findViewById(R.id.txt_receipt_discount_ratio);  //收款优惠-占比
        receiptDiscountCorrespondingText = (TextView) rootView.findViewById(R.id.txt_receipt_discount_corresponding_period);   //收款优惠-同期
        customerFeeText = (TextView) rootView.findViewById(R.id.txt_customer_fee);         //客情费用
        customerFeeRatioText = (TextView) rootView.findViewById(R.id.txt_customer_fee_ratio);    //客情费用-占比
        customerFeeCorrespondingText = (TextView) rootView.findViewById(R.id.txt_customer_fee_corresponding_period);            //客情费用-同期
        paidFeeText = (TextView) rootView.findViewById(R.id.txt_paid_fee);            //已付客情费用
        paidFeeRatioText = (TextView) rootView.findViewById(R.id.txt_paid_fee_ratio);       //已付客情费用-占比
        paidFeeCorrespondingText = (TextView) rootView.findViewById(R.id.txt_paid_fee_corresponding_period);               //已付客情费用-同期
        approvalToBePaidText = (TextView) rootView.findViewById(R.id.txt_approval_to_be_paid);         //待付客情费用
        approvalToBePaidRatioText = (TextView) rootView.findViewById(R.id.txt_approval_to_be_paid_ratio);    //待付客情费用-占比
        approvalToBePaidCorrespondingText = (TextView) rootView.findViewById(R.id.txt_approval_to_be_paid_corresponding_period);            //待付客情费用-同期
        factoryMoneyText = (TextView) rootView.findViewById(R.id.txt_factory_money);         //厂家支持金额
        factoryMoneyRatioText = (TextView) rootView.findViewById(R.id.txt_factory_money_ratio);    //厂家支持金额-占比
        factoryMoneyCorrespondingText = (TextView) rootView.findViewById(R.id.txt_factory_money_corresponding_period);            //厂家支持金额-同期
        netCustomerChargesText = (TextView) rootView.findViewById(R.id.txt_net_customer_charges);         //净客情费用
        netCustomerChargesRatioText = (TextView) rootView.findViewById(R.id.txt_net_customer_charges_ratio);    //净客情费用-占比
        netCustomerChargesCorrespondingText = (TextView) rootView.findViewById(R.id.txt_net_customer_charges_corresponding_period);            //净客情费用-同期
        purityProfitsRow = (TableRow) rootView.findViewById(R.id.tr_purity_profits);
        purityProfitsLabel = (TextView) rootView.findViewById(R.id.tv_purity_profits);
        purityProfitsText = (TextView) rootView.findViewById(R.id.txt_purity_profits);         //销售纯利润
        purityProfitsRatioText = (TextView) rootView.findViewById(R.id.txt_purity_profits_ratio);    //销售纯利润-占比
        purityProfitsCorrespondingText = (TextView) rootView.findViewById(R.id.txt_purity_profits_corresponding_period);            //销售纯利润-同期

        // Salesman-app logins hide the cost, gross profit, gift cost and pure profit rows. Because
        // setupViews calls this first, its permission check can make some of these rows visible
        // again.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp)) {
            businessCostRow.setVisibility(View.GONE);
            saleProfitRow.setVisibility(View.GONE);
            giftCostRow.setVisibility(View.GONE);
            purityProfitsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Requires fragment arguments holding the two dates and the customer id. The range is widened
     * to whole days, from the first second of the start day to the last second of the end day.
     */
    private void initData() {
        startDate = (Date) getArguments().getSerializable("mStartDate");
        startDate = DateUtils
                .getFirstSecondOfTheDayReturnCalendar(startDate)
                .getTime();
        endDate = (Date) getArguments().getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        customerId = getArguments().getString("mCustomerId");

        // Besides building the filters, this call starts the report load.
        setmParame(startDate, endDate, customerId, ReportType);
    }

    /**
     * 加载客户分析报表数据；
     */
    private void loadReport() {
        // The task receives this fragment's filter array, and its result comes back through the
        // callback set below.
        LoadCustomerAnalysisReportAsyncTask loadCustomerAnalysisReportAsyncTask = new LoadCustomerAnalysisReportAsyncTask(
                getActivity(), fieldFilters, null);
        loadCustomerAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {

            // The retry view's click handler shows the loading indicator and calls loadReport
            // again, which sends the same fieldFilters.
            private void showError(String message) {
                loadErrorViewManager.show(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadReport();
                            }
                        });

            }

            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // A result that arrives after the fragment is detached is dropped before any view
                // or resource is touched. This early return also skips dismissLoading.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        // A success status that carries no report is handled as a load failure,
                        // using the loading_fail string as the fallback message.
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysisVo = result.getCustomerAnalysisVo();
                            if (customerAnalysisVo != null) {
                                fillReport(customerAnalysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                String message = AsyncTaskUtils.getMessageString(getActivity(),
                                        result, R.string.loading_fail);
                                showError(message);
                            }
                            break;
                        // Any other status goes to AsyncTaskUtils.handleMessage, whose error
                        // callback routes the message to the retry view.
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the retry view and also a long toast with the same
                    // fallback message.
                    String message = AsyncTaskUtils.getMessageString(getActivity(),
                            result, R.string.loading_fail);
                    showError(message);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                // Loading is dismissed on every path of an attached fragment: success, missing report,
                // error status or null result.
                dismissLoading();
            }
        });
        // Runs the load in the background; fillReport and the error handling run from the
        // callback, not here.
        loadCustomerAnalysisReportAsyncTask.execute();
    }

    /**
     * The four filters are this fragment's own, built like the task class's shared static ones, so
     * another screen setting those cannot change what this fragment's task or retry sends. They
     * are put into the array in a fixed order: start, end, customer, report type.
     */
    private void setmParame(Date startDate, Date endDate, String customerId, String reportType) {
        // A fresh array is created on each call, so a later call replaces the previous filters
        // instead of adding to them. The date filters carry epoch milliseconds from the normalized
        // dates.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("customerId", customerId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        loadReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot set to false; the returned view is then
        // attached to the container by the fragment host.
        View fragmentView = inflater.inflate(
                R.layout.fragment_customer_analysis_benefit, container, false);
        // setupViews must come before initData, because initData ends in loadReport, whose
        // callback uses the views and the error manager that setupViews creates.
        setupViews(fragmentView);
        initData();
        return fragmentView;
    }
}
