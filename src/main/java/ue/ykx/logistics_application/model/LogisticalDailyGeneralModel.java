/*
 * Drives the date range and data loading for a screen that runs in one of two modes, chosen by the
 * intent's "type" extra: "pei_song_ri_bao" or "pei_song_jiao_zhang". processIntent must run first,
 * because it stores the mode and intent values, sets the first dates and fills the static filter
 * objects of LoadDeliveryReportAsyncTask and LoadDeliveryOrderListAsyncTask. Those objects are
 * shared, and the controller is handed arrays of them. loadingData fetches the report using the
 * controller's date filters; in jiao_zhang mode its callback resets the range, sums fees and may
 * load accounts to build the pay-account lists. loadingSettingData loads a setting, then the fee
 * list, then calls controller.loadingData. screenTimes lets the user pick a new range, which flows
 * back through setDateRange.
 */
package ue.ykx.logistics_application.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadDeliveryReportAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 物流应用-配送日报/配送交账 时间动态选则
 */

public class LogisticalDailyGeneralModel {

    /**
     * Host screen, used to build async tasks, dialogs and toasts, and to read the current identity
     * through PrincipalUtils.
     */
    private BaseActivity activity;
    /**
     * Shared holder for filters, dates, amounts and account lists; most results of this class are
     * written here rather than returned.
     */
    private LogisticalDailyControllerInterface controller;
    private LogisticalDailyActivityInterface activityView;
    /**
     * Amounts read from intent extras in processIntent and passed unchanged to the view by
     * showMeTheMoney after each jiao_zhang report load; they stay null if the extras are absent.
     */
    private BigDecimal paidByCash, paidByWeChat, paidByAliPay;
    /**
     * Mode string from the "type" extra; loadingData and screenTimes switch on it, so it must be
     * set by processIntent before either runs.
     */
    private String mType; //配送日报，配送交账
    /**
     * Views inside the pei_song_ri_bao filter dialog; they are assigned only in screenTimes, so
     * validateTimeRange and showDatePicker depend on that dialog having been built.
     */
    private TextView startTimeView, endTimeView, confirmView;
    /**
     * endDate is set only in the jiao_zhang branch of processIntent and by the jiao_zhang picker;
     * screenTimes reads it there as the picker's initial value.
     */
    private Date startDate, endDate, accountsDate; //交账时间
    /**
     * Filter dialog of the pei_song_ri_bao mode, kept so the confirm handler can close it.
     */
    private Dialog dialog;
    /**
     * When non-null, a saved statement is being viewed: fee loading goes by this id and account
     * loading is skipped.
     */
    private String deliveryAccountsId;//交账单id
    /**
     * Copy of the "is_save" extra, set only in jiao_zhang mode; it decides whether a range change
     * reloads the report and whether fees are summed after loading.
     */
    private boolean isSave;
    /**
     * Last account list loaded by loadAccountData, also handed to the controller.
     */
    private List<Account> accountList;

    /**
     * Only stores references; no loading happens until processIntent and the load methods are
     * called.
     */
    public LogisticalDailyGeneralModel(BaseActivity activity, LogisticalDailyControllerInterface controller, LogisticalDailyActivityInterface activityView) {
        this.activity = activity;
        this.controller = controller;
        this.activityView = activityView;
    }

