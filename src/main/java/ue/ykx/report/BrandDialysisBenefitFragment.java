/*
 * Loads a brand analysis report for one brand and date range, and shows it as sixteen rows. Each
 * row has an amount, a percentage and the matching last-year amount. onCreateView first runs
 * applyRolePermissions, which creates the error view manager, caches all 48 TextViews and sets
 * which rows are visible. initData then reads the arguments, widens the dates to whole days and
 * goes through setmParame to loadReport. loadReport runs an async task; on success the callback
 * works out net sales, gross profit and pure profit and writes every row, otherwise it shows an
 * error view whose retry reruns the same load with the filters, dates and brand name held as
 * fragment state.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class BrandDialysisBenefitFragment extends BaseActivity.BaseFragment {

	/**
	 * Each of the sixteen rows uses three TextViews: the current amount, its percentage (named
	 * Ratio or Period), and the last-year amount (named Same). All of them are assigned in
	 * bindTextViews and written only in bindBrandAnalysis.
	 */
	private TextView saleIncomeMoneyText; //销售收入金额
	private TextView saleIncomeRatioText;//销售收入比
	private TextView saleIncomeSameText;//销售收入同比
	private TextView saleReturnMoneyText; //销售退货金额
	private TextView saleReturnRatioText;//销售退货比
	private TextView saleReturnSameText;//销售退货同比
	private TextView saleAllowanceMoneyText;//销售折让金额
	private TextView saleAllowanceRatioText;//销售折让比
	private TextView saleAllowanceSameText;//销售折让同比
	private TextView salePurityMoneyText;//销售收入净额金额
	private TextView salePurityMoneyRatioText;//销售收入净额比
	private TextView salePurityMoneySameText;//销售收入净额同比
	private TextView saleCostMoneyText; //销售成本金额
	private TextView saleCostRatioText;//销售成本比
	private TextView saleCostSameText;//销售成本同比
	private TextView returnOfTheCostMoneyText;//销退货退成本金额
	private TextView returnOfTheCostRatioText;//销退货退成本比
	private TextView returnOfTheCostSameText;//销退货退成本同比
	private TextView giftCostMoneyText;//赠送成本金额
	private TextView giftCostRatioText;//赠送成本比
	private TextView giftCostSameText;//赠送成本同比
	private TextView saleProfitText; //销售毛利金额
	private TextView saleProfitRatioText;//销售毛利比
	private TextView saleProfitSameText;//销售毛利同比
	private TextView factoryFeeMoneyText;//已返厂费金额
	private TextView factoryFeeRatioText;//已返厂费比
	private TextView factoryFeeSameText;//已返厂费同比
	private TextView carefulNotReceiveMoneyText; //已还未收返厂费金额
	private TextView carefulNotReceiveRatioText;//已还未收返厂费比
	private TextView carefulNotReceiveSameText;//已还未收返厂费同比
	private TextView customerFeeMoneyText;//已给客户费用金额
	private TextView customerFeeRatioText;//已给客户费用比
	private TextView customerFeeSameText;//已给客户费用同比
	private TextView carefulToPayMoneyText; //已还未支付客户费用金额
	private TextView carefulToPayPeriodText;//已还未支付客户费用比
	private TextView carefulToPaySameText;//已还未支付客户费用同比
	private TextView factoryToUndertakeMoneyText;//已返厂承担费用金额
	private TextView factoryToUndertakePeriodText;//已返厂承担费用比
	private TextView factoryToUndertakeSameText;//已返厂承担费用同比
	private TextView insideFeeMoneyText;//厂家内部费用金额
	private TextView insideFeeRatioText;//厂家内部费用比
	private TextView insideFeeSameText;//厂家内部费用同比
	private TextView carefulNotPayMoneyText; //已还未支付厂家内部费用金额
	private TextView carefulNotPayRatioText;//已还未支付厂家内部费用比
	private TextView carefulNotPaySameText;//已还未支付厂家内部费用同比
	private TextView purityProfitsMoneyText;//纯利金额
	private TextView purityProfitsRatioText;//纯利比
	private TextView purityProfitsSameText;//纯利同比

	/**
	 * Four filters in a fixed order: start date, end date, brand names and report type. loadReport
	 * reaches them by index 0 to 3, and the array stays null until setmParame builds it.
	 */
	private FieldFilter[] fieldFilters;//品牌分析查询条件
	/**
	 * Holds the last report that loaded successfully; a failed or empty load leaves the previous
	 * value in place.
	 */
	private BrandAnalysisVo brandAnalysisVo;//品牌分析vo
	private String brandName;//品牌名称
	private Date startDate;
	private Date endDate;
	/**
	 * Filled only for management-app users whose last role is not boss; for anyone else it stays
	 * null.
	 */
	private List<RoleAppPermission> rolePermissions;
	private EnterpriseUser.Role currentRole;
	/**
	 * Both flags start false, and applyRolePermissions only ever sets them to true, never back to
	 * false.
	 */
	private boolean hasProfitPermission = false;//有盈利权限
	private boolean hasCostPricePermission = false;//有成本权限
	/**
	 * Created in applyRolePermissions over the content view. The load callback hides it on success
	 * and shows it with a retry action on failure.
	 */
	private LoadErrorViewManager loadErrorViewManager;
	// 查询类型
	private String ReportType_Index = "index";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate(R.layout.fragment_brand_dialysis_benefit ,container ,false);
		// Order matters here. applyRolePermissions creates loadErrorViewManager and binds the
		// TextViews, and the load started from initData needs both before its callback can run.
		applyRolePermissions(view);
		initData();
		return view;
	}


	/**
	 * 更新品牌分析界面
	 */
	private void bindBrandAnalysis(BrandAnalysisVo brandAnalysisVo){
		

		// 销售净额
		BigDecimal SaleMoney = NumberUtils.subtract(NumberUtils.subtract(brandAnalysisVo.getSaleOrderMoney(), brandAnalysisVo.getSaleReturnMoney()), brandAnalysisVo.getSaleAllowancesMoney());
		// 去年销售净额
		BigDecimal exSaleMoney = NumberUtils.subtract(NumberUtils.subtract(brandAnalysisVo.getExsaleOrderMoney(), brandAnalysisVo.getExsaleReturnMoney()), brandAnalysisVo.getExsaleAllowancesMoney());
		
		// 销退货比
		String ratioReturn = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleReturnMoney(), brandAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 销折让比
		String ratioDiscount = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleAllowancesMoney(), brandAnalysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 销售成本比
		String ratioSaleCost = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleCostMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 退货成本比
		String ratioReturnCost = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getReturnCostMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 赠送成本比
		String ratioGiftCost = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getGiftMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 销售毛利
		BigDecimal SaleGrossProfitMoney = NumberUtils.subtract(SaleMoney, brandAnalysisVo.getSaleCostMoney());
		// 销售毛利去年
		BigDecimal exSaleGrossProfitMoney = NumberUtils.subtract(exSaleMoney, brandAnalysisVo.getExsaleCostMoney());
		// 销售毛利比
		String ratioSaleGrossProfit = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(SaleGrossProfitMoney, SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已返厂费比
		String ratioApprovedFactoryFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFactoryFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已还未收比
		String ratioUnFinishedFactoryFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedFactoryFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已给客户费用比
		String ratioApprovedFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已还未支付客户费用比
		String ratioUnFinishedFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已返厂承担费用比
		String ratioApprovedFeeFactory = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFeeFactoryMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 厂家内部费用比
		String ratioInnerFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getInnerFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 已还未支付内部费用比
		String ratioUnFinishedInnerFee = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedInnerFeeMoney(), SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		// 纯利=毛利+已返厂费-已给客户费用-厂家内部费用
		BigDecimal purityProfits = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(SaleGrossProfitMoney, brandAnalysisVo.getApprovedFactoryFeeMoney()), brandAnalysisVo.getApprovedFeeMoney()), brandAnalysisVo.getInnerFeeMoney());
		// 去年纯利=毛利+已返厂费-已给客户费用-厂家内部费用
		BigDecimal exPurityProfits = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(exSaleGrossProfitMoney, brandAnalysisVo.getExapprovedFactoryFeeMoney()), brandAnalysisVo.getExapprovedFeeMoney()), brandAnalysisVo.getExinnerFeeMoney());
		// 纯利比
		String ratioPurityProfits = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfits, SaleMoney), new BigDecimal(100)), 1)+getString(R.string.per_cent);
		
		// 销售收入 
		saleIncomeMoneyText.setText(formatMoney(brandAnalysisVo.getSaleOrderMoney()));
		// 销比
		saleIncomeRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100,2)+getString(R.string.per_cent));
		// The Same column shows the last-year amount from the matching ex-prefixed getter, not a
		// percentage change. The sale income ratio just above is a fixed 100 formatted with two
		// decimals.
		saleIncomeSameText.setText(formatMoney(brandAnalysisVo.getExsaleOrderMoney()));
		// 销售退货
		saleReturnMoneyText.setText(formatMoney(brandAnalysisVo.getSaleReturnMoney()));
		// Return and allowance ratios divide by the gross sale order money, not by net sales.
		// Orders of 10000 with returns of 1000 give 1000/10000×100 = 10.0, followed by the
		// per-cent string.
		saleReturnRatioText.setText(ratioReturn);
		saleReturnSameText.setText(formatMoney(brandAnalysisVo.getExsaleReturnMoney()));
		// 销售折让
		saleAllowanceMoneyText.setText(formatMoney(brandAnalysisVo.getSaleAllowancesMoney()));
		// The allowance ratio uses the same base: allowances of 500 on orders of 10000 give 5.0.
		saleAllowanceRatioText.setText(ratioDiscount);
		saleAllowanceSameText.setText(formatMoney(brandAnalysisVo.getExsaleAllowancesMoney()));
		// 销售净额
		salePurityMoneyText.setText(formatMoney(SaleMoney));
		// Net sales = orders − returns − allowances, for example 10000 − 1000 − 500 = 8500. Every
		// ratio further down divides by this figure, so its own ratio is a fixed 100 with one
		// decimal. Last year's net sales use the ex-prefixed getters the same way.
		salePurityMoneyRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100,1)+getString(R.string.per_cent));
		salePurityMoneySameText.setText(formatMoney(exSaleMoney));
		// 销售成本
		saleCostMoneyText.setText(formatMoney(brandAnalysisVo.getSaleCostMoney()));
		// Cost, return cost, gift cost and every fee ratio below divide by net sales. A sale cost
		// of 5100 on net sales of 8500 shows as 60.0.
		saleCostRatioText.setText(ratioSaleCost);
		saleCostSameText.setText(formatMoney(brandAnalysisVo.getExsaleCostMoney()));
		// 退货成本
		returnOfTheCostMoneyText.setText(formatMoney(brandAnalysisVo.getReturnCostMoney()));
		// Return cost and gift cost are only displayed with their ratios; neither enters the gross
		// profit or pure profit figures.
		returnOfTheCostRatioText.setText(ratioReturnCost);
		returnOfTheCostSameText.setText(formatMoney(brandAnalysisVo.getExreturnCostMoney()));
		// 赠送成本
		giftCostMoneyText.setText(formatMoney(brandAnalysisVo.getGiftMoney()));
		giftCostRatioText.setText(ratioGiftCost);
		giftCostSameText.setText(formatMoney(brandAnalysisVo.getExgiftMoney()));
		// 销售毛利
		saleProfitText.setText(formatMoney(SaleGrossProfitMoney));
		// Gross profit = net sales − sale cost, so 8500 − 5100 = 3400, shown as 40.0 of net sales.
		// The last-year gross profit subtracts the ex-prefixed cost from last year's net sales.
		saleProfitRatioText.setText(ratioSaleGrossProfit);
		saleProfitSameText.setText(formatMoney(exSaleGrossProfitMoney));
		// 已返厂费
		factoryFeeMoneyText.setText(formatMoney(brandAnalysisVo.getApprovedFactoryFeeMoney()));
		// The approved factory fee is the one fee added into pure profit.
		factoryFeeRatioText.setText(ratioApprovedFactoryFee);
		factoryFeeSameText.setText(formatMoney(brandAnalysisVo.getExapprovedFactoryFeeMoney()));
		// 已还未受返厂费
		carefulNotReceiveMoneyText.setText(formatMoney(brandAnalysisVo.getUnFinishedFactoryFeeMoney()));
		// This unfinished factory fee row is shown with its ratio but takes no part in the pure
		// profit formula. The same holds for the unfinished customer fee, factory-undertaken fee
		// and unfinished inner fee rows below.
		carefulNotReceiveRatioText.setText(ratioUnFinishedFactoryFee);
		carefulNotReceiveSameText.setText(formatMoney(brandAnalysisVo.getExunFinishedFactoryFeeMoney()));
		// 已给客户费用
		customerFeeMoneyText.setText(formatMoney(brandAnalysisVo.getApprovedFeeMoney()));
		// The approved customer fee is subtracted when pure profit is computed.
		customerFeeRatioText.setText(ratioApprovedFee);
		customerFeeSameText.setText(formatMoney(brandAnalysisVo.getExapprovedFeeMoney()));
		// 已还未支付客户费用
		carefulToPayMoneyText.setText(formatMoney(brandAnalysisVo.getUnFinishedFeeMoney()));
		carefulToPayPeriodText.setText(ratioUnFinishedFee);
		carefulToPaySameText.setText(formatMoney(brandAnalysisVo.getExunFinishedFeeMoney()));
		// 已返厂承担费用
		factoryToUndertakeMoneyText.setText(formatMoney(brandAnalysisVo.getApprovedFeeFactoryMoney()));
		factoryToUndertakePeriodText.setText(ratioApprovedFeeFactory);
		factoryToUndertakeSameText.setText(formatMoney(brandAnalysisVo.getExapprovedFeeFactoryMoney()));
		// 厂家内部费用
		insideFeeMoneyText.setText(formatMoney(brandAnalysisVo.getInnerFeeMoney()));
		// The inner fee is subtracted when pure profit is computed.
		insideFeeRatioText.setText(ratioInnerFee);
		insideFeeSameText.setText(formatMoney(brandAnalysisVo.getExinnerFeeMoney()));
		// 已还未支付内部费用
		carefulNotPayMoneyText.setText(formatMoney(brandAnalysisVo.getUnFinishedInnerFeeMoney()));
		carefulNotPayRatioText.setText(ratioUnFinishedInnerFee);
		carefulNotPaySameText.setText(formatMoney(brandAnalysisVo.getExunFinishedInnerFeeMoney()));
		// 纯利
		purityProfitsMoneyText.setText(formatMoney(purityProfits));
		// Pure profit = gross profit + approved factory fee − approved customer fee − inner fee.
		// For example, 3400 + 300 − 400 − 200 = 3100 on net sales of 8500 gives 3100/8500×100 ≈
		// 36.47, shown to one decimal as 36.5.
		purityProfitsRatioText.setText(ratioPurityProfits);
		// Last year's pure profit uses the same formula built from the ex-prefixed amounts and
		// last year's gross profit.
		purityProfitsSameText.setText(formatMoney(exPurityProfits));
	}
	/**
	 * 当钱数过万时,设置钱数过万为小号字体
	 */
	private SpannableStringBuilder formatMoney(BigDecimal number){
		// Formats through the smart thousand formatter. When the result contains the ten_thousand
		// resource string, only the very last character of the text is given the smaller size.
		String valueString = NumberFormatUtils.formatToSmartGroupThousandDecimal(number);
		SpannableStringBuilder ssb = new SpannableStringBuilder(valueString);
		if(valueString.contains(getString(R.string.ten_thousand))){
			// SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the small
			// size, while text appended after it does not.
			ssb.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.text_small)),
					ssb.length()-1, ssb.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// Returned as a spannable so that setText keeps the size span.
		return ssb;
	}
	
	/**
	 * 根据角色设置界面
	 */
	private void applyRolePermissions(View view){
		// Besides visibility, this method creates the error view manager and binds every TextView,
		// so it must run before any load result is handled.
		loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
		bindTextViews(view);
		// currentRole is only recorded here; the check below reads the last role again rather than
		// using this field.
		this.currentRole = PrincipalUtils.getLastRole(getActivity());
		// Only management-app users whose last role is not boss go through the permission checks.
		// Boss users and other logins keep the layout's own visibility untouched.
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && 
				!PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)) {
			rolePermissions = PrincipalUtils.getRoleAppPermissionList();
			if(CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size()>0){
				for(RoleAppPermission permission: rolePermissions){
					// Every permission in the list is checked against both codes, and duplicate
					// entries just set the same flag again.
					if(permission.getCode().equals(RoleAppPermission.Code.profit)){
						hasProfitPermission =true;
					}
					if(permission.getCode().equals(RoleAppPermission.Code.costPrice)){
						hasCostPricePermission = true;
					}
				}
				// A profit permission code hides the gross profit row and ll_value_tag3; without
				// that code both are made visible.
				if(hasProfitPermission){
					view.findViewById(R.id.tr_sale_profit).setVisibility(View.GONE);
					view.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);//毛利是否可见
				}else{
					view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
					view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
				}
				// A costPrice permission code hides the return cost and gift cost rows together
				// with their related views; without that code they are all shown.
				if(hasCostPricePermission){
					view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.GONE);//成本是否可见
					view.findViewById(R.id.v_gift_cost).setVisibility(View.GONE);
					view.findViewById(R.id.tr_tag32).setVisibility(View.GONE);
					view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.GONE);
					view.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
				}else{
					view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
					view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
					view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
					view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
					view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
				}
			}else{
				// A null or empty permission list shows every profit and cost view, including the
				// gross profit row.
				view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
				view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
				view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);//毛利是否可见
			}
		}
	}
	/**
	 * 绑定所有textView
	 */
	private void bindTextViews(View view){
		// 销售收入
		saleIncomeMoneyText = (TextView) view.findViewById(R.id.txt_sale_income_money);
		// Each id is cast to TextView and must exist in fragment_brand_dialysis_benefit. A missing
		// id leaves its field null, and bindBrandAnalysis would then throw on setText.
		saleIncomeRatioText = (TextView) view.findViewById(R.id.txt_sale_income_ratio);
		saleIncomeSameText = (TextView) view.findViewById(R.id.txt_sale_income_same);
		// 销售退货
		saleReturnMoneyText = (TextView) view.findViewById(R.id.txt_sale_return_money);
		saleReturnRatioText = (TextView) view.findViewById(R.id.txt_sale_return_ratio);
		saleReturnSameText = (TextView) view.findViewById(R.id.txt_sale_return_same);
		// 销售折让
		saleAllowanceMoneyText = (TextView) view.findViewById(R.id.txt_sale_allowance_money);
		saleAllowanceRatioText = (TextView) view.findViewById(R.id.txt_sale_allowance_ratio);
		saleAllowanceSameText = (TextView) view.findViewById(R.id.txt_sale_allowance_same);
		// 销售净额
		salePurityMoneyText = (TextView) view.findViewById(R.id.txt_sale_purity_money);
		salePurityMoneyRatioText = (TextView) view.findViewById(R.id.txt_sale_purity_money_ratio);
		salePurityMoneySameText = (TextView) view.findViewById(R.id.txt_sale_purity_money_same);
		// 销售成本
		saleCostMoneyText = (TextView) view.findViewById(R.id.txt_sale_cost_money);
		saleCostRatioText = (TextView) view.findViewById(R.id.txt_sale_cost_ratio);
		saleCostSameText = (TextView) view.findViewById(R.id.txt_sale_cost_same);
		// 退货成本
		returnOfTheCostMoneyText = (TextView) view.findViewById(R.id.txt_return_of_the_cost_money);
		returnOfTheCostRatioText = (TextView) view.findViewById(R.id.txt_return_of_the_cost_ratio);
		returnOfTheCostSameText = (TextView) view.findViewById(R.id.txt_return_of_the_cost_same);
		// 赠送成本
		giftCostMoneyText = (TextView) view.findViewById(R.id.txt_gift_cost_money);
		giftCostRatioText = (TextView) view.findViewById(R.id.txt_gift_cost_ratio);
		giftCostSameText = (TextView) view.findViewById(R.id.txt_gift_cost_same);
		// 销售毛利
		saleProfitText = (TextView) view.findViewById(R.id.txt_sale_profit);
		saleProfitRatioText = (TextView) view.findViewById(R.id.txt_sale_profit_ratio);
		saleProfitSameText = (TextView) view.findViewById(R.id.txt_sale_profit_same);
		// 已返厂费
		factoryFeeMoneyText = (TextView) view.findViewById(R.id.txt_factory_fee_money);
		factoryFeeRatioText = (TextView) view.findViewById(R.id.txt_factory_fee_ratio);
		factoryFeeSameText = (TextView) view.findViewById(R.id.txt_factory_fee_same);
		// 已还未收返厂费
		carefulNotReceiveMoneyText = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_receive_money);
		// These two ids carry a doubled txt prefix and must match the layout exactly as written.
		carefulNotReceiveRatioText = (TextView) view.findViewById(R.id.txt_txt_has_been_careful_not_to_receive_ratio);
		carefulNotReceiveSameText = (TextView) view.findViewById(R.id.txt_txt_has_been_careful_not_to_receive_same);
		// 已给客户费用
		customerFeeMoneyText = (TextView) view.findViewById(R.id.txt_customer_fee_money);
		customerFeeRatioText = (TextView) view.findViewById(R.id.txt_customer_fee_ratio);
		customerFeeSameText = (TextView) view.findViewById(R.id.txt_customer_fee_same);
		// 已还未支付客户费用
		carefulToPayMoneyText = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_money);
		// In this row and the factory-undertaken row, the percentage views use period ids,
		// although they receive ratio strings.
		carefulToPayPeriodText = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_period);
		carefulToPaySameText = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_same);
		// 已返厂承担费用
		factoryToUndertakeMoneyText = (TextView) view.findViewById(R.id.txt_factory_to_undertake_money);
		factoryToUndertakePeriodText = (TextView) view.findViewById(R.id.txt_factory_to_undertake_period);
		factoryToUndertakeSameText = (TextView) view.findViewById(R.id.txt_factory_to_undertake_same);
		// 厂家内部费用
		insideFeeMoneyText = (TextView) view.findViewById(R.id.txt_inside_fee_money);
		insideFeeRatioText = (TextView) view.findViewById(R.id.txt_inside_fee_ratio);
		insideFeeSameText = (TextView) view.findViewById(R.id.txt_inside_fee_same);
		// 已还未支付内部费用
		carefulNotPayMoneyText = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_money);
		carefulNotPayRatioText = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_ratio);
		carefulNotPaySameText = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_same);
		// 纯利
		purityProfitsMoneyText = (TextView) view.findViewById(R.id.txt_purity_profits_money);
		purityProfitsRatioText = (TextView) view.findViewById(R.id.txt_purity_profits_ratio);
		purityProfitsSameText = (TextView) view.findViewById(R.id.txt_purity_profits_same);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// getArguments must hold Date values under mStartDate and mEndDate and a string under
		// mBrandName. The start is moved to the first second of its day, so the whole first day is
		// included.
		long st = DateUtils
				.getFirstSecondOfTheDayReturnCalendar(
						(Date) getArguments().getSerializable("mStartDate"))
				.getTimeInMillis();
		startDate = new Date(st);

		// The end is moved to the last second of its day, so picking the same start and end day
		// covers that full day.
		long et = DateUtils.getLastSecondOfTheDay(
				(Date) getArguments().getSerializable("mEndDate"))
				.getTime();
		endDate = new Date(et);
		brandName = getArguments().getString("mBrandName");
		// Building the filters here also starts the first load.
		setmParame(startDate, endDate, brandName, ReportType_Index);

	}

	private void loadReport() {	
		// setmParame must have built the array first. The four values are rewritten from the
		// fields on each call, so a retry sends the same range, brand and report type.
		fieldFilters[0].setValue(startDate.getTime());
		fieldFilters[1].setValue(endDate.getTime());
		fieldFilters[2].setValue(brandName);
		fieldFilters[3].setValue(ReportType_Index);
		// A new task is built on every call, including retries from the error view.
		LoadBrandAnalysisReportAsyncTask task = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
			@Override
			public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
				// A result that arrives after the fragment is detached is dropped before it
				// touches any view or loadErrorViewManager; this early return also skips
				// dismissLoading.
				if (!isAdded()) {
					return;
				}
				if(result != null){
					switch (result.getStatus()){
						// A successful status with a null report is treated as a failure and shows
						// the retry view.
						case AsyncTaskResult.SUCCESS:
							brandAnalysisVo = result.getBrandAnalysisVo();
							if(brandAnalysisVo!=null){
								bindBrandAnalysis(brandAnalysisVo);
								loadErrorViewManager.hide();
							}else{
								showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail));
							}
							
							break;
						default:
							// Other statuses go to handleMessage, whose loadError callback shows
							// the retry view with the message it receives.
							AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									showLoadError(message);
								}
							});
							break;
					}
				}else {
					// A null result shows both the retry view and a long toast, each using the
					// loading_fail fallback text.
					showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail));
					
				}
				// This runs on every path of an attached fragment, so each loading indicator shown
				// before a load is dismissed when the result arrives.
				dismissLoading();
			}

			// Retry shows the loading indicator first and then reruns loadReport with the
			// unchanged filters; dismissLoading in the next callback ends the indicator.
			private void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadReport();
					}
				});
			}
		});
		// Runs asynchronously; the callback above handles the result once the task finishes.
		task.execute();
	}

	/**
	 * 设置通过下拉框获取的参数
	 * @param startDate  开始日期
	 * @param endDate	        结束日期
	 * @param brandNames		品牌名称
	 * @param reportTypes       报表类型
	 */
		private void setmParame(Date startDate, Date endDate, String brandNames,String reportTypes) {
		// Builds a new array on every call, replacing any earlier filters, and then starts a load.
		// The parameters shadow the fields of the same names, which initData has already set.
		fieldFilters = new FieldFilter[4];
		// This fragment's own filters, built like LoadBrandAnalysisReportAsyncTask's shared static
		// ones, so another screen setting those cannot change what this fragment's task or retry
		// sends.
		fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
		// ge and le make the range inclusive at both ends, which matches the whole-day bounds
		// built in initData.
		fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
		fieldFilters[2] = FieldFilter.eq("brandNames", brandNames);
		fieldFilters[3] = FieldFilter.eq("reportType", reportTypes);
		// loadReport then writes the same four values into the filters again from the fields.
		loadReport();
	}
}
