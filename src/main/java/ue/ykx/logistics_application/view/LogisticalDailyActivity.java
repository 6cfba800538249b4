/*
 * Shows a delivery report screen in one of two modes, chosen by the "type" intent extra:
 * "pei_song_ri_bao" for the daily report and "pei_song_jiao_zhang" for the hand-over. onCreate
 * runs three steps in order: bind views and load unit strings, create the controller and read the
 * extra, then set the date, hand the intent to the controller and ask it to load data. Both modes
 * reuse one set of views with different labels and different values in each slot. The public
 * interface methods fill and toggle these views, and the controller is handed this activity as
 * that interface. Clicks go to the controller, except confirm, which first checks the report
 * stored by the hand-over mode.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyController;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.util.ToastUtils;

/**物流报表：配送日报、配送交帐
 */
public class LogisticalDailyActivity extends BaseActivity implements View.OnClickListener, LogisticalDailyActivityInterface {

    /**
     * Created in initData, which runs after initView, so none of the view-binding methods can use
     * it.
     */
    private LogisticalDailyControllerInterface controller;//controller

    private TextView dateText;//日期
    private ImageView timeSelectButton;//筛选
    private TextView deliveryLabel;//本次配送（标签）
    private TextView todayShippedNumText;//今日发货数量
    private TextView todayShippedMoneyText;//今日发货金额
    private ImageView todayShippedWarnIcon;//今日发货警告图标
    private TextView signLabel;//本次签收（标签）
    private TextView signedNumText;//已签收数量
    private TextView signedMoneyText;//已签收金额
    private ImageView signedMoneyWarnIcon;//已签收警告
    private RelativeLayout returnGoodsLayout;
    private TextView returnLabel;//本次退货（标签）
    private TextView returnNumText;//已退货数量
    private ImageView returnGoodsWarnIcon;//已退货警告
    private TextView returnMoneyText;//已退货金额
    private TextView completionRateLabel;//完成率（标签）
    private TextView completionRateText;//完成率
    private TextView signRatioText;//签收比例
    private ImageView completionRateWarnIcon;//完成率警告图标
    private TextView cashSettlementLabel;//现结收款（标签）
    private TextView cashSettlementNumText;//现结收款（数量）
    private TextView cashSettlementMoneyText;//现结收款（金额）
    private TextView owedOrderLabel;//欠单收款（标签）
    private TextView owedOrderNumText;//欠单收款（数量）
    private TextView owedOrderMoneyText;//欠单收款（金额）
    private TextView settleAmountLabel;//结算金额（标签）
    private TextView settleAmountText;//结算金额
    private TextView prepaidDeductionLabel;//预收抵扣（标签）
    private TextView prepaidDeductionNumText;//预收抵扣（数量）
    private TextView prepaidMoneyText;//预收抵扣（金额）
    private TextView receivableAdvanceLabel;//应收预付（标签）
    private TextView receivableAdvanceMoneyText;//应收预付（金额）
    private TextView deliveryFeeButton;//配送费用（标签/按钮）
    private TextView innerFeeNumText;//配送费用（数量）
    private TextView innerFeeMoneyText;//配送费用（金额）
    private TextView feeDeductionLabel;//收欠款费用（标签）
    private TextView feeNumText;//收欠款费用（数量）
    private TextView feeMoneyText;//收欠款费用（金额）
    private TextView collectionDiscountLabel;//收款折扣（标签）
    private TextView discountNumText;//收款折扣（数量）
    private TextView discountMoneyText;//收款折扣（金额）
    private TextView totalDeductionLabel;//合计抵扣（标签）
    private TextView totalDeductionText;//合计抵扣（金额）
    private TextView deliveryPayableLabel;//配送应缴（标签）
    private TextView carSalesIncomeText;//车销收入（金额）
    private TextView customerListLabel;//相关客户清单（标签）
    private TextView goodsListText;//相关商品清单（标签）
    private RelativeLayout todayArrearsLayout;//签收未现结（源）
    private TextView todayArrearsLabel;//今日欠款（标签）
    private TextView todayArrearsNumText;//今日欠款（数量）
    private TextView todayArrearsMoneyText;//今日欠款（金额）
    private RelativeLayout historyArrearsLayout;//签收未结清（源）
    private TextView historyArrearsLabel;//历史欠款（标签）
    private TextView historyArrearsNumText;//历史欠款（数量）
    private TextView historyArrearsMoneyText;//历史欠款（金额）
    private TextView deliveryHandoverText;//配送交接（配送交接金额）
    private LinearLayout cashLayout;//现金交款（布局）
    private TextView cashText;//现金交款（金额）
    private TextView wechatText;//微信交款（金额）
    private TextView alipayText;//支付宝交款（金额）
    /**
     * Hidden in bindOptionalViews and never shown again in this class.
     */
    private TextView settleAccountsText;
    private TextView confirmButton;//确定交账
    private ImageView printButton;//打印按钮
    /**
     * Only showPeiSongJiaoZhangInformation assigns this. It stays null in daily-report mode, so a
     * confirm click there always ends in the "no data" toast.
     */
    private DeliveryReportVo reportVo;
    private RelativeLayout todayShippedLayout;//1左 今日发货
    private RelativeLayout signedLayout;//1右 已签收
    private RelativeLayout returnLayout;//2左 已退货
    private LinearLayout customerListLayout;//相关客户清单
    private LinearLayout goodsListLayout;//相关商品清单

