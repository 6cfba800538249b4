/*
 * Shows one brand's purchase, stock and sales-return efficiency figures for a date range chosen by
 * the caller. onCreateView inflates the layout, builds the error view, looks up every TextView,
 * then reads the dates and brand from the fragment arguments. setmParame turns those into query
 * filters and starts loadReport. The async callback either writes the returned BrandAnalysisVo
 * into the TextViews or shows the error view, whose retry click reloads with the same filters. The
 * TextViews must be found before the first load starts, because the callback writes into them.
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
import java.util.Calendar;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class BrandDialysisEfficiencyFragment extends BaseActivity.BaseFragment {

    /**
     * Created in initErrorView over the layout's content view; LoadError shows it with a retry
     * listener, and a successful bind hides it.
     */
    private LoadErrorViewManager loadErrorViewManager;

    private TextView purchaseOrderAmountView;           //采购订单额
    private TextView actualAmountReceivedView;          //实际入库额
    private TextView purchaseReturnsView;               //采购退货额
    private TextView netPurchasesView;                  //应付金额
    private TextView purchaseReturnRateView;            //采购退货率
    private TextView inStockNumView;                    //当前库存数量
    private TextView stockMoneyView;                    //库存金额
    private TextView stockRateView;                     //库销比
    private TextView unsoldNumberView;                  //不可销售件数/数量
    private TextView unsoldAmountView;                  //不可销售金额
    private TextView poorProportionView;                //不良比例
    private TextView averageDailySalesView;             //平均日销额
    private TextView turnoverDaysView;                  //周转天数
    private TextView saleDayView;                       //可售天数
    private TextView returnsNumberView;                 //退货件数
    private TextView returnedMoneyView;                 //退货金额
    private TextView salesReturnRateView;               //销售退货率
    private TextView goodsAccumulatedView;              //货款累计(累计要货额)
    private TextView plannedDeliveryRateView;           //计划要货率
    private TextView accumulativeDeliveryRateView;      //累计要货率
    private TextView purchaseInputView;                 //采购入库额

    /**
     * startDate and endDate are normalised by initData to the first and last second of their days
     * before they go into the filters.
     */
    private Date startDate;
    private Date endDate;
    private String brandName;
    /**
     * Holds the four query filters from setmParame; loadReport and every retry send this same
     * array.
     */
    private FieldFilter[] fieldFilters;

    /**
     * Last report returned with SUCCESS status; it may be null when the task succeeded without
     * data.
     */
    private BrandAnalysisVo brandAnalysisVo;

    /**
     * Sent as the reportType filter value so the request asks for the efficiency variant of the
     * brand report.
     */
    private String ReportType_Efficiency = "efficiency";

    private void bindVo(BrandAnalysisVo vo) {
        // plannedDeliveryRate is purchase plan money over billing purchase money,
        // and it feeds plannedDeliveryRateView.
        BigDecimal plannedDeliveryRate = NumberUtils.divide(vo.getPurchasePlanMoney(), vo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        // Same scheme as the planned rate but with the accumulated purchase total as numerator;
        // for example 1200 over 1000 gives 1.2 times 100, shown as 120%.
        BigDecimal accumulativeDeliveryRate = NumberUtils.divide(vo.getPurchaseTotalMoney(), vo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        // Return rate relative to goods actually received rather than ordered; for example 50
        // returned over 1000 received gives 0.05 times 100, shown as 5%.
        BigDecimal purchaseReturnRate = NumberUtils.divide(vo.getReturnPurchaseMoney(), vo.getPurchaseInMoney()).multiply(new BigDecimal(100));

        purchaseOrderAmountView.setText(formatMoney(vo.getBillingPurchaseMoney()));
        goodsAccumulatedView.setText(formatMoney(vo.getPurchaseTotalMoney()));
        actualAmountReceivedView.setText(formatMoney(vo.getPurchaseInMoney()));
        purchaseReturnsView.setText(formatMoney(vo.getReturnPurchaseMoney()));
        netPurchasesView.setText(formatMoney(vo.getPayableMoney()));
        // The three rates above are already scaled to percent, so only the "%" sign is appended
        // here; for example 250 over 1000 gives 25 and reads "25%".
        plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(plannedDeliveryRate) + "%");
        accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(accumulativeDeliveryRate) + "%");
        // Shows the same received-in amount as actualAmountReceivedView, in a second place in the
        // layout.
        purchaseInputView.setText(formatMoney(vo.getPurchaseInMoney()));
        purchaseReturnRateView.setText(NumberFormatUtils.formatToInteger(purchaseReturnRate) + "%");
        // Plain counts and the rates the report supplies are printed as integers without further
        // scaling.
        inStockNumView.setText(NumberFormatUtils.formatToInteger(vo.getStockQty()));
        stockMoneyView.setText(formatMoney(vo.getStockMoney()));
        stockRateView.setText(NumberFormatUtils.formatToInteger(vo.getStockRate()) + "%");
        unsoldNumberView.setText(NumberFormatUtils.formatToInteger(vo.getUnsalableQty()) + "件");
        unsoldAmountView.setText(formatMoney(vo.getUnsalableMoney()));
        poorProportionView.setText(NumberFormatUtils.formatToInteger(vo.getUnsalableRate()) + "%");
        averageDailySalesView.setText(formatMoney(vo.getAveCost()));
        turnoverDaysView.setText(NumberFormatUtils.formatToInteger(vo.getTurnoverDay()) + "天");
        saleDayView.setText(NumberFormatUtils.formatToInteger(vo.getMarketableDay()) + "天");
        returnsNumberView.setText(NumberFormatUtils.formatToInteger(vo.getReturnQty()) + "件");
        returnedMoneyView.setText(formatMoney(vo.getReturnMoney()));
        salesReturnRateView.setText(NumberFormatUtils.formatToInteger(vo.getReturnRate()) + "%");
    }

    /**
     * Formats an amount with the library's smart grouping and returns a span-capable string so a
     * unit suffix can be drawn smaller.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String formatedMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(formatedMoney);
        // Only when the formatted text contains the ten-thousand unit string is the last character
        // shrunk; otherwise the number is returned unstyled.
        if (formatedMoney.contains(getString(R.string.ten_thousand))) {
            // The span covers exactly the final character, length minus one to length, at the
            // small text dimension.
            spannableStringBuilder.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return spannableStringBuilder;
    }

    /**
     * Inflates the layout, then wires views before initData, because initData ends by starting the
     * load whose callback writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brand_dialysis_efficiency, container, false);
        initErrorView(rootView);
        initData();
        return rootView;
    }

    private void initErrorView(View rootView) {
        // The manager wraps the content view so an error panel can replace it; findViews then
        // runs, so both are ready before any load.
        this.loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView.findViewById(R.id.content));
        findViews(rootView);
    }

    private void findViews(View rootView) {
        purchaseOrderAmountView = (TextView) rootView.findViewById(R.id.txt_purchase_order_amount);
        actualAmountReceivedView = (TextView) rootView.findViewById(R.id.txt_actual_amount_received);
        purchaseReturnsView = (TextView) rootView.findViewById(R.id.txt_purchase_returns);
        netPurchasesView = (TextView) rootView.findViewById(R.id.txt_net_purchases);
        purchaseReturnRateView = (TextView) rootView.findViewById(R.id.txt_purchase_return_rate);
        inStockNumView = (TextView) rootView.findViewById(R.id.txt_in_stock_num);
        stockMoneyView = (TextView) rootView.findViewById(R.id.txt_qty_money);
        stockRateView = (TextView) rootView.findViewById(R.id.txt_qty_oc);
        unsoldNumberView = (TextView) rootView.findViewById(R.id.txt_number_of_unsold);
        unsoldAmountView = (TextView) rootView.findViewById(R.id.txt_unsold_amount);
        poorProportionView = (TextView) rootView.findViewById(R.id.txt_poor_proportion);
        averageDailySalesView = (TextView) rootView.findViewById(R.id.txt_average_daily_sales);
        turnoverDaysView = (TextView) rootView.findViewById(R.id.txt_turnover_days);
        saleDayView = (TextView) rootView.findViewById(R.id.txt_sale_day);
        returnsNumberView = (TextView) rootView.findViewById(R.id.txt_returns_the_number);
        returnedMoneyView = (TextView) rootView.findViewById(R.id.txt_returned_money);
        salesReturnRateView = (TextView) rootView.findViewById(R.id.txt_sales_return_rate);
        goodsAccumulatedView = (TextView) rootView.findViewById(R.id.txt_goods_have_been_accumulated);
        plannedDeliveryRateView = (TextView) rootView.findViewById(R.id.txt_planned_delivery_rate);
        accumulativeDeliveryRateView = (TextView) rootView.findViewById(R.id.txt_accumulative_delivery_rate);
        purchaseInputView = (TextView) rootView.findViewById(R.id.txt_purchase_input);
    }

    private void initData() {
        // The arguments must hold Date values under "mStartDate" and "mEndDate" and the brand
        // under "mBrandName"; a missing bundle or date fails here.
        Date selectedMonth = (Date) getArguments().getSerializable("mStartDate");
        // The start is moved to the first second of the selected day so the whole day falls inside
        // the ge filter.
        Calendar c = DateUtils.getFirstSecondOfTheDayReturnCalendar(selectedMonth);

        startDate = c.getTime();
        // The end is moved to the last second of its day so records from that day still pass the
        // le filter.
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));

        brandName = getArguments().getString("mBrandName");
        // Starts the report load as soon as the filters are built, during view creation.
        setmParame(startDate, endDate, brandName, ReportType_Efficiency);
    }

    /**
     * The request runs with whatever fieldFilters holds at call time, which makes a retry repeat
     * the same query. dismissLoading() runs after every outcome of an attached fragment, including a
     * null result.
     */
    private void loadReport() {
        // The task gets the activity and the current filters; the third argument is passed as
        // null.
        LoadBrandAnalysisReportAsyncTask task = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                // A callback that arrives after the fragment is detached returns early, touching
                // no views and not dismissing loading.
                if (!isAdded()) {
                    return;
                }
                // A null result skips the status switch and goes straight to the error view plus a
                // long toast.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            // A successful status with no report object is treated as a load
                            // failure with the default loading-failed message.
                            if(null!=brandAnalysisVo){
                                bindVo(brandAnalysisVo);
                                loadErrorViewManager.hide();
                            }else{
                                LoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Non-success statuses are handed to the shared handler, which calls
                            // back into LoadError with its message.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    LoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    LoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Reached for success, failure and null results alike, so the loading indicator
                // clears however the request ended.
                dismissLoading();
            }
        });
        task.execute();
    }

    private void LoadError(String message) {
        // The retry listener shows loading and reruns loadReport with the unchanged filters.
        loadErrorViewManager.show(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadReport();
            }
        });
    }

    /**
     * Builds the four filters in the fixed order start, end, brand, type, then loads. They are
     * this fragment's own, built like the task's static filter objects, so another screen setting
     * those cannot change what loadReport sends.
     */
    private void setmParame(Date startDate, Date endDate, String brandName, String type) {
        // Filters use epoch milliseconds for the date bounds and plain equality for brand and
        // report type.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("brandNames", brandName);
        fieldFilters[3] = FieldFilter.eq("reportType", type);

        // Each call builds a new filter array and issues a new request; nothing cancels an earlier
        // task still in flight.
        loadReport();
    }

}
