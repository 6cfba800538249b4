/*
 * Holds one dashboard snapshot of a customer manager's figures as plain mutable fields. The
 * figures are today, yesterday and this-month counts and money for orders, receipts, shipments,
 * sign-offs, moves, returns and purchases, plus backlog counts, commissions, balances and ratios.
 * Nothing is computed inside the class: code that fills it sets each figure through its setter,
 * and readers take it back through the matching getter. No field has an initializer, so every
 * getter returns null until its setter has been called. Counts are split between Integer and
 * BigDecimal fields, and each accessor keeps the type of its own field.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 报表BO,用于客户经理报表数据的封装<br>
 */
public final class ReportVo implements Serializable {
    /** 下单客户数 */
    private Integer orderCustomerNum;

    /** 拜访客户数 */
    private Integer visitCustomerNum;

    /** 比率 */
    private BigDecimal rate;

    /** 库存金额 */
    private BigDecimal stockMoney;

    /** 本月订单金额 */
    private BigDecimal monthOrderMoney;

    /** 营销目标 */
    private BigDecimal objective;

    /** 欠款总额 */
    private BigDecimal totalDebtMoney;

    /** 今天发货数 */
    private Integer todayShipNum;

    /** 今天发货金额 */
    private BigDecimal todayShipMoney;

    /** 超过账期应收金额 */
    private BigDecimal overdueAccountMoney;

    /** 今日订单数 */
    private Integer todayOrderNum;

    /** 今日订单金额 */
    private BigDecimal todayOrderMoney;

    /** 今日预收款数 */
    private Integer todayPreReceiptNum;

    /** 今日预收款金额 */
    private BigDecimal todayPreReceiptMoney;

    /** 今日销售订单数 */
    private Integer todaySaleOrderNum;

    /** 今日销售订单金额 */
    private BigDecimal todaySaleOrderMoney;

    /** 昨日订单数 */
    private Integer yesterdayOrderNum;

    /** 今天已签收数 */
    private Integer todaySignNum;

    /** 今天签收金额 */
    private BigDecimal todaySignMoney;

    /** 今天收款数 */
    private Integer todayReceiptNum;

    /** 今天收款金额 */
    private BigDecimal todayReceiptMoney;

    /** 今天移库数 */
    private Integer todayMoveNum;

    /** 今天移库金额 */
    private BigDecimal todayMoveMoney;

    /** 今天退货数 */
    private Integer todayReturnNum;

    /** 今天退货金额 */
    private BigDecimal todayReturnMoney;

    /** 未签收单据数 */
    private BigDecimal unSignOrderNum;

    /** 已建退货单数 */
    private BigDecimal createdReturnOrderNum;

    /** 欠单数目 */
    private BigDecimal oweOrderNum;

    /** 未完成采购单数 */
    private BigDecimal unFinishedPurchase;

    /** 本月采购数量 */
    private BigDecimal monthPurchaseNum;

    /** 本月采购金额 */
    private BigDecimal monthPurchaseMoney;

    /** 昨天订单金额 */
    private BigDecimal yesterdayOrderMoney;

    /** 昨天收款数 */
    private Integer yesterdayReceiptNum;

    /** 昨天收款金额 */
    private BigDecimal yesterdayReceiptMoney;

    /** 本月订单数 */
    private Integer monthOrderNum;

    /** 本月收款数 */
    private Integer monthReceiptNum;

    /** 本月收款金额 */
    private BigDecimal monthReceiptMoney;

    /** 本月退货数 */
    private Integer monthReturnNum;

    /** 本月退货金额 */
    private BigDecimal monthReturnMoney;

    /** 本月退货率 */
    private BigDecimal monthReturnRate;

    /** 同比 */
    private BigDecimal overSamePeriod;

    /** 上月应收金额 */
    private BigDecimal lmonthReceivableMoney;

    /** 本月费用金额 */
    private BigDecimal monthFeeMoney;

    /** 本月利润金额 */
    private BigDecimal monthProfit;

    /** 账户余额 */
    private BigDecimal accountBalance;

    /** 未收款订单数 */
    private BigDecimal unReceiptOrderNum;

    /** 欠货订单数 */
    private BigDecimal oweGoodsOrderNum;