    /**
     * Hidden in bindOptionalViews and never shown again in this class.
     */
    private TableRow qtyRow;
    /**
     * Kept so initEvent can pass the same launch intent to controller.processIntent.
     */
    private Intent intent;
    /**
     * Picks the date format in setDateTextViewText. It must be non-null by then, because a switch
     * on a null String throws NullPointerException.
     */
    private String mType;
    /**
     * Suffix added to every formatted count. It is loaded first in initView because both count
     * helpers and the show methods depend on it.
     */
    private String penUnit;
    /**
     * Prefix put in front of the spannable money text used for the shipped, signed and returned
     * amounts.
     */
    private String currencyPrefix;

    /**
     * The order of the three steps matters. initEvent needs dateText from initView, and it needs
     * mType and controller from initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistical_daily);

        initView();

        initData();

        initEvent();
    }

    /**格式化数量
     * @param quantity
     * @return
     */
    private String formatCountWithUnit(Integer quantity){
        // Formats the integer with NumberFormatUtils and appends penUnit, so a count of 12 becomes
        // "12" followed by the unit string.
        return NumberFormatUtils.formatToInteger(quantity) + penUnit;
    }

    /**格式化金额
     * @param money
     * @return
     */
    private SpannableStringBuilder formatMoneySpannable(BigDecimal money){
        // Builds the prefix plus the smart-grouped amount. If the text contains the ten-thousand
        // string, only the final character is shrunk to text_small. That matches the unit marker
        // only when the marker is a single character at the very end of the text.
        String text = currencyPrefix + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if(text.contains(getString(R.string.ten_thousand))){
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small))
                    , spannableStringBuilder.length() -1 ,spannableStringBuilder.length()
                    ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**初始化数据和controller*/
    private void initData() {
        // The activity is passed as both constructor arguments.
        controller = new LogisticalDailyController(this,this);
        intent = getIntent();
        // This is null when the extra is missing, which setDateTextViewText cannot handle.
        mType = intent.getStringExtra("type");
    }

    /**动态设置text和数据填充*/
    private void initEvent() {
        // A null begin date with today as the end date takes the single-date branch of whichever
        // mode is active.
        setDateTextViewText(null,DateUtils.now());

        // The intent is processed before loadingSettingData, so the load can use anything the
        // controller took from the extras.
        controller.processIntent(intent);

        controller.loadingSettingData();
    }

    /**动态设置界面*/
    private void initView() {

        // Both strings are read before any view is filled, because every formatting helper
        // concatenates them.
        penUnit = getString(R.string.pen);
        currencyPrefix = getString(R.string.rmb_tab);

        // 初始化标题栏控件
        super.showBackKey();

        // This must precede bindClickableViews, which attaches listeners to timeSelectButton and
        // printButton bound here.
        bindImageViews();

        bindTextViews();

        bindClickableViews();

        bindOptionalViews();


    }

