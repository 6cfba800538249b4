/*
 * Shows one goods item's efficiency report (purchasing, stock, unsold stock, turnover and sales
 * returns) in a fixed set of text views. onCreateView binds the views and the error view manager
 * first. Then initData reads the date range and goods id from the fragment arguments and builds
 * the request filters, and building them starts loadData. The async callback stores the returned
 * BrandAnalysisVo and fills the views through showAnalysis, which formats money with formatAmount
 * and rates as whole percentages. On failure the error view offers a ReloadClickListener that
 * reruns loadData with the same filters.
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
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 商品运营分析——效率分析Fragment
 */
public class GoodsAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {

    /**
     * Each text view below is bound once in bindTextViews and written only by showAnalysis. Some
     * layout ids are worded differently from the fields: txtStockMoney uses txt_qty_money and
     * txtStockRate uses txt_qty_oc.
     */
    private TextView txtPurchaseOrderAmount;
    private TextView txtActualAmountReceived;
    private TextView txtPurchaseReturns;
    private TextView txtNetPurchases;
    private TextView txtPurchaseReturnRate;
    private TextView txtInStockNum;
    private TextView txtStockMoney;
    private TextView txtStockRate;
    private TextView txtUnsoldNumber;
    private TextView txtUnsoldAmount;
    private TextView txtPoorProportion;
    private TextView txtAverageDailySales;
    private TextView txtTurnoverDays;
    private TextView txtSaleDay;
    private TextView txtReturnsNumber;
    private TextView txtReturnedMoney;
    private TextView txtSalesReturnRate;
    private TextView txtGoodsAccumulated;
    private TextView txtPlannedDeliveryRate;
    private TextView txtAccumulativeDeliveryRate;
    private TextView txtPurchaseInput;
    /**
     * Holds the last successfully loaded report. It is replaced on each success and left as it was
     * when a load fails.
     */
    private BrandAnalysisVo brandAnalysisVo;

    /**
     * Built by setmParame. loadData and every retry send this same array, so it must be set before
     * loadData runs.
     */
    private FieldFilter[] fieldFilters;

    /**
     * Sent as the reportType filter value in every request this fragment makes.
     */
    private String ReportType_Efficiency = "efficiency";

    private String goodsId;
    private Date startDate;
    private Date endDate;

    /**
     * Created in initViews over the R.id.content view. It must exist before any load callback
     * runs, because both outcomes use it.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Display efficiency analysis
     *
     * @param brandAnalysisVo 效率分析Vo
     */
    private void showAnalysis(BrandAnalysisVo brandAnalysisVo) {
        // Only these three rates are computed here; the stock, unsold and sales-return rates
        // arrive precomputed in the VO and are only formatted. Each rate is a money quotient
        // scaled to percent: plan money 300 against billing money 1200 gives a quotient of 0.25,
        // times 100 is 25, shown as 25%.
        BigDecimal purchasePlanRate = NumberUtils.divide(brandAnalysisVo.getPurchasePlanMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));