    /** 待交接订单数 */
    private BigDecimal unHandOverOrderNum;

    /** 今天到期订单数 */
    private BigDecimal todayOverOrderNum;

    /** 移库数 */
    private BigDecimal moveNum;

    /** 未审批单据数 */
    private BigDecimal unApprovedOrderNum;

    /** 未发货单据数 */
    private BigDecimal unShippedOrderNum;

    /** 未完成订单数 */
    private BigDecimal unFinishedOrderNum;

    /** 本月计算提成 */
    private BigDecimal monthCalculateCommission;

    /** 今天计算提成 */
    private BigDecimal todayCalculateCommission;

    /** 今天采购数 */
    private Integer todayPurchaseNum;

    /** 今天采购金额 */
    private BigDecimal todayPurchaseMoney;

    /** 应收金额 */
    private BigDecimal receivableMoney;

    /** 总金额 */
    private BigDecimal totalMoney;

    /**
     * Returns the stored reference unchanged; null means the balance was never set rather than
     * zero, so callers that add or compare balances must handle null themselves.
     */
    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    /**
     * Although this is a count, the field is a BigDecimal; compare it with compareTo rather than
     * equals, since BigDecimal.equals treats 2 and 2.0 as different values.
     */
    public BigDecimal getCreatedReturnOrderNum() {
        return createdReturnOrderNum;
    }

    /**
     * Kept independent of receivableMoney; nothing in this class derives one from the other, so
     * each must be set on its own.
     */
    public BigDecimal getLmonthReceivableMoney() {
        return lmonthReceivableMoney;
    }

    /**
     * The monthly commission is a separate field from todayCalculateCommission; today's value is
     * never added into this one here.
     */
    public BigDecimal getMonthCalculateCommission() {
        return monthCalculateCommission;
    }

    public BigDecimal getMonthFeeMoney() {
        return monthFeeMoney;
    }

    /**
     * Month money and monthOrderNum are held apart, and setting one never updates the other, so a
     * filler that sets only one leaves the other null.
     */
    public BigDecimal getMonthOrderMoney() {
        return monthOrderMoney;
    }

    /**
     * Returns an Integer that may be null; auto-unboxing it to int, for example in arithmetic such
     * as getMonthOrderNum() + 1, throws NullPointerException when the field was never set.
     */
    public Integer getMonthOrderNum() {
        return monthOrderNum;
    }

    /**
     * Reads the monthProfit field under the accessor name getMonthPofit, so JavaBeans-based tools
     * such as serializers, expression languages or property copiers see a property called
     * monthPofit, not monthProfit.
     */
    public BigDecimal getMonthPofit() {
        return monthProfit;
    }

    public BigDecimal getMonthPurchaseMoney() {
        return monthPurchaseMoney;
    }

    /**
     * A purchase quantity held as BigDecimal, so it can carry fractional amounts, unlike the
     * Integer todayPurchaseNum beside it.
     */
    public BigDecimal getMonthPurchaseNum() {
        return monthPurchaseNum;
    }

    public BigDecimal getMonthReceiptMoney() {
        return monthReceiptMoney;
    }

    public Integer getMonthReceiptNum() {
        return monthReceiptNum;
    }

    public BigDecimal getMonthReturnMoney() {
        return monthReturnMoney;
    }

    public Integer getMonthReturnNum() {
        return monthReturnNum;
    }

    /**
     * The rate is returned as stored. This class neither computes it from monthReturnMoney and
     * monthOrderMoney nor fixes its scale, so whether it is a fraction or a percentage depends on
     * whoever set it.
     */
    public BigDecimal getMonthReturnRate() {
        return monthReturnRate;
    }

    /**
     * moveNum is a BigDecimal kept apart from the Integer todayMoveNum; neither is derived from
     * the other.
     */
    public BigDecimal getMoveNum() {
        return moveNum;
    }

    /**
     * The target is a plain stored amount; no comparison against monthOrderMoney or any other
     * progress figure happens in this class.
     */
    public BigDecimal getObjective() {
        return objective;
    }

    public Integer getOrderCustomerNum() {
        return orderCustomerNum;
    }

    /**
     * Holds a year-on-year figure as given; no baseline value is kept here, so it cannot be
     * recomputed from the other fields.
     */
    public BigDecimal getOverSamePeriod() {
        return overSamePeriod;
    }

