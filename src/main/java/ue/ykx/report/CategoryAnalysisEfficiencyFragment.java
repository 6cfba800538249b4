/*
 * Shows one goods category's efficiency report for a date range: purchase amounts and delivery
 * rates, stock, unsold goods, turnover and sales returns. onCreateView binds the text views first.
 * It then reads the start date, end date and category name from the fragment arguments, turns them
 * into four query filters and starts the report task at once. When the callback runs on an
 * attached fragment with a success status, the returned figures fill the views and the error view
 * is hidden. The filters and the last loaded report are kept in fields, so a later loadReport call
 * repeats the same query.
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

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 品类分析
 * <p/>
 * 效率
 *
 */
public class CategoryAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {

    //商品分析成长效率表
    private BrandAnalysisVo brandAnalysisVo;

    /**
     * Each view is looked up once in bindViews and written only by showBrandAnalysis. Money views
     * get formatMoneyText output, while count, day and rate views get a whole number followed by a
     * unit or percent sign.
     */
    private TextView purchaseOrderAmountView;
    private TextView purchaseInputView;
    private TextView purchaseReturnsView;
    private TextView netPurchasesView;
    private TextView purchaseReturnRateView;
    private TextView plannedDeliveryRateView;
    private TextView accumulativeDeliveryRateView;
    private TextView goodsAccumulatedView;
    private TextView actualAmountReceivedView;
    private TextView inStockNumView;
    private TextView stockRateView;
    private TextView stockMoneyView;
    private TextView unsoldNumberView;
    private TextView unsoldAmountView;
    private TextView poorProportionView;
    private TextView averageDailySalesView;
    private TextView turnoverDaysView;
    private TextView saleDayView;
    private TextView returnsNumberView;
    private TextView returnedMoneyView;
    private TextView salesReturnRateView;

    /**
     * Wraps the layout's content view; loadReport hides it after a successful load.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * initData moves the start to the first second of its day and the end to the last second of
     * its day, so both whole days fall inside the range.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Rebuilt by setmParame and passed unchanged to every report task this fragment starts.
     */
    private FieldFilter[] fieldFilters;
    private String categoryName;

    /**
     * Sent as the reportType filter value, which asks the report task for the efficiency report.
     */
    private String ReportType_Efficiency = "efficiency";

