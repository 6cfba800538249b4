/*
 * Controller for the delivery daily-accounts screen. It holds that screen's state (date range,
 * query filters, report, account lists, fees and per-channel money) and forwards work to two
 * models built in the constructor. LogisticalDailyGeneralModel handles loading, time screening and
 * totals; LogisticalDailyActivityClickableEventModel handles click actions. Both models are given
 * this controller, so they can read and set the state below through the interface.
 * getDeliveryAccounts assembles a DeliveryAccounts from the stored fields when none has been set.
 */
package ue.ykx.logistics_application.controller;

import android.app.Dialog;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ue.core.bas.entity.Account;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalDailyActivityClickableEventModel;
import ue.ykx.logistics_application.model.LogisticalDailyGeneralModel;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;

public class LogisticalDailyController implements LogisticalDailyControllerInterface {

    BaseActivity baseActivity;
    /**
     * View side of the screen; handed to both models together with the activity.
     */
    LogisticalDailyActivityInterface activityInterface;

    LogisticalDailyGeneralModel generalModel;

    /**
     * Final, so click handling always goes to the instance created in the constructor.
     */
    private final LogisticalDailyActivityClickableEventModel clickableEventModel;

    private String deliveryAccountsId;
    /**
     * Written only by setType; no getter here exposes it.
     */
    private String mType;

    // 配送时间
    private String startTime;
    private String endTime;
    private Date startDate;
    /**
     * The date range is kept both as strings and as Date objects, each with its own setters. The
     * Date endDate is the one used as accountsDate when getDeliveryAccounts builds an object.
     */
    private Date endDate;

    // 查询条件
    private FieldFilter[] fieldFilters;
    private FieldFilter[] dateFieldFilters;
    // 订单查询条件
    private FieldFilter[] deliveryOrderListDateFieldFilters;

    /**
     * Report returned to callers as stored; this class does not fill it.
     */
    private DeliveryReportVo deliveryReportVo;

    // 配送员账款
    private DeliveryAccounts deliveryAccounts;


    private List<HandOverPayAccounts> selectAccountsList;

    // 保存成功时的返回信息
    private boolean isSave;

    /**
     * Boxed, but getCanApplyInnerFeeAndApprove returns a primitive. It must be set before that
     * getter runs, or unboxing null throws.
     */
    private Boolean canApplyInnerFeeAndApprove;
    // 内部费用
    private Collection<InnerFeeVo> innerFeeData;
    // 内部费用Manager
    private SelectFeeManager selectFeeManager;
    // 账户的集合对象
    private List<Account> accountList;
    // 保存当前帐户金额集合
    private List<Map<String, String>> accountsIdMoneyList;
    /**
     * Stored and returned as given; not read elsewhere in this class.
     */
    private List<HandOverPayAccounts> cashAccountList;

    // 配送费用
    private String peiSongFeiYongMoney = null;
    /**
     * Count of selected delivery fees; starts at 0.
     */
    private int peiSongFeiYongCountNum = 0;
    private BigDecimal innerFee;

    /**
     * Held as a list and handed out as an array by getInnerFeeids.
     */
    private List<String> innerFeeIds;
    /**
     * Exposed both as receipt money and through getPeiSongShiJiao/setPeiSongShiJiao, so those two
     * names read and write the same value.
     */
    private BigDecimal receiptMoney;

    // 不同金额的累计
    private BigDecimal cashMoney;
    private BigDecimal wechatMoney;
    /**
     * The three channel amounts are always set together through setTheMoney.
     */
    private BigDecimal alipayMoney;


    // 配送员账款状态
    private DeliveryAccounts.Status deliverAccountStatus;

    // 微信
    private String wechatAccount;
    // 支付宝
    private String alipayAccount;
    /**
     * Set together with the WeChat and Alipay account ids through setWeiXinAndZhiFuBaoId.
     */
    private String account;


    // LoadDeliveryOrderListAsyncTask懒加载时用到的值
    private long startTimeValue, endTimeValue;

    // 筛选时间的Dialog
    private Dialog mDialog;

    /**
     * Both models are built last, once the activity and view interface are stored, and each
     * receives this controller.
     */
    public LogisticalDailyController(BaseActivity baseActivity, LogisticalDailyActivityInterface activityInterface) {
        this.baseActivity = baseActivity;
        this.activityInterface = activityInterface;

        this.generalModel = new LogisticalDailyGeneralModel(baseActivity, this, activityInterface);
        this.clickableEventModel = new LogisticalDailyActivityClickableEventModel(baseActivity, this, activityInterface);
    }


    /**
     * Loading, time screening, intent handling and totals calculation are all delegated to the
     * general model.
     */
    @Override
    public void loadingData() {
        generalModel.loadingData();
    }

    @Override
    public void screenTimes() {
        generalModel.screenTimes();
    }

    @Override
    public void loadingSettingData() {
        generalModel.loadingSettingData();
    }

    @Override
    public void processIntent(Intent intent) {
        generalModel.processIntent(intent);
    }