    public BigDecimal getOverdueAccountMoney() {
        return overdueAccountMoney;
    }

    public BigDecimal getOweGoodsOrderNum() {
        return oweGoodsOrderNum;
    }

    public BigDecimal getOweOrderNum() {
        return oweOrderNum;
    }

    /**
     * A rate with no companion fields recording what it is a ratio of; its meaning and scale come
     * entirely from the code that sets it.
     */
    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public BigDecimal getStockMoney() {
        return stockMoney;
    }

    public BigDecimal getTodayCalculateCommission() {
        return todayCalculateCommission;
    }

    public BigDecimal getTodayMoveMoney() {
        return todayMoveMoney;
    }

    public Integer getTodayMoveNum() {
        return todayMoveNum;
    }

    public BigDecimal getTodayOrderMoney() {
        return todayOrderMoney;
    }

    /**
     * todayOrderNum and todaySaleOrderNum are separate fields; neither is computed from the other,
     * so they may hold different values.
     */
    public Integer getTodayOrderNum() {
        return todayOrderNum;
    }

    public BigDecimal getTodayOverOrderNum() {
        return todayOverOrderNum;
    }

    /**
     * Pre-receipt money is stored apart from todayReceiptMoney; it is not included in or checked
     * against that figure here.
     */
    public BigDecimal getTodayPreReceiptMoney() {
        return todayPreReceiptMoney;
    }

    public Integer getTodayPreReceiptNum() {
        return todayPreReceiptNum;
    }

    public BigDecimal getTodayPurchaseMoney() {
        return todayPurchaseMoney;
    }

    public Integer getTodayPurchaseNum() {
        return todayPurchaseNum;
    }

    public BigDecimal getTodayReceiptMoney() {
        return todayReceiptMoney;
    }

    public Integer getTodayReceiptNum() {
        return todayReceiptNum;
    }

    public BigDecimal getTodayReturnMoney() {
        return todayReturnMoney;
    }

    public Integer getTodayReturnNum() {
        return todayReturnNum;
    }

    public BigDecimal getTodaySaleOrderMoney() {
        return todaySaleOrderMoney;
    }

    public Integer getTodaySaleOrderNum() {
        return todaySaleOrderNum;
    }

    public BigDecimal getTodayShipMoney() {
        return todayShipMoney;
    }

    public Integer getTodayShipNum() {
        return todayShipNum;
    }

    public BigDecimal getTodaySignMoney() {
        return todaySignMoney;
    }

    public Integer getTodaySignNum() {
        return todaySignNum;
    }

    /**
     * totalDebtMoney and overdueAccountMoney are independent; the overdue amount is not subtracted
     * from or checked against this total.
     */
    public BigDecimal getTotalDebtMoney() {
        return totalDebtMoney;
    }

    /**
     * The total is returned as stored and is not summed from the other money fields, so it can
     * disagree with them.
     */
    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getUnApprovedOrderNum() {
        return unApprovedOrderNum;
    }

    public BigDecimal getUnFinishedOrderNum() {
        return unFinishedOrderNum;
    }

    public BigDecimal getUnFinishedPurchase() {
        return unFinishedPurchase;
    }

    public BigDecimal getUnHandOverOrderNum() {
        return unHandOverOrderNum;
    }

    public BigDecimal getUnReceiptOrderNum() {
        return unReceiptOrderNum;
    }

    public BigDecimal getUnShippedOrderNum() {
        return unShippedOrderNum;
    }

    public BigDecimal getUnSignOrderNum() {
        return unSignOrderNum;
    }

    public Integer getVisitCustomerNum() {
        return visitCustomerNum;
    }

    public BigDecimal getYesterdayOrderMoney() {
        return yesterdayOrderMoney;
    }

    public Integer getYesterdayOrderNum() {
        return yesterdayOrderNum;
    }

    public BigDecimal getYesterdayReceiptMoney() {
        return yesterdayReceiptMoney;
    }

    public Integer getYesterdayReceiptNum() {
        return yesterdayReceiptNum;
    }

    /**
     * Stores the argument as passed, null included, with no range or sign check, so a negative
     * balance is accepted as is.
     */
    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setCreatedReturnOrderNum(BigDecimal createdReturnOrderNum) {
        this.createdReturnOrderNum = createdReturnOrderNum;
    }

