/*
 * Shows a customer analysis report in two modes that share one set of table views. The overview
 * lists sale money, costs, fees, profit and receivables with percentages. The behaviour view lists
 * visit, deal and order figures for one customer. onCreate builds a default date range and
 * initView finds the views and starts the first overview load. loadData and loadCustomerBehavior
 * run async tasks whose callbacks store the result and fill the views through showAnalysisReport
 * or showCustomerBehavior, and overviewMode decides which loader a date, customer or salesman
 * change calls. Profit rows are hidden by a cost-price setting in the salesman app and by role
 * permissions in other apps.
 */
package ue.ykx.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisBehaviorAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisBehaviorAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.other.fee.ShowFeeFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户分析报表页
 */
public class CustomerAnalysisReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Label, value and ratio views for the report lines. Many label and value views are shared by
     * both modes: showCustomerBehavior and showAnalysisReport each overwrite their text and often
     * their colour, so what a line means depends on which method filled it last.
     */
    private TextView dateText, customerNameText, salesmanNameText,
            saleIncomeLabel, saleIncomeText, saleIncomeRatioText,
            saleReturnLabel, saleReturnText, saleReturnRatioText,
            saleAllowanceLabel, saleAllowanceText, saleAllowanceRatioText,
            salePurityLabel, salePurityMoneyText, salePurityRatioText,
            businessCostLabel, saleCostText, saleCostRatioText,
            saleProfitLabel, saleProfitText, saleProfitRatioText,
            giftCostLabel, giftCostText, giftCostRatioText,
            receiptDiscountLabel, receiptDiscountText, receiptDiscountRatioText,
            customerFeeLabel, customerFeeText, customerFeeRatioText,
            paidFeeText, paidFeeRatioText,
            approvalToBePaidText, approvalToBePaidRatioText,
            factoryMoneyLabel, factoryMoneyText, factoryMoneyRatioText,
            purityProfitsLabel, purityProfitsText, purityProfitsRatioText,
            nowArrearsLabel, nowArrearsText, nowArrearsRatioText,
            nowReceivableLabel, nowReceivableText, nowReceivableRatioText,
            overdueReceivableText, overdueReceivableRatioText,
            preReceiptBalanceText, preReceiptBalanceRatioText,
            currentReceivablesText, currentReceivablesRatioText,
            creditLimitText, creditLimitRatioText,
            exceedCreditText, exceedCreditRatioText,
            netCustomerChargesText, netCustomerChargesRatioText,
            goodsDealNumRatioText,
            goodsCoverageRatioText,
            returnRateRatioText;
    /**
     * Filled by showDateRange from dateFilterParameters and shown in dateText as start, 至, end.
     */
    private String startDateStr, endDateStr;        //起始日期和截止日期
    /**
     * Start and end filters passed to both load tasks. onCreate replaces this initial value before
     * any load runs, and the date dialog callback replaces it again with the first filter of each
     * chosen parameter.
     */
    private FieldFilter[] dateFilters = DateUtils.getThisMonthFieldFilter();
    /**
     * Two-entry start and end parameter array built in onCreate. It is handed to the date dialog
     * so the dialog opens on the current range, and showDateRange reads the first filter value of
     * entries 0 and 1.
     */
    private FieldFilterParameter[] dateFilterParameters;
    /**
     * Rows switched by setDetailRowsVisibility. tag31Row, tag6Row and the goods rows are looked up
     * in initTableRows, but setDetailRowsVisibility does not switch them.
     */
    private TableRow tag31Row, tag33Row, tag6Row,
            paidFeeRow, approvalToBePaidRow,
            tag9Row, tag10Row, tag11Row, tag12Row, tag13Row,
            goodsDealNum14Row,
            goodsCoverage14Row,
            returnRateRow,
            netCustomerChargesRow;
    private LinearLayout tag5Layout,
            valueTag1Layout, valueTag2Layout, valueTag3Layout, tag3Layout,
            goodsCoverageLayout;
    private SelectCustomerManager selectCustomerManager;
    private SelectSalesmanManager selectSalesmanManager;
    private SelectFeeManager selectFeeManager;
    /**
     * True while the overview is shown and false in the customer behaviour view. The date,
     * customer and salesman callbacks check it to choose between loadData and
     * loadCustomerBehavior.
     */
    private boolean overviewMode = true;
    private LoadErrorViewManager loadErrorViewManager;
    private CustomerAnalysisVo customerAnalysisVo;
    private CustomerAnalysisBehaviorVo customerBehaviorVo;
    /**
     * customerId and customerName come from the intent and change with the customer picker.
     * salesmanId and salesmanName come from initTitle and the salesman picker, and choosing a
     * different salesman clears the customer.
     */
    private String customerId, salesmanId, customerName, salesmanName;
    /**
     * Set only by showAnalysisReport and passed to the fee detail dialog, so the dialog always
     * works from the net sale money of the last overview that was shown. It stays null until an
     * overview load succeeds.
     */
    private BigDecimal saleNetMoney;              //销售净额

    /**
     * Fee detail lists from the last successful overview load. When a list is empty or null, its
     * row shows a toast instead of opening the dialog.
     */
    private List<FeeReportVo> approvedFeeDetails;
    private List<FeeReportVo> paidFeeDetails;
    private TextView confirmButton;
    private List<RoleAppPermission> roleAppPermissions;
    /**
     * Cached each time hideProfitViewsIfNotPermitted runs. A boss role or a null role leaves the
     * profit views untouched.
     */
    private EnterpriseUser.Role lastRole;
    /**
     * Written by the cost-price setting callback in the salesman app. setDetailRowsVisibility
     * reads it so that making the detail rows visible again does not undo that hiding. It is false
     * until a successful setting result arrives.
     */
    private boolean costPriceRowsHidden;

    /**
     * 显示客户行为
     *
     * @param b 客户行为vo
     */
    private void showCustomerBehavior(CustomerAnalysisBehaviorVo b) {
        // The overview's sale lines are relabelled as counts of visited customers, ordering
        // customers and orders, each formatted as an integer.
        saleIncomeLabel.setText(R.string.new_visit_num);
        saleIncomeText.setText(NumberFormatUtils.formatToInteger(b.getVisitCustomerNum()));

        saleReturnLabel.setText(R.string.actually_vist_num);
        saleReturnText.setText(NumberFormatUtils.formatToInteger(b.getOrderCustomerNum()));

        saleAllowanceLabel.setText(R.string.actually_close_the_deal_num);
        saleAllowanceText.setText(NumberFormatUtils.formatToInteger(b.getOrderNum()));

        // Rate lines get the report_num04 colour, and count lines further down get
        // screen_txt_normal and gray_text. showAnalysisReport sets the salePurity, giftCost,
        // customerFee and nowReceivable colours again when it refills the overview.
        salePurityLabel.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityMoneyText.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityLabel.setText(R.string.vist_ratio);
        // The rates are formatted as plain decimals with a literal % appended. The overview
        // appends the per_cent string resource instead.
        salePurityMoneyText.setText(NumberFormatUtils.formatToDecimal(b.getVisitRate()) + "%");

        businessCostLabel.setText(R.string.close_deal_ratio);
        businessCostLabel.setTextColor(getResources().getColor(R.color.report_num04));
        saleCostText.setTextColor(getResources().getColor(R.color.report_num04));
        saleCostText.setText(NumberFormatUtils.formatToDecimal(b.getDealRate()) + "%");

        giftCostLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        giftCostText.setTextColor(getResources().getColor(R.color.gray_text));
        giftCostLabel.setText(R.string.account_order_num);
        giftCostText.setText(NumberFormatUtils.formatToInteger(b.getOrderTotalNum()));

        receiptDiscountLabel.setText(R.string.average_order_day_num);
        receiptDiscountLabel.setTextColor(getResources().getColor(R.color.report_num04));
        receiptDiscountText.setTextColor(getResources().getColor(R.color.report_num04));
        receiptDiscountText.setText(NumberFormatUtils.formatToDecimal(b.getPerOrderDays()));

        customerFeeLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        customerFeeText.setTextColor(getResources().getColor(R.color.gray_text));
        customerFeeLabel.setText(R.string.average_each_order_input_money);
        customerFeeText.setText(NumberFormatUtils.formatToDecimal(b.getPerOrderMoney()));

        factoryMoneyLabel.setText(R.string.single_topic_input_money);
        factoryMoneyText.setText(NumberFormatUtils.formatToDecimal(b.getMaxTotalMoney()));

        nowArrearsLabel.setText(R.string.recently_order_date);
        // This line holds the last trade date rather than money. It is formatted by
        // DateFormatUtils.format called without an explicit pattern.
        nowArrearsText.setText(DateFormatUtils.format(b.getLastTradeDate()));

        nowReceivableLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        nowReceivableText.setTextColor(getResources().getColor(R.color.gray_text));
        nowReceivableLabel.setText(R.string.recently_order_money);
        nowReceivableText.setText(NumberFormatUtils.formatToDecimal(b.getLastTradeMoney()));

        // Only the behaviour view fills the goods deal number, coverage and return-rate texts. The
        // coverage layout is made visible here, and showAnalysisReport hides it again.
        goodsDealNumRatioText.setText(NumberFormatUtils.formatToDecimal(b.getGoodsDealNum()));
        goodsDealNumRatioText.setTextColor(getResources().getColor(R.color.report_num04));

        goodsCoverageRatioText.setText(NumberFormatUtils.formatToDecimal(b.getGoodsCoverage()) + "%");
        goodsCoverageRatioText.setTextColor(getResources().getColor(R.color.report_num04));
        goodsCoverageLayout.setVisibility(View.VISIBLE);

        returnRateRatioText.setText(NumberFormatUtils.formatToDecimal(b.getGoodsReturnRate()) + "%");
        returnRateRatioText.setTextColor(getResources().getColor(R.color.report_num04));

        // Closes the indicator that loadCustomerBehavior opens after execute. The load callback
        // also calls dismissLoading after this method returns.
        dismissLoading();
    }

    /**
     * 表格显示客户分析金额
     *
     * @param c 客户分析报表vo
     */
    private void showAnalysisReport(CustomerAnalysisVo c) {
        // For a null vo the views keep their previous content. loadData only calls this method
        // after checking the vo is not null.
        if (c != null) {
            //售货额-销售退货-销售折让
            saleNetMoney = NumberUtils.subtract(NumberUtils.subtract(c.getSaleOrderMoney(), c.getSaleReturnMoney()), c.getSaleAllowancesMoney());
            //售货净额-销售成本
            BigDecimal saleProfit = NumberUtils.subtract(saleNetMoney, c.getSaleCostMoney());
            //客户费用 - 已付金额
            BigDecimal approvalToBePaid = NumberUtils.subtract(c.getApprovedFeeMoney(), c.getPaidFeeMoney());
            // Net customer charges are approved fees minus the factory-borne money. Example: order
            // 1000, return 100, allowance 50, cost 500, approved fee 80, paid 30, factory 20 and
            // discount 10 give net sale 850, profit 350, to be paid 50, net charges 60 and purity
            // profit ((350−10)−80)+20 = 280. With overdue 300 and pre-balance 40, current
            // receivables are 300−50−40 = 210.
            BigDecimal netCustomerCharges = NumberUtils.subtract(c.getApprovedFeeMoney(), c.getFactoryMoney());
            //纯利润 = （（销售利润-收款折扣）- 客户费用）+厂家承担费用
            BigDecimal purityProfits = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(saleProfit, c.getDiscountMoney()), c.getApprovedFeeMoney()), c.getFactoryMoney());
            //本期应收=（超期-客户待付）-预收余额
            BigDecimal currentReceivables = NumberUtils.subtract(NumberUtils.subtract(c.getOverdueMoney(), approvalToBePaid), c.getPreBalance());
            //超过信用额度
            BigDecimal exceedCredit = BigDecimal.ZERO;
            // Excess credit stays zero unless the credit limit and the shipped money are both
            // non-zero and the shipped money is not below the limit, which is what compareTo != -1
            // tests. A limit of 1000 with 1200 shipped gives 200, 800 shipped keeps 0, and equal
            // amounts subtract to 0.
            if (NumberUtils.isNotZero(c.getCreditLimitMoney())) {
                if (NumberUtils.isNotZero(c.getShippedOrderMoney())) {
                    if (c.getShippedOrderMoney().compareTo(c.getCreditLimitMoney()) != -1) {
                        exceedCredit = NumberUtils.subtract(c.getShippedOrderMoney(), c.getCreditLimitMoney());
                    }
                }
            }

            //**********************************************************************************************************************************************************************************************
            //销售退货金额百分比
            String saleReturnRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getSaleReturnMoney(), c.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //销售折让百分比
            String saleAllowanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getSaleAllowancesMoney(), c.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //销售成本百分比
            String saleCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getSaleCostMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //销售利润百分比
            String saleProfitRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(saleProfit, saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //赠品成本百分比
            String giftCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getGiftCostMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //收款折扣百分比
            String receiptDiscountRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getDiscountMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //客户费用百分比
            String customerFeeRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getApprovedFeeMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //净客户费用百分比
            String netCustomerChargesRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(netCustomerCharges, saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //厂家承担费用百分比
            String factoryMoneyRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getFactoryMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //纯利润百分比
            String purityProfitsRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfits, saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //出库应收百分比
            String nowArrearsRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getShippedOrderMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //对账应收百分比
            String nowReceivableRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getFinishedOrderMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //超期应收百分比
            String overdueReceivableRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getOverdueMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //预收余额百分比
            String preReceiptBalanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getPreBalance(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //本期应收百分比
            String currentReceivablesRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(currentReceivables, saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //信用额度百分比
            String creditLimitRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(c.getCreditLimitMoney(), saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //超过信用额度百分比
            String exceedCreditRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(exceedCredit, saleNetMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
            //**********************************************************************************************************************************************************************************************

            saleIncomeLabel.setText(R.string.sale_income_colon);
            // The ratio strings divide returns and allowance by sale order money and all other
            // lines by saleNetMoney, multiply by 100 and format to two decimals. Purity profit 280
            // over 850 gives about 32.94. Sale income and net sale money are the two bases, so
            // their ratio views are set to 100 directly without dividing.
            saleIncomeText.setText(NumberFormatUtils.formatToGroupDecimal(c.getSaleOrderMoney()));
            saleIncomeRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));

            saleReturnLabel.setText(R.string.sale_return_colon);
            saleReturnText.setText(NumberFormatUtils.formatToGroupDecimal(c.getSaleReturnMoney()));
            saleReturnRatioText.setText(saleReturnRatio);

            saleAllowanceLabel.setText(R.string.sale_allowance);
            saleAllowanceText.setText(NumberFormatUtils.formatToGroupDecimal(c.getSaleAllowancesMoney()));
            saleAllowanceRatioText.setText(saleAllowanceRatio);

            // These colour calls put back the overview colours on views that showCustomerBehavior
            // recoloured. The gift cost, customer fee and receivable pairs below get the same
            // treatment.
            salePurityLabel.setTextColor(getResources().getColor(R.color.report_num04));
            salePurityMoneyText.setTextColor(getResources().getColor(R.color.report_num04));
            salePurityLabel.setText(R.string.sale_purity_money);
            salePurityMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(saleNetMoney));
            salePurityRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));

            businessCostLabel.setText(R.string.sale_cost);
            saleCostText.setText(NumberFormatUtils.formatToGroupDecimal(c.getSaleCostMoney()));
            saleCostRatioText.setText(saleCostRatio);

            // The profit label is never changed by showCustomerBehavior, so it is not set here.
            // initTextViews gives it the business-profit text in the salesman app.
            saleProfitText.setText(NumberFormatUtils.formatToGroupDecimal(saleProfit));
            saleProfitRatioText.setText(saleProfitRatio);

            giftCostLabel.setTextColor(getResources().getColor(R.color.report_num04));
            giftCostText.setTextColor(getResources().getColor(R.color.report_num04));
            giftCostLabel.setText(R.string.gift_cost_colon);
            giftCostText.setText(NumberFormatUtils.formatToGroupDecimal(c.getGiftCostMoney()));
            giftCostRatioText.setText(giftCostRatio);

            receiptDiscountLabel.setText(R.string.receipt_discount_colon);
            receiptDiscountText.setText(NumberFormatUtils.formatToGroupDecimal(c.getDiscountMoney()));
            receiptDiscountRatioText.setText(receiptDiscountRatio);

            customerFeeLabel.setTextColor(getResources().getColor(R.color.report_num04));
            customerFeeText.setTextColor(getResources().getColor(R.color.report_num04));
            customerFeeLabel.setText(R.string.customer_fee_colon_l);
            customerFeeText.setText(NumberFormatUtils.formatToGroupDecimal(c.getApprovedFeeMoney()));
            customerFeeRatioText.setText(customerFeeRatio);

            // The paid and to-be-paid values get no ratio text. Tapping their rows in onClick
            // opens the matching fee detail list.
            paidFeeText.setText(NumberFormatUtils.formatToGroupDecimal(c.getPaidFeeMoney()));

            approvalToBePaidText.setText(NumberFormatUtils.formatToGroupDecimal(approvalToBePaid));

            factoryMoneyLabel.setText(R.string.total_factory_money_colon);
            factoryMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(c.getFactoryMoney()));
            factoryMoneyRatioText.setText(factoryMoneyRatio);

            purityProfitsText.setText(NumberFormatUtils.formatToGroupDecimal(purityProfits));
            purityProfitsRatioText.setText(purityProfitsRatio);

            // Shipped order money goes on the outbound receivable line and finished order money on
            // the reconciled receivable line. Both are shown against net sale money.
            nowArrearsLabel.setText(R.string.now_arrears_colon);
            nowArrearsText.setText(NumberFormatUtils.formatToGroupDecimal(c.getShippedOrderMoney()));
            nowArrearsRatioText.setText(nowArrearsRatio);

            nowReceivableLabel.setTextColor(getResources().getColor(R.color.report_num04));
            nowReceivableText.setTextColor(getResources().getColor(R.color.report_num04));
            nowReceivableLabel.setText(R.string.now_receivable_colon);
            nowReceivableText.setText(NumberFormatUtils.formatToGroupDecimal(c.getFinishedOrderMoney()));
            nowReceivableRatioText.setText(nowReceivableRatio);

            overdueReceivableText.setText(NumberFormatUtils.formatToGroupDecimal(c.getOverdueMoney()));
            overdueReceivableRatioText.setText(overdueReceivableRatio);

            preReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(c.getPreBalance()));
            preReceiptBalanceRatioText.setText(preReceiptBalanceRatio);

            currentReceivablesText.setText(NumberFormatUtils.formatToGroupDecimal(currentReceivables));
            currentReceivablesRatioText.setText(currentReceivablesRatio);

            creditLimitText.setText(NumberFormatUtils.formatToGroupDecimal(c.getCreditLimitMoney()));
            creditLimitRatioText.setText(creditLimitRatio);

            exceedCreditText.setText(NumberFormatUtils.formatToGroupDecimal(exceedCredit));
            exceedCreditRatioText.setText(exceedCreditRatio);

            netCustomerChargesText.setText(NumberFormatUtils.formatToGroupDecimal(netCustomerCharges));
            netCustomerChargesRatioText.setText(netCustomerChargesRatio);

            // Hides the goods coverage block, which only the behaviour view fills.
            goodsCoverageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches back to the overview: the detail rows show again and the overview values are
     * reloaded into the reused views.
     */
    private void showOverview() {
        overviewMode = true;
        setTitle(R.string.worth_analysis);
        // Visibility is restored before the reload starts, so the ratio column and detail rows are
        // already showing when the overview values arrive.
        setDetailRowsVisibility(View.VISIBLE);
        // loadData does not open an indicator itself, but its callback calls dismissLoading.
        // showAnalysisReport then relabels the views that the behaviour view reused.
        loadData();
        confirmButton.setText(R.string.action);
    }

    /**
     * 根据传入的Visibility值，设置明细行和比率的可见性
     *
     * @param visibility 可见性
     */
    private void setDetailRowsVisibility(int visibility) {
        // Called with GONE when entering the behaviour view and with VISIBLE from showOverview. It
        // switches the detail rows, tag5Layout, the overview ratio texts and the net customer
        // charges row together.
        tag33Row.setVisibility(visibility);
        paidFeeRow.setVisibility(visibility);
        approvalToBePaidRow.setVisibility(visibility);
        tag9Row.setVisibility(visibility);
        tag10Row.setVisibility(visibility);
        tag11Row.setVisibility(visibility);
        tag12Row.setVisibility(visibility);
        tag13Row.setVisibility(visibility);
        tag5Layout.setVisibility(visibility);

        saleIncomeRatioText.setVisibility(visibility);
        saleReturnRatioText.setVisibility(visibility);
        saleAllowanceRatioText.setVisibility(visibility);
        salePurityRatioText.setVisibility(visibility);
        saleCostRatioText.setVisibility(visibility);
        giftCostRatioText.setVisibility(visibility);
        receiptDiscountRatioText.setVisibility(visibility);
        customerFeeRatioText.setVisibility(visibility);
        factoryMoneyRatioText.setVisibility(visibility);
        nowArrearsRatioText.setVisibility(visibility);
        nowReceivableRatioText.setVisibility(visibility);
        netCustomerChargesRow.setVisibility(visibility);


        // This runs last so that the cost-price setting or the permission check can hide tag33Row
        // and tag5Layout again right after they were made visible.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            if (costPriceRowsHidden) {
                tag33Row.setVisibility(View.GONE);
                tag5Layout.setVisibility(View.GONE);
            }
        } else {
            // Outside the salesman app, the role permission check runs again and can hide v_line2,
            // tr_tag33 and layout_tag5 once more.
            hideProfitViewsIfNotPermitted();
        }
    }


    private void initClick() {

        // Both time icons open the same date dialog, though initTitle hides iv_time_select. The
        // fee rows open detail dialogs, and layout_bottom shows a tips toast.
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.iv_boss_time_select, this);
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.txt_customer_name, this);
        setViewClickListener(R.id.txt_salesman, this);
        setViewClickListener(R.id.tr_paid_fee, this);
        setViewClickListener(R.id.tr_approval_to_be_paid, this);
        setViewClickListener(R.id.layout_bottom, this);
    }

    private void initTitle() {
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        findViewById(R.id.iv_boss_time_select).setVisibility(View.VISIBLE);
        // Uses confirmButton, so onCreate must find that button before calling initTitle.
        confirmButton.setVisibility(View.VISIBLE);
        setTitle(R.string.worth_analysis);

        // The management app takes the salesman from intent extras, which getStringExtra returns
        // as null when they are absent. Other apps use the logged-in user's id and name, so every
        // load is scoped to that user.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            salesmanId = getIntent().getStringExtra("saleman_id");
            salesmanName = getIntent().getStringExtra("saleman_name");
        } else {
            salesmanId = PrincipalUtils.getId(this);
            salesmanName = PrincipalUtils.getName(this);
        }
        confirmButton.setText(R.string.action);
    }

    private void initView() {
        // Wraps the report scroll view. Both loaders use it to replace the report with an error
        // message and a retry action, and to hide that message again on success.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_business_report));
        selectCustomerManager = new SelectCustomerManager(this, false);
        selectSalesmanManager = new SelectSalesmanManager(this, false, true);
        selectFeeManager = new SelectFeeManager(this);
        showBackKey();
        // initTextViews must run before showDateRange and the first load, because they write into
        // the views it finds. It also needs customerName, which onCreate reads from the intent
        // before calling initView.
        initTextViews();
        showDateRange();
        initClick();
        // Starts the first overview load with the intent's customer, initTitle's salesman and the
        // default date range from onCreate.
        loadData();
        initLinearLayouts();
        initTableRows();

        valueTag3Layout = (LinearLayout) findViewById(R.id.ll_value_tag3);
        // tag5Layout is found here rather than in initLinearLayouts. setDetailRowsVisibility
        // switches it together with the detail rows.
        tag5Layout = (LinearLayout) findViewById(R.id.layout_tag5);
    }

    /**
     * 初始化TextView
     */
    private void initTextViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        // With no customer name from the intent, the view keeps the text from the layout.
        if (StringUtils.isNotEmpty(customerName)) {
            customerNameText.setText(ObjectUtils.toString(customerName));
        }
        salesmanNameText = (TextView) findViewById(R.id.txt_salesman);
        salesmanNameText.setText(ObjectUtils.toString(salesmanName));

        saleProfitLabel = (TextView) findViewById(R.id.tv_sale_profit);//KEY：销售利润
        businessCostLabel = (TextView) findViewById(R.id.tv_business_cost);//KEY：营业成本
        purityProfitsLabel = (TextView) findViewById(R.id.tv_purity_profits);//KEY：纯利润

        // The profit labels are found first because both branches depend on them. In the salesman
        // app they are renamed to business profit and cost, and the cost-price setting decides
        // whether profit rows are shown. Other apps use the role permission check instead.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            loadCostPriceSetting();
            salesmanNameText.setCompoundDrawables(null, null, null, null);//销售员端销售员名字后边的图标去掉；
            saleProfitLabel.setText(R.string.business_profit_colon);
            businessCostLabel.setText(R.string.business_cost_colon);
            purityProfitsLabel.setText(R.string.business_profits_colon);
        } else {
            hideProfitViewsIfNotPermitted();
        }
        goodsDealNumRatioText = (TextView) findViewById(R.id.txt_goods_dealnum_ratio);//商品成交数
        goodsCoverageRatioText = (TextView) findViewById(R.id.txt_goods_coverage_ratio);//商品覆盖率
        returnRateRatioText = (TextView) findViewById(R.id.txt_return_rate_ratio);//商品退货率

        saleIncomeLabel = (TextView) findViewById(R.id.xiao_shou_shou_ru);//KEY：销货收入
        saleIncomeText = (TextView) findViewById(R.id.txt_sale_income);//VALUE：销货收入额
        saleIncomeRatioText = (TextView) findViewById(R.id.txt_sale_income_ratio);//（销货收入/销货收入）比率==100%

        saleReturnLabel = (TextView) findViewById(R.id.tv_xiao_shou_tui_huo);//KEY：销售退货额
        saleReturnText = (TextView) findViewById(R.id.txt_sale_return);//VALUE：销售退货额
        saleReturnRatioText = (TextView) findViewById(R.id.txt_sale_return_ratio);//（销售退货额/销货收入额）

        saleAllowanceLabel = (TextView) findViewById(R.id.xiao_shou_zhe_rang);//KEY：销售折让
        saleAllowanceText = (TextView) findViewById(R.id.txt_sale_allowance);//VALUE：销售折让
        saleAllowanceRatioText = (TextView) findViewById(R.id.txt_sale_allowance_ratio);//（销售折让/销货收入额）

        salePurityLabel = (TextView) findViewById(R.id.xiao_shou_jing_e);//KEY：销售净额
        salePurityMoneyText = (TextView) findViewById(R.id.txt_sale_purity_money);//VALUE：销售净额
        salePurityRatioText = (TextView) findViewById(R.id.txt_sale_purity_money_ratio);//销售净额比率

        saleCostText = (TextView) findViewById(R.id.txt_sale_cost);//VALUE：销售成本
        saleCostRatioText = (TextView) findViewById(R.id.txt_sale_cost_ratio);//（销售成本/销售净额）

        saleProfitText = (TextView) findViewById(R.id.txt_sale_profit);//VALUE：销售利润
        saleProfitRatioText = (TextView) findViewById(R.id.txt_sale_profit_ratio);//（销售利润/销售净额）

        giftCostLabel = (TextView) findViewById(R.id.zeng_pin_cheng_ben);//KEY：赠品成本
        giftCostText = (TextView) findViewById(R.id.txt_gift_cost);//VALUE：赠品成本
        giftCostRatioText = (TextView) findViewById(R.id.txt_gift_cost_ratio);//（赠品成本/销售净额）

        receiptDiscountLabel = (TextView) findViewById(R.id.shou_kuan_zhe_kou);//KEY：收款折扣
        receiptDiscountText = (TextView) findViewById(R.id.txt_receipt_discount);//VALUE：收款折扣
        receiptDiscountRatioText = (TextView) findViewById(R.id.txt_receipt_discount_ratio);//（收款折扣/销售净额）

        customerFeeLabel = (TextView) findViewById(R.id.tv_ke_hu_fei_yong);//KEY：客户费用
        customerFeeText = (TextView) findViewById(R.id.txt_customer_fee);//VALUE：客户费用
        customerFeeRatioText = (TextView) findViewById(R.id.txt_customer_fee_ratio);//客户分析-客户费用/销售净额

        paidFeeText = (TextView) findViewById(R.id.txt_paid_fee);//VALUE：已付金额
        paidFeeRatioText = (TextView) findViewById(R.id.txt_paid_fee_ratio);

        approvalToBePaidText = (TextView) findViewById(R.id.txt_approval_to_be_paid);//VALUE：客户待付
        approvalToBePaidRatioText = (TextView) findViewById(R.id.txt_approval_to_be_paid_ratio);

        factoryMoneyLabel = (TextView) findViewById(R.id.tv_chang_jia_cheng_dan);//KEY :厂家承担
        factoryMoneyText = (TextView) findViewById(R.id.txt_factory_money);//VALUE：厂家承担
        factoryMoneyRatioText = (TextView) findViewById(R.id.txt_factory_money_ratio);//VALUE：厂家承担/销售净额

        purityProfitsText = (TextView) findViewById(R.id.txt_purity_profits);//VALUE：纯利润
        purityProfitsRatioText = (TextView) findViewById(R.id.txt_purity_profits_ratio);//VALUE:纯利润/销售净额

        nowArrearsLabel = (TextView) findViewById(R.id.tv_chu_ku_ying_shou);//KEY:出库应收
        nowArrearsText = (TextView) findViewById(R.id.txt_now_arrears);//VALUE:出库应收
        nowArrearsRatioText = (TextView) findViewById(R.id.txt_now_arrears_ratio);//VALUE:出库应收/销售净额

        nowReceivableLabel = (TextView) findViewById(R.id.tv_dui_zhang_ying_shou);//KEY:对账应收
        nowReceivableText = (TextView) findViewById(R.id.txt_now_receivable);//VALUE:对账应收
        nowReceivableRatioText = (TextView) findViewById(R.id.txt_now_receivable_ratio);//VALUE:对账应收/销售净额

        overdueReceivableText = (TextView) findViewById(R.id.txt_overdue_receivable);//VALUE：超期应收
        overdueReceivableRatioText = (TextView) findViewById(R.id.txt_overdue_receivable_ratio);//VALUE:超期应收/销售净额

        preReceiptBalanceText = (TextView) findViewById(R.id.txt_pre_receipt_balance);//VALUE：预收余额
        preReceiptBalanceRatioText = (TextView) findViewById(R.id.txt_pre_receipt_balance_ratio);//VALUE:预收余额/销售净额

        currentReceivablesText = (TextView) findViewById(R.id.txt_current_receivables);//VALUE：本期应收
        currentReceivablesRatioText = (TextView) findViewById(R.id.txt_current_receivables_ratio);//VALUE:本期应收/销售净额

        creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);//VALUE：信用额度
        creditLimitRatioText = (TextView) findViewById(R.id.txt_credit_limit_ratio);//VALUE:信用额度/销售净额

        exceedCreditText = (TextView) findViewById(R.id.txt_exceed_creditworthiness);//VALUE：超过信用额度
        exceedCreditRatioText = (TextView) findViewById(R.id.txt_exceed_creditworthiness_ratio);//VALUE:超过信用额度/销售净额

        netCustomerChargesText = (TextView) findViewById(R.id.txt_net_customer_charges);
        netCustomerChargesRatioText = (TextView) findViewById(R.id.txt_net_customer_charges_ratio);
    }

    /**
     * 加载销售员查看商品成本价的设置，决定是否显示利润相关的行
     */
    private void loadCostPriceSetting() {
        // The cancelable indicator is closed in the callback whatever the outcome.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask lsdat = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanToRGoodsCostPrice);
        lsdat.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult r) {
                if (r != null) {
                    switch (r.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting s = r.getSetting();
                            // A null setting falls into the hiding branch through the null check.
                            // The rows are shown only when getBooleanValue(false) returns true.
                            if (s != null && s.getBooleanValue(false)) {
                                costPriceRowsHidden = false;
                                findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
                                findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                                findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
                                findViewById(R.id.tr_tag33).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                            } else {
                                // Setting the flag lets setDetailRowsVisibility hide tr_tag33 and
                                // layout_tag5 again after showOverview makes the detail rows
                                // visible.
                                costPriceRowsHidden = true;
                                findViewById(R.id.v_line1).setVisibility(View.GONE);
                                findViewById(R.id.tr_tag32).setVisibility(View.GONE);
                                findViewById(R.id.v_line1).setVisibility(View.GONE);
                                findViewById(R.id.tr_tag33).setVisibility(View.GONE);
                                findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                            }
                            break;
                        default:
                            // On a failure status the rows keep the visibility they had, and the
                            // flag keeps its current value.
                            AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, r, 6);
                            break;
                    }
                } else {
                    // A null result only shows a toast, so the rows and the flag stay as they
                    // were.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, null, R.string.loading_user_fail));
                }

                dismissLoading();


            }
        });
        lsdat.execute();
    }

    /**
     * 显示时间标题
     */
    private void showDateRange() {
        // Needs at least two parameters, and otherwise the date text keeps its old value. Each
        // entry's first filter holds epoch milliseconds, parsed with Long.parseLong from the
        // value's string form.
        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
            startDateStr = DateFormatUtils.format(Long.parseLong(dateFilterParameters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
            endDateStr = DateFormatUtils.format(Long.parseLong(dateFilterParameters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
            dateText.setText(startDateStr + "至" + endDateStr);
        }
    }

    /**
     * 初始化LinearLayout
     */
    private void initLinearLayouts() {
        // goodsCoverageLayout is switched by both show methods. The other layouts are only stored
        // here.
        valueTag1Layout = (LinearLayout) findViewById(R.id.ll_value_tag1);
        valueTag2Layout = (LinearLayout) findViewById(R.id.ll_value_tag2);
        valueTag3Layout = (LinearLayout) findViewById(R.id.ll_value_tag3);
        tag3Layout = (LinearLayout) findViewById(R.id.layout_tag3);
        goodsCoverageLayout = (LinearLayout) findViewById(R.id.layout_goods_dealnum_coverage);
    }

    /**
     * 初始化TableRow
     */
    private void initTableRows() {
        // The rows stay null until this runs. setDetailRowsVisibility uses them only after a user
        // action in onClick or from showOverview.
        tag31Row = (TableRow) findViewById(R.id.tr_tag31);
        tag33Row = (TableRow) findViewById(R.id.tr_tag33);
        tag6Row = (TableRow) findViewById(R.id.tr_tag6);
        approvalToBePaidRow = (TableRow) findViewById(R.id.tr_approval_to_be_paid);//客户待付
        paidFeeRow = (TableRow) findViewById(R.id.tr_paid_fee);//已付金额
        tag9Row = (TableRow) findViewById(R.id.tr_tag9);
        tag10Row = (TableRow) findViewById(R.id.tr_tag10);
        tag11Row = (TableRow) findViewById(R.id.tr_tag11);
        tag12Row = (TableRow) findViewById(R.id.tr_tag12);
        tag13Row = (TableRow) findViewById(R.id.tr_tag13);
        goodsDealNum14Row = (TableRow) findViewById(R.id.tr_goods_dealnum14);
        goodsCoverage14Row = (TableRow) findViewById(R.id.tr_goods_coverage14);
        returnRateRow = (TableRow)findViewById(R.id.tr_return_rate);
        netCustomerChargesRow = (TableRow) findViewById(R.id.tr_net_customer_charges);

    }

    /**
     * 权限的处理
     */
    private void hideProfitViewsIfNotPermitted() {
        // Runs from initTextViews and again at the end of setDetailRowsVisibility outside the
        // salesman app. For a non-boss role whose permission list holds an entry with the profit
        // code, it hides v_line2, tr_tag33 and layout_tag5, and the loop stops at the first match.
        // A boss, a null role or an empty list hides nothing, and this method never shows the
        // views again.
        lastRole = PrincipalUtils.getLastRole(this);
        if (lastRole != null && !lastRole.equals(EnterpriseUser.Role.boss)) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission != null && roleAppPermission.getCode() != null) {
                        if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {//查看利润相关数据
                            findViewById(R.id.v_line2).setVisibility(View.GONE);
                            findViewById(R.id.tr_tag33).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载客户行为
     */
    private void loadCustomerBehavior() {
        // Behaviour is loaded for customerId and the date filters only; the salesman selection is
        // not passed to this task.
        LoadCustomerAnalysisBehaviorAsyncTask task = new LoadCustomerAnalysisBehaviorAsyncTask(this, customerId, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisBehaviorAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisBehaviorAsyncTaskResult r) {
                if (r != null) {
                    // Status 1 is ignored. Any other status outside 0 goes through handleMessage,
                    // then falls through into case 1, whose break ends the switch. A null result
                    // only closes the indicator.
                    switch (r.getStatus()) {
                        default:
                            AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, r, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String m) {
                                    showError(m);
                                }
                            });
                        case AsyncTaskResult.ERROR:
                            break;
                        case AsyncTaskResult.SUCCESS:
                            // A null vo is treated as a failure and shows the error view with a
                            // retry.
                            customerBehaviorVo = r.getCustomerAnalysisBehaviorVo();
                            if (customerBehaviorVo != null) {
                                showCustomerBehavior(customerBehaviorVo);
                                loadErrorViewManager.hide();
                            } else {
                                showError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, r, R.string.loading_fail));
                            }
                            break;
                    }
                }
                // Runs for a null result as well, so the previous content stays on screen.
                dismissLoading();
            }

            // The retry calls loadCustomerBehavior again, which opens its own indicator after
            // execute.
            private void showError(String m) {
                loadErrorViewManager.show(m, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCustomerBehavior();
                    }
                });
            }
        });

        task.execute();
        // The indicator is shown after execute, and the callback closes it.
        showLoading();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // The overview is filtered by customer, salesman and dates, all read from the fields at
        // the moment the call is made.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(this, customerId, salesmanId, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult r) {
                if (r != null) {
                    switch (r.getStatus()) {
                        default:
                            // Any status other than success goes through handleMessage, whose
                            // error callback shows the error view with a retry.
                            AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, r, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String m) {
                                    showError(m);
                                }
                            });
                            break;
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysisVo = r.getCustomerAnalysisVo();
                            if (customerAnalysisVo != null) {
                                // The fee detail lists are stored before rendering so the paid and
                                // to-be-paid rows can open them later, even after switching modes.
                                approvedFeeDetails = customerAnalysisVo.getApprovedFeeDetail();
                                paidFeeDetails = customerAnalysisVo.getPaidFeeDetail();
                                showAnalysisReport(customerAnalysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                showError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, r, R.string.loading_fail));
                            }
                            break;
                    }
                } else {
                    // A null result shows both the error view and a long toast with the same
                    // fallback message.
                    showError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, r, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, r, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String m) {
                loadErrorViewManager.show(m, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the first load from initView, a retry opens the indicator before
                        // loading, and the callback closes it.
                        showLoading();
                        loadData();
                    }
                });
            }
        });

        task.execute();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_time_select:
            case R.id.iv_boss_time_select:
                // The dialog receives the current parameters. Its callback stores the new ones
                // and, when there are at least two, rebuilds dateFilters from the first filter of
                // each and refreshes the date text. The reload runs even when fewer than two come
                // back, and then reuses the previous filters.
                DialogUtils.showDateFiltrateDialog(this, dateFilterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] parameters) {
                        dateFilterParameters = parameters;
                        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
                            dateFilters = new FieldFilter[]{dateFilterParameters[0].getFieldFilters()[0], dateFilterParameters[1].getFieldFilters()[0]};
                            showDateRange();
                        }
                        showLoading();
                        if (overviewMode) {
                            loadData();
                        } else {
                            loadCustomerBehavior();
                        }
                    }
                });
                break;
            case R.id.txt_customer_name:
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer c) {
                        // A null customer changes nothing. The callback returns true in every
                        // case, and the selected customer is reloaded in whichever mode is active.
                        if (c != null) {
                            customerId = c.getId();
                            customerName = c.getName();
                            customerNameText.setText(ObjectUtils.toString(customerName));
                            //如果是概况模式，刷新数据
                            if (overviewMode) {
                                loadData();
                            } else {
                                loadCustomerBehavior();
                            }
                        }
                        return true;
                    }
                }, salesmanId, 97);
                break;
            case R.id.txt_salesman:
                // Only the management app can change the salesman; in other apps tapping the name
                // does nothing.
                if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)){
                    selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                            if(enterpriseUserVo != null){
                                // A salesman different from a non-blank current one clears the
                                // customer and shows the all label. Picking the same salesman, or
                                // having none before, keeps the customer.
                                if(StringUtils.isNotBlank(salesmanId) && !salesmanId.equals(enterpriseUserVo.getId())){
                                    customerId = null;
                                    customerName = null;
                                    customerNameText.setText(R.string.all);
                                }
                                salesmanId = enterpriseUserVo.getId();
                                salesmanName = enterpriseUserVo.getName();
                                salesmanNameText.setText(ObjectUtils.toString(salesmanName));
                                // In the behaviour view with the customer cleared, showOverview
                                // switches back, because loadCustomerBehavior is only entered with
                                // a customer chosen.
                                if (overviewMode) {
                                    loadData();
                                } else if (StringUtils.isNotEmpty(customerId)) {
                                    loadCustomerBehavior();
                                } else {
                                    showOverview();
                                }
                            }
                            return true;
                        }
                    });
                }


                break;
            case R.id.tv_confirm://概况和客户行为切换
                if (overviewMode) {
                    // The behaviour view needs a customer. Without one, a dialog leads to the
                    // picker, and only a non-null pick switches modes. Switching hides the ratio
                    // column and detail rows, loads the behaviour data and relabels the button.
                    if (StringUtils.isNotEmpty(customerId)) {
                        overviewMode = false;
                        setTitle(R.string.action_analysis);
                        setDetailRowsVisibility(View.GONE);
                        loadCustomerBehavior();
                        confirmButton.setText(R.string.worth);
                    } else {
                        DialogUtils.showDialog(this, R.string.select_a_customer_at_first, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                    @Override
                                    public boolean callback(Customer c) {
                                        if (c != null) {
                                            customerId = c.getId();
                                            customerName = c.getName();
                                            customerNameText.setText(ObjectUtils.toString(customerName));
                                            overviewMode = false;
                                            setTitle(R.string.action_analysis);
                                            setDetailRowsVisibility(View.GONE);
                                            loadCustomerBehavior();
                                            confirmButton.setText(R.string.worth);
                                        }
                                        return true;
                                    }
                                }, salesmanId, 97);
                            }
                        });
                    }
                } else {
                    showOverview();
                }
                break;
            case R.id.tr_paid_fee://客户费用-已付详情
                // The paid row passes paidFeeDetails and saleNetMoney to the fee dialog; its
                // callback does nothing.
                if (CollectionUtils.isNotEmpty(paidFeeDetails)) {
                    selectFeeManager.show(new ShowFeeFragment.ShowFeeCallback() {
                        @Override
                        public void callback() {
                        }
                    }, paidFeeDetails, saleNetMoney);
                } else {
                    ToastUtils.showLong("暂无费用明细");
                }
                break;
            case R.id.tr_approval_to_be_paid://客户费用-待付详情
                // The to-be-paid row opens the approved fee list rather than a separate to-be-paid
                // list.
                if (CollectionUtils.isNotEmpty(approvedFeeDetails)) {
                    selectFeeManager.show(new ShowFeeFragment.ShowFeeCallback() {
                        @Override
                        public void callback() {
                        }
                    }, approvedFeeDetails, saleNetMoney);
                } else {
                    ToastUtils.showLong("暂无费用明细");
                }
                break;
            case R.id.layout_bottom:
                ToastUtils.showLong(R.string.dialog_customer_analysis_tips);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_analysis_report);
        // Found before initTitle, which sets the button's visibility and text.
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        initTitle();

        //获取顾客ＩＤ或顾客姓名
        customerId = getIntent().getStringExtra("customer_id");
        customerName = getIntent().getStringExtra("customer_name");

        // The default range runs from getFirstSecondOfSevenMonth to the last second of today, both
        // taken as epoch milliseconds.
        long beginTime = DateUtils.getFirstSecondOfSevenMonth().getTime();
        long endTime = DateUtils.getLastSecondOfToday().getTime();

        // The start and end filter objects are the static fields of
        // LoadCustomerAnalysisReportAsyncTask, given values here. The same instances go into
        // dateFilters and, wrapped, into dateFilterParameters, so the dialog, showDateRange and
        // the first load all start from one range.
        FieldFilter startDateCondition = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        startDateCondition.setValue(beginTime);
        FieldFilter endDateCondition = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        endDateCondition.setValue(endTime);
        dateFilters = new FieldFilter[]{startDateCondition, endDateCondition};

        FieldFilterParameter startDateParamter = new FieldFilterParameter();
        startDateParamter.setDisplayCode("startDate");
        startDateParamter.setName("startDate");
        startDateParamter.setFieldFilters(new FieldFilter[]{startDateCondition});

        FieldFilterParameter endDateParamter = new FieldFilterParameter();
        endDateParamter.setDisplayCode("endDate");
        endDateParamter.setName("endDate");
        endDateParamter.setFieldFilters(new FieldFilter[]{endDateCondition});

        // Index 0 must be the start and index 1 the end; showDateRange and the date dialog
        // callback both rely on that order.
        dateFilterParameters = new FieldFilterParameter[2];
        dateFilterParameters[0] = startDateParamter;
        dateFilterParameters[1] = endDateParamter;

        // initView runs last because it reads customerName, salesmanName and dateFilterParameters,
        // all set above.
        initView();

    }

}
