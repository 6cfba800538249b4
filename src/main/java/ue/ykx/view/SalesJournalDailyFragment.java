/*
 * Loads a sales report for a date range and shows its amounts. The range comes from the fragment
 * arguments and is widened to the first and last second of its days. It is turned into two date
 * filters and handed to a LoadSalesReportAsyncTask. On success the report's amounts fill the
 * labelled text views, two totals are derived from them, and a per-account list is bound through a
 * SimpleAdapter. On failure an error view with a retry action is shown. Clicking any of eleven
 * amount labels posts an EventSalesJournal carrying the same range, so startDate, endDate and
 * fieldFilters are shared by loading, retrying and click handling.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadSalesReportAsyncTask;
import ue.core.report.asynctask.result.LoadSalesReportAsyncTaskResult;
import ue.core.report.vo.SalesReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EventSalesJournal;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.WrapContentListView;

public class SalesJournalDailyFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Shows one row per account from the report's accountsMoney list; it gets a fresh adapter on
     * every successful load.
     */
    private WrapContentListView listView;

    /**
     * Inclusive lower bound of the report range, set in initView; it feeds the filters and every
     * posted click event.
     */
    private Date startDate = null;

    /**
     * Inclusive upper bound of the report range, normalised to the last second of its day.
     */
    private Date endDate = null;

    private ScreenManager screenManager;
    /**
     * Shows the load error and a retry action over the sv_business_report view, and is hidden
     * again after a successful load.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private FieldFilter[] fieldFilters; // 筛选条件
    private SalesReportVo salesReportVo; // 销售报表
    private SimpleAdapter adapter = null; //  收款方式及金额list

    /**
     * Amount labels filled by showSalesReport; the first eleven also act as click targets for
     * drill-down events.
     */
    private TextView billingText;
    private TextView purchaseMoneyText;
    private TextView reviewedNotStockRemovalText;
    private TextView haveOutboundText;
    private TextView stockRemovalText;
    private TextView notSignText;
    private TextView signUnCollectedFundsText;
    private TextView finishedReceiptText;
    private TextView preReceiptText;
    private TextView deliveryAndCollectionText;
    private TextView liquidationText;
    private TextView settlementText;

    /**
     * Deduction amounts and the derived official receipts total; none of these is bound to a click
     * listener.
     */
    private TextView preReceiptDeductionText;
    private TextView reportFeeDeductionText;
    private TextView receiptDeductionsText;
    private TextView officialReceiptsText;

    /**
     * Formats an amount with the library's smart thousand grouping. When the text contains the
     * ten_thousand resource string, the last character is drawn at text_small size. This assumes
     * the unit is always the final character of the formatted string.
     */
    private SpannableStringBuilder buildMoneySpan(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannable = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            // The span covers only the range [length-1, length), so exactly one trailing character
            // is shrunk. EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted
            // at either edge.
            spannable.setSpan(new AbsoluteSizeSpan(getResources()
                    .getDimensionPixelSize(R.dimen.text_small)), spannable.length() - 1, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sales_journal_daily, container, false);
        initView(view);
        return view;
    }

    /**
     * The order matters. The date range and load are started before findViews assigns the text
     * views. showSalesReport uses those views, so the task's result must be delivered after
     * initView has returned.
     */
    private void initView(View view) {
        this.listView = (WrapContentListView) view.findViewById(R.id.listView);
        screenManager = new ScreenManager(getActivity());
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.sv_business_report));

        // Both bounds come from Serializable arguments under the keys shown. getArguments() must
        // be non-null here, or this line throws.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfisrmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }

        // If the end-of-day helper yields null, the range ends at the last second of today.
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }

        // Builds the filters and immediately starts the first load.
        setDateRange(startDate, endDate);

        findViews(view);
        bindClickListeners(view);
    }


    /**
     * Registers this fragment as the listener for the eleven drill-down labels. The settlement,
     * deduction and official-receipt views stay unclickable.
     */
    private void bindClickListeners(View view) {
        setViewClickListener(R.id.txt_billing, view, this);
        setViewClickListener(R.id.txt_purchase_money, view, this);
        setViewClickListener(R.id.txt_reviewed_not_stock_removal, view, this);
        setViewClickListener(R.id.txt_have_outbound, view, this);
        setViewClickListener(R.id.txt_stock_removal, view, this);
        setViewClickListener(R.id.txt_not_sign, view, this);
        setViewClickListener(R.id.txt_sign_un_collected_funds, view, this);
        setViewClickListener(R.id.txt_finishedReceipt_owe_order_receive, view, this);
        setViewClickListener(R.id.txt_pre_receipt, view, this);
        setViewClickListener(R.id.txt_the_day_of_delivery_and_collection, view, this);
        setViewClickListener(R.id.txt_liquidation, view, this);
    }

    /**
     * Each case posts a new EventSalesJournal on the default EventBus with the current range and a
     * status label. The group number is 1 for the four order-stage labels (billing through
     * have-outbound). It is 2 for the four shipment-stage labels (stock removal through received)
     * and 3 for the three receipt labels. A click on any other view id posts nothing.
     */
    @Override
    public void onClick(View view) {
        EventSalesJournal eventSales;
        switch (view.getId()) {
            case R.id.txt_billing:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                // Billing uses the group-1 catch-all label. stock_removal below reuses the same
                // label text under group 2, so the group number is what tells them apart.
                eventSales.setmProjectColon("全部");
                eventSales.setmType(1);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_purchase_money: //未审核
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("未审核");
                eventSales.setmType(1);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_reviewed_not_stock_removal:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("审核未出库");
                eventSales.setmType(1);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_have_outbound:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("已出库");
                eventSales.setmType(1);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_stock_removal:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("全部");
                eventSales.setmType(2);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_not_sign:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("未签收");
                eventSales.setmType(2);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_sign_un_collected_funds:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("签收未收款");
                eventSales.setmType(2);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_finishedReceipt_owe_order_receive:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("已收款");
                eventSales.setmType(2);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_pre_receipt:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("预收款项");
                eventSales.setmType(3);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_the_day_of_delivery_and_collection:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("当天出库收款");
                eventSales.setmType(3);
                EventBus.getDefault().post(eventSales);
                break;
            case R.id.txt_liquidation:
                eventSales = new EventSalesJournal();
                eventSales.setmStartDate(startDate);
                eventSales.setmEndDate(endDate);
                eventSales.setmProjectColon("清欠");
                eventSales.setmType(3);
                EventBus.getDefault().post(eventSales);
                break;
        }
    }

    private void findViews(View view) {
        billingText = (TextView) view.findViewById(R.id.txt_billing);
        purchaseMoneyText = (TextView) view.findViewById(R.id.txt_purchase_money);
        reviewedNotStockRemovalText = (TextView) view.findViewById(R.id.txt_reviewed_not_stock_removal);
        haveOutboundText = (TextView) view.findViewById(R.id.txt_have_outbound);
        stockRemovalText = (TextView) view.findViewById(R.id.txt_stock_removal);
        notSignText = (TextView) view.findViewById(R.id.txt_not_sign);
        signUnCollectedFundsText = (TextView) view.findViewById(R.id.txt_sign_un_collected_funds);
        finishedReceiptText = (TextView) view.findViewById(R.id.txt_finishedReceipt_owe_order_receive);
        preReceiptText = (TextView) view.findViewById(R.id.txt_pre_receipt);
        deliveryAndCollectionText = (TextView) view.findViewById(R.id.txt_the_day_of_delivery_and_collection);
        liquidationText = (TextView) view.findViewById(R.id.txt_liquidation);
        settlementText = (TextView) view.findViewById(R.id.txt_settlement);
        preReceiptDeductionText = (TextView) view.findViewById(R.id.txt_pre_receipt_deduction);
        reportFeeDeductionText = (TextView) view.findViewById(R.id.txt_report_fee_deduction);
        receiptDeductionsText = (TextView) view.findViewById(R.id.txt_receipt_deductions);
        officialReceiptsText = (TextView) view.findViewById(R.id.txt_official_receipts);
    }

    /**
     * Replaces fieldFilters on every call, so a retry started afterwards sends the latest range.
     * Dates are passed as epoch milliseconds, with ge and le making both ends inclusive.
     */
    private void setDateRange(Date startDate, Date endDate) {
        fieldFilters = new FieldFilter[2];
        // This fragment's own filters, built like LoadSalesReportAsyncTask's shared static ones,
        // so another screen setting those cannot change what this fragment's task or retry sends.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        loadSalesReport();
    }

    /**
     * Starts the load and shows the loading indicator. The callback is the only place
     * dismissLoading is called, and it runs on every outcome. A SUCCESS result with a null report
     * changes nothing on screen. Any other status goes through AsyncTaskUtils.handleMessage, whose
     * error callback shows the error view.
     */
    private void loadSalesReport() {
        LoadSalesReportAsyncTask task = new LoadSalesReportAsyncTask(getApplication(),
                fieldFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The report is kept in a field so showSalesReport can read it.
                            salesReportVo = result.getSalesReportVo();
                            if (salesReportVo != null) {
                                showSalesReport();
                                // The error view is hidden only when a report was actually
                                // rendered, so an earlier error stays visible after an empty
                                // success.
                                loadErrorViewManager.hide();
                            }
                            break;
                        default: // 出错
                            AsyncTaskUtils.handleMessage(getApplication(), result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }

                                    }
                            );
                            break;
                    }
                }
                else {
                    // A null result shows the generic loading_fail message both in the error view
                    // and as a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(
                            getApplication(),
                            null,
                            R.string.loading_fail));

                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            getApplication(),
                            result,
                            R.string.loading_fail));
                }
                dismissLoading();
            }

            // The retry listener shows the loading indicator and then calls loadSalesReport. That
            // call shows it again after starting the new task, and builds a new task and callback
            // each time.
            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSalesReport();
                    }
                });
            }
        });
       // The task is executed before showLoading is called; the indicator is then dismissed by the
       // callback.
       task.execute();
        showLoading();
    }

    /**
     * Every amount passes through buildMoneySpan, so the ten-thousand suffix shrinking applies to
     * each of them.
     */
    private void showSalesReport() {
        if (salesReportVo != null) {
            billingText.setText(buildMoneySpan(salesReportVo.getSaleMoney()));
            purchaseMoneyText.setText(buildMoneySpan(salesReportVo.getSaleCreateMoney()));
            reviewedNotStockRemovalText.setText(buildMoneySpan(salesReportVo.getSaleApprovedMoney()));
            haveOutboundText.setText(buildMoneySpan(salesReportVo.getSaleShippedMoney()));
            stockRemovalText.setText(buildMoneySpan(salesReportVo.getSaleOutMoney()));
            notSignText.setText(buildMoneySpan(salesReportVo.getSaleUnSignedMoney()));
            signUnCollectedFundsText.setText(buildMoneySpan(salesReportVo.getUnReceiptMoney()));
            finishedReceiptText.setText(buildMoneySpan(salesReportVo.getCashReceiptMoney()));
            preReceiptText.setText(buildMoneySpan(salesReportVo.getPreReceiptReceiptMoney()));
            // This label is filled from getCashReceiptMoney, the same value shown in
            // finishedReceiptText.
            deliveryAndCollectionText.setText(buildMoneySpan(salesReportVo.getCashReceiptMoney()));
            liquidationText.setText(buildMoneySpan(salesReportVo.getClearReceiptMoney()));
            // Settlement is cash receipts plus clear receipts. For example, 500 cash and 100 clear
            // give 600.
            BigDecimal settlement = NumberUtils.add(salesReportVo.getCashReceiptMoney(), salesReportVo.getClearReceiptMoney());
            settlementText.setText(buildMoneySpan(settlement));

            preReceiptDeductionText.setText(buildMoneySpan(salesReportVo.getPreReceiptMoney()));
            reportFeeDeductionText.setText(buildMoneySpan(salesReportVo.getFeeMoney()));
            receiptDeductionsText.setText(buildMoneySpan(salesReportVo.getDiscountMoney()));
            // Official receipts equal preReceiptReceipt plus settlement, minus preReceipt, fee and
            // discount, applied innermost first. Example: 200 + 600 = 800, then 800 − 50 − 30 − 20
            // = 700.
            BigDecimal official = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(salesReportVo.getPreReceiptReceiptMoney(),
                    settlement),salesReportVo.getPreReceiptMoney()),salesReportVo.getFeeMoney()),salesReportVo.getDiscountMoney());
            officialReceiptsText.setText(buildMoneySpan(official));

            // A null accountsMoney leaves this list empty, so the adapter then shows no rows.
            List<Map<String, Object>> data = new ArrayList<>();
            List<Map<String, Object>> accountsMoney = salesReportVo.getAccountsMoney();
            if (accountsMoney != null) {
                for (int i = 0; i < accountsMoney.size(); i++) {
                    // Each source map must hold a String under "name" and a BigDecimal under
                    // "accountMoney", otherwise the casts throw. New maps are built so the span
                    // can replace the raw amount without altering the report's own maps.
                    Map<String, Object> originMap = accountsMoney.get(i);
                    Map<String, Object> map = new HashMap<>();

                    String name = (String) originMap.get("name");
                    BigDecimal money = (BigDecimal) originMap.get("accountMoney");

                    map.put("name", name);
                    map.put("accountMoney", buildMoneySpan(money));

                    data.add(map);
                }
            }

            // The key order {"name", "accountMoney"} pairs position by position with the ids
            // {txt_daily_name, txt_daily_money} in item_sales_journal_daily. The two arrays must
            // stay aligned and of equal length.
            adapter = new SimpleAdapter(
                    getActivity(),
                    data,
                    R.layout.item_sales_journal_daily,
                    new String[]{"name", "accountMoney"},
                    new int[]{R.id.txt_daily_name, R.id.txt_daily_money});
            listView.setAdapter(adapter);
        }
    }

}