    public void setLmonthReceivableMoney(BigDecimal lmonthReceivableMoney) {
        this.lmonthReceivableMoney = lmonthReceivableMoney;
    }

    public void setMonthCalculateCommission(BigDecimal monthCalculateCommission) {
        this.monthCalculateCommission = monthCalculateCommission;
    }

    public void setMonthFeeMoney(BigDecimal monthFeeMoney) {
        this.monthFeeMoney = monthFeeMoney;
    }

    public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
        this.monthOrderMoney = monthOrderMoney;
    }

    public void setMonthOrderNum(Integer monthOrderNum) {
        this.monthOrderNum = monthOrderNum;
    }

    /**
     * Writes monthProfit; paired with getMonthPofit, this gives reflection-based tools a bean
     * property named monthPofit.
     */
    public void setMonthPofit(BigDecimal monthProfit) {
        this.monthProfit = monthProfit;
    }

    public void setMonthPurchaseMoney(BigDecimal monthPurchaseMoney) {
        this.monthPurchaseMoney = monthPurchaseMoney;
    }

    public void setMonthPurchaseNum(BigDecimal monthPurchaseNum) {
        this.monthPurchaseNum = monthPurchaseNum;
    }

    public void setMonthReceiptMoney(BigDecimal monthReceiptMoney) {
        this.monthReceiptMoney = monthReceiptMoney;
    }

    public void setMonthReceiptNum(Integer monthReceiptNum) {
        this.monthReceiptNum = monthReceiptNum;
    }

    public void setMonthReturnMoney(BigDecimal monthReturnMoney) {
        this.monthReturnMoney = monthReturnMoney;
    }

    public void setMonthReturnNum(Integer monthReturnNum) {
        this.monthReturnNum = monthReturnNum;
    }

    /**
     * No check ties this rate to monthReturnMoney or monthOrderMoney, so setting those afterwards
     * leaves this value as it was.
     */
    public void setMonthReturnRate(BigDecimal monthReturnRate) {
        this.monthReturnRate = monthReturnRate;
    }

    public void setMoveNum(BigDecimal moveNum) {
        this.moveNum = moveNum;
    }

    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    public void setOrderCustomerNum(Integer orderCustomerNum) {
        this.orderCustomerNum = orderCustomerNum;
    }

    public void setOverSamePeriod(BigDecimal overSamePeriod) {
        this.overSamePeriod = overSamePeriod;
    }

    public void setOverdueAccountMoney(BigDecimal overdueAccountMoney) {
        this.overdueAccountMoney = overdueAccountMoney;
    }

    public void setOweGoodsOrderNum(BigDecimal oweGoodsOrderNum) {
        this.oweGoodsOrderNum = oweGoodsOrderNum;
    }

    public void setOweOrderNum(BigDecimal oweOrderNum) {
        this.oweOrderNum = oweOrderNum;
    }

    /**
     * Accepts any value, null included; no bounds such as 0 to 1 or 0 to 100 are enforced.
     */
    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setStockMoney(BigDecimal stockMoney) {
        this.stockMoney = stockMoney;
    }

    public void setTodayCalculateCommission(BigDecimal todayCalculateCommission) {
        this.todayCalculateCommission = todayCalculateCommission;
    }

    public void setTodayMoveMoney(BigDecimal todayMoveMoney) {
        this.todayMoveMoney = todayMoveMoney;
    }

    public void setTodayMoveNum(Integer todayMoveNum) {
        this.todayMoveNum = todayMoveNum;
    }

    public void setTodayOrderMoney(BigDecimal todayOrderMoney) {
        this.todayOrderMoney = todayOrderMoney;
    }

    /**
     * Accepts null, which later reads back as null rather than zero.
     */
    public void setTodayOrderNum(Integer todayOrderNum) {
        this.todayOrderNum = todayOrderNum;
    }

    public void setTodayOverOrderNum(BigDecimal todayOverOrderNum) {
        this.todayOverOrderNum = todayOverOrderNum;
    }

    public void setTodayPreReceiptMoney(BigDecimal todayPreReceiptMoney) {
        this.todayPreReceiptMoney = todayPreReceiptMoney;
    }

    public void setTodayPreReceiptNum(Integer todayPreReceiptNum) {
        this.todayPreReceiptNum = todayPreReceiptNum;
    }

    public void setTodayPurchaseMoney(BigDecimal todayPurchaseMoney) {
        this.todayPurchaseMoney = todayPurchaseMoney;
    }

    public void setTodayPurchaseNum(Integer todayPurchaseNum) {
        this.todayPurchaseNum = todayPurchaseNum;
    }

    public void setTodayReceiptMoney(BigDecimal todayReceiptMoney) {
        this.todayReceiptMoney = todayReceiptMoney;
    }

    public void setTodayReceiptNum(Integer todayReceiptNum) {
        this.todayReceiptNum = todayReceiptNum;
    }

    public void setTodayReturnMoney(BigDecimal todayReturnMoney) {
        this.todayReturnMoney = todayReturnMoney;
    }

    public void setTodayReturnNum(Integer todayReturnNum) {
        this.todayReturnNum = todayReturnNum;
    }

    public void setTodaySaleOrderMoney(BigDecimal todaySaleOrderMoney) {
        this.todaySaleOrderMoney = todaySaleOrderMoney;
    }

    public void setTodaySaleOrderNum(Integer todaySaleOrderNum) {
        this.todaySaleOrderNum = todaySaleOrderNum;
    }

    public void setTodayShipMoney(BigDecimal todayShipMoney) {
        this.todayShipMoney = todayShipMoney;
    }

    public void setTodayShipNum(Integer todayShipNum) {
        this.todayShipNum = todayShipNum;
    }

    public void setTodaySignMoney(BigDecimal todaySignMoney) {
        this.todaySignMoney = todaySignMoney;
    }

    public void setTodaySignNum(Integer todaySignNum) {
        this.todaySignNum = todaySignNum;
    }

    public void setTotalDebtMoney(BigDecimal totalDebtMoney) {
        this.totalDebtMoney = totalDebtMoney;
    }

    /**
     * Stores the total as given; later changes to individual money fields do not adjust it.
     */
    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setUnApprovedOrderNum(BigDecimal unApprovedOrderNum) {
        this.unApprovedOrderNum = unApprovedOrderNum;
    }

    public void setUnFinishedOrderNum(BigDecimal unFinishedOrderNum) {
        this.unFinishedOrderNum = unFinishedOrderNum;
    }

    public void setUnFinishedPurchase(BigDecimal unFinishedPurchase) {
        this.unFinishedPurchase = unFinishedPurchase;
    }

    public void setUnHandOverOrderNum(BigDecimal unHandOverOrderNum) {
        this.unHandOverOrderNum = unHandOverOrderNum;
    }

    public void setUnReceiptOrderNum(BigDecimal unReceiptOrderNum) {
        this.unReceiptOrderNum = unReceiptOrderNum;
    }

    public void setUnShippedOrderNum(BigDecimal unShippedOrderNum) {
        this.unShippedOrderNum = unShippedOrderNum;
    }

    /**
     * Backlog counts such as this one take BigDecimal, so a count held as an int must be wrapped
     * first, for example with BigDecimal.valueOf(3).
     */
    public void setUnSignOrderNum(BigDecimal unSignOrderNum) {
        this.unSignOrderNum = unSignOrderNum;
    }

    public void setVisitCustomerNum(Integer visitCustomerNum) {
        this.visitCustomerNum = visitCustomerNum;
    }

    public void setYesterdayOrderMoney(BigDecimal yesterdayOrderMoney) {
        this.yesterdayOrderMoney = yesterdayOrderMoney;
    }

    /**
     * Yesterday's count and yesterdayOrderMoney are set independently; neither setter updates the
     * other.
     */
    public void setYesterdayOrderNum(Integer yesterdayOrderNum) {
        this.yesterdayOrderNum = yesterdayOrderNum;
    }

    public void setYesterdayReceiptMoney(BigDecimal yesterdayReceiptMoney) {
        this.yesterdayReceiptMoney = yesterdayReceiptMoney;
    }

    public void setYesterdayReceiptNum(Integer yesterdayReceiptNum) {
        this.yesterdayReceiptNum = yesterdayReceiptNum;
    }

}