    private void bindTextViews() {
        dateText = (TextView)findViewById(R.id.txt_date);
        deliveryLabel = (TextView)findViewById(R.id.tv_today_shipped_money);
        todayShippedNumText = (TextView)findViewById(R.id.txt_today_shipped_num);
        todayShippedMoneyText = (TextView)findViewById(R.id.txt_today_shipped_money);
        signLabel = (TextView)findViewById(R.id.tv_line1_right);
        signedNumText = (TextView)findViewById(R.id.txt_pr);
        signedMoneyText = (TextView)findViewById(R.id.txt_billing_pr);
        returnLabel = (TextView)findViewById(R.id.tv_line2_left);
        returnNumText = (TextView)findViewById(R.id.txt_returned_num);
        returnMoneyText = (TextView)findViewById(R.id.txt_returned_money);
        completionRateLabel = (TextView)findViewById(R.id.tv_line2_right);
        completionRateText = (TextView)findViewById(R.id.txt_discount_num);
        signRatioText = (TextView)findViewById(R.id.txt_discount_money);
        cashSettlementLabel = (TextView)findViewById(R.id.tv_cash_settlement_order);
        cashSettlementNumText = (TextView)findViewById(R.id.txt_cash_settlement_order_num);
        cashSettlementMoneyText = (TextView)findViewById(R.id.txt_cash_settlement_order_money);
        owedOrderLabel = (TextView)findViewById(R.id.tv_clean_up_defaults_order);
        owedOrderNumText = (TextView)findViewById(R.id.txt_clean_up_defaults_order);
        owedOrderMoneyText = (TextView)findViewById(R.id.txt_clean_up_defaults_order_money);
        settleAmountLabel = (TextView)findViewById(R.id.tv_settle_accounts);
        settleAmountText = (TextView)findViewById(R.id.txt_settle_accounts_money);
        prepaidDeductionLabel = (TextView)findViewById(R.id.tv_line6_left);
        prepaidMoneyText = (TextView)findViewById(R.id.txt_settle_accounts_receives_money);
        receivableAdvanceLabel = (TextView)findViewById(R.id.tv_line7_left);
        receivableAdvanceMoneyText = (TextView)findViewById(R.id.txt_receivable_in_advance_money);
        deliveryFeeButton = (TextView)findViewById(R.id.tv_line3_right);
        // The only listener set outside bindClickableViews. closeClickAble can later disable this
        // view, which stops its clicks.
        deliveryFeeButton.setOnClickListener(this);
        innerFeeNumText = (TextView)findViewById(R.id.txt_custmoer_cost_num);
        innerFeeMoneyText = (TextView)findViewById(R.id.txt_customer_cost_money);
        feeDeductionLabel = (TextView)findViewById(R.id.tv_line4_right);
        feeNumText = (TextView)findViewById(R.id.txt_make_collcetions_discount_num);
        feeMoneyText = (TextView)findViewById(R.id.txt_make_collcetions_discount_money);
        collectionDiscountLabel = (TextView)findViewById(R.id.tv_line5_right);
        discountNumText = (TextView)findViewById(R.id.txt_receivable_in_advance_deduction_num);
        discountMoneyText = (TextView)findViewById(R.id.txt_receivable_in_advance_deduction_money);
        totalDeductionLabel = (TextView)findViewById(R.id.tv_line6_right);
        totalDeductionText = (TextView)findViewById(R.id.txt_amount_to_deductions);
        deliveryPayableLabel = (TextView)findViewById(R.id.tv_line7_right);
        carSalesIncomeText = (TextView)findViewById(R.id.txt_car_sales_pay_in);
        customerListLabel = (TextView)findViewById(R.id.tv_customer_inventory);
        goodsListText = (TextView)findViewById(R.id.txt_goods_info_list);
        todayArrearsLabel = (TextView)findViewById(R.id.tv_today_arrears_money);
        todayArrearsNumText = (TextView)findViewById(R.id.txt_line9_left);
        todayArrearsMoneyText = (TextView)findViewById(R.id.txt_today_arrears_money);
        historyArrearsLabel = (TextView)findViewById(R.id.tv_history_arrears);
        historyArrearsNumText = (TextView)findViewById(R.id.txt_line9_right);
        historyArrearsMoneyText = (TextView)findViewById(R.id.txt_history_arrears_money);
        deliveryHandoverText = (TextView)findViewById(R.id.txt_pei_song_shi_jiao);
        cashText = (TextView)findViewById(R.id.txt_cash);
        wechatText = (TextView)findViewById(R.id.txt_wei_xin);
        alipayText = (TextView)findViewById(R.id.txt_zhi_fu_bao);
    }

    private void bindImageViews() {
        printButton = (ImageView)findViewById(R.id.iv_print);
        timeSelectButton = (ImageView)findViewById(R.id.iv_time_select);
        todayShippedWarnIcon = (ImageView)findViewById(R.id.iv_today_shipped_warn);
        signedMoneyWarnIcon = (ImageView)findViewById(R.id.iv_billing_pr_warn);
        returnGoodsWarnIcon = (ImageView)findViewById(R.id.iv_return_goods_warn);
        completionRateWarnIcon = (ImageView)findViewById(R.id.iv_discount_warn);
    }

    private void bindOptionalViews() {
        //按需设置隐藏
        qtyRow = (TableRow) findViewById(R.id.layout_my_qty);
        // These views start hidden. cashLayout is shown again only by
        // showPeiSongJiaoZhangInformation.
        qtyRow.setVisibility(View.GONE);
        cashLayout = (LinearLayout)findViewById(R.id.layout_cash);
        cashLayout.setVisibility(View.GONE);
        settleAccountsText = (TextView)findViewById(R.id.txt_settle_accounts);
        settleAccountsText.setVisibility(View.GONE);
        // Bound here with its visibility untouched. Only the hand-over mode fills, shows and
        // restyles it.
        prepaidDeductionNumText = (TextView)findViewById(R.id.txt_line6_left1);
    }