    @Override
    public void settingSelectorData(List<Account> accounts) {
        generalModel.settingSelectorData(accounts);
    }

    @Override
    public void calculateHeJiDiKouAndPeiSongShiJiao() {
        generalModel.calculateHeJiDiKouAndPeiSongShiJiao();
    }

    /**
     * Click handlers forward one-to-one to the clickable-event model; for example, processL1LClick
     * calls showBenCiPeiSong.
     */
    @Override
    public void processConfirmClick() {
        clickableEventModel.startConfirm();
    }

    @Override
    public void processL1LClick() {
        clickableEventModel.showBenCiPeiSong();
    }

    @Override
    public void processL1RClick() {
        clickableEventModel.showBenCiQianShou();
    }

    @Override
    public void processL2LClick() {
        clickableEventModel.showBenCiTuiHuo();
    }

    @Override
    public void showDaiQianShouDingDan() {
        clickableEventModel.showDaiQianShouDingDan();
    }

    @Override
    public void showWeiShouKuanDingDan() {
        // Forwards to showWeiShouKuanQianDan, whose name differs from this method's.
        clickableEventModel.showWeiShouKuanQianDan();
    }


    @Override
    public void showQianShouShangPinQingDan() {
        clickableEventModel.showQianShouShangPinQingDan();
    }

    @Override
    public void showQianShouKeHuQingDan() {
        clickableEventModel.showQianShouKeHuQingDan();
    }

    @Override
    public void printOrder() {
        clickableEventModel.printOrder();
    }

    @Override
    public void selectPeiSongFeiYong() {
        clickableEventModel.selectPeiSongFeiYong();
    }

    @Override
    public String getDeliveryAccountsId() {
        return deliveryAccountsId;
    }

