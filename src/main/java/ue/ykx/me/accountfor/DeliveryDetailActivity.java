/*
 * Shows a delivery staff member's settlement report and submits or confirms the handover of
 * collected money, in one of two modes chosen by the "type" intent extra. Creation reads the
 * intent, works out the date range and starts two independent chains: date range, then report
 * load, then account list, then default pay account; and setting load, then fee list, then fee
 * total. Both chains meet in calculateTotal, which derives the deductions total and the amount due
 * from the loaded report and the current fee total, so the report must exist before fee totals are
 * applied. The confirm button then either runs account selection, an amount check and a save, or a
 * single confirmation call, and each ends the screen on success.
 */
package ue.ykx.me.accountfor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.ConfirmDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.SaveDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadDeliveryReportAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.ToastUtils;

/**
 * 配送员账款详细页面
 */

public class DeliveryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Query filters for the report load. applyDateFilters rebuilds this array from the shared
     * static filters on every range change, so loadingData must run after it, which showDateRange
     * keeps as its order.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Mode key from the "type" extra; the switches below handle only "pei_song_ri_bao" and
     * "pei_song_jiao_zhang".
     */
    private String mType;
    /**
     * Passed unchanged as the "is_finish" extra to every order list screen opened from onClick.
     */
    private String isFinished = "1";

    /**
     * Unit strings loaded from resources in initView; formatPieceCount appends pieceUnit and
     * formatMoneyText prefixes rmbUnit, so they must be set before any report is shown.
     */
    private String pieceUnit;
    private String rmbUnit;
    private String percentUnit;
    /**
     * Null until set. While null, calculateTotal falls back to the report's own fee amount; once
     * set, even to zero, it replaces that amount.
     */
    private BigDecimal innerFeeTotal; // 费用总额

    private TextView confirmView, todayShippedNumView, todayShippedMoneyView, todaySignNumView, todaySignMoneyView, returnedNumView;
    private TextView returnedMoneyView, discountNumView, discountMoneyView, cashSettlementNumView, cashSettlementMoneyView;
    private TextView cleanDefaultsNumView, cleanDefaultsMoneyView, settleAccountsMoneyView, advanceReceivableNumView, advanceReceivableMoneyView;
    private TextView customerCostNumView, customerCostMoneyView, collectionDiscountNumView, collectionDiscountMoneyView, advanceDeductionNumView;
    private TextView advanceDeductionMoneyView, deductionsMoneyView, receivedView, cashView, weChatView, aliPayView, unSignOrderNumView;
    private TextView todayArrearsMoneyView, oweDebtNumView, historyArrearsMoneyView, startTimeView, endTimeView, dateView, line3RightView;

    private List<Account> accountList;
    private List<HandOverPayAccounts> payAccounts; // 支付方式列表
    private List<HandOverPayAccounts> selectedPayAccounts; // 选中的支付方式
    private LoadErrorViewManager errorViewManager;
    private ArrayList<String> innerFeeIds; //费用id
    private SelectFeeManager selectFeeManager;
    /**
     * Recomputed in settingSelectorData from the displayed amount due whenever a default cash-type
     * account is found. startConfirm requires the chosen accounts' amounts to add up to exactly
     * this value.
     */
    private BigDecimal receiptMoney = BigDecimal.ZERO; // 决算时使用的实收总账款(入账金额求和)
    /**
     * Last successfully loaded report; null until the first load succeeds. calculateTotal
     * dereferences it and the confirm button refuses to submit without it.
     */
    private DeliveryReportVo reportVo;
    private String deliveryAccountsId;
    private String salesmanId;
    private SelectAccountManager selectAccountManager;
    private String startDateText, endDateText; //交账的开始日期和结束日期字符串
    private Collection<InnerFeeVo> innerFees; // 费用列表
    /**
     * Range passed to the list screens and the save. applyDateFilters stores the dates here before
     * extending the end for the filter, so endDate holds the picked day itself, not its last
     * second.
     */
    private Date startDate, endDate; //时间筛选框的开始日期和结束日期
    private Date accountsDate; //交账日期
    /**
     * Set one millisecond after the previous handover date, so the new range starts just past that
     * moment.
     */
    private Date accountsStartDate; //本次交账开始日期
    private TableRow customerCostRow; //客户费用行
    private Dialog dialog;
    /**
     * Amounts the payer handed over, read from the intent and shown only in "pei_song_jiao_zhang"
     * mode; the daily mode shows zeros instead.
     */
    private BigDecimal paidCash;
    private BigDecimal paidWeChat;
    private BigDecimal paidAliPay;
    /**
     * Set from the canApplyInnerFeeandApprove setting before fees load. It chooses between the
     * approved and created fee filters and is passed to the fee picker.
     */
    private boolean applyInnerFeeEnabled = false; //是否允许申请费用

    // 格式化数量,单位
    private String formatPieceCount(Integer count) {
        // What a null count prints is decided by NumberFormatUtils.formatToInteger; report counts
        // can be null, as the checks in showReport show.
        return NumberFormatUtils.formatToInteger(count) + pieceUnit;
    }

    /**
     * Registers this activity as the click handler for the report rows, the date picker icon, the
     * fee row and the confirm button; onClick dispatches on the view id.
     */
    private void initClick() {
        setViewClickListener(R.id.layout_today_shipped, this); //今日已送
        setViewClickListener(R.id.layout_line1_right, this); //今日签收
        setViewClickListener(R.id.layout_return_goods, this); //今日退货页面
        setViewClickListener(R.id.layout_ke_hu_qing_dan, this); // 客户清单页面
        setViewClickListener(R.id.layout_shang_pin_qing_dan, this); // 商品清单页面
        setViewClickListener(R.id.layout_today_arrears, this); //账款--今日未签收账单詘款总计
        setViewClickListener(R.id.layout_history_arrears, this); //账款--未收款账单应收账款总额
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.tr_customer_cost, this); //客户费用
        setViewClickListener(R.id.tv_confirm, this); //交账
    }

    private void initView() {
        // Units and helper managers are created first because the report load started further down
        // formats its results with them.
        pieceUnit = getString(R.string.pen);
        rmbUnit = getString(R.string.rmb_tab);
        percentUnit = getString(R.string.per_cent);
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
        selectAccountManager = new SelectAccountManager(this);
        selectFeeManager = new SelectFeeManager(this);

        setTitle(R.string.deliveryAccounts_staff_pay_type);
        // "id" is the existing handover id, empty for a new daily report. "saleman_id" scopes the
        // report filter and the list screens, and the three paid amounts are only displayed.
        mType = getIntent().getStringExtra("type");
        deliveryAccountsId = getIntent().getStringExtra("id");
        salesmanId = getIntent().getStringExtra("saleman_id");
        accountsDate = (Date) getIntent().getSerializableExtra("accounts_date"); //交账日期
        paidCash = (BigDecimal) getIntent().getSerializableExtra("paid_bay_cash"); //交账人支付的现金
        paidWeChat = (BigDecimal) getIntent().getSerializableExtra("paid_by_weChat"); //交账人支付的微信
        paidAliPay = (BigDecimal) getIntent().getSerializableExtra("paid_by_aliPay"); //交账人支付的支付宝

        line3RightView = (TextView) findViewById(R.id.tv_line3_right); //配送交账总计
        customerCostRow = (TableRow) findViewById(R.id.tr_customer_cost); //客户费用
        dateView = (TextView) findViewById(R.id.txt_date);
        confirmView = (TextView) findViewById(R.id.tv_confirm); //交账按钮
        // The confirm button is shown in every mode; its label is set per mode below.
        confirmView.setVisibility(View.VISIBLE);

        //交账开始时间
        accountsStartDate = (Date) getIntent().getSerializableExtra("accounts_date");
        // Without a previous handover date the start falls back to Date(1900L), a moment 1.9
        // seconds after the epoch, so the range takes in everything dated after that.
        if (accountsStartDate == null) {
            accountsStartDate = new Date(1900L);

        } else {
            // Otherwise the start moves 1 ms past the previous handover time so that moment is not
            // counted again; a handover at 18:00:00.000 starts the new range at 18:00:00.001.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(accountsStartDate);
            calendar.add(Calendar.MILLISECOND, 1); //加1毫秒
            accountsStartDate = calendar.getTime();
        }
        // Both range texts use DateFormatUtils.yyyyMmDdHhMm. validateTimeRange can overwrite both,
        // the date picker overwrites endDateText, and the confirm dialogs print endDateText.
        startDateText = DateFormatUtils.format(accountsStartDate, DateFormatUtils.yyyyMmDdHhMm);

        //本次交账结束日期为现在
        Date endDate = DateUtils.now();
        endDateText = DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDdHhMm);

        if (StringUtils.isNotEmpty(mType)) {
            switch (mType) {
                // Daily report mode: the range runs from the last handover to now, and the picker
                // icon lets the user move the end date.
                case "pei_song_ri_bao":
                    confirmView.setText("提交");
                    findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_print).setVisibility(View.GONE);
                    line3RightView.setTextColor(getResources().getColor(R.color.title_bar));
                    line3RightView.setBackgroundResource(R.drawable.btn_common_selector);
                    // This call applies the filters and starts the report load; findViews below
                    // still runs in this method after the load has been started.
                    showDateRange(accountsStartDate, endDate);
                    break;
                // Handover confirmation mode: the range ends at the recorded handover date, the
                // picker is hidden and the fee row is disabled so fees cannot be reselected.
                case "pei_song_jiao_zhang":
                    confirmView.setText("确认");
                    findViewById(R.id.iv_time_select).setVisibility(View.GONE);
                    findViewById(R.id.iv_print).setVisibility(View.GONE);
                    line3RightView.setBackgroundResource(R.color.title_bar);
                    customerCostRow.setEnabled(false);

                    showDateRange(accountsStartDate, accountsDate);
                    break;
                default:
                    break;
            }
        }

        showBackKey();
        // Binds the report views that showReport, calculateTotal and the confirm handler write to
        // or read from.
        findViews();
        initClick();
    }

    private void findViews() {
        todayShippedNumView = (TextView) findViewById(R.id.txt_today_shipped_num); //今日已送件数
        todayShippedMoneyView = (TextView) findViewById(R.id.txt_today_shipped_money); //今日已送金额
        todaySignNumView = (TextView) findViewById(R.id.txt_pr); //今日签收账单数
        todaySignMoneyView = (TextView) findViewById(R.id.txt_billing_pr); //今日签收账单详款总计

        returnedNumView = (TextView) findViewById(R.id.txt_returned_num); //今日退货件数
        returnedMoneyView = (TextView) findViewById(R.id.txt_returned_money); //今日退货金额

        discountNumView = (TextView) findViewById(R.id.txt_discount_num); //折扣率
        discountMoneyView = (TextView) findViewById(R.id.txt_discount_money); //实收/应收

        cashSettlementNumView = (TextView) findViewById(R.id.txt_cash_settlement_order_num); //现结账单件数
        cashSettlementMoneyView = (TextView) findViewById(R.id.txt_cash_settlement_order_money); //现结账单款项

        cleanDefaultsNumView = (TextView) findViewById(R.id.txt_clean_up_defaults_order_number); //清未收欠款账单件数
        cleanDefaultsMoneyView = (TextView) findViewById(R.id.txt_clean_up_defaults_order_money); //清未收欠款账单款项

        settleAccountsMoneyView = (TextView) findViewById(R.id.txt_settle_accounts_money); //决算入账总额

        advanceReceivableNumView = (TextView) findViewById(R.id.txt_receivable_in_advance_number); //预收账款件数
        advanceReceivableMoneyView = (TextView) findViewById(R.id.txt_receivable_in_advance_money); //预收账款款项

        customerCostNumView = (TextView) findViewById(R.id.txt_custmoer_cost_num); // 客户费用数量
        customerCostMoneyView = (TextView) findViewById(R.id.txt_customer_cost_money); // 客户费用总额

        collectionDiscountNumView = (TextView) findViewById(R.id.txt_make_collcetions_discount_num);  //收款折扣件数
        collectionDiscountMoneyView = (TextView) findViewById(R.id.txt_make_collcetions_discount_money); //收款折扣款项

        advanceDeductionNumView = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_num); //预收账款抵扣件数
        advanceDeductionMoneyView = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_money); //预收账款抵扣款项

        deductionsMoneyView = (TextView) findViewById(R.id.txt_amount_to_deductions_money); //抵扣总额
        receivedView = (TextView) findViewById(R.id.txt_pei_song_shi_jiao); //配送实缴

        cashView = (TextView) findViewById(R.id.txt_cash);
        weChatView = (TextView) findViewById(R.id.txt_wei_xin);
        aliPayView = (TextView) findViewById(R.id.txt_zhi_fu_bao);

        unSignOrderNumView = (TextView) findViewById(R.id.txt_line9_left); //今日未签收账单件数
        todayArrearsMoneyView = (TextView) findViewById(R.id.txt_today_arrears_money); //今日未签收账单詘款总计
        oweDebtNumView = (TextView) findViewById(R.id.txt_line9_right); //未收款账单件数
        historyArrearsMoneyView = (TextView) findViewById(R.id.txt_history_arrears_money); //未收款账单应收账款总额

        startTimeView = (TextView) findViewById(R.id.txt_start_time); // 开始时间
        endTimeView = (TextView) findViewById(R.id.txt_end_time); // 结束时间

        confirmView = (TextView) findViewById(R.id.tv_confirm); //交账
    }

    /**
     * 加载配送报表数据
     */
    public void loadingData() {
        // Does nothing without a mode. The daily mode asks for a fresh report with the flag true;
        // the confirmation mode loads the report for the existing handover id. Both pass the
        // filters last built by applyDateFilters.
        if (StringUtils.isNotEmpty(mType)) {
            LoadDeliveryReportAsyncTask loadDeliveryReportAsyncTask = null;
            switch (mType) {
                case "pei_song_ri_bao":
                    loadDeliveryReportAsyncTask = new LoadDeliveryReportAsyncTask(this, Boolean.valueOf(true), fieldFilters);
                    break;
                case "pei_song_jiao_zhang":
                    loadDeliveryReportAsyncTask = new LoadDeliveryReportAsyncTask(this, deliveryAccountsId, fieldFilters);
                    break;
            }
            loadDeliveryReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryReportAsyncTaskResult>() {
                @Override
                public void action(LoadDeliveryReportAsyncTaskResult result) {
                    // Any status other than SUCCESS is shown as a network failure. A successful
                    // but empty report gets a mode-specific message and loads nothing else.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getDeliveryReportVo() != null) {
                                switch (mType) {
                                    case "pei_song_ri_bao":
                                        reportVo = result.getDeliveryReportVo();
                                        showReport(reportVo);
                                        break;
                                    case "pei_song_jiao_zhang":
                                        reportVo = result.getDeliveryReportVo();
                                        showReport(reportVo);
                                        // In confirmation mode the date label is redrawn from the
                                        // report's own start date: shown alone when it formats the
                                        // same as the handover date, otherwise as "start至end".
                                        if (StringUtils.isNotEmpty(DateFormatUtils.format(reportVo.getStartDate())) && StringUtils.isNotEmpty(DateFormatUtils.format(accountsDate))) {
                                            if (DateFormatUtils.format(reportVo.getStartDate()).equals(DateFormatUtils.format(accountsDate))) {
                                                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(reportVo.getStartDate())));
                                            } else {
                                                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(reportVo.getStartDate())) + "至" + ObjectUtils.toString(DateFormatUtils.format(accountsDate)));
                                            }
                                        }
                                        // The filters and stored range are then reset to the
                                        // report's start date, so list screens use the server's
                                        // range; no reload follows, so this does not loop back
                                        // into loadingData.
                                        applyDateFilters(reportVo.getStartDate(), accountsDate);
                                        break;
                                }
                                // Accounts load only after showReport, so the default pay account
                                // can read the computed amount due from receivedView.
                                loadAccountData(); //加载账户数据
                            } else {
                                switch (mType) {
                                    case "pei_song_ri_bao":
                                        ToastUtils.showLocation("没有关于配送日报的数据");
                                        break;
                                    case "pei_song_jiao_zhang":
                                        ToastUtils.showLocation("没有关于配送交账的数据");
                                        break;
                                }

                            }
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请检查网络后重试");
                            break;
                    }
                }
            });
            loadDeliveryReportAsyncTask.execute();
        }
    }

    /**
     * 应用所有筛选条件的值
     */
    private void applyDateFilters(Date startDate, Date endDate) {
        // 应用筛选条件的值
        if (startDate != null) this.startDate = startDate;
        // A null argument leaves the stored date and the matching filter value unchanged.
        if (endDate != null) this.endDate = endDate;
        if (startDate != null) LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        if (endDate != null) {
            // Days are compared through getFirstSecondOfTheDay. A past end day is widened with
            // getLastSecondOfTheDay so the filter covers it through its end, while an end on today
            // keeps its exact time.
            if (DateUtils.getFirstSecondOfTheDay(DateUtils.now()).getTime() != DateUtils.getFirstSecondOfTheDay(endDate).getTime()) {
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
            }
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        }

        // These filters are static members of LoadDeliveryReportAsyncTask, so their values are
        // shared with any other user of that class and each call overwrites them.
        LoadDeliveryReportAsyncTask.deliveryAccountsIdFieldFilter.setValue(deliveryAccountsId);
        LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);

        // Daily mode filters on range and user only; confirmation mode adds the handover id. Each
        // call allocates a new array, so loadingData sees whichever was built last.
        switch (mType) {
            case "pei_song_ri_bao":
                fieldFilters = new FieldFilter[3];
                fieldFilters[0] = LoadDeliveryReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadDeliveryReportAsyncTask.endDateFieldFilter;
                fieldFilters[2] = LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter;
                break;
            case "pei_song_jiao_zhang":
                fieldFilters = new FieldFilter[4];
                fieldFilters[0] = LoadDeliveryReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadDeliveryReportAsyncTask.endDateFieldFilter;
                fieldFilters[2] = LoadDeliveryReportAsyncTask.deliveryAccountsIdFieldFilter;
                fieldFilters[3] = LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter;
                break;
        }
    }

    // 显示报表数据
    private void showReport(DeliveryReportVo reportVo) {
        // Counts go through formatPieceCount and most amounts through formatToGroupDecimal; only
        // the shipped, signed and returned amounts use formatMoneyText with its currency unit.
        todayShippedNumView.setText(formatPieceCount(reportVo.getTodayShipNum())); //今日已送件数
        todayShippedMoneyView.setText(formatMoneyText(reportVo.getTodayShipMoney())); //今日已送金额

        todaySignNumView.setText(formatPieceCount(reportVo.getTodaySignNum())); //今日签收账单数
        todaySignMoneyView.setText(formatMoneyText(reportVo.getTodaySignMoney())); //今日签收账单詘款总计

        returnedNumView.setText(formatPieceCount(reportVo.getReturnNum())); //今日退货件数
        returnedMoneyView.setText(formatMoneyText(reportVo.getReturnMoney())); //今日退货金额

        // These hold order counts. The rate is signed over shipped, e.g. 3
        // signed of 4 shipped gives "75.0%" and "3/4".
        Integer todaySignNum = reportVo.getTodaySignNum();
        Integer todayShipNum = reportVo.getTodayShipNum();
        // A null or zero count on either side shows 0.0% and 0/0. The double cast avoids integer
        // division, which would turn any partial rate into 0.
        if (todayShipNum != null && todayShipNum != 0 && todaySignNum != null && todaySignNum != 0) {
            discountNumView.setText(NumberFormatUtils.formatToDecimal(todaySignNum / (double) todayShipNum * 100) + "%");
            discountMoneyView.setText(String.valueOf(todaySignNum) + "/" + String.valueOf(todayShipNum)); //签收单/今日已送单
        } else {
            discountNumView.setText("0.0%");
            discountMoneyView.setText("0/0");
        }

        //现结账单件数减掉清未收欠款账单件数
        cashSettlementNumView.setText(formatPieceCount(NumberUtils.subtract(reportVo.getTodayReceiptNum(), reportVo.getOweOrderReceiptNum())));
        // Cash-settled amount is today's receipts minus receipts that cleared old debts; 1,000
        // received of which 300 settled old debt shows 700.
        cashSettlementMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(reportVo.getTodayReceiptMoney(), reportVo.getOweOrderReceiptMoney())));

        cleanDefaultsNumView.setText(formatPieceCount(reportVo.getOweOrderReceiptNum())); //清未收欠款账单件数
        cleanDefaultsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getOweOrderReceiptMoney()));

        settleAccountsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getTodayReceiptMoney())); //决算入账总额

        advanceReceivableNumView.setText(formatPieceCount(reportVo.getPreReceiptNum())); //预收账款件数
        advanceReceivableMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getPreReceiptMoney()));

        customerCostNumView.setText(formatPieceCount(reportVo.getInnerFeeMoneyNum()));
        customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getInnerFeeMoney()));

        collectionDiscountNumView.setText(formatPieceCount(reportVo.getFeeNum())); //收款折扣件数
        collectionDiscountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getFeeMoney()));

        advanceDeductionNumView.setText(formatPieceCount(reportVo.getDiscountNum())); //预收账款抵扣件数
        advanceDeductionMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getDiscountMoney()));

        //抵扣总额
        BigDecimal innerFeeMoney = reportVo.getInnerFeeMoney();
        BigDecimal feeMoney = reportVo.getFeeMoney();
        BigDecimal discountMoney = reportVo.getDiscountMoney();
        BigDecimal preReceiptMoney = reportVo.getPreReceiptMoney();

        // Missing amounts count as zero so one absent field cannot break the sum.
        innerFeeMoney = null == innerFeeMoney ? BigDecimal.ZERO : innerFeeMoney;
        feeMoney = null == feeMoney ? BigDecimal.ZERO : feeMoney;
        discountMoney = null == discountMoney ? BigDecimal.ZERO : discountMoney;
        preReceiptMoney = null == preReceiptMoney ? BigDecimal.ZERO : preReceiptMoney;

        deductionsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal((innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney))));

        //配送实缴 = 决算入账总额 - 抵扣总额
        BigDecimal deductionTotal = innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney);
        // Receipts of 1,000 with inner fees 50, fees 20, discounts 30 and advance receipts 100
        // give deductions of 200 and an amount due of 800. calculateTotal later recomputes both
        // lines from the fee total.
        receivedView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(reportVo.getTodayReceiptMoney(), deductionTotal)));

        // Confirmation mode shows the amounts paid per channel from the intent; a fresh daily
        // report has none yet, so zeros are shown.
        switch (mType) {
            case "pei_song_jiao_zhang":
                cashView.setText(NumberFormatUtils.formatToGroupDecimal(paidCash));
                weChatView.setText(NumberFormatUtils.formatToGroupDecimal(paidWeChat));
                aliPayView.setText(NumberFormatUtils.formatToGroupDecimal(paidAliPay));
                break;
            case "pei_song_ri_bao":
                cashView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                weChatView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                aliPayView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                break;
        }

        //今日未签收账单詘款总计
        unSignOrderNumView.setText(formatPieceCount(reportVo.getUnSignOrderNum())); // 今日未签收账单件数
        todayArrearsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getUnSignOrderMoney()));
        //未收款账单应收账款总额
        oweDebtNumView.setText(formatPieceCount(reportVo.getOweOrderDebtNum())); // 欠款款账单件数
        historyArrearsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(reportVo.getOweOrderDebtMoney()));

        // Without a handover id the fee total comes from the report; with one it is rebuilt from
        // the fee list if that has already loaded. Either way calculateTotal then overwrites the
        // deduction and amount-due views set above.
        if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            innerFeeTotal = reportVo.getInnerFeeMoney();
        } else {
            updateInnerFeeTotal(); // 设置费用总额
        }
        calculateTotal();

    }

    //格式化金额,单位
    private SpannableStringBuilder formatMoneyText(BigDecimal money) {
        // When the formatted text contains the ten-thousand unit string, the last character is
        // drawn at the text_small size, so a trailing unit renders smaller than the digits.
        String newMoney = rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(newMoney);
        if (newMoney.contains(getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    //显示时间范围
    private void showDateRange(final Date startDate, final Date endDate) {
        // Does nothing unless both dates format to non-empty text. Equal formatted dates show one
        // date, otherwise "start至end"; it then applies the filters and reloads the report, so
        // every accepted range change ends in a fresh load.
        if (StringUtils.isNotEmpty(DateFormatUtils.format(startDate)) && StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
            if (DateFormatUtils.format(startDate).equals(DateFormatUtils.format(endDate))) {
                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)));
            } else {
                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
            }

            applyDateFilters(startDate, endDate);
            loadingData();
        }
    }

    /**
     * 验证日期输入值
     */
    private boolean validateTimeRange(TextView showTime) {
        // The texts are compared as strings, which matches date order only for same-length
        // zero-padded formats such as yyyy-MM-dd; equal dates pass. The message depends on which
        // view is checked, and on success both texts become the new range texts.
        boolean success = false;
        String sCreateSdate = startTimeView.getText().toString();
        String sCreateEdate = endTimeView.getText().toString();

        // 开始日期超过结束日期
        int result = sCreateSdate.compareTo(sCreateEdate);
        if (showTime.equals(startTimeView)) {
            if (result > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                return success;
            }
        } else {
            if (result > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                return success;
            }
        }

        startDateText = sCreateSdate;
        endDateText = sCreateEdate;
        success = true;
        return success;
    }

    //加载费用
    private void loadInnerFees(int offset) {
        LoadInnerFeeListAsyncTask loadInnerFeeListAsyncTask;
        // Without a handover id the list is requested with the empty id extra where the other
        // branch passes salesmanId. With one, the user's fees are requested with the approved
        // filter when applying fees is enabled and the created filter otherwise.
        if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            loadInnerFeeListAsyncTask = new LoadInnerFeeListAsyncTask(this, offset, null, getIntent().getStringExtra("id"), null);
        } else {
            if (applyInnerFeeEnabled) {
                loadInnerFeeListAsyncTask = new LoadInnerFeeListAsyncTask(this, offset, null, salesmanId, null,
                        LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, null);
            } else {
                loadInnerFeeListAsyncTask = new LoadInnerFeeListAsyncTask(this, offset, null, salesmanId, null,
                        LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, null);
            }
        }
        loadInnerFeeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeListAsyncTaskResult result) {
                // A null result gets a generic toast and a non-success status goes to
                // AsyncTaskUtils.handleMessage; dismissLoading runs in every case.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            innerFees = result.getInnerFees();
                            if (CollectionUtils.isNotEmpty(innerFees) && StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
                                // If the report has not loaded yet, showReport rebuilds the total.
                                if (reportVo != null) {
                                    updateInnerFeeTotal(); // 设置费用总额
                                }
                            } else if (CollectionUtils.isNotEmpty(innerFees) && StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
                                innerFeeIds = new ArrayList<String>();
                                for (InnerFee innerFee : innerFees) {
                                    if (innerFee != null && StringUtils.isNotEmpty(innerFee.getId())) {
                                        innerFeeIds.add(innerFee.getId());
                                    }
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, 6);
                            break;
                    }

                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryDetailActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadInnerFeeListAsyncTask.execute();
    }

    //计算抵扣总额和配送实缴 = 实收总账款 - 各项费用
    private void calculateTotal() {
        // Needs reportVo, which it dereferences. The fee total replaces the report's fee amount:
        // report fee 50 but selected fees totalling 80, with receipts 1,000 and other deductions
        // 150, show deductions 230 and an amount due of 770.
        BigDecimal innerFeeMoney;
        if (innerFeeTotal != null) {
            innerFeeMoney = innerFeeTotal;
        } else {
            innerFeeMoney = reportVo.getInnerFeeMoney();
        }

        BigDecimal feeMoney = reportVo.getFeeMoney();
        BigDecimal discountMoney = reportVo.getDiscountMoney();
        BigDecimal preReceiptMoney = reportVo.getPreReceiptMoney();

        innerFeeMoney = null == innerFeeMoney ? BigDecimal.ZERO : innerFeeMoney;
        feeMoney = null == feeMoney ? BigDecimal.ZERO : feeMoney;
        discountMoney = null == discountMoney ? BigDecimal.ZERO : discountMoney;
        preReceiptMoney = null == preReceiptMoney ? BigDecimal.ZERO : preReceiptMoney;

        //抵扣总额
        deductionsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney)));
        BigDecimal deductionTotal = innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney);
        receivedView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(reportVo.getTodayReceiptMoney(), deductionTotal)));
    }

    @Override
    public void onClick(View v) {
        // Every click builds the same base intent carrying the range in milliseconds, 0 when a
        // date is not set yet; the list cases add the user, the finished flag and a type key for
        // LogisticalOrderActivity.
        Intent intent = new Intent();
        long startTime = startDate != null ? startDate.getTime() : 0;
        long endTime = endDate != null ? endDate.getTime() : 0;
        intent.putExtra("start_date_value", startTime); //后台开始日期
        intent.putExtra("end_date_value", endTime); //后台截止日期

        switch (v.getId()) {
            case R.id.layout_today_shipped: //今日已送商品清单
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("type", "jin_ri_pei_song"); //今日已送
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_return_goods: //今日退货商品清单
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("type", "jin_ri_tui_huo_from_daily"); //今日已退
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tr_customer_cost: //客户费用
                // The total restarts at zero so the callback adds up exactly the fees picked this
                // time; the id list is rebuilt alongside it.
                innerFeeTotal = BigDecimal.ZERO;
                selectFeeManager.showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
                    @Override
                    public void callback(Collection<InnerFeeVo> innerFees) {
                        DeliveryDetailActivity.this.innerFees = innerFees;
                        innerFeeIds = new ArrayList<String>();
                        for (InnerFeeVo innerFeeVo : innerFees) {
                            innerFeeTotal = innerFeeTotal.add(innerFeeVo.getMoney());
                            innerFeeIds.add(innerFeeVo.getId());
                        }
                        customerCostNumView.setText(formatPieceCount(innerFees.size()));
                        customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal((innerFeeTotal)));
                        calculateTotal();
                        // Refreshes the pay accounts so the default cash account carries the new
                        // amount due.
                        settingSelectorData(accountList);
                    }
                }, innerFees, salesmanId, applyInnerFeeEnabled);
                break;
            case R.id.layout_today_arrears: //今日未签收账单款项列表(type = "dai_qian_shou_ding_dan_from_daily")
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.setClass(this, LogisticalOrderActivity.class);
                intent.putExtra("type", "dai_qian_shou_ding_dan_from_daily");
                startActivity(intent);
                break;
            case R.id.layout_history_arrears: //未收款账单款项列表
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("type", "wei_shou_kaun_qian_dan_from_daily");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_line1_right: //今日签收
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("type", "jin_ri_qian_shou_from_daily");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_ke_hu_qing_dan: // 客户清单
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("list_type", LoadSaleCustomerListAsyncTask.CUSTOMER_LISTTYPE_DELIVERY);
                intent.putExtra("type", "qian_shou_ke_hu_qing_dan");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_shang_pin_qing_dan: // 商品清单
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinished);
                intent.putExtra("list_type", "delivery");
                intent.putExtra("type", "qian_shou_shang_pin_qing_dan");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_confirm: //交账
                // Submission needs a loaded report and at least one category whose count and
                // amount are both non-zero. The fee count is read back from its view after
                // stripping 笔 from the text.
                if (null != reportVo) {
                    BigDecimal customerCostNum = NumberUtils.toBigDecimal(customerCostNumView.getText().toString().replace("笔", ""));
                    BigDecimal customerCostMoney = NumberUtils.toBigDecimal(customerCostMoneyView.getText().toString());
                    //判断是否有交账数据
                    if ((NumberUtils.isNotZero(reportVo.getTodayReceiptNum()) && NumberUtils.isNotZero(reportVo.getTodayReceiptMoney()))
                            || (NumberUtils.isNotZero(reportVo.getOweOrderReceiptNum()) && NumberUtils.isNotZero(reportVo.getOweOrderReceiptMoney()))
                            || (NumberUtils.isNotZero(reportVo.getPreReceiptNum()) && NumberUtils.isNotZero(reportVo.getPreReceiptMoney()))
                            || (NumberUtils.isNotZero(customerCostNum) && NumberUtils.isNotZero(customerCostMoney))
                            || (NumberUtils.isNotZero(reportVo.getFeeNum()) && NumberUtils.isNotZero(reportVo.getFeeMoney()))
                            || (NumberUtils.isNotZero(reportVo.getDiscountNum()) && NumberUtils.isNotZero(reportVo.getDiscountMoney()))
                            ) {
                        // Confirmation mode only confirms the existing handover; daily mode first
                        // picks pay accounts and checks their sum.
                        switch (mType) {
                            case "pei_song_jiao_zhang":
                                showConfirmDialog();
                                break;
                            case "pei_song_ri_bao":
                                //选择支付账户
                                startConfirm();
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                    }
                } else {
                    ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                }
                break;
            case R.id.tv_ok: //点击时间筛选对话框的确认button
                // Validates the range texts, parses them as yyyy-MM-dd and reloads; a parse
                // failure is only printed and skips the reload.
                if (validateTimeRange(startTimeView)) {
                    try {
                        Date sDate = DateUtils.parseDate(startDateText, "yyyy-MM-dd");
                        Date eDate = DateUtils.parseDate(endDateText, "yyyy-MM-dd");
                        showDateRange(sDate, eDate); //加载配送日报数据
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                } else {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                }
                break;
            case R.id.iv_time_select: //点击配送日报右上角的时间筛选框
                // The picker opens at the current end date. A picked date is accepted only if it
                // does not format earlier than the handover start; the range keeps its start and
                // ends on the picked date.
                DialogUtils.dateDialog(this, endDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        if (ObjectUtils.toString(DateFormatUtils.format(accountsStartDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(date))) <= 0) {
                            showDateRange(startDate, date);
                            endDateText = ObjectUtils.toString(DateFormatUtils.format(date));
                        } else {
                            ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView starts the report chain and loadingSettingData the fee chain; the two run
        // independently and may finish in either order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_daily);
        initView();
        loadingSettingData();
    }

    /**
     * 设置支付方式数据,默认现金账户带入配送实缴金额
     */
    public void settingSelectorData(List<Account> accountList) {
        // A null or empty list leaves both lists as they were, so calls made before accounts load
        // change nothing. Otherwise both lists are rebuilt from cash-type accounts named 现金, 微信 or
        // 支付宝, and a default one is preselected.
        if (CollectionUtils.isNotEmpty(accountList)) {
            payAccounts = new ArrayList<HandOverPayAccounts>();
            selectedPayAccounts = new ArrayList<HandOverPayAccounts>();
            HandOverPayAccounts payAccount;
            for (Account Item : accountList) {
                if (Item != null && Item.getType() != null && Item.getType().equals(Account.Type.cash)
                        && Item != null && StringUtils.isNotEmpty(Item.getName()) && (Item.getName().equals("现金") || Item.getName().equals("微信") || Item.getName().equals("支付宝"))) {
                    payAccount = new HandOverPayAccounts();
                    payAccount.setId(Item.getId());
                    payAccount.setName(Item.getName());
                    // 默认的现金账户
                    if (BooleanUtils.isTrue(Item.getIsDefault()) && Item.getType().equals(Account.Type.cash)) {
                        // The amount due is parsed back from receivedView, so showReport or
                        // calculateTotal must have filled it first.
                        receiptMoney = NumberUtils.toBigDecimal(receivedView.getText().toString());
                        payAccount.setPayMoney(receiptMoney);
                        selectedPayAccounts.add(payAccount);
                    }
                    payAccounts.add(payAccount);
                }
            }
        }
    }

    /**
     * 费用选择之后重置交账金额
     */
    private void updateInnerFeeTotal() {
        // Rebuilds ids and total from innerFees, reading the InnerFeeVo items through their
        // InnerFee type. The fee views change only for a non-empty list, and calculateTotal needs
        // reportVo, so callers run this after the report has loaded.
        innerFeeIds = new ArrayList<String>();
        innerFeeTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(innerFees)) {
            for (InnerFee fee : innerFees) {
                innerFeeTotal = innerFeeTotal.add(fee.getMoney());
                innerFeeIds.add(fee.getId());
            }
            customerCostNumView.setText(formatPieceCount(innerFees.size()));
            customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal((innerFeeTotal)));
        }
        calculateTotal();
        settingSelectorData(accountList);
    }

    /**
     * 开始交账,选择支付账户后弹出确认框
     */
    public void startConfirm() {
        // The picker's callback replaces the preselection with the picked accounts that have an
        // id; an empty pick restores the default selection through settingSelectorData. compareTo
        // ignores scale, so 800.0 and 800.00 match; any other difference blocks the save.
        selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
            @Override
            public void callback(Collection<HandOverPayAccounts> accounts) {
                if (CollectionUtils.isNotEmpty(selectedPayAccounts)) {
                    selectedPayAccounts.clear();
                }
                if (CollectionUtils.isNotEmpty(accounts)) {
                    for (HandOverPayAccounts account : accounts) {
                        if (account != null && (account.getId() != null)) {
                            selectedPayAccounts.add(account);
                        }
                    }
                } else {
                    settingSelectorData(accountList);
                }
                BigDecimal payTotal = BigDecimal.ZERO;
                for (HandOverPayAccounts selected : selectedPayAccounts) {
                    if (selected.getPayMoney() != null) {
                        payTotal = payTotal.add(selected.getPayMoney());
                    }
                }
                if (receiptMoney.compareTo(payTotal) == 0) {
                    showSaveDialog();
                } else {
                    ToastUtils.showLong("配送缴款金额与各账户金额的和值不一致，请修改账户金额。");
                }
            }
        }, payAccounts, selectedPayAccounts, receiptMoney, false);
    }

    /**
     * 填充交账实体
     */
    private void fillPaymentAccounts() {
        // Copies each selected account's id and amount into the handover entity by account name;
        // other names are skipped, and a channel that was not selected keeps what the entity
        // already had.
        DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");
        for (HandOverPayAccounts accounts : selectedPayAccounts) {
            if (accounts.getName().equals("现金")) {
                deliveryAccounts.setAccount(accounts.getId());
                deliveryAccounts.setCashMoney(accounts.getPayMoney());
            }
            if (accounts.getName().equals("微信")) {
                deliveryAccounts.setWechatAccount(accounts.getId());
                deliveryAccounts.setWechatMoney(accounts.getPayMoney());
            }
            if (accounts.getName().equals("支付宝")) {
                deliveryAccounts.setAlipayAccount(accounts.getId());
                deliveryAccounts.setAlipayMoney(accounts.getPayMoney());
            }
        }
    }

    /**
     * 决算交账，保存交账数据
     */
    private void saveDeliveryAccounts() {
        // Stamps the entity from the same "cuont" extra with the unextended range end and
        // receiptMoney, then saves it with the chosen fee ids, or null when there are none;
        // success ends the screen.
        DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");
        deliveryAccounts.setAccountsDate(endDate);
        deliveryAccounts.setReceiptMoney(receiptMoney);
        showCancelableLoading();
        String[] innerFeeIdArr = CollectionUtils.isNotEmpty(innerFeeIds) ? innerFeeIds.toArray(new String[innerFeeIds.size()]) : null;
        SaveDeliveryAccountsAsyncTask handOverAccountsAsyncTask = new SaveDeliveryAccountsAsyncTask(this, deliveryAccounts, false, innerFeeIdArr, null);
        handOverAccountsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLocation("提交成功");
                        finish();
                        break;
                    default:
                        ToastUtils.showLocation("提交失败");
                        break;
                }
            }
        });
        handOverAccountsAsyncTask.execute();
    }

    /**
     * 弹出交账确认框,确认后填充支付账户并保存交账
     */
    private void showSaveDialog() {
        // The message puts endDateText between two string resources; confirming fills the pay
        // accounts before saving, and cancelling does nothing.
        DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm, getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + endDateText + getString(R.string.dialog_confirm_payment), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                fillPaymentAccounts();
                saveDeliveryAccounts();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
    }

    /**
     * 确认交账,成功后关闭页面
     */
    private void confirmDeliveryAccounts() {
        // Sends the handover entity from the intent without changes, with the fee ids if any, and
        // closes the screen on success.
        DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");
        showCancelableLoading();
        //选中的费用id
        String[] innerFeeIdsArr = CollectionUtils.isNotEmpty(innerFeeIds) ? innerFeeIds.toArray(new String[innerFeeIds.size()]) : null;
        ConfirmDeliveryAccountsAsyncTask asyncTask = new ConfirmDeliveryAccountsAsyncTask(this, deliveryAccounts, false, innerFeeIdsArr);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLocation("提交成功");
                        finish();
                        break;
                    default:
                        ToastUtils.showLocation("提交失败");
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 查询配置
     */
    private void loadingSettingData() {
        // The fee list is requested only after the setting arrives because loadInnerFees picks its
        // filter from applyInnerFeeEnabled; if the setting fails, no fees load.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, Setting.Code.canApplyInnerFeeandApprove);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            applyInnerFeeEnabled = result.getSetting().getBooleanValue();
                            loadInnerFees(0);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, 6);
                            break;
                    }

                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryDetailActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 弹出交账确认框,确认后提交交账
     */
    private void showConfirmDialog() {
        // Same prompt as showSaveDialog, but confirming calls confirmDeliveryAccounts directly,
        // with no pay account handling.
        DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm, getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + endDateText + getString(R.string.dialog_confirm_payment), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                confirmDeliveryAccounts();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
    }

    /**
     * 查询账户 首次加载支付方式
     */
    public void loadAccountData() {
        // Loads accounts from offset 0 ordered by creation date ascending; on success it caches
        // them for later selector refreshes and builds the pay accounts at once.
        LoadAccountListAsyncTask loadAccountListAsyncTask = new LoadAccountListAsyncTask(this, 0, null, null, LoadAccountListAsyncTask.createDateAscOrders);
        loadAccountListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        accountList = result.getAccount();
                        settingSelectorData(accountList);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, 6);
                        break;
                }
            }
        });
        loadAccountListAsyncTask.execute();
    }
}
