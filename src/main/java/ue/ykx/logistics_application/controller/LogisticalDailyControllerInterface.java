/*
 * Declares the contract between the delivery daily screen and its controller. It groups intent
 * handling and data loading, click handlers, and accessors for the period, filters, fees, account
 * lists and money totals. Only the types exchanged are fixed here. The period appears in three
 * forms, as Date, long and String, each through its own separate accessor pair.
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
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;

/**
 * Controller of the delivery daily and delivery accounts screen: its dates, amounts, filters
 * and actions.
 */
public interface LogisticalDailyControllerInterface {

    void loadingData();

    void screenTimes();

    void loadingSettingData();

    void processIntent(Intent intent);

    void settingSelectorData(List<Account> accounts);

    void calculateHeJiDiKouAndPeiSongShiJiao();

    void processConfirmClick();

    void processL1LClick();

    void processL1RClick();

    void processL2LClick();

    void showDaiQianShouDingDan();

    void showWeiShouKuanDingDan();

    void showQianShouShangPinQingDan();

    void showQianShouKeHuQingDan();

    void printOrder();

    void selectPeiSongFeiYong();

    String getDeliveryAccountsId();

    boolean getIsConfirm();

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    /**
     * Shares its long type with setStartLoadDeliveryOrderListAsyncTaskValue; the end value pairs
     * the same way with setEndLoadDeliveryOrderListAsyncTaskValue.
     */
    long getStartTimeValue();

    void setStartLoadDeliveryOrderListAsyncTaskValue(long val);

    long getEndTimeValue();

    void setEndLoadDeliveryOrderListAsyncTaskValue(long val);

    DeliveryAccounts getDeliveryAccounts();

    void setDeliveryAccounts(DeliveryAccounts deliveryAccounts);

    void setDeliveryReportVo(DeliveryReportVo deliveryReportVo);

    DeliveryReportVo getDeliveryReportVo();

    BigDecimal getCashTotal();

    /**
     * Three separate FieldFilter arrays are held, one for dates, one general and one for the
     * delivery order list, each with its own getter and setter.
     */
    FieldFilter[] getDateFieldFilters();

    void setDateFieldFilters(FieldFilter[] dateFieldFilters);

    FieldFilter[] getFieldFilters();

    void setFieldFilters(FieldFilter[] fieldFilters);

    FieldFilter[] getDeliveryOrderListDateFieldFilters();

    void setDeliveryOrderListDateFieldFilters(FieldFilter[] deliveryOrderListDateFieldFilters);

    boolean getIsSave();

    void setIsSave(boolean isSave);

    Collection<InnerFeeVo> getInnerFeeData();

    void setInnerFeeData(Collection<InnerFeeVo> innerFeeData);

    SelectFeeManager getSelectFeeManager();

    void setDeliveryAccountsId(String id);

    List<Account> getAccountList();

    void setAccountList(List<Account> accountList);

    void setType(String type);

    Dialog getScreenTimeDialog();

    void setScreenDateDialog(Dialog screenTimeDialog);

    /**
     * Each element maps String to String, so amounts here travel as text rather than as
     * BigDecimal.
     */
    void setAccountsIdMoneyList(List<Map<String, String>> accountsIdMoneyList);

    List<Map<String, String>> getAccountsIdMoneyList();

    void setStartTime(String time);

    void setEndTime(String time);

    String getStartTime();

    String getEndTime();

    /**
     * The matching getter is getInnerFee, which returns the same BigDecimal type.
     */
    void setInnerFeeMoney(BigDecimal fee);

    BigDecimal getInnerFee();

    void setSelectAccountsList(List<HandOverPayAccounts> accountsList);

    void setSelectAccountMoneyTotal(BigDecimal moneyTotal);

    int getPeiSongFeiYongCountNum();

    void setPeiSongFeiYongCountNum(int count);

    BigDecimal getPeiSongShiJiao();

    void setPeiSongShiJiao(BigDecimal peiSongShiJiao);

    /**
     * Takes the amount as a String, whereas getPeiSongShiJiao and the other money accessors use
     * BigDecimal.
     */
    void setPeiSongFeiYongMoney(String peiSongFeiYongMoney);

    List<HandOverPayAccounts> getSelectAccountsList();

    /**
     * Takes three amounts in one call, in the order cash, WeChat and Alipay, matching the account,
     * wechat and alipay order of setWeiXinAndZhiFuBaoId.
     */
    void setTheMoney(BigDecimal cashMoney, BigDecimal wechatMoney, BigDecimal alipayMoney);

    void setWeiXinAndZhiFuBaoId(String account, String wechat, String alipay);

    SelectAccountManager getSelectAccountManager();

    boolean getCanApplyInnerFeeAndApprove();

    /**
     * Takes a boxed Boolean while getCanApplyInnerFeeAndApprove returns a primitive boolean, so
     * each implementation decides how a null argument is handled.
     */
    void setCanApplyInnerFeeAndApprove(Boolean canApplyInnerFeeAndApprove);

    void setDeliverAccountStatus(DeliveryAccounts.Status status);

    void setCashAccountList(List<HandOverPayAccounts> cashAccountList);

    List<HandOverPayAccounts> getCashAccountList();

    /**
     * Accepts a List of ids, while getInnerFeeids returns them as a String array.
     */
    void setInnerFeeIds(List<String> list);

    String[] getInnerFeeids();
}