    @Override
    public boolean getIsConfirm() {
        return false;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public long getStartTimeValue() {
        return startTimeValue;
    }

    /**
     * Setter names differ from the getters: this value is read back through getStartTimeValue, and
     * the end value through getEndTimeValue.
     */
    @Override
    public void setStartLoadDeliveryOrderListAsyncTaskValue(long val) {
        this.startTimeValue = val;
    }

    @Override
    public long getEndTimeValue() {
        return endTimeValue;
    }

    @Override
    public void setEndLoadDeliveryOrderListAsyncTaskValue(long val) {
        this.endTimeValue = val;
    }

    /**
     * Until setDeliveryAccounts stores an instance, every call builds a new object from the
     * current fields and does not keep it. For example, after setTheMoney and setPeiSongShiJiao, a
     * call returns those amounts, accountsDate equal to endDate, the logged-in operator's id and
     * name, and an empty remark. Once a non-null instance is stored, it is returned unchanged, and
     * later changes to the money fields do not reach it.
     */
    @Override
    public DeliveryAccounts getDeliveryAccounts() {

        DeliveryAccounts deliveryAccounts;

        if (this.deliveryAccounts == null) {
            deliveryAccounts = new DeliveryAccounts();

            // The code is always null on a built object. The status set to null here is replaced
            // below by deliverAccountStatus, which may itself be null.
            deliveryAccounts.setCode(null);
            deliveryAccounts.setStatus(null);
            deliveryAccounts.setAccountsDate(endDate);

            deliveryAccounts.setOperator(PrincipalUtils.getId(baseActivity));
            deliveryAccounts.setOperatorName(PrincipalUtils.getName(baseActivity));

            deliveryAccounts.setReceiptMoney(receiptMoney);
            deliveryAccounts.setWechatAccount(wechatAccount);
            deliveryAccounts.setWechatMoney(wechatMoney);
            deliveryAccounts.setAlipayAccount(alipayAccount);
            deliveryAccounts.setAlipayMoney(alipayMoney);
            deliveryAccounts.setAccount(account);
            deliveryAccounts.setCashMoney(cashMoney);

            deliveryAccounts.setStatus(deliverAccountStatus);

            deliveryAccounts.setRemark("");
        } else {
            deliveryAccounts = this.deliveryAccounts;
        }

        return deliveryAccounts;
    }

    @Override
    public void setDeliveryAccounts(DeliveryAccounts deliveryAccounts) {
        this.deliveryAccounts = deliveryAccounts;
    }

    @Override
    public void setDeliveryReportVo(DeliveryReportVo deliveryReportVo) {
        this.deliveryReportVo = deliveryReportVo;
    }

    @Override
    public DeliveryReportVo getDeliveryReportVo() {
        return deliveryReportVo;
    }

    @Override
    public BigDecimal getCashTotal() {
        return null;
    }

    @Override
    public FieldFilter[] getDateFieldFilters() {
        return this.dateFieldFilters;
    }

    @Override
    public void setDateFieldFilters(FieldFilter[] dateFieldFilters) {
        this.dateFieldFilters = dateFieldFilters;
    }

    @Override
    public FieldFilter[] getFieldFilters() {
        return this.fieldFilters;
    }

    @Override
    public void setFieldFilters(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    @Override
    public FieldFilter[] getDeliveryOrderListDateFieldFilters() {
        return deliveryOrderListDateFieldFilters;
    }

    @Override
    public void setDeliveryOrderListDateFieldFilters(FieldFilter[] deliveryOrderListDateFieldFilters) {
        this.deliveryOrderListDateFieldFilters = deliveryOrderListDateFieldFilters;
    }

    @Override
    public boolean getIsSave() {
        return isSave;
    }

    @Override
    public void setIsSave(boolean isSave) {
        this.isSave = isSave;
    }

    @Override
    public Collection<InnerFeeVo> getInnerFeeData() {
        return innerFeeData;
    }

    @Override
    public void setInnerFeeData(Collection<InnerFeeVo> innerFeeData) {
        this.innerFeeData = innerFeeData;
    }

    /**
     * Created on first use and then reused, so every caller shares one fee manager.
     */
    @Override
    public SelectFeeManager getSelectFeeManager() {
        if (selectFeeManager == null) {
            selectFeeManager = new SelectFeeManager(baseActivity);
        }
        return selectFeeManager;
    }

    @Override
    public void setDeliveryAccountsId(String id) {
        this.deliveryAccountsId = id;
    }

    @Override
    public List<Account> getAccountList() {
        return this.accountList;
    }

    @Override
    public void setAccountList(List<Account> accountList) {
        this.accountList = accountList;
    }

    @Override
    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public Dialog getScreenTimeDialog() {
        return mDialog;
    }

    @Override
    public void setScreenDateDialog(Dialog screenTimeDialog) {
        this.mDialog = screenTimeDialog;
    }

    @Override
    public void setAccountsIdMoneyList(List<Map<String, String>> accountsIdMoneyList) {
        this.accountsIdMoneyList = accountsIdMoneyList;
    }

    @Override
    public List<Map<String, String>> getAccountsIdMoneyList() {
        return this.accountsIdMoneyList;
    }

    @Override
    public void setStartTime(String time) {
        this.startTime = time;
    }

    @Override
    public void setEndTime(String time) {
        this.endTime = time;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public void setInnerFeeMoney(BigDecimal fee) {
        this.innerFee = fee;
    }

    @Override
    public BigDecimal getInnerFee() {
        return innerFee;
    }

    @Override
    public void setSelectAccountsList(List<HandOverPayAccounts> accountsList) {
        selectAccountsList = accountsList;

    }

    @Override
    public void setSelectAccountMoneyTotal(BigDecimal moneyTotal) {

    }

    @Override
    public int getPeiSongFeiYongCountNum() {
        return peiSongFeiYongCountNum;
    }

    @Override
    public void setPeiSongFeiYongCountNum(int count) {
        this.peiSongFeiYongCountNum = count;
    }

    @Override
    public BigDecimal getPeiSongShiJiao() {
        return receiptMoney;
    }

    @Override
    public void setPeiSongShiJiao(BigDecimal peiSongShiJiao) {
        this.receiptMoney = peiSongShiJiao;
    }

    @Override
    public void setPeiSongFeiYongMoney(String peiSongFeiYongMoney) {
        this.peiSongFeiYongMoney = peiSongFeiYongMoney;
    }

    @Override
    public List<HandOverPayAccounts> getSelectAccountsList() {
        return selectAccountsList;
    }

    @Override
    public void setTheMoney(BigDecimal cashMoney, BigDecimal wechatMoney, BigDecimal alipayMoney) {
        this.cashMoney = cashMoney;
        this.wechatMoney = wechatMoney;
        this.alipayMoney = alipayMoney;
    }

    @Override
    public void setWeiXinAndZhiFuBaoId(String account, String wechat, String alipay) {
        this.account = account;
        this.wechatAccount = wechat;
        this.alipayAccount = alipay;
    }

    /**
     * Unlike the fee manager, a new account manager is created on every call, so callers do not
     * share its state.
     */
    @Override
    public SelectAccountManager getSelectAccountManager() {
        return new SelectAccountManager(baseActivity);
    }

    @Override
    public boolean getCanApplyInnerFeeAndApprove() {
        return this.canApplyInnerFeeAndApprove;
    }

    @Override
    public void setCanApplyInnerFeeAndApprove(Boolean canApplyInnerFeeAndApprove) {
        this.canApplyInnerFeeAndApprove = canApplyInnerFeeAndApprove;
    }

    @Override
    public void setDeliverAccountStatus(DeliveryAccounts.Status status) {
        this.deliverAccountStatus = status;
    }

    @Override
    public void setCashAccountList(List<HandOverPayAccounts> cashAccountList) {
        this.cashAccountList = cashAccountList;
    }

    @Override
    public List<HandOverPayAccounts> getCashAccountList() {
        return cashAccountList;
    }

    @Override
    public void setInnerFeeIds(List<String> list) {
        this.innerFeeIds = list;
    }

    /**
     * A null list gives null, and an empty list gives an empty array.
     */
    @Override
    public String[] getInnerFeeids() {
        return innerFeeIds != null ? innerFeeIds.toArray(new String[innerFeeIds.size()]) : null;
    }
}
