/*
 * Shows a salesperson's efficiency report for a date range as a set of formatted figures. When the
 * view is created, the text views are bound first. The start date, end date and salesperson id are
 * then read from the fragment arguments and turned into four query filters, and an async task is
 * started with those filters. Its callback either fills every figure from the returned analysis
 * object or shows an error view whose click reruns the same load. The bound views, the filters and
 * the loading indicator are shared between these steps, so binding must finish before the first
 * load starts.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class StaffAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {
    /**
     * Holds the last analysis object from a success response, or null when that response carried
     * none.
     */
    private CustomerAnalysisVo analysisVo;
    /**
     * Wraps the layout's content view; it shows an error message with a retry click and is hidden
     * after a load that returned data.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Built once in setmParame and reused unchanged by every retry, so a retry queries the same
     * range, salesperson and report type.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Kept at the first second of the start day; endDate is kept at the last second of the end
     * day.
     */
    private Date startDate;
    private Date endDate;
    private String salemanId;

    private TextView planVisitText;// 计划访问次数
    private TextView actualVisitText;// 实际访问次数
    private TextView visitRateText;// 访问率
    private TextView totalCustomersText;// 客户总数
    private TextView actualTransactionText;// 实际成交客户数
    private TextView customerActivityRateText;// 客户活跃度
    private TextView orderAmountText; // 开单线
    private TextView signAmountText; //签收线
    private TextView orderReceiptRateText; // 订单接单率
    private TextView returnOrdersNumText; // 退货单据数
    private TextView returnsAmountText;// 退货金额
    private TextView refundRateText;// 退货率
    private TextView lastOrderDateText; // 最后下单日期
    private TextView lastOrderAmountText; // 最后下单金额
    private TextView unorderedDaysText; // 未下单天数
    private TextView netShipmentAmountText; // 净发货金额
    private TextView averagePurchaseText; // 客户购买平均金额
    private TextView singleMaximumText; // 客户购买单笔最大金额

    /**
     * Sent as the reportType equality filter on every load of this fragment.
     */
    private String ReportType = "efficiency";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staff_analysis_efficiency, container, false);
        // Binds the views before initData, because initData starts the load whose callback writes
        // into them; swapping these two calls could leave the views null when a result arrives.
        initErrorView(rootView);
        initData();
        return rootView;
    }

    private void showAnalysis(CustomerAnalysisVo customerAnalysisVo) {
        // The two visit figures come from the visit-customer and order-customer counts. Counts are
        // shown as integers with a unit suffix, and rates use the grouping decimal format with a
        // percent sign.
        planVisitText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getVisitCustomerNum()) + "次");
        actualVisitText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getOrderCustomerNum()) + "次");
        visitRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getVisitRate()) + "%");
        totalCustomersText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getEnabledCustomerNums()) + "个");
        actualTransactionText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getOrderNum()) + "个");
        customerActivityRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getGoodsCoverage()) + "%");
        orderAmountText.setText(buildMoneyText(customerAnalysisVo.getBillingOrderMoney()));
        signAmountText.setText(buildMoneyText(customerAnalysisVo.getSignedOrderMoney()));
        orderReceiptRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getFillRate()) + "%");
        // Unlike the other counts, the return-order count goes through the decimal formatter and
        // gets no unit suffix.
        returnOrdersNumText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getReturnOrderNum()));
        returnsAmountText.setText(buildMoneyText(customerAnalysisVo.getReturnOrderMoney()));
        refundRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getGoodsReturnRate()) + "%");
        // With no last trade date, nothing is written here, so the date view keeps whatever text
        // it already had.
        if (customerAnalysisVo.getLastTradeDate() != null) {
            // Formats the date only, using the device's default time zone and locale.
            String datestr = new SimpleDateFormat("yyyy-MM-dd").format(customerAnalysisVo.getLastTradeDate());
            lastOrderDateText.setText(datestr);
        }
        lastOrderAmountText.setText(buildMoneyText(customerAnalysisVo.getLastTradeMoney()));
        // Moves both now and the last trade date to the first second of their day, subtracts them
        // in milliseconds and divides by 86,400,000 with long division. A trade three days ago
        // gives 3 × 86,400,000 / 86,400,000 = 3, and a trade earlier today gives 0. With no trade
        // date the text becomes "-天".
        String  dateStr = customerAnalysisVo.getLastTradeDate()!=null ? ObjectUtils.toString((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime() - DateUtils.getFirstSecondOfTheDayReturnCalendar(customerAnalysisVo.getLastTradeDate()).getTime().getTime()) / (24 * 60 * 60 * 1000)): "-";
        unorderedDaysText.setText(dateStr + "天");
        netShipmentAmountText.setText(buildMoneyText(customerAnalysisVo.getTotalMoney()));
        averagePurchaseText.setText(buildMoneyText(customerAnalysisVo.getPerOrderMoney()));
        singleMaximumText.setText(buildMoneyText(customerAnalysisVo.getMaxTotalMoney()));
    }

    /**
     * Formats the amount with smart thousand grouping. When the result contains the ten-thousand
     * unit string, a small-size span is put on the final character only, so it covers the unit
     * only when the formatter places a one-character unit at the end.
     */
    private SpannableStringBuilder buildMoneyText(BigDecimal money) {
        String formatMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder moneyBuilder = new SpannableStringBuilder(formatMoney);
        if (formatMoney.contains(getString(R.string.ten_thousand))) {
            moneyBuilder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    moneyBuilder.length() - 1,
                    moneyBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneyBuilder;
    }

    private void initErrorView(View rootView) {
        // Attaches the error view to the layout's content view rather than to the root, then binds
        // the text views.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView.findViewById(R.id.content));
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        planVisitText = (TextView) rootView.findViewById(R.id.txt_plan_visit);// 计划访问次数
        actualVisitText = (TextView) rootView.findViewById(R.id.txt_actual_visit);// 实际访问次数
        visitRateText = (TextView) rootView.findViewById(R.id.txt_visit_rate);// 访问率
        totalCustomersText = (TextView) rootView.findViewById(R.id.txt_total_number_of_customers);// 客户总数
        actualTransactionText = (TextView) rootView.findViewById(R.id.txt_actual_transaction);// 实际成交客户数
        customerActivityRateText = (TextView) rootView.findViewById(R.id.txt_customer_activity_rate);// 客户活跃度
        orderAmountText = (TextView) rootView.findViewById(R.id.txt_order_amount);//开单线
        signAmountText = (TextView) rootView.findViewById(R.id.txt_sign_amount);// 签收线
        orderReceiptRateText = (TextView) rootView.findViewById(R.id.txt_order_receipt_rate);//订单接单率
        returnOrdersNumText = (TextView) rootView.findViewById(R.id.txt_return_orders_num);//退货单据数
        returnsAmountText = (TextView) rootView.findViewById(R.id.txt_returns_amount);// 退货金额
        refundRateText = (TextView) rootView.findViewById(R.id.txt_refund_rate);// 退货率
        lastOrderDateText = (TextView) rootView.findViewById(R.id.txt_date_last_order);//最后下单日期
        lastOrderAmountText = (TextView) rootView.findViewById(R.id.txt_last_order_amount);//最后下单金额
        unorderedDaysText = (TextView) rootView.findViewById(R.id.txt_unordered_days);//未下单天数
        netShipmentAmountText = (TextView) rootView.findViewById(R.id.txt_net_shipment_amount);//净发货金额
        averagePurchaseText = (TextView) rootView.findViewById(R.id.txt_average_purchase);//客户购买平均金额
        singleMaximumText = (TextView) rootView.findViewById(R.id.txt_single_maximum);//客户购买单笔最大金额
    }

    private void initData() {
        // The arguments must hold Date values under "mStartDate" and "mEndDate". Moving the start
        // to the first second of its day and the end to the last second of its day makes the range
        // include the whole of both days.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        salemanId = getArguments().getString("mSalemanId");
        // Building the filters also starts the first load.
        setmParame(startDate, endDate, salemanId, ReportType);
    }

    private void loadReport() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask loadSalemanAnalysisReportAsyncTask = new LoadSalemanAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        loadSalemanAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult loadSalemanAnalysisReportAsyncTaskResult) {
                // If the fragment is no longer added when the result arrives, the callback returns
                // before touching any view or resource, and it skips dismissLoading as well.
                if (!isAdded()) {
                    return;
                }
                // A non-null result is handled by status; a null result falls to the else branch,
                // which shows both the retry view and a long toast.
                if (loadSalemanAnalysisReportAsyncTaskResult != null) {
                    switch (loadSalemanAnalysisReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A success status with no analysis object is treated as a load
                            // failure and offers a retry.
                            analysisVo = loadSalemanAnalysisReportAsyncTaskResult.getCustomerAnalysisVo();
                            if (analysisVo != null) {
                                showAnalysis(analysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                String message = AsyncTaskUtils.getMessageString(getActivity(), loadSalemanAnalysisReportAsyncTaskResult, R.string.loading_fail);
                                showRetryError(message);
                            }
                            break;
                        default:
                            // Every non-success status goes to the shared handler, and the
                            // callback passed here shows the retry view with whatever message that
                            // handler supplies.
                            AsyncTaskUtils.handleMessage(getActivity(), loadSalemanAnalysisReportAsyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showRetryError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // Builds the message from a null result with loading_fail as the fallback
                    // text, then shows it in the error view and again as a toast.
                    String message = AsyncTaskUtils.getMessageString(getActivity(), loadSalemanAnalysisReportAsyncTaskResult, R.string.loading_fail);
                    showRetryError(message);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), loadSalemanAnalysisReportAsyncTaskResult, R.string.loading_fail));
                }
                // Runs on every path of an attached fragment, so the loading indicator is always
                // dismissed after a response.
                dismissLoading();
            }

            private void showRetryError(String message) {
                // Each click shows the indicator and reruns loadReport with the same fieldFilters.
                // loadReport then shows the indicator again before starting a fresh task.
                loadErrorViewManager.show(message, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }
        });
        loadSalemanAnalysisReportAsyncTask.execute();
    }

    /**
     * 设置查询参数并加载数据
     */
    private void setmParame(Date startDate, Date endDate, String salemanId, String reportType) {
        // Filter order: start and end as greater-or-equal and less-or-equal on epoch milliseconds,
        // then equality on salesperson and on report type.
        fieldFilters = new FieldFilter[4];
        // This fragment's own filters, built like LoadSalemanAnalysisReportAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment's task or
        // retry sends.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("salemanId", salemanId);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        // The load starts immediately, so this method must run only after bindViews has set the
        // text views.
        loadReport();
    }

}