    /**
     * Expects a non-null report. Every view is overwritten, so a second successful load fully
     * replaces the first one's text.
     */
    private void showBrandAnalysis(BrandAnalysisVo brandAnalysisVo) {

        // The three rates are ratios scaled to percent: a planned amount of 300 against an order
        // amount of 400 gives 0.75 × 100 = 75, shown as "75%".
        BigDecimal planedDeliveryPct = NumberUtils.divide(brandAnalysisVo.getPurchasePlanMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        // Accumulated delivery uses the same order amount as its denominator, so both delivery
        // rates are measured against what was ordered.
        BigDecimal accumulativeDeliveryPct = NumberUtils.divide(brandAnalysisVo.getPurchaseTotalMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        // The purchase return rate is returned purchase money over purchase-in money, not over the
        // order amount.
        BigDecimal returnedMoneyPct = NumberUtils.divide(brandAnalysisVo.getReturnPurchaseMoney(), brandAnalysisVo.getPurchaseInMoney()).multiply(new BigDecimal(100));

        purchaseOrderAmountView.setText(formatMoneyText(brandAnalysisVo.getBillingPurchaseMoney()));
        goodsAccumulatedView.setText(formatMoneyText(brandAnalysisVo.getPurchaseTotalMoney()));
        actualAmountReceivedView.setText(formatMoneyText(brandAnalysisVo.getPurchaseInMoney()));
        purchaseReturnsView.setText(formatMoneyText(brandAnalysisVo.getReturnPurchaseMoney()));
        netPurchasesView.setText(formatMoneyText(brandAnalysisVo.getPayableMoney()));

        plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(planedDeliveryPct) + "%");
        accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(accumulativeDeliveryPct) + "%");
        // Shows the same purchase-in amount as the actual-amount-received view.
        purchaseInputView.setText(formatMoneyText(brandAnalysisVo.getPurchaseInMoney()));
        purchaseReturnRateView.setText(NumberFormatUtils.formatToInteger(returnedMoneyPct) + "%");
        inStockNumView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockQty()));
        stockMoneyView.setText(formatMoneyText(brandAnalysisVo.getStockMoney()));
        stockRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockRate()) + "%");
        // Item counts get the piece unit 件 and day values get 天 appended after the integer.
        unsoldNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableQty()) + "件");
        unsoldAmountView.setText(formatMoneyText(brandAnalysisVo.getUnsalableMoney()));
        poorProportionView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableRate()) + "%");
        averageDailySalesView.setText(formatMoneyText(brandAnalysisVo.getAveCost()));
        turnoverDaysView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getTurnoverDay()) + "天");
        saleDayView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getMarketableDay()) + "天");
        returnsNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnQty()) + "件");
        returnedMoneyView.setText(formatMoneyText(brandAnalysisVo.getReturnMoney()));
        salesReturnRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnRate()) + "%");
    }

    /**
     * Formats the amount with thousand grouping. When the result contains the ten_thousand string
     * resource, only the last character is drawn at the text_small size, so that unit has to be
     * the final single character of the text.
     */
    private SpannableStringBuilder formatMoneyText(final BigDecimal money) {
        final String string = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(string);

        if (string.contains(getString(R.string.ten_thousand))) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge of the span at
            // normal size.
            stringBuilder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    stringBuilder.length() - 1, stringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * Must run before initData, because initData starts the load and the callback writes to
     * loadErrorViewManager and the bound views.
     */
    private void initViews(View view) {
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));

        bindViews(view);
    }

    /**
     * Every id must exist in fragment_category_dialysis_efficiency. A missing id leaves its field
     * null, and showBrandAnalysis writes to every field.
     */
    private void bindViews(View view) {
        this.purchaseOrderAmountView = (TextView) view.findViewById(R.id.txt_purchase_order_amount);
        this.actualAmountReceivedView = (TextView) view.findViewById(R.id.txt_actual_amount_received);
        this.purchaseReturnsView = (TextView) view.findViewById(R.id.txt_purchase_returns);
        this.netPurchasesView = (TextView) view.findViewById(R.id.txt_net_purchases);
        this.purchaseReturnRateView = (TextView) view.findViewById(R.id.txt_purchase_return_rate);
        this.inStockNumView = (TextView) view.findViewById(R.id.txt_in_stock_num);
        this.stockMoneyView = (TextView) view.findViewById(R.id.txt_qty_money);
        this.stockRateView = (TextView) view.findViewById(R.id.txt_qty_oc);
        this.unsoldNumberView = (TextView) view.findViewById(R.id.txt_number_of_unsold);
        this.unsoldAmountView = (TextView) view.findViewById(R.id.txt_unsold_amount);
        this.poorProportionView = (TextView) view.findViewById(R.id.txt_poor_proportion);
        this.averageDailySalesView = (TextView) view.findViewById(R.id.txt_average_daily_sales);
        this.turnoverDaysView = (TextView) view.findViewById(R.id.txt_turnover_days);
        this.saleDayView = (TextView) view.findViewById(R.id.txt_sale_day);
        this.returnsNumberView = (TextView) view.findViewById(R.id.txt_returns_the_number);
        this.returnedMoneyView = (TextView) view.findViewById(R.id.txt_returned_money);
        this.salesReturnRateView = (TextView) view.findViewById(R.id.txt_sales_return_rate);
        this.goodsAccumulatedView = (TextView) view.findViewById(R.id.txt_goods_have_been_accumulated);
        this.plannedDeliveryRateView = (TextView) view.findViewById(R.id.txt_planned_delivery_rate);
        this.accumulativeDeliveryRateView = (TextView) view.findViewById(R.id.txt_accumulative_delivery_rate);
        this.purchaseInputView = (TextView) view.findViewById(R.id.txt_purchase_input);

    }

    /**
     * Requires Date arguments under mStartDate and mEndDate and the category name under mId.
     * Calling it starts the report load as a side effect through setmParame.
     */
    private void initData() {
        // The time of day is dropped: a start of 15:30 becomes 00:00:00 of that day, and the end
        // becomes 23:59:59 of its own day.
        Calendar first = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate"));
        startDate = first.getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        categoryName = getArguments().getString("mId");
        setmParame(startDate, endDate, categoryName, ReportType_Efficiency);
    }

    /**
     * Only status 0 updates the views; any other status keeps whatever was shown before. The
     * loading indicator of an attached fragment is dismissed in every case.
     */
    final void loadReport() {
        // Paired with dismissLoading in the callback, which is skipped when the fragment has
        // already been detached.
        showLoading();

        LoadCategoryAnalysisReportAsyncTask task = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {

            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                // The task can finish after the fragment has left its activity. Returning here
                // keeps getString and getResources in formatMoneyText from being called without a
                // host.
                if (!isAdded()) {
                    return;
                }
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // Kept in a field so the last successful report stays available after the
                        // callback returns.
                        brandAnalysisVo = result.getBrandAnalysisVo();

                        showBrandAnalysis(brandAnalysisVo);
                        loadErrorViewManager.hide();
                        break;

                    default:
                        break;
                }

                // Placed after the switch so the indicator is dismissed for success and failure
                // statuses alike.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * The filters are this fragment's own, built like the task class's shared static ones, so
     * another screen setting those cannot change what this fragment's task or retry sends. The
     * array order is start, end, category name, report type.
     */
    private void setmParame(Date startDate, Date endDate, String categoryName, String reportType) {
        // A new array is made on each call, so a task already started keeps the array it was
        // given.
        fieldFilters = new FieldFilter[4];

        // ge and le make both ends of the range inclusive, compared as epoch milliseconds.
        this.fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        this.fieldFilters[3] = FieldFilter.eq("reportType", reportType);

        // Every call sends a request, so changing the range or category through this method
        // reloads the report.
        loadReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_category_dialysis_efficiency, container, false);
        initViews(view);
        initData();
        return view;
    }
}