    /**
     * 根据开始和结束日期设置过滤条件
     */
    private void applyDateFilters(Date startDate, Date endDate) {

        // These filter fields are static and shared, so each call overwrites the values seen by
        // every holder of these filter objects, including the arrays stored in the controller
        // earlier.
        LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(PrincipalUtils.getId(activity));
        // A null start clears the filter value, which later decides which filter combination is
        // used.
        if (startDate != null) { // 如果开始时间不为空，设置过滤条件
            LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        } else {
            LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(null);
        }
        if (endDate != null) { // 如果结束时间不为空，设置过滤条件
            // An end date on any day other than today is pushed to that day's last second, so the
            // whole day is included. An end date on today keeps its exact time: the callers give
            // the present time there (or a statement's own end). For example, yesterday 10:00
            // becomes yesterday 23:59:59, while today 15:30 stays 15:30.
            if (DateUtils.getFirstSecondOfTheDay(DateUtils.now()).getTime() != DateUtils.getFirstSecondOfTheDay(endDate).getTime()) {
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
            }
            // endDate here may already be the day's last second, so the filter value and the dates
            // passed on below all use the adjusted end.
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        } else {
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(null);
        }
        // The first array also holds the enterprise user filter; the second holds only the date
        // filters the controller uses for report loading.
        FieldFilter[] fieldFilters = null;
        FieldFilter[] dateFieldFilters = null;
        // 应用过滤
        if (null != LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue() && null != LoadDeliveryReportAsyncTask.endDateFieldFilter.getValue()) { // 日期区间
            // Both bounds set gives a closed range; one bound gives an open range on that side.
            fieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.startDateFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
            dateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.startDateFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
        } else if (null != LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue()) { // 开始日期之后
            fieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.startDateFieldFilter};
            dateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.startDateFieldFilter};
        } else { // 结束日期之前(包括本日)
            fieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
            dateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.endDateFieldFilter};
        }
        // The controller keeps the same filter objects, not copies, so later calls here change
        // what it holds.
        controller.setFieldFilters(fieldFilters);
        controller.setDateFieldFilters(dateFieldFilters);

        //添加快速过滤器 配送单列表
        LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        FieldFilter[] deliveryOrderListDateFieldFilters = new FieldFilter[]{LoadDeliveryOrderListAsyncTask.startDateFieldFilter, LoadDeliveryOrderListAsyncTask.endDateFieldFilter};
        controller.setDeliveryOrderListDateFieldFilters(deliveryOrderListDateFieldFilters);
        // The controller also gets the raw millisecond bounds, read back from the filters just
        // set.
        controller.setStartLoadDeliveryOrderListAsyncTaskValue((Long) LoadDeliveryOrderListAsyncTask.startDateFieldFilter.getValue());
        controller.setEndLoadDeliveryOrderListAsyncTaskValue((Long) LoadDeliveryOrderListAsyncTask.endDateFieldFilter.getValue());
        // This text may be replaced right away by setDateRange, which shows a single date when
        // both ends fall on the same day.
        activityView.setDateTextViewText(startDate, endDate);
        //设置开始时间和结束时间
        controller.setStartDate(startDate);
        controller.setEndDate(endDate);
    }

    /**
     * 设置日期范围并加载数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     */
    private void setDateRange(Date startDate, Date endDate) {
        // Nothing happens when either date formats to empty text; otherwise filters are applied
        // before the label is set, so this method's label choice wins.
        if (StringUtils.isNotEmpty(DateFormatUtils.format(startDate)) && StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
            // 应用过滤器
            applyDateFilters(startDate, endDate);
            // Same formatted text means the same shown day, for example a start of 00:00 today and
            // an end of now; then only the start is shown.
            if (DateFormatUtils.format(startDate).equals(DateFormatUtils.format(endDate))) {
                activityView.setDateTextViewText(startDate, null);
            } else {
                activityView.setDateTextViewText(startDate, endDate);
            }
            // 加载配送日报和配送交账数据
            if (isSave || StringUtils.isEmpty(mType) || StringUtils.isNotEmpty(mType) && mType.equals("pei_song_ri_bao")) {
                loadingData();
            }
        }
    }

    /**
     * 比较选择的开始时间与结束时间大小
     */
    private boolean validateTimeRange(TextView tv) {
        // Returns true only when the start text does not sort after the end text; on success the
        // controller's time strings are updated from the views.
        boolean validate = false;
        String stime = startTimeView.getText().toString();
        String etime = endTimeView.getText().toString();
        // The texts are compared as strings, so the order holds only while both use the same
        // fixed-width date format, where character order matches time order.
        int result = stime.compareTo(etime);
        // Both branches reject the same case; they differ only in which message is shown,
        // depending on which view was just changed.
        if (tv.equals(startTimeView)) {
            if (result > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info); // 内容为：开始时间需早于结束时间
                return validate;
            }
        } else {
            if (result > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info); // 内容为：结束时间需晚于开始时间
                return validate;
            }
        }
        // The controller is updated only on success, so a rejected choice leaves the last valid
        // texts, which the confirm handler later parses.
        controller.setStartTime(stime);
        controller.setEndTime(etime);
        validate = true;
        return validate;
    }

    /**
     * 显示时间选择框
     */
    private void showDatePicker(View view) {
        try {
            // The text of the touched view is parsed to milliseconds and stored in its tag as a
            // String before the picker opens; if parsing fails, the tag keeps its previous value
            // and the picker still opens.
            long time = 0;
            if (view.getId() == R.id.txt_start_time) {
                time = DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd HH:mm").getTime();
            } else {
                time = DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd HH:mm").getTime();
            }
            view.setTag(time + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DialogUtils.dateDialog(activity, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
            @Override
            public void onClick(Date date, TextView view) {
                // After a choice the tag holds a Long for the day's last second, while the text
                // shows the plain formatted date; the range is then checked with the view that
                // changed.
                view.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                view.setText(DateFormatUtils.format(date));
                validateTimeRange(view);
            }
        });
    }

    /**
     * 配送费用列表
     */
    private void loadInnerFeeList(int status) {
        // Picks one of three task forms: by statement id when viewing a saved statement, otherwise
        // by enterprise id with the approved filters when the setting allows applying and
        // approving, else with the created filters.
        boolean canApplyInnerFeeAndApprove = controller.getCanApplyInnerFeeAndApprove();
        LoadInnerFeeListAsyncTask task;
        String enterpriseId = PrincipalUtils.getId(activity);
        if (StringUtils.isNotEmpty(deliveryAccountsId)) {
            task = new LoadInnerFeeListAsyncTask(activity, status, null, deliveryAccountsId, null);
        } else if (canApplyInnerFeeAndApprove) {
            task = new LoadInnerFeeListAsyncTask(activity, status, null, enterpriseId, null, LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, null);
        } else {
            task = new LoadInnerFeeListAsyncTask(activity, status, null, enterpriseId, null, LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeListAsyncTaskResult result) {
                // A null result shows an error and a non-success status is handled by
                // AsyncTaskUtils; in every case the controller still reloads and the loading
                // indicator is closed.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<InnerFeeVo> innerFeeList = result.getInnerFees();
                            controller.setInnerFeeData(innerFeeList);
                            // Without a statement id the fees are summed into the controller's
                            // totals; with one, only the ids are collected and the money total is
                            // left unchanged.
                            if (CollectionUtils.isNotEmpty(innerFeeList) && StringUtils.isEmpty(deliveryAccountsId)) {
                                //将费用ID和总金额累加
                                sumInnerFees();
                            } else if (CollectionUtils.isNotEmpty(innerFeeList) && StringUtils.isNotEmpty(deliveryAccountsId)) {
                                // Null entries and entries with empty ids are skipped, so the id
                                // list can be shorter than the fee list.
                                List<String> innerFeeIds = new ArrayList<>();
                                for (InnerFeeVo innerFeeVo : innerFeeList) {
                                    if (innerFeeVo != null && StringUtils.isNotEmpty(innerFeeVo.getId())) {
                                        innerFeeIds.add(innerFeeVo.getId());
                                    }
                                }
                                controller.setInnerFeeIds(innerFeeIds);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(activity, result, 6);
                            break;
                    }
                } else {
                    //加载失败提示
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_user_fail));
                }
                // Runs after the fee data is stored, so the controller's reload sees the new fee
                // list and ids.
                controller.loadingData();
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 累加
     */
    private void sumInnerFees() {
        // Sums money and collects ids of the controller's fee list, for example fees of 30 and 20
        // give a total of 50 and a count of 2; an empty list gives zero and a count of 0.
        List<String> ids = new ArrayList<>();
        BigDecimal innerFee = BigDecimal.ZERO;
        Collection<InnerFeeVo> innerFeeList = controller.getInnerFeeData();
        if (CollectionUtils.isNotEmpty(innerFeeList)) {
            for (InnerFeeVo innerFeeVo : innerFeeList) {
                // Each fee is expected to carry a non-null money value, since BigDecimal.add does
                // not accept null.
                innerFee = innerFee.add(innerFeeVo.getMoney());
                ids.add(innerFeeVo.getId());
            }
        }
        // All three results are stored before the totals are recomputed, because that step reads
        // the fee total and count from the controller.
        controller.setInnerFeeIds(ids);
        controller.setInnerFeeMoney(innerFee);
        controller.setPeiSongFeiYongCountNum(ids.size());
        //计算合计抵扣和配送实交
        controller.calculateHeJiDiKouAndPeiSongShiJiao();
    }

    /**
     * 计算合计抵扣（配送费用+费用+优惠+预收）、配送实交（今日收款-合计抵扣）
     */
    public void calculateHeJiDiKouAndPeiSongShiJiao() {
        // Does nothing until a report has been stored in the controller; every missing amount
        // counts as zero.
        DeliveryReportVo dayReportVo = controller.getDeliveryReportVo();
        if (dayReportVo != null) {
            BigDecimal innerFee = controller.getInnerFee();
            if (innerFee == null) {
                innerFee = BigDecimal.ZERO;
            }
            BigDecimal expressFee = dayReportVo.getFeeMoney();
            if (expressFee == null) {
                expressFee = BigDecimal.ZERO;
            }
            BigDecimal targetFee = dayReportVo.getDiscountMoney();
            if (targetFee == null) {
                targetFee = BigDecimal.ZERO;
            }
            BigDecimal difference = dayReportVo.getPreReceiptMoney();
            if (difference == null) {
                difference = BigDecimal.ZERO;
            }
            //合计抵扣=配送费用+费用+优惠+预收
            BigDecimal heJiDIKouValue = innerFee.add(expressFee).add(targetFee).add(difference);
            activityView.setHeJiDiKOuTextViewText(NumberFormatUtils.formatToSmartGroupThousandDecimal(heJiDIKouValue));
            // Both branches print the count followed by the same suffix, so a count of 0 is always
            // shown as "0笔".
            if (controller.getPeiSongFeiYongCountNum() != 0) {
                activityView.setPeiSongFeiYongCount(controller.getPeiSongFeiYongCountNum() + "笔");
            } else {
                activityView.setPeiSongFeiYongCount("0笔");
            }
            activityView.setPeiSongFeiYongTextViewText(NumberFormatUtils.formatToSmartGroupThousandDecimal(innerFee));
            BigDecimal peiSongShiJiaoValue = dayReportVo.getTodayReceiptMoney();
            // A zero of any scale, such as 0.00, is replaced by plain zero, so the later
            // subtraction and text use one form.
            if (peiSongShiJiaoValue == null || peiSongShiJiaoValue.compareTo(BigDecimal.ZERO) == 0) {
                peiSongShiJiaoValue = BigDecimal.ZERO;
            }
            //配送实交=今日收款-合计抵扣
            BigDecimal temp = peiSongShiJiaoValue.subtract(heJiDIKouValue);
            controller.setPeiSongShiJiao(temp);
            activityView.setPeiSongShiJiaoTextViewText(NumberFormatUtils.formatToGroupDecimal(temp));
        }
    }

    /**
     * 加载账户列表
     */
    public void loadAccountData() {
        // Accounts are requested in ascending creation order, so the lists built from them keep
        // that order.
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(activity, 0, null, null, LoadAccountListAsyncTask.createDateAscOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                // On success the list is stored here and in the controller, then turned into
                // pay-account lists; on failure the message goes to AsyncTaskUtils and no lists
                // are built.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        accountList = result.getAccount();
                        controller.setAccountList(accountList);
                        settingSelectorData(accountList);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(activity, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 配送日报，配送交账
     */
    public void loadingData() {
        LoadDeliveryReportAsyncTask task = null;
        // Uses the date filters already stored in the controller, so processIntent or
        // applyDateFilters must have run first.
        FieldFilter[] dateFieldFilters = controller.getDateFieldFilters();
        // This local copy from the controller picks the constructor; the callback below reads this
        // class's own isSave field instead.
        boolean isSave = controller.getIsSave();
        switch (mType) {
            case "pei_song_ri_bao":
                task = new LoadDeliveryReportAsyncTask(activity, false, dateFieldFilters);
                break;
            case "pei_song_jiao_zhang":
                // In saved-statement view the report is loaded by this id plus the filters; in the
                // saving state it is loaded by filters alone.
                String did = controller.getDeliveryAccountsId();
                if (isSave) {
                    //处于待保存状态
                    task = new LoadDeliveryReportAsyncTask(activity, isSave, dateFieldFilters);
                } else {
                    task = new LoadDeliveryReportAsyncTask(activity, did, dateFieldFilters);
                }
                break;
        }
        // Only the two known types create a task; any other value leaves task null here.
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryReportAsyncTaskResult>() {
            @Override
            public void action(LoadDeliveryReportAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (result.getDeliveryReportVo() != null) {
                            switch (mType) {
                                case "pei_song_ri_bao":
                                    DeliveryReportVo dayReportVo = result.getDeliveryReportVo();
                                    activityView.showPeiSongRiBaoInformation(dayReportVo); // 展示数据
                                    break;
                                case "pei_song_jiao_zhang":
                                    DeliveryReportVo jzReportVo = result.getDeliveryReportVo();
                                    activityView.showPeiSongJiaoZhangInformation(jzReportVo); // 展示数据
                                    controller.setDeliveryReportVo(jzReportVo);
                                    // When not saving, the range is reset to run from the report's
                                    // start to the "accounts_date" extra; setDateRange does not
                                    // reload in this state, so the report loads only once.
                                    if (!LogisticalDailyGeneralModel.this.isSave) {
                                        //设置时间
                                        startDate = jzReportVo.getStartDate();
                                        accountsDate = (Date) activity.getIntent().getSerializableExtra("accounts_date");
                                        controller.setStartTime(DateFormatUtils.format(startDate));
                                        controller.setEndTime(DateFormatUtils.format(accountsDate));
                                        setDateRange(startDate, accountsDate);
                                    }else{
                                        //将费用ID和总金额累加
                                        sumInnerFees();
                                    }
                                    activityView.showMeTheMoney(paidByCash, paidByWeChat, paidByAliPay);
                                    //判断如果是查看交账不要加载账号的数据
                                    if(deliveryAccountsId == null){
                                        //展示支付给各个该账号的金额
                                        loadAccountData();
                                    }
                                    break;
                            }
                        } else { // 没有数据展示无数据信息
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
                    default: // 加载失败
                        ToastUtils.showLocation("加载失败,请检查网络后重试");
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 加载配送费用申请审批设置，然后加载配送费用列表
     */
    public void loadingSettingData() {
        // First step of a chain: this setting, then the fee list, then the controller's reload, so
        // the fee query can use the setting's value.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(activity, Setting.Code.canApplyInnerFeeandApprove);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The flag is stored before loadInnerFeeList runs, because that method
                            // reads it to choose its filters.
                            controller.setCanApplyInnerFeeAndApprove(result.getSetting().getBooleanValue());
                            loadInnerFeeList(0);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(activity, result, 6);
                            break;
                    }
                } else {
                    //加载失败提示
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_user_fail));
                    // With no result the fee list is skipped and the controller reloads right
                    // away; a non-success status does not reload at all.
                    controller.loadingData();
                }
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 显示筛选时间的对话框
     */
    public void screenTimes() {
        // The pei_song_ri_bao mode opens a custom dialog with two time fields; the jiao_zhang mode
        // opens a single date picker for the end only.
        switch (mType) {
            case "pei_song_ri_bao":
                String stime = controller.getStartTime();
                String etime = controller.getEndTime();
                //创建弹出对话框
                dialog = new AlertDialog.Builder(activity).create();
                dialog.show();
                // Clearing these flags lets the dialog window take focus and show the keyboard.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
                //设置窗口宽度为手机屏幕的0.9
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // For example a screen width of 1080 gives a dialog width of 972.
                lp.width = (int) ((ScreenInfo.WIDTH) * 0.9);
                window.setAttributes(lp);
                //设置窗口位置
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                // The layout is set on the window after show(), since AlertDialog installs its own
                // content when it is shown.
                window.setContentView(R.layout.item_screen_date);
                window.setBackgroundDrawableResource(R.drawable.frame);
                //隐藏不需要的选项
                window.findViewById(R.id.tv_all).setVisibility(View.GONE);
                window.findViewById(R.id.layout_more).setVisibility(View.GONE);
                //设置选择时间
                startTimeView = (TextView) window.findViewById(R.id.txt_start_time);
                endTimeView = (TextView) window.findViewById(R.id.txt_end_time);
                confirmView = (TextView) window.findViewById(R.id.tv_ok);

                // The fields start from the controller's stored texts, which validateTimeRange
                // keeps up to date.
                startTimeView.setText(ObjectUtils.toString(stime));
                endTimeView.setText(ObjectUtils.toString(etime));

                // One listener serves all three views and routes by view id.
                startTimeView.setOnClickListener(screenClickListener);
                endTimeView.setOnClickListener(screenClickListener);
                confirmView.setOnClickListener(screenClickListener);
                break;
            case "pei_song_jiao_zhang":
                // The picker opens on the current end date, which is null in pei_song_ri_bao mode,
                // so this branch relies on the jiao_zhang setup in processIntent.
                DialogUtils.dateDialog(activity, endDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        // The start and the chosen date are compared as formatted strings; a
                        // chosen day equal to the start is accepted, an earlier one is rejected
                        // with a toast.
                        if (ObjectUtils.toString(DateFormatUtils.format(startDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(date))) <= 0) {
                            // In the saving state setDateRange also reloads the report, because
                            // isSave is true.
                            setDateRange(startDate, date);
                            controller.setEndTime(ObjectUtils.toString(DateFormatUtils.format(date)));
                            // The end is kept after a choice, so the next picker opens on it.
                            endDate = date;
                        } else {
                            ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Created as a field initializer, so it already exists when screenTimes attaches it to the
     * dialog views.
     */
    private View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txt_start_time:
                    showDatePicker(view);
                    break;
                case R.id.txt_end_time:
                    showDatePicker(view);
                    break;
                case R.id.tv_ok:
                    // 比较选择的开始时间与结束时间大小
                    if (validateTimeRange(startTimeView)) {
                        try {
                            // Only the day part of the stored texts is parsed; an end on today
                            // becomes the present time, so all of today so far counts. If parsing
                            // fails, the range is not changed, yet the dialog still closes.
                            Date end = DateUtils.parseDate(controller.getEndTime(), "yyyy-MM-dd");
                            setDateRange(DateUtils.parseDate(controller.getStartTime(), "yyyy-MM-dd"), DateUtils.isSameDay(end, DateUtils.now()) ? DateUtils.now() : end);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dialog.cancel(); // 关闭窗口
                    } else {
                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info); // 内容为：开始时间需早于结束时间
                    }
                    break;
            }
        }
    };

    //读取Intent参数并初始化
    public void processIntent(Intent intent) {
        // Must run before any load or dialog, because those switch on mType; a missing "type"
        // extra leaves mType null.
        mType = intent.getStringExtra("type");
        controller.setType(mType);

        deliveryAccountsId = intent.getStringExtra("id");

        // The controller gets the id only when present; this class keeps null, which later means
        // "new statement".
        if (deliveryAccountsId != null) {
            controller.setDeliveryAccountsId(deliveryAccountsId);
        }

        // Extra keys are used exactly as written; a missing key leaves the matching amount null.
        paidByCash = (BigDecimal) intent.getSerializableExtra("paid_bay_cash");
        paidByWeChat = (BigDecimal) intent.getSerializableExtra("paid_by_weChat");
        paidByAliPay = (BigDecimal) intent.getSerializableExtra("paid_by_aliPay");

        //拿取四个值
        String id = intent.getStringExtra("cash_id");
        String weiXin_id = intent.getStringExtra("wei_xin_id");
        String zhBao_id = intent.getStringExtra("zhi_fu_bao_id");
        // The status extra is passed on unchanged; this class does not use it itself.
        DeliveryAccounts.Status status = (DeliveryAccounts.Status) intent.getSerializableExtra("status");

        controller.setDeliverAccountStatus(status);

        controller.setWeiXinAndZhiFuBaoId(id, weiXin_id, zhBao_id);
        controller.setTheMoney(paidByCash, paidByWeChat, paidByAliPay);

        startDate = null;
        // 时间选择对话框组件、配送日报业务处理
        switch (mType) {
            case "pei_song_ri_bao":
                activityView.setTitleText("配送日报"); // 设置标题
                // The range runs from 00:00 today to the present moment; since the end is today,
                // applyDateFilters keeps its exact time.
                startDate = DateUtils.getFirstSecondOfTheDay(DateUtils.now()); // 获得当天的开始时间
                controller.setStartDate(startDate);
                String stime = DateFormatUtils.format(startDate);
                controller.setStartTime(stime);
                String etime = DateFormatUtils.format(DateUtils.now());
                controller.setEndTime(etime);
                // 应用日期过滤器
                applyDateFilters(startDate, DateUtils.now());
                activityView.hidePirntView();
                activityView.hideConfirmButton();
                activityView.showSelectTimeButton();
                activityView.closeClickAble(R.id.tv_line3_right);
                break;
            case "pei_song_jiao_zhang":
                // 时间选择对话框组件、配送交账业务处理
                activityView.setTitleText("配送交账"); // 设置标题
                // The start comes from the previous statement's date; one millisecond is added so
                // that moment, which the previous statement already covers, is left out, for
                // example 18:00:00.000 becomes 18:00:00.001.
                startDate = (Date) intent.getSerializableExtra("accounts_date");
                if (startDate == null) {
                    startDate = new Date(1900); // 设置为一个很早的时间
                } else {
                    // 得到最后一次交账时间，并设置其为毫秒+1
                    Calendar cld = Calendar.getInstance();
                    cld.setTime(startDate);
                    cld.add(Calendar.MILLISECOND, 1);
                    startDate = cld.getTime();
                }
                // Both texts include hours and minutes, unlike the pei_song_ri_bao mode, which
                // uses the default format.
                stime = DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDdHhMm);
                endDate = DateUtils.now(); // 获得现在时间

                etime = DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDdHhMm);
                isSave = intent.getBooleanExtra("is_save", false);
                controller.setIsSave(isSave);
                controller.setStartDate(startDate);
                controller.setStartTime(stime);
                controller.setEndTime(etime);
                // In the saving state the full start-to-now range filters the report; otherwise
                // only an end filter at the start instant is set, and the range is replaced once
                // the report arrives.
                if (isSave) {
                    // 待保存状态：按开始和结束时间设置过滤条件
                    applyDateFilters(startDate, endDate);
                } else {
                    //已交账：只按结束时间过滤
                    activityView.closeClickAble(R.id.tv_line3_right);
                    // This branch fills only the report's static filters and the controller's date
                    // filters; the delivery order filters and shown dates wait for setDateRange in
                    // the loadingData callback.
                    LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(PrincipalUtils.getId(activity));
                    LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(startDate.getTime());
                    FieldFilter[] fieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
                    controller.setDateFieldFilters(fieldFilters);
                }
                // Only in the saving state can the user confirm or change the range; the print
                // button is hidden in both states.
                if (isSave) {
                    //待保存状态：显示确认和选择时间按钮
                    activityView.setConfirmButtonVisibility(View.VISIBLE);
                    activityView.setSelectTimeButtonVisibility(View.VISIBLE);
                    activityView.setPrintButtonVisibility(View.GONE);
                } else {
                    activityView.setConfirmButtonVisibility(View.INVISIBLE);
                    activityView.setSelectTimeButtonVisibility(View.GONE);
                    activityView.setPrintButtonVisibility(View.GONE);
                }
                break;
        }
    }

    //创建交账账号的下拉框
    public void settingSelectorData(List<Account> accountList) {
        //按是否分账户交款生成交账账户列表
        if (controller != null && controller.getDeliveryReportVo().getIsGroupAccountMoney() != null
                && BooleanUtils.isTrue(controller.getDeliveryReportVo().getIsGroupAccountMoney()) && !NumberUtils.isNotZero(controller.getInnerFee())) {
            if (CollectionUtils.isNotEmpty(accountList)) {
                List<HandOverPayAccounts> cashAccounts = new ArrayList<>();
                List<HandOverPayAccounts> selectAccountsList = new ArrayList<>();
                for (Account account : accountList) {
                    //判断账户类型
                    if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash) && account != null
                            && StringUtils.isNotEmpty(account.getName()) && account.getType().equals(Account.Type.cash)) {
                        HandOverPayAccounts payAccounts = new HandOverPayAccounts();
                        payAccounts.setId(account.getId());
                        payAccounts.setName(account.getName());
                        //如果是默认现金，将数据放入已选现金账户中显示
                        if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash) && account.getName().equals("现金")) {
                            BigDecimal cashTotal = controller.getCashTotal();
                            controller.setSelectAccountMoneyTotal(cashTotal);
                            if (controller.getDeliveryReportVo().getAccountMoney() != null) {
                                payAccounts.setPayMoney(controller.getDeliveryReportVo().getAccountMoney());
                            } else {
                                payAccounts.setPayMoney(BigDecimal.ZERO);
                            }
                            selectAccountsList.add(payAccounts);
                        }
                        //如果是支付宝账号，将数据放入已选现金账户中显示
                        if (account.getName().equals("支付宝")) {
                            if (controller.getDeliveryReportVo().getAlipayMoney() != null) {
                                payAccounts.setPayMoney(controller.getDeliveryReportVo().getAlipayMoney());
                            } else {
                                payAccounts.setPayMoney(BigDecimal.ZERO);
                            }
                            selectAccountsList.add(payAccounts);
                        }
                        //如果是微信账号，将数据放入已选现金账户中显示
                        if (account.getType().equals(Account.Type.cash) && account.getName().equals("微信")) {
                            if (controller.getDeliveryReportVo().getWechatPayMoney() != null) {
                                payAccounts.setPayMoney(controller.getDeliveryReportVo().getWechatPayMoney());
                            } else {
                                payAccounts.setPayMoney(BigDecimal.ZERO);
                            }
                            selectAccountsList.add(payAccounts);
                        }
                        // Every account that passed the type and name check goes into the full
                        // list, whether selected or not.
                        cashAccounts.add(payAccounts);
                    }
                }
                // Both lists are replaced in the controller only when the account list is
                // non-empty; an empty list leaves the previous lists.
                controller.setCashAccountList(cashAccounts);
                controller.setSelectAccountsList(selectAccountsList);
            }
        } else {
            if (CollectionUtils.isNotEmpty(accountList)) {
                List<HandOverPayAccounts> cashAccounts = new ArrayList<>();
                List<HandOverPayAccounts> selectAccountsList = new ArrayList<>();
                for (Account account : accountList) {
                    //判断账户类型
                    if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash) && account != null
                            && StringUtils.isNotEmpty(account.getName()) && (account.getName().equals("现金") || account.getName().equals("微信") || account.getName().equals("支付宝"))) {
                        HandOverPayAccounts payAccounts = new HandOverPayAccounts();
                        payAccounts.setId(account.getId());
                        payAccounts.setName(account.getName());

                        //如果是默认账号，将数据放入已选中显示
                        if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                            BigDecimal cashTotal = controller.getCashTotal();
                            payAccounts.setPayMoney(cashTotal);
                            selectAccountsList.add(payAccounts);
                            controller.setSelectAccountMoneyTotal(cashTotal);
                        }
                        cashAccounts.add(payAccounts);
                    }
                }
                controller.setCashAccountList(cashAccounts);
                controller.setSelectAccountsList(selectAccountsList);
            }
        }
    }
}