        BigDecimal purchaseTotalRate = NumberUtils.divide(brandAnalysisVo.getPurchaseTotalMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));

        // Unlike the two delivery rates, the purchase return rate is measured against the received
        // purchase-in money, not the billed amount.
        BigDecimal purchaseReturnRate = NumberUtils.divide(brandAnalysisVo.getReturnPurchaseMoney(), brandAnalysisVo.getPurchaseInMoney()).multiply(new BigDecimal(100));

        // Money values go through formatAmount; counts, days and rates are formatted to whole
        // numbers instead.
        txtPurchaseOrderAmount.setText(formatAmount(brandAnalysisVo.getBillingPurchaseMoney()));

        txtGoodsAccumulated.setText(formatAmount(brandAnalysisVo.getPurchaseTotalMoney()));

        txtActualAmountReceived.setText(formatAmount(brandAnalysisVo.getPurchaseInMoney()));

        txtPurchaseReturns.setText(formatAmount(brandAnalysisVo.getReturnPurchaseMoney()));

        txtNetPurchases.setText(formatAmount(brandAnalysisVo.getPayableMoney()));

        txtPlannedDeliveryRate.setText(NumberFormatUtils.formatToInteger(purchasePlanRate) + "%");

        txtAccumulativeDeliveryRate.setText(NumberFormatUtils.formatToInteger(purchaseTotalRate) + "%");

        // Shows the same purchase-in money as txtActualAmountReceived.
        txtPurchaseInput.setText(formatAmount(brandAnalysisVo.getPurchaseInMoney()));

        txtPurchaseReturnRate.setText(NumberFormatUtils.formatToInteger(purchaseReturnRate) + "%");

        txtInStockNum.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockQty()));

        txtStockMoney.setText(formatAmount(brandAnalysisVo.getStockMoney()));

        txtStockRate.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockRate()) + "%");

        // Counts get a 件 (pieces) suffix and day figures a 天 (days) suffix, appended after integer
        // formatting.
        txtUnsoldNumber.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableQty()) + "件");

        txtUnsoldAmount.setText(formatAmount(brandAnalysisVo.getUnsalableMoney()));

        txtPoorProportion.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableRate()) + "%");

        txtAverageDailySales.setText(formatAmount(brandAnalysisVo.getAveCost()));

        txtTurnoverDays.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getTurnoverDay()) + "天");

        txtSaleDay.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getMarketableDay()) + "天");

        txtReturnsNumber.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnQty()) + "件");

        txtReturnedMoney.setText(formatAmount(brandAnalysisVo.getReturnMoney()));

        txtSalesReturnRate.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnRate()) + "%");

    }

    /**
     * 金额格式化
     *
     * @param amount 待格式化的金额
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        // When the formatted text contains the R.string.ten_thousand text, the span covers only
        // the last character (length - 1 to length) and draws it at R.dimen.text_small. This
        // relies on that text being a single character at the very end. Without the contains
        // check, plain numbers would have their last digit shrunk.
        String formattedTotalAmount = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder ss = new SpannableStringBuilder(formattedTotalAmount);

        if (formattedTotalAmount.contains(getString(R.string.ten_thousand))) {
            ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * 初始化控件
     *
     * @param view 根视图
     */
    private void initViews(View view) {
        // Must run before initData, because initData starts the load and its callback writes to
        // these views and to loadErrorViewManager.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        this.bindTextViews(view);
    }

    private void bindTextViews(View view) {
        this.txtPurchaseOrderAmount = (TextView) view.findViewById(R.id.txt_purchase_order_amount);
        this.txtActualAmountReceived = (TextView) view.findViewById(R.id.txt_actual_amount_received);
        this.txtPurchaseReturns = (TextView) view.findViewById(R.id.txt_purchase_returns);
        this.txtNetPurchases = (TextView) view.findViewById(R.id.txt_net_purchases);
        this.txtPurchaseReturnRate = (TextView) view.findViewById(R.id.txt_purchase_return_rate);
        this.txtInStockNum = (TextView) view.findViewById(R.id.txt_in_stock_num);
        this.txtStockMoney = (TextView) view.findViewById(R.id.txt_qty_money);
        this.txtStockRate = (TextView) view.findViewById(R.id.txt_qty_oc);
        this.txtUnsoldNumber = (TextView) view.findViewById(R.id.txt_number_of_unsold);
        this.txtUnsoldAmount = (TextView) view.findViewById(R.id.txt_unsold_amount);
        this.txtPoorProportion = (TextView) view.findViewById(R.id.txt_poor_proportion);
        this.txtAverageDailySales = (TextView) view.findViewById(R.id.txt_average_daily_sales);
        this.txtTurnoverDays = (TextView) view.findViewById(R.id.txt_turnover_days);
        this.txtSaleDay = (TextView) view.findViewById(R.id.txt_sale_day);
        this.txtReturnsNumber = (TextView) view.findViewById(R.id.txt_returns_the_number);
        this.txtReturnedMoney = (TextView) view.findViewById(R.id.txt_returned_money);
        this.txtSalesReturnRate = (TextView) view.findViewById(R.id.txt_sales_return_rate);
        this.txtGoodsAccumulated = (TextView) view.findViewById(R.id.txt_goods_have_been_accumulated);
        this.txtPlannedDeliveryRate = (TextView) view.findViewById(R.id.txt_planned_delivery_rate);
        this.txtAccumulativeDeliveryRate = (TextView) view.findViewById(R.id.txt_accumulative_delivery_rate);
        this.txtPurchaseInput = (TextView) view.findViewById(R.id.txt_purchase_input);

    }

    private void initData() {

        // Requires arguments with Dates under mStartDate and mEndDate and a String under mId. The
        // dates are widened to whole days: the start moves to its day's first second and the end
        // to its last second, so the same date for both still covers that full day.
        startDate = (Date) getArguments().getSerializable("mStartDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();

        endDate = (Date) getArguments().getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);

        goodsId = getArguments().getString("mId");
        // Building the filters also starts the first load, so this call comes last.
        setmParame(startDate, endDate, goodsId, ReportType_Efficiency);
    }

    /**
     * 加载数据
     */
    final void loadData() {
        // Only status 0 updates the views. Any other status shows the error view with a retry,
        // and the views keep their previous values.
        showLoading();
        // The task sends this fragment's fieldFilters; the result arrives later in the callback
        // below.
        LoadGoodsAnalysisReportAsyncTask task = new LoadGoodsAnalysisReportAsyncTask(getActivity(), fieldFilters, null);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult asyncTaskResult) {
                // The callback can arrive after the fragment is detached, when getString and the
                // views are no longer usable. It returns before anything else, including
                // dismissLoading.
                if (!isAdded()) {
                    return;
                }

                switch (asyncTaskResult.getStatus()) {

                    case AsyncTaskResult.SUCCESS:

                        // The VO is stored before it is shown. The error view is hidden only after
                        // the views have been filled.
                        brandAnalysisVo = asyncTaskResult.getBrandAnalysisVo();
                        showAnalysis(brandAnalysisVo);
                        loadErrorViewManager.hide();

                        break;
                    default:
                        // AsyncTaskUtils turns the failed result into a message. The error view
                        // then shows it with a retry that reruns loadData.
                        AsyncTaskUtils.handleMessage(getActivity(), asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                loadErrorViewManager.show(errorMessage, new ReloadClickListener(GoodsAnalysisEfficiencyFragment.this));
                            }
                        });
                        break;
                }
                // Runs after both branches, so the loading indicator closes after success and
                // failure alike.
                dismissLoading();
            }

        });
        task.execute();

    }


    /**
     * The filters are this fragment's own, built like the task class's shared static ones, so
     * another screen setting those cannot change what this fragment's task or retry sends.
     * Setting them also triggers a load.
     */
    private void setmParame(Date start, Date end, String goodsId, String type) {
        // Filter order: the start time as a lower bound and the end time as an upper bound, both
        // in epoch milliseconds, then goods id and report type as equality matches.
        fieldFilters = new FieldFilter[4];
        fieldFilters[0] = FieldFilter.ge("startDate", start.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", end.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
        fieldFilters[3] = FieldFilter.eq("reportType", type);
        this.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment framework.
        final View view = inflater.inflate(R.layout.fragment_goods_dialysis_efficiency, container, false);
        this.initViews(view);
        this.initData();
        return view;
    }


}