    private void bindClickableViews() {
        todayArrearsLayout = (RelativeLayout) findViewById(R.id.layout_today_arrears);
        todayArrearsLayout.setOnClickListener(this);
        historyArrearsLayout = (RelativeLayout)findViewById(R.id.layout_history_arrears);
        historyArrearsLayout.setOnClickListener(this);
        timeSelectButton.setOnClickListener(this);
        //相关客户清单
        customerListLayout = (LinearLayout)findViewById(R.id.layout_ke_hu_qing_dan);
        customerListLayout.setOnClickListener(this);
        // 相关商品清单
        goodsListLayout = (LinearLayout)findViewById(R.id.layout_shang_pin_qing_dan);
        goodsListLayout.setOnClickListener(this);
        //今日发货
        todayShippedLayout = (RelativeLayout)findViewById(R.id.layout_today_shipped);
        todayShippedLayout.setOnClickListener(this);
        //签收
        signedLayout = (RelativeLayout)findViewById(R.id.layout_line1_right);
        signedLayout.setOnClickListener(this);
        //退货
        returnGoodsLayout = (RelativeLayout)findViewById(R.id.layout_return_goods);
        returnGoodsLayout.setOnClickListener(this);
        //交账
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        printButton.setOnClickListener(this);
    }

    /**禁用点击
     * @param rId 禁用点击的控件id
     */
    @Override
    public void closeClickAble(int rId) {
        // Only the delivery-fee label id is handled. Any other id falls through the switch and
        // changes nothing.
        switch (rId){
            case R.id.tv_line3_right:
                deliveryFeeButton.setEnabled(false);
                break;
        }
    }
    /**隐藏确定交账按钮*/
    @Override
    public void hideConfirmButton() {
        // INVISIBLE keeps the button's layout space. Turning clickable off as well stops taps
        // while it is hidden.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setClickable(false);
    }
    /**隐藏打印按钮*/
    @Override
    public void hidePirntView() {
        // GONE drops the print icon from the layout entirely, unlike hideConfirmButton.
        printButton.setVisibility(View.GONE);
    }

    /**点击后跳转
     * @param view 点击的控件
     */
    @Override
    public void onClick(View view) {
        // Every branch forwards to a controller method, except confirm, which validates first. Ids
        // with no case are ignored.
        switch (view.getId()){
            case R.id.layout_today_shipped:
                //今日发货
                controller.processL1LClick();
                break;
            case R.id.layout_return_goods:
                // 已退货点击
                controller.processL2LClick();
                break;
            case R.id.layout_today_arrears:
                //待签收订单
                controller.showDaiQianShouDingDan();
                break;
            case R.id.layout_history_arrears:
                //未收款欠单
                controller.showWeiShouKuanDingDan();
                break;
            case R.id.layout_line1_right:
                //签收点击
                controller.processL1RClick();
                break;
            case R.id.layout_ke_hu_qing_dan:
                //签收客户清单
                controller.showQianShouKeHuQingDan();
                break;
            case R.id.layout_shang_pin_qing_dan:
                //签收商品清单
                controller.showQianShouShangPinQingDan();
                break;
            case R.id.tv_line3_right:
                //费用点击
                controller.selectPeiSongFeiYong();
                break;
            case R.id.tv_confirm:
                // Confirm needs a stored hand-over report and at least one category where both
                // count and money are non-zero. Fee count and money are read back from their
                // on-screen texts after stripping "笔", so values set later through
                // setPeiSongFeiYongCount and setPeiSongFeiYongTextViewText take part. For example,
                // cash receipts of 0 with fees of "2笔" and 30 still pass.
                if (reportVo !=null) {
                    BigDecimal customerCostTotal = NumberUtils.toBigDecimal(innerFeeNumText.getText().toString().replace("笔",""));
                    BigDecimal customerCostMoney = NumberUtils.toBigDecimal(innerFeeMoneyText.getText().toString());
                    if ((NumberUtils.isNotZero(reportVo.getTodayReceiptNum()) && NumberUtils.isNotZero(reportVo.getTodayReceiptMoney()))//现结
                            || (NumberUtils.isNotZero(reportVo.getOweOrderReceiptNum()) && NumberUtils.isNotZero(reportVo.getOweOrderReceiptMoney()))//欠款
                            || (NumberUtils.isNotZero(reportVo.getPreReceiptNum()) && NumberUtils.isNotZero(reportVo.getPreReceiptMoney()))//预收
                            || (NumberUtils.isNotZero(customerCostTotal) && NumberUtils.isNotZero(customerCostMoney))//费用
                            || (NumberUtils.isNotZero(reportVo.getFeeNum()) && NumberUtils.isNotZero(reportVo.getFeeMoney())) //费用抵扣
                            || (NumberUtils.isNotZero(reportVo.getDiscountNum()) && NumberUtils.isNotZero(reportVo.getDiscountMoney())) //折扣
                            ) {
                        controller.processConfirmClick();
                    } else {
                        ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                    }
                } else {
                    ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                }
                break;
            case R.id.iv_print:
                //打印
                controller.printOrder();
                break;
            case R.id.iv_time_select:
                controller.screenTimes();
                break;
        }
    }

    /**设置确定按钮的显示和隐藏
     * @param visibility 显示隐藏
     */
    @Override
    public void setConfirmButtonVisibility(int visibility) {
        confirmButton.setVisibility(visibility);
    }

