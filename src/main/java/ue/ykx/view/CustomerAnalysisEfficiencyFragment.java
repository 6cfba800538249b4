/*
 * Shows one store's analysis report: it reads a start date, end date and customer id from the
 * fragment arguments, builds four query filters and runs an async report load. On a successful
 * load with data, it fills about twenty TextViews with counts, percentages, money values and day
 * counts. Control runs onCreateView → initView → initData → setmParame → loadReport, and the load
 * callback then calls showAnalysis. Any failure shows a retry view; the retry reruns loadReport
 * with the same stored fieldFilters, so it always queries the same period and store.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 门店分析效率
 */
public class CustomerAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {
    /**
     * Set once in initData: the start is passed through the day-start DateUtils call and the end
     * through the day-end call, and both are then sent as epoch milliseconds in the filters.
     */
    private Date startDate;
    private Date endDate;
    private String customerId;
    /**
     * Replaced on every SUCCESS result, even when the result carries no data, so it can be null
     * after a load that returned nothing.
     */
    private CustomerAnalysisVo customerAnalysisVo;
    /**
     * Built once in setmParame and reused unchanged by every retry from the error view.
     */
    private FieldFilter[] fieldFilters; // 查询条件
    private LoadErrorViewManager loadErrorViewManager; // 加载错误提示
    private TextView planVisitText; // 计划拜访 Text
    private TextView actualVisitText; // 实际拜访 Text
    private TextView visitRateText; // 拜访率 Text
    private TextView inSellingGoodsNumText; // 在售商品数 Text
    private TextView actualTransactionText; // 实际交易 Text
    private TextView commodityCoverageText; //商品覆盖率 Text
    private TextView orderAmountText; // 开单金额 Text
    private TextView signAmountText; // 签收金额 Text
    private TextView fulfillmentRateText; // 履行率 Text
    private TextView returnOrdersNumText; // 退单 Text
    private TextView returnsAmountText; // 退货金额 Text
    private TextView refundRateText; // 退货率 Text
    private TextView analysisPeriodDaysText; // 分析期间天数 Text
    private TextView shipmentOrderQuantityText; // 出货单数 Text
    private TextView averageOrderDaysText; // 平均下单天数 Text
    private TextView dateLastOrderText; // 最后下单日期 Text
    private TextView lastOrderAmountText; // 最后下单金额 Text
    private TextView unorderedDaysText; // 未下单天数 Text
    private TextView netShipmentAmountText; // 净出货金额 Text
    private TextView averagePurchaseText; // 平均进货 Text
    private TextView singleMaximumText; // 单笔最高 Text
    /**
     * Sent as the reportType filter value; no shown code changes it.
     */
    private String ReportType = "behavior";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initData because initData starts the load, whose callback needs
        // loadErrorViewManager and the TextViews.
        View view = inflater.inflate(R.layout.fragment_customer_analysis_efficiency, container, false);
        initView(view);
        initData();
        return view;
    }

    // **************** 初始化一些控件属性 ********************//
    private void initView(View view) {
        // Error and retry messages are shown over the R.id.content view of this layout.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        findViews(view);
    }

    private void findViews(View view) {
        // 网点拜访
        planVisitText = (TextView) view.findViewById(R.id.txt_plan_visit);
        actualVisitText = (TextView) view.findViewById(R.id.txt_actual_visit);
        visitRateText = (TextView) view.findViewById(R.id.txt_visit_rate);
        // 商品拓展
        inSellingGoodsNumText = (TextView) view.findViewById(R.id.txt_in_selling_goods_num);
        actualTransactionText = (TextView) view.findViewById(R.id.txt_actual_transaction);
        commodityCoverageText = (TextView) view.findViewById(R.id.txt_commodity_coverage);
        // 单据流失
        orderAmountText = (TextView) view.findViewById(R.id.txt_order_amount);
        signAmountText = (TextView) view.findViewById(R.id.txt_sign_amount);
        fulfillmentRateText = (TextView) view.findViewById(R.id.txt_fulfillment_rate);
        returnOrdersNumText = (TextView) view.findViewById(R.id.txt_return_orders_num);
        returnsAmountText = (TextView) view.findViewById(R.id.txt_returns_amount);
        refundRateText = (TextView) view.findViewById(R.id.txt_refund_rate);
        // 生意情况
        analysisPeriodDaysText = (TextView) view.findViewById(R.id.txt_analysis_period_days);
        shipmentOrderQuantityText = (TextView) view.findViewById(R.id.txt_shipment_order_quantity);
        averageOrderDaysText = (TextView) view.findViewById(R.id.txt_average_order_days);
        dateLastOrderText = (TextView) view.findViewById(R.id.txt_date_last_order);
        lastOrderAmountText = (TextView) view.findViewById(R.id.txt_last_order_amount);
        unorderedDaysText = (TextView) view.findViewById(R.id.txt_unordered_days);
        netShipmentAmountText = (TextView) view.findViewById(R.id.txt_net_shipment_amount);
        averagePurchaseText = (TextView) view.findViewById(R.id.txt_average_purchase);
        singleMaximumText = (TextView) view.findViewById(R.id.txt_single_maximum);
    }

    // ********************* 报表数据显示 **************************//
    private void showAnalysis(CustomerAnalysisVo customerAnalysisVo) {
        // 计划拜访
        planVisitText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getVisitCustomerNum()) + "次");
        // 实际拜访
        actualVisitText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getOrderCustomerNum()) + "次");
        // 拜访率
        visitRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getVisitRate()) + "%");
        // 在售商品数
        inSellingGoodsNumText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getTotalGoodsNum()) + "个");
        // 实际交易
        actualTransactionText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getOrderNum()) + "个");
        // 商品覆盖率
        commodityCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getGoodsCoverage()) + "%");
        // 开单金额
        orderAmountText.setText(toMoneySpannable(customerAnalysisVo.getBillingOrderMoney()));
        // 签收金额
        signAmountText.setText(toMoneySpannable(customerAnalysisVo.getSignedOrderMoney()));
        // 履行率
        fulfillmentRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getFillRate()) + "%");
        // 退单数
        returnOrdersNumText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getReturnOrderNum()));
        // 退货金额
        returnsAmountText.setText(toMoneySpannable(customerAnalysisVo.getReturnOrderMoney()));
        // 退货率
        refundRateText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getGoodsReturnRate()) + "%");
        // 分析天数
        analysisPeriodDaysText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getDays()));
        // 出货单数
        shipmentOrderQuantityText.setText(NumberFormatUtils.formatToGroupDecimal(customerAnalysisVo.getOrderTotalNum()));
        // 平均下单天数
        averageOrderDaysText.setText(NumberFormatUtils.formatToInteger(customerAnalysisVo.getPerOrderDays()) + "天");
        // 最后下单日期
        if (customerAnalysisVo.getLastTradeDate() != null) {
            // When the last trade date is null, dateLastOrderText is not set at all and keeps its
            // existing text, unlike the unordered-days field, which shows a dash.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateLastOrder = simpleDateFormat.format(customerAnalysisVo.getLastTradeDate());
            dateLastOrderText.setText(dateLastOrder);
        }
        // 最后下单金额
        lastOrderAmountText.setText(toMoneySpannable(customerAnalysisVo.getLastTradeMoney()));
        // 未下单天数
        String unorderedDays = "-";
        // With no last trade date the field shows "-天". Otherwise both dates go through the same
        // DateUtils call before subtracting. For example, a day start three days after the last
        // order's day start gives 259200000 ms, which is 3 days.
        if (customerAnalysisVo.getLastTradeDate() != null) {
            Calendar currentDay = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now());  // 当前时间
            Calendar lastOrderDay = DateUtils.getFirstSecondOfTheDayReturnCalendar(customerAnalysisVo.getLastTradeDate());// 最后交易日期
            // 86400000 is the number of milliseconds in one day. The result is a day count.
            Long daysSinceLastOrder = (currentDay.getTime().getTime() - lastOrderDay.getTime().getTime()) / 86400000L;
            unorderedDays = ObjectUtils.toString(daysSinceLastOrder);
        }
        // The "天" suffix is appended in both cases, so the dash case reads "-天".
        unorderedDaysText.setText(unorderedDays + "天");
        // 净出货金额
        netShipmentAmountText.setText(toMoneySpannable(customerAnalysisVo.getTotalMoney()));
        // 平均进货
        averagePurchaseText.setText(toMoneySpannable(customerAnalysisVo.getPerOrderMoney()));
        // 单笔最高
        singleMaximumText.setText(toMoneySpannable(customerAnalysisVo.getMaxTotalMoney()));

    }

    /**
     * Formats a money amount and returns it as styled text. When the formatted string contains the
     * R.string.ten_thousand text, only its final character is drawn at the text_small size, which
     * assumes that unit is the last character.
     */
    private SpannableStringBuilder toMoneySpannable(BigDecimal num) {
        String str = NumberFormatUtils.formatToSmartGroupThousandDecimal(num);
        SpannableStringBuilder sb = new SpannableStringBuilder(str);
        if (str.contains(getString(R.string.ten_thousand))) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the smaller size from spreading to text inserted at
            // either edge of the span.
            sb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), sb.length() - 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    // ***************** 初始化数据 **************************//
    private void initData() {
        // 开始时间
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        // 结束时间
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // 门店id
        customerId = getArguments().getString("mCustomerId");
        // 查询条件初始化
        setmParame(startDate, endDate, customerId, ReportType);
    }

    // ***************** 加载报表数据 **************************//
    private void loadReport() {
        // The task is built fresh on each call from the current fieldFilters, so each retry is a
        // new request.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            // Shows the error view with a click handler that shows the loading indicator and then
            // calls loadReport again.
            private void showError(final String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport();
                    }
                });
            }

            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // If the fragment is no longer attached, the callback returns before touching
                // views or getActivity(). In that case dismissLoading is also skipped.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    // Only SUCCESS with a non-null report draws data. SUCCESS without a report and
                    // every other status both end in the retryable error view.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // 如果没有返回数据则显示错误
                            customerAnalysisVo = result.getCustomerAnalysisVo();
                            // Draws the report first and hides the error view after, so a retry
                            // that succeeds clears an earlier error.
                            if (customerAnalysisVo != null) {
                                // 显示报表
                                showAnalysis(customerAnalysisVo);
                                loadErrorViewManager.hide();
                            } else {
                                showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils.handleMessage, which
                            // reports back through loadError. That callback turns the message into
                            // the retryable error view.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows both the error view and a long toast with the same
                    // fallback message, loading_fail.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // 不管加载正确还是错误，都隐藏加载指示
                dismissLoading();
            }
        });
        task.execute();
    }

    // ***************** 设置查询条件 **************************//
    private void setmParame(Date startDate, Date endDate, String customerId, String ReportType) {
        // This fragment's own filters, built like the task class's shared static ones, so another
        // screen setting those cannot change what this fragment's task or retry sends.
        fieldFilters = new FieldFilter[4];
        // Start and end bounds are sent as epoch milliseconds, using ge and le, so both ends of
        // the range are included.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("customerId", customerId);
        fieldFilters[3] = FieldFilter.eq("reportType", ReportType);
        // Every call here starts a load, so initData both sets up the filters and triggers the
        // first request.
        loadReport();
    }
}
