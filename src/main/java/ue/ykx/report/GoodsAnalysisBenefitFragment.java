/*
 * Loads a profit and cost report for one goods item over a date range and shows it as pairs of
 * text views. Each figure comes in two forms: the plain value from the report and its Ex-prefixed
 * counterpart. onCreateView binds the views and applies permission-based visibility, then reads
 * the dates and goods id from the fragment arguments. setParams turns these into query filters and
 * starts LoadBrandAnalysisReportAsyncTask. A successful result goes to bindBrandAnalysis, which
 * derives net sales, averages, margins and ratios and writes them out. A failed load shows an
 * error view whose retry runs loadData again with the same filters.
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
import java.util.Calendar;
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

/**
 * A fragment nested in BaseActivity, whose showLoading and dismissLoading calls bracket each
 * report load.
 */
public class GoodsAnalysisBenefitFragment extends BaseActivity.BaseFragment {

    /**
     * Text views come in pairs. A "Money" view shows the value built from the plain report
     * getters, and its "Period" partner shows the same figure built from the Ex-prefixed getters.
     */
    private TextView shipLuqtyMoney;
    private TextView shipLuqtyPeriod;
    private TextView shipMoney;
    private TextView shipMoneyPeriod;
    private TextView allowanceMoney;
    private TextView allowanceMoneyPeriod;
    private TextView netSalesMoney;
    private TextView netSalesPeriod;
    private TextView giftLuqtyMoney;
    private TextView giftLuqtyPeriod;
    private TextView giftMoney;
    private TextView giftMoneyPeriod;
    private TextView averageNetPriceOfWholeSaleMoney;
    private TextView averageNetPriceOfWholeSalePeriod;
    private TextView shipCostMoney;
    private TextView shipCostPeriod;
    private TextView giftCostMoney;
    private TextView giftCostPeriod;
    private TextView totalCostMoney;
    private TextView totalCostPeriod;
    private TextView averageSellingCostMoney;
    private TextView averageSellingCostPeriod;
    private TextView salesNetProfitMoney;
    private TextView salesNetProfitPeriod;
    private TextView ratioAverageGrossProfitMoney;
    private TextView ratioAverageGrossProfitPeriod;
    private TextView averageGrossProfitPerUnitMoney;
    private TextView averageGrossProfitPerUnitPeriod;
    private TextView standardCostPerUnitEMoney;
    private TextView standardCostPerUnitEPeriod;
    private TextView standardGrossMarginOfWholePieceMoney;
    private TextView standardGrossMarginOfWholePiecePeriod;
    private TextView standardGrossMarginForCompleteUnitMoney;
    private TextView standardGrossMarginForCompleteUnitPeriod;
    /**
     * Wraps the R.id.content view. It shows the error message with a retry action, and is hidden
     * again after a successful bind.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Holds the last non-null report returned on success; it is replaced on every successful load.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private Date startDate;
    private Date endDate;
    private String goodsId;
    /**
     * Passed to setParams as the reportType filter value for every load.
     */
    private String ReportType_Index = "index";
    /**
     * Built once by setParams and read by loadData, so a retry from the error view sends the same
     * four filters again.
     */
    private FieldFilter[] fieldFilters;
    private List<RoleAppPermission> roleAppPermissionList;
    private EnterpriseUser.Role lastRole;
    /**
     * Both flags start false and are only ever set to true, inside initView's permission loop.
     */
    private boolean hasProfitPermission = false;
    private boolean hasCostPricePermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView runs before initData because initData starts the load, and its callback writes
        // to the bound text views and to loadErrorViewManager.
        View view = inflater.inflate(R.layout.fragment_goods_analysis_benefit, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Every derived value is computed twice, once from the plain getters and once from the
     * Ex-prefixed ones, before any text is set. Example for the plain side: ship money 1200 minus
     * allowance 200 gives net sales 1000. Ship quantity 90 plus gift quantity 10 gives 100 units,
     * so the net price is 10. Costs of 600 plus 100 give 700, for an average cost of 7. The gross
     * profit is 300, which is 30% of net sales and 3 per unit. A unit fixed cost of 8 leaves 2 per
     * piece, or 20% of the net price.
     */
    private void bindBrandAnalysis(BrandAnalysisVo brandAnalysisVo) {
        BigDecimal shipLuqty = brandAnalysisVo.getShipLuQty();
        BigDecimal exshipLuqty = brandAnalysisVo.getExshipLuQty();
        //销售金额
        BigDecimal shipMoney = NumberUtils.subtract(brandAnalysisVo.getShipMoney(),brandAnalysisVo.getAllowanceMoney());
        BigDecimal exshipMoney = NumberUtils.subtract(brandAnalysisVo.getExshipMoney() ,brandAnalysisVo.getExallowanceMoney());
        //整卖批发单价
        BigDecimal newPrice = NumberUtils.divide(shipMoney,NumberUtils.add(shipLuqty,brandAnalysisVo.getGiftLuQty()));
        BigDecimal exNewPrice = NumberUtils.divide(exshipMoney,NumberUtils.add(exshipLuqty,brandAnalysisVo.getExgiftLuQty()));
        //成本合计
        BigDecimal costSum = NumberUtils.add(brandAnalysisVo.getShipCost(),brandAnalysisVo.getGiftCost());
        BigDecimal exCostSum = NumberUtils.add(brandAnalysisVo.getExshipCost(),brandAnalysisVo.getExgiftCost());
        //平均销售成本
        BigDecimal costAvg = NumberUtils.divide(costSum, NumberUtils.add(shipLuqty,brandAnalysisVo.getGiftLuQty()));
        BigDecimal exCostAvg = NumberUtils.divide(exCostSum, NumberUtils.add(exshipLuqty,brandAnalysisVo.getExgiftLuQty()));
        //销售毛利
        BigDecimal salesProfit = NumberUtils.subtract(shipMoney,costSum);
        BigDecimal exSalesProfit = NumberUtils.subtract(exshipMoney,exCostSum);
        //平均毛利比率
        BigDecimal profitRatio = NumberUtils.divide(salesProfit,shipMoney).multiply(new BigDecimal(100));
        BigDecimal exProfitRatio = NumberUtils.divide(exSalesProfit,exshipMoney).multiply(new BigDecimal(100));
        //平均单位毛利
        BigDecimal profitPerPrice = NumberUtils.divide(salesProfit,NumberUtils.add(shipLuqty,brandAnalysisVo.getGiftLuQty()));
        BigDecimal exProfitPerPrice = NumberUtils.divide(exSalesProfit,NumberUtils.add(exshipLuqty,brandAnalysisVo.getExgiftLuQty()));
        //标准整卖毛利额
        BigDecimal profitPerPiece = NumberUtils.subtract(newPrice,brandAnalysisVo.getUnitFixedCost());
        BigDecimal exProfitPerPiece = NumberUtils.subtract(exNewPrice,brandAnalysisVo.getExunitFixedCost());
        //标准整卖毛利率
        BigDecimal profitRatioPerPiece = NumberUtils.divide(profitPerPiece,newPrice).multiply(new BigDecimal(100));
        BigDecimal exProfitRatioPerPiece = NumberUtils.divide(exProfitPerPiece,exNewPrice).multiply(new BigDecimal(100));

        shipLuqtyMoney.setText(NumberFormatUtils.formatToGroupDecimal(shipLuqty));
        shipLuqtyPeriod.setText(NumberFormatUtils.formatToGroupDecimal(exshipLuqty));
        // The gross ship money view gets the raw report value, while the local variable of the
        // same name, holding net sales, goes to netSalesMoney below.
        this.shipMoney.setText(formatMoney(brandAnalysisVo.getShipMoney()));
        shipMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExshipMoney()));
        allowanceMoney.setText(formatMoney(brandAnalysisVo.getAllowanceMoney()));
        allowanceMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExallowanceMoney()));
        netSalesMoney.setText(formatMoney(shipMoney));
        netSalesPeriod.setText(formatMoney(exshipMoney));
        // Gift quantities are formatted as integers, while ship quantities above use the
        // group-decimal format.
        giftLuqtyMoney.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getGiftLuQty()));
        giftLuqtyPeriod.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getExgiftLuQty()));
        giftMoney.setText(formatMoney(brandAnalysisVo.getGiftMoney()));
        giftMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExgiftMoney()));
        averageNetPriceOfWholeSaleMoney.setText(formatMoney(newPrice));
        averageNetPriceOfWholeSalePeriod.setText(formatMoney(exNewPrice));
        shipCostMoney.setText(formatMoney(brandAnalysisVo.getShipCost()));
        shipCostPeriod.setText(formatMoney(brandAnalysisVo.getExshipCost()));
        giftCostMoney.setText(formatMoney(brandAnalysisVo.getGiftCost()));
        giftCostPeriod.setText(formatMoney(brandAnalysisVo.getExgiftCost()));
        totalCostMoney.setText((formatMoney(costSum)));
        totalCostPeriod.setText(formatMoney(exCostSum));
        averageSellingCostMoney.setText(formatMoney(costAvg));
        averageSellingCostPeriod.setText(formatMoney(exCostAvg));
        salesNetProfitMoney.setText(formatMoney(salesProfit));
        salesNetProfitPeriod.setText(formatMoney(exSalesProfit));
        // Ratios skip formatMoney and get a plain "%" suffix, so they never receive the
        // ten-thousand size span.
        ratioAverageGrossProfitMoney.setText(NumberFormatUtils.formatToGroupDecimal(profitRatio)+"%");
        ratioAverageGrossProfitPeriod.setText(NumberFormatUtils.formatToGroupDecimal(exProfitRatio)+"%");
        averageGrossProfitPerUnitMoney.setText(formatMoney(profitPerPrice));
        averageGrossProfitPerUnitPeriod.setText(formatMoney(exProfitPerPrice));
        standardCostPerUnitEMoney.setText(formatMoney(brandAnalysisVo.getUnitFixedCost()));
        standardCostPerUnitEPeriod.setText(formatMoney(brandAnalysisVo.getExunitFixedCost()));
        standardGrossMarginOfWholePieceMoney.setText(formatMoney(profitPerPiece));
        standardGrossMarginOfWholePiecePeriod.setText(formatMoney(exProfitPerPiece));
        standardGrossMarginForCompleteUnitMoney.setText(NumberFormatUtils.formatToGroupDecimal(profitRatioPerPiece)+"%");
        standardGrossMarginForCompleteUnitPeriod.setText(NumberFormatUtils.formatToGroupDecimal(exProfitRatioPerPiece)+"%");

    }

    /**
     * Formats an amount with NumberFormatUtils' smart thousand grouping. If the resulting text
     * contains the R.string.ten_thousand text, the span sets only the last character to the
     * text_small dimension. Amounts without that text come back unstyled.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String goodsText = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder goodsBuilder = new SpannableStringBuilder(goodsText);
        if (goodsText.contains(getString(R.string.ten_thousand))) {
            goodsBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    goodsBuilder.length() - 1,
                    goodsBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return goodsBuilder;
    }

    private void initView(View view) {
        // The error view manager is created before the load starts, because even an immediate
        // failure callback calls show on it.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        bindViews(view);
        // Reads the last role into lastRole; the condition below queries PrincipalUtils again
        // instead of using this field.
        lastRole = PrincipalUtils.getLastRole(getActivity());
        // The permission checks apply only to users logged in through the mgmtApp authorization
        // whose last role is not boss. For everyone else, the two tag views keep the visibility
        // set by the layout.
        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.mgmtApp) && !PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.boss)){
            roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if(CollectionUtils.isNotEmpty(roleAppPermissionList) &&roleAppPermissionList.size()>0){
                // Scans every permission, so duplicate codes are harmless; either flag turns true
                // if any entry matches.
                for(RoleAppPermission rap:roleAppPermissionList){
                    if(rap.getCode().equals(RoleAppPermission.Code.profit)){
                        hasProfitPermission = true;
                    }
                    if(rap.getCode().equals(RoleAppPermission.Code.costPrice)){
                        hasCostPricePermission = true;
                    }
                }
                // A granted profit permission hides ll_value_tag3, and a missing one shows it.
                // ll_value_tag2 follows the cost-price permission the same way.
                if(hasProfitPermission){
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
                }
                if(hasCostPricePermission){
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                }

            }else{
                view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindViews(View view) {
        // Each cast assumes the layout ids are TextViews; the Money and Period ids are bound in
        // matching pairs.
        shipLuqtyMoney = (TextView) view.findViewById(R.id.txt_ship_luqty_money);
        shipLuqtyPeriod = (TextView) view.findViewById(R.id.txt_ship_luqty_period);
        shipMoney = (TextView) view.findViewById(R.id.txt_ship_money);
        shipMoneyPeriod = (TextView) view.findViewById(R.id.txt_ship_money_period);
        allowanceMoney = (TextView) view.findViewById(R.id.txt_allowance_money);
        allowanceMoneyPeriod = (TextView) view.findViewById(R.id.txt_allowance_money_period);
        netSalesMoney = (TextView) view.findViewById(R.id.txt_net_sales_money);
        netSalesPeriod = (TextView) view.findViewById(R.id.txt_net_sales_period);
        giftLuqtyMoney = (TextView) view.findViewById(R.id.txt_gift_luqty_money);
        giftLuqtyPeriod = (TextView) view.findViewById(R.id.txt_gift_luqty_period);
        giftMoney = (TextView) view.findViewById(R.id.txt_gift_money);
        giftMoneyPeriod = (TextView) view.findViewById(R.id.txt_gift_money_period);
        averageNetPriceOfWholeSaleMoney = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_money);
        averageNetPriceOfWholeSalePeriod = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_period);
        shipCostMoney = (TextView) view.findViewById(R.id.txt_ship_cost_money);
        shipCostPeriod = (TextView) view.findViewById(R.id.txt_ship_cost_period);
        giftCostMoney = (TextView) view.findViewById(R.id.txt_gift_cost_money);
        giftCostPeriod = (TextView) view.findViewById(R.id.txt_gift_cost_period);
        totalCostMoney = (TextView) view.findViewById(R.id.txt_total_cost_money);
        totalCostPeriod = (TextView) view.findViewById(R.id.txt_total_cost_period);
        averageSellingCostMoney = (TextView) view.findViewById(R.id.txt_average_selling_cost_money);
        averageSellingCostPeriod = (TextView) view.findViewById(R.id.txt_average_selling_cost_period);
        salesNetProfitMoney = (TextView) view.findViewById(R.id.txt_sales_net_profit_money);
        salesNetProfitPeriod = (TextView) view.findViewById(R.id.txt_sales_net_profit_period);
        ratioAverageGrossProfitMoney = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_money);
        ratioAverageGrossProfitPeriod = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_period);
        averageGrossProfitPerUnitMoney = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_money);
        averageGrossProfitPerUnitPeriod = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_period);
        standardCostPerUnitEMoney = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_money);
        standardCostPerUnitEPeriod = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_period);
        standardGrossMarginOfWholePieceMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_money);
        standardGrossMarginOfWholePiecePeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_period);
        standardGrossMarginForCompleteUnitMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_money);
        standardGrossMarginForCompleteUnitPeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_period);
    }

    private void initData() {
        // The start is moved to the first second of its day and the end to the last second of its
        // day, so the whole of both boundary days falls inside the range. The arguments must
        // contain mStartDate, mEndDate and mId.
        Calendar calendar = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate"));
        startDate = calendar.getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");
        // Building the filters also starts the first load, so initData is the only place the
        // initial request is sent.
        setParams(startDate,endDate,goodsId,ReportType_Index);
    }
    private void loadData() {
        // Shows the loading indicator before the task runs; the callback's dismissLoading closes
        // it.
        showLoading();
        // Sends the filters stored in the field, so any change to them must happen before this
        // call or before a retry.
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(),fieldFilters,null);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                // Once the fragment is detached, the callback returns before touching any views.
                // In that case dismissLoading is not reached either.
                if (!isAdded()) {
                    return;
                }
                if(result != null){
                    switch (result.getStatus()){
                        // A success status with a null report is still treated as a failure and
                        // goes to the error view, with loading_fail as the fallback message.
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            if(brandAnalysisVo != null){
                                bindBrandAnalysis(brandAnalysisVo);
                                loadErrorViewManager.hide();
                            }else{
                                showError(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                            }
                            break;
                        // Non-success statuses are handed to AsyncTaskUtils.handleMessage. Any
                        // error it reports through loadError is shown with the same retry view.
                        default: AsyncTaskUtils.handleMessage(getActivity(),result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errMsg) {
                                showError(errMsg);
                            }
                        });
                            break;
                    }
                }else{
                    // A null result both shows the error view and raises a long toast carrying the
                    // same message text.
                    showError(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(),result,R.string.loading_fail));
                }
                // The loading indicator is dismissed on every path of an attached fragment, whether
                // the load succeeded or failed.
                dismissLoading();
            }
            // Defined inside the anonymous callback, so every failure path in action shares one
            // retry behaviour.
            private void showError(String errorMsg){
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry shows the loading indicator and then calls loadData, which
                        // creates a new task instance and calls showLoading once more.
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        loadBrandAnalysisReportAsyncTask.execute();
    }

    /**
     * Replaces the filter array on each call. startDate and endDate must be non-null here because
     * their getTime values are read directly.
     */
    private void setParams(Date startDate, Date endDate, String goodsId,String reportType){
        fieldFilters = new FieldFilter[4];
        // This fragment's own filters, built like LoadGoodsAnalysisReportAsyncTask's shared static
        // ones, so another screen setting those cannot change what this fragment's task or retry
        // sends.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        // The start bound uses ge and the end bound uses le. Both compare epoch milliseconds, and
        // both are inclusive of the day-boundary times set in initData.
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // Starts the load only after all four filters are in place.
        loadData();
    }
}