    /**设置日期文字显示
     * @param beginDate 开始时间
     * @param endDate   结束时间
     */
    @Override
    public void setDateTextViewText(Date beginDate,Date endDate) {
        // Daily mode uses DateFormatUtils' default format. Hand-over mode uses yyyyMmDdHhMm. Two
        // dates are joined with "至", only a begin date shows alone, and otherwise the end date is
        // shown. An unknown type leaves the text unchanged, but it is still made visible.
        switch (mType){
            case "pei_song_ri_bao":
                if (beginDate != null && endDate != null) {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
                } else if (beginDate != null) {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)));
                } else {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(endDate)));
                }
                break;
            case "pei_song_jiao_zhang":
                if (beginDate != null && endDate != null ) {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate,DateFormatUtils.yyyyMmDdHhMm))+"至"+ObjectUtils.toString(DateFormatUtils.format(endDate,DateFormatUtils.yyyyMmDdHhMm)));
                } else if (beginDate != null) {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate,DateFormatUtils.yyyyMmDdHhMm)));
                } else {
                    dateText.setText(ObjectUtils.toString(DateFormatUtils.format(endDate,DateFormatUtils.yyyyMmDdHhMm)));
                }
                break;
        }
        dateText.setVisibility(View.VISIBLE);
    }

    /**设置合计抵扣文字显示
     * @param string 需显示文字
     */
    @Override
    public void setHeJiDiKOuTextViewText(String string) {
        // Overwrites the total-deduction text computed by either show method.
        totalDeductionText.setText(string);
    }

    /**设置配送费用数量文字显示
     * @param string 需显示文字
     */
    @Override
    public void setPeiSongFeiYongCount(String string) {
        // The confirm check strips "笔" from this text and parses the rest as a number, so a count
        // without a numeric part counts as no fees.
        innerFeeNumText.setText(string);
    }

    /**设置配送费用文字显示
     * @param string 显示文字
     */
    @Override
    public void setPeiSongFeiYongTextViewText(String string) {
        // The confirm check parses this text as a BigDecimal together with the count above.
        innerFeeMoneyText.setText(string);
    }

    /**设置配送交接金额显示
     * @param string 需显示文字
     */
    @Override
    public void setPeiSongShiJiaoTextViewText(String string) {
        // Replaces the hand-over amount that showPeiSongJiaoZhangInformation computed from the
        // report.
        deliveryHandoverText.setText(string);
    }

    /**设置打印按钮显示隐藏
     * @param visibility 显示或者隐藏
     */
    @Override
    public void setPrintButtonVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        printButton.setVisibility(visibility);
    }

    /**设置时间选择按钮显隐
     * @param visibility 显示或者隐藏
     */
    @Override
    public void setSelectTimeButtonVisibility(int visibility) {
        // Takes a View visibility constant, which can undo or repeat showSelectTimeButton.
        timeSelectButton.setVisibility(visibility);
    }

    /**设置标题栏文字
     * @param titleText 标题栏文字
     */
    @Override
    public void setTitleText(String titleText) {
        // Goes through Activity.setTitle.
        this.setTitle(titleText);
    }

    /**展示现结现金交款
     * @param cashMoney   现金
     * @param wechatMoney 微信
     * @param alipayMoney 支付宝
     */
    @Override
    public void showMeTheMoney(BigDecimal cashMoney, BigDecimal wechatMoney, BigDecimal alipayMoney) {
        // These three texts sit in cashLayout, which is visible only after
        // showPeiSongJiaoZhangInformation. The amounts use the plain grouped decimal format with
        // no currency prefix.
        cashText.setText(NumberFormatUtils.formatToGroupDecimal(cashMoney));
        wechatText.setText(NumberFormatUtils.formatToGroupDecimal(wechatMoney));
        alipayText.setText(NumberFormatUtils.formatToGroupDecimal(alipayMoney));
    }


    /**经销商配送交账
     * @param vo 物流对象
     */
    @Override
    public void showPeiSongJiaoZhangInformation(DeliveryReportVo vo) {
        // Storing the report here is what later allows confirm. The cash-settlement count and
        // money further down are total receipts minus owed-order receipts (10 and 4 give 6), while
        // the settlement amount shows the full receipt total.
        reportVo = vo;
        //--------------------配送:今日发货---------------------------
        deliveryLabel.setText("本次配送");
        //配送数量
        todayShippedNumText.setText(formatCountWithUnit(vo.getTodayShipNum()));
        //配送金额
        todayShippedMoneyText.setText(formatMoneySpannable(vo.getTodayShipMoney()));
        // 签收
        signLabel.setText("本次签收");
        // 签收数量
        signedNumText.setText(formatCountWithUnit(vo.getTodaySignNum()));
        // 签收金额
        signedMoneyText.setText(formatMoneySpannable(vo.getTodaySignMoney()));

        //----------------第二行-左---------------------
        // 本次退货
        returnLabel.setText("本次退货");
        // 退货数量
        returnNumText.setText(formatCountWithUnit(vo.getReturnNum()));
        // 退货金额
        returnMoneyText.setText(formatMoneySpannable(vo.getReturnMoney()));

        //-----------------第二"行"-右------------------
        // 完成率
        completionRateLabel.setText("完成率");

        // The rate is shown only when both counts are non-null and non-zero. The double cast
        // avoids integer division: sign 3 and ship 4 give 3.0/4*100 = 75.0, then "%" and the ratio
        // "3/4".
        Integer todaySignNum = vo.getTodaySignNum();
        Integer todayShipNum = vo.getTodayShipNum();

        // 如果发货不为零
        if (todayShipNum != null && todayShipNum != 0 && todaySignNum !=null && todaySignNum != 0) {
            // 完成率
            completionRateText.setText(NumberFormatUtils.formatToDecimal((double)todaySignNum/todayShipNum*100) + "%");
            // 签收比例
            signRatioText.setText(todaySignNum+"/"+todayShipNum);
        } else {
            // This covers a zero or missing count on either side, so 0 signed out of 4 shipped
            // also shows "0.0%" and "0/0", not "0/4".
            completionRateText.setText("0.0%");
            signRatioText.setText("0/0");
        }
        //--------------第三行-左-----------------------
        // 现结收款
        cashSettlementLabel.setText("现结收款");
        // 现结数量
        cashSettlementNumText.setText(formatCountWithUnit(NumberUtils.subtract(vo.getTodayReceiptNum(),vo.getOweOrderReceiptNum())));
        // 现结金额
        cashSettlementMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(vo.getTodayReceiptMoney(),vo.getOweOrderReceiptMoney())));
        //-----------------第三行-右---------------------
        owedOrderLabel.setText("欠单收款");
        // 欠单数量
        owedOrderNumText.setText(formatCountWithUnit(vo.getOweOrderReceiptNum()));
        // 欠单金额
        owedOrderMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOweOrderReceiptMoney()));
        //------------ 第四行----------------
        settleAmountLabel.setText("结算金额");
        // 结算金额
        settleAmountText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getTodayReceiptMoney()));
        // ---------------第5 行 -左---------------------

        // 预收抵扣
        prepaidDeductionLabel.setText("预收抵扣");
        // In this mode the prepaid row shows its count badge with a green background, and the
        // label and amount are tinted gray.
        prepaidDeductionLabel.setTextColor(getResources().getColor(R.color.selected_gray));
        prepaidDeductionNumText.setText(formatCountWithUnit(vo.getPreReceiptNum()));
        prepaidDeductionNumText.setVisibility(View.VISIBLE);
        prepaidDeductionNumText.setTextColor(getResources().getColor(R.color.main_text));
        prepaidDeductionNumText.setBackgroundResource(R.drawable.boss_home_num_green_back);

        prepaidMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()));
        prepaidMoneyText.setTextColor(getResources().getColor(R.color.selected_gray));
        // --------------第5 行-右------------------
        // 应收预付不显示
        receivableAdvanceLabel.setVisibility(View.GONE);
        // The receivable-advance row is removed with GONE here. The daily report uses INVISIBLE
        // instead.
        receivableAdvanceMoneyText.setVisibility(View.GONE);
        // 配送费用
        deliveryFeeButton.setText("配送费用");
        // When the controller's save flag is set, the fee label gets button styling. It is already
        // clickable through the listener set in bindTextViews.
        if (controller.getIsSave()) {
            deliveryFeeButton.setTextColor(getResources().getColor(R.color.main_text));
            deliveryFeeButton.setBackgroundResource(R.drawable.btn_common_selector);
        }
        // 配送费用
        innerFeeNumText.setText(formatCountWithUnit(vo.getInnerFeeMoneyNum()));
        // 配送费用
        innerFeeMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getInnerFeeMoney()));
        // ---------- 第6 行-右--------------
        // 费用抵扣
        feeDeductionLabel.setText("费用抵扣");
        // 费用抵扣
        feeNumText.setText(formatCountWithUnit(vo.getFeeNum()));
        // The fee-deduction row shows the report's fee figures. The daily report puts discounts in
        // this slot instead.
        feeMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));
        // ---------- 第7 行-右--------------
        // 收款抵扣
        collectionDiscountLabel.setText("收款抵扣");
        //  收款抵扣
        discountNumText.setText(formatCountWithUnit(vo.getDiscountNum()));
        //  收款抵扣
        discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));

        // ----------------第8 行 右-----------------------
        totalDeductionLabel.setText("合计抵扣");
        // The hand-over total deduction is inner fee + fee + discount + prepaid, with any null
        // read as zero. For example, 20 + 5 + 3 + 100 = 128.
        BigDecimal customerCostMoney = vo.getInnerFeeMoney();
        BigDecimal feeMoney = vo.getFeeMoney();
        BigDecimal discountMoney = vo.getDiscountMoney();
        BigDecimal todayPrepaidsMoney = vo.getPreReceiptMoney();
        if (customerCostMoney == null) {
            customerCostMoney = BigDecimal.ZERO;
        }
        if (feeMoney == null) {
            feeMoney = BigDecimal.ZERO;
        }
        if (discountMoney == null) {
            discountMoney = BigDecimal.ZERO;
        }
        if (todayPrepaidsMoney == null) {
            todayPrepaidsMoney = BigDecimal.ZERO;
        }
        // 合计抵扣
        totalDeductionText.setText(NumberFormatUtils.formatToGroupDecimal(customerCostMoney.add(feeMoney).add(discountMoney).add(todayPrepaidsMoney)));

        // ---------------第9行 右--------------------
        // 配送应缴不显示这个
        deliveryPayableLabel.setVisibility(View.GONE);
        // The payable row is hidden in this mode, and the cash/WeChat/Alipay breakdown is shown in
        // its place.
        carSalesIncomeText.setVisibility(View.GONE);
        // 显示现金交款
        cashLayout.setVisibility(View.VISIBLE);
        // 配送交接
        BigDecimal customerCount = customerCostMoney.add(feeMoney).add(discountMoney).add(todayPrepaidsMoney);
        // The hand-over amount is receipt money minus the total deduction, for example 500 − 128 =
        // 372. The same difference goes to the controller, so the controller and the screen start
        // with the same figure.
        deliveryHandoverText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(vo.getTodayReceiptMoney(), customerCount)));
        controller.setPeiSongShiJiao(NumberUtils.subtract(vo.getTodayReceiptMoney(), customerCount));

        // 客户清单
        customerListLabel.setText("签收客户清单");
        // 商品清单
        goodsListText.setText("签收商品清单");

        //   ---------------第9行 左------------
        // 待签收订单
        todayArrearsLabel.setText("待签收订单");
        // The count is made visible explicitly, so both modes show it regardless of any earlier
        // state.
        todayArrearsNumText.setVisibility(View.VISIBLE);
        // 待签收数量
        todayArrearsNumText.setText(formatCountWithUnit(vo.getUnSignOrderNum()));
        // 待签收金额
        todayArrearsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getUnSignOrderMoney()));

        //  ------ 第九行 右侧---------
        // 未收款欠单
        historyArrearsLabel.setText("未收款欠单");//历史欠款
        // The count is made visible explicitly, like the pending-sign count.
        historyArrearsNumText.setVisibility(View.VISIBLE);
        // 欠单数量
        historyArrearsNumText.setText(formatCountWithUnit(vo.getOweOrderDebtNum()));
        // 欠单金额
        historyArrearsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOweOrderDebtMoney()));
    }

    /**经销商配送日报
     * @param vo 物流对象
     */
    @Override
    public void showPeiSongRiBaoInformation(DeliveryReportVo vo) {
        //----------- 第一行-左 本次配送 -------------
        //-------------------今日发货---------------------------
        deliveryLabel.setText("本次配送");
        //配送数量
        todayShippedNumText.setText(formatCountWithUnit(vo.getTodayShipNum()));
        //配送金额
        todayShippedMoneyText.setText(formatMoneySpannable(vo.getTodayShipMoney()));
        // 签收
        signLabel.setText("本次签收");
        // 签收数量
        signedNumText.setText(formatCountWithUnit(vo.getTodaySignNum()));
        // 签收金额
        signedMoneyText.setText(formatMoneySpannable(vo.getTodaySignMoney()));

        //----------------第二行-左---------------------
        // 本次退货
        returnLabel.setText("本次退货");
        // 退货数量
        returnNumText.setText(formatCountWithUnit(vo.getReturnNum()));
        // 退货金额
        returnMoneyText.setText(formatMoneySpannable(vo.getReturnMoney()));

        //-----------------第二"行"-右------------------

        // 完成率
        completionRateLabel.setText("完成率");
        // The rate and ratio follow the same rule as in the hand-over mode. This method never sets
        // reportVo, so confirm stays blocked unless the hand-over mode has already run.
        Integer todaySignNum = vo.getTodaySignNum();
        Integer todayShipNum = vo.getTodayShipNum();
        // 如果发货不为零
        if (todayShipNum != null && todayShipNum != 0 && todaySignNum != null && todaySignNum != 0) {
            // 完成率
            completionRateText.setText(NumberFormatUtils.formatToDecimal((double)todaySignNum/todayShipNum*100) + "%");
            // 签收比例
            signRatioText.setText(todaySignNum+"/"+todayShipNum);
        } else {
            // Either count being zero or null gives the fixed "0.0%" and "0/0".
            completionRateText.setText("0.0%");
            signRatioText.setText("0/0");
        }
        //--------------第三行-左-----------------------
        // 现结收款
        cashSettlementLabel.setText("现结收款");
        // 现结数量
        cashSettlementNumText.setText(formatCountWithUnit(NumberUtils.subtract(vo.getTodayReceiptNum(),vo.getOweOrderReceiptNum())));
        // 现结金额
        cashSettlementMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(vo.getTodayReceiptMoney(),vo.getOweOrderReceiptMoney())));
        //-----------------第三行--右------------------------
        // 欠单收款 数量 金额
        owedOrderLabel.setText("欠单收款");
        // 欠单数量
        owedOrderNumText.setText(formatCountWithUnit(vo.getOweOrderReceiptNum()));
        // 欠单金额
        owedOrderMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOweOrderReceiptMoney()));
        //------------ 第四行-左----------------------------
        // 配送不显示结算金额
        settleAmountLabel.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the grid aligned while the settlement amount moves into the
        // prepaid-deduction slot below.
        settleAmountText.setVisibility(View.INVISIBLE);
        // 结算金额
        prepaidDeductionLabel.setText("结算金额");
        // The full receipt total is shown here, in the slot labelled for prepaid deduction in the
        // other mode.
        prepaidMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getTodayReceiptMoney()));
        // INVISIBLE rather than GONE keeps this row's space.
        receivableAdvanceLabel.setVisibility(View.INVISIBLE);
        receivableAdvanceMoneyText.setVisibility(View.INVISIBLE);
        // --------------第5 行 - 右---------------------
        // 客户费用
        deliveryFeeButton.setText("客户费用");
        // This slot shows the report's fee figures under "客户费用", not the inner delivery fee used
        // by the hand-over mode.
        innerFeeNumText.setText(formatCountWithUnit(vo.getFeeNum()));
        innerFeeMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));
        // ---------- 第6 行-右--------------
        // 配送展示：收欠款费用 为 收款折扣,
        feeDeductionLabel.setText("收款折扣");
        //  收款折扣
        feeNumText.setText(formatCountWithUnit(vo.getDiscountNum()));
        // The discount is shifted into the fee-deduction slot.
        feeMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));

        // ---------- 第7 行-右--------------
        // 配送展示收款折扣 为预收抵扣
        collectionDiscountLabel.setText("预收抵扣");
        // 预收抵扣
        discountNumText.setText(formatCountWithUnit(vo.getPreReceiptNum()));
        // The prepaid figures are shifted into the discount slot.
        discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()));
        // ----------------第8 行 右-----------------------
        totalDeductionLabel.setText("合计抵扣");
        // The daily total deduction is fee + discount + prepaid, with nulls read as zero and no
        // inner fee. For example, 5 + 3 + 100 = 108. The payable shown below is receipts minus
        // this sum, so 500 gives 392.
        BigDecimal deliveryFeeMoney = vo.getFeeMoney();
        BigDecimal collectionDiscountMoney = vo.getDiscountMoney();
        BigDecimal todayPrepaidsMoney = vo.getPreReceiptMoney();
        if (deliveryFeeMoney == null) {
            deliveryFeeMoney = BigDecimal.ZERO;
        }
        if (collectionDiscountMoney == null) {
            collectionDiscountMoney = BigDecimal.ZERO;
        }
        if (todayPrepaidsMoney == null) {
            todayPrepaidsMoney = BigDecimal.ZERO;
        }
        // 合计抵扣
        totalDeductionText.setText(NumberFormatUtils.formatToGroupDecimal(deliveryFeeMoney.add(collectionDiscountMoney).add(todayPrepaidsMoney)));

        // ---------------第9行 右--------------------
        // 应缴金额 和 车销收入
        deliveryPayableLabel.setText("配送应缴");
        // 配送应缴
        carSalesIncomeText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(vo.getTodayReceiptMoney(), deliveryFeeMoney.add(collectionDiscountMoney).add(todayPrepaidsMoney))));
        // 客户清单
        customerListLabel.setText("签收客户清单");
        // 商品清单
        goodsListText.setText("签收商品清单");
        // today 和 history
        todayArrearsLabel.setText("待签收订单");
        // Same explicit visibility as the hand-over mode.
        todayArrearsNumText.setVisibility(View.VISIBLE);
        // 待签收数量
        todayArrearsNumText.setText(formatCountWithUnit(vo.getUnSignOrderNum()));
        // 待签收金额
        todayArrearsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getUnSignOrderMoney()));

        //  ------ 第九行 右侧---------
        historyArrearsLabel.setText("未收款欠单");//历史欠款
        // Same explicit visibility as the hand-over mode.
        historyArrearsNumText.setVisibility(View.VISIBLE);
        // 欠单数量
        historyArrearsNumText.setText(formatCountWithUnit(vo.getOweOrderDebtNum()));
        // 欠单金额
        historyArrearsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOweOrderDebtMoney()));

    }

    /**显示筛选按钮*/
    @Override
    public void showSelectTimeButton() {
        // Equivalent to setSelectTimeButtonVisibility(View.VISIBLE).
        timeSelectButton.setVisibility(View.VISIBLE);
    }
}
