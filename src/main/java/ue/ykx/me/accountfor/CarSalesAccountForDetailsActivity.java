/*
 * Shows a salesman's truck-sale settlement for a date range and either submits a new hand-over or
 * confirms an existing one; the "id" intent extra picks the mode (absent means new). onCreate
 * resolves the salesman, initView sets the range and loads the truck-sale report, and two chains
 * of async calls then meet in shared fields: loadData leads to refreshView and calculateTotal, and
 * in new mode to loadAccountData and settingSelectorData, while loadingSettingData leads to
 * loadInnerFees and updateInnerFeeSummary. Either chain may finish first, so each recomputes
 * totals with whatever the other has left in truckSaleReport, innerFeeTotal and accountList.
 * Filters are values written into static FieldFilter objects of the task classes, so every method
 * that builds filters shares and overwrites them. Submitting checks the data, checks the account
 * split against payableTotal, asks for confirmation, saves, and can then print before finishing.
 */
package ue.ykx.me.accountfor;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmHandOverAccountsAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.SaveHandOverAccountsAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadClearReceiptListAsyncTask;
import ue.core.report.asynctask.LoadPreReceiptReceiptListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadClearReceiptListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadPreReceiptReceiptListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.BackPressListener;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity;
import ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.report.DayReceiptActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.PrintManager;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.ToastUtils;

/**
 * 车销账在线交账页
 */
public class CarSalesAccountForDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Start of the range. initView sets it from the "begin_date" extra plus one millisecond, or to
	 * a Date 1900 ms after the epoch when no extra is given. In view mode refreshView replaces it
	 * with the report's start date.
	 */
	private Date beginDate;// 开始时间
	private TextView startTimeText, endTimeText;// 开始时间，结束时间
	private TextView dateText;// 显示 < 时间 > 控件
	/**
	 * Starts as the last second of today. The time picker moves it to the chosen day, and
	 * submitHandOverAccounts sends the last second of that day as the end of the hand-over. In
	 * view mode refreshView sets it to the "begin_date" extra.
	 */
	private Date selectedEndDate;// 交账结束时间，确定后不改
	/**
	 * Text forms of the range. onClick passes them to every detail screen, printing uses them, and
	 * the confirm dialog quotes endDateText. validateDateRange and the time picker keep them in
	 * step with the dates.
	 */
	private String beginDateText, endDateText;// 开始时间，结束时间
	private TextView todayShippedNum;// 今日发货数量
	private TextView todayShippedMoney;// 今日发货金额
	private TextView returnedNum;// 退货数量
	private TextView returnedMoney;// 退货金额
	private TextView discountNum;// 折扣数量
	private TextView discountMoney;// 折扣金额
	private TextView pr;// 拜访客户PR
	private TextView billingPr;// 开单客户PR
	private TextView todayReceiptNum;// 今日回款数量
	private TextView todayReceiptMoney;// 今日回款金额
	private TextView cashSettlementNum;// 现金结算
	private TextView cashSettlementMoney;
	private TextView insteadNum;// 代客回款
	private TextView insteadMoney;
	private TextView feeNum;// 费用
	private TextView feeMoney;
	private TextView innerFeeNum;// 内部费用
	private TextView innerFeeMoney;
	private TextView receiptDiscountNum;// 折让
	private TextView receiptDiscountMoney;
	private TextView preReceiptDeductibleNum;// 可抵定金
	private TextView preReceiptDeductibleMoney;
	private TextView preReceiptNum;// 预收（新）
	private TextView preReceiptMoney;
	private TextView todayArrearsMoney;// 今日欠款
	private TextView historyArrearsMoney;// 历史欠款
	private TextView myQty;// 本车库存
	private TextView myMidQty;// 本车库存
	private TextView myLuQty;// 本车库存
	private TextView settleAccountsMoney;// 本次交账货款
	private TextView amountToDeductions;// 各项抵扣总金额
	private TextView carSalesPayIn;// 货款应交金额
	private TextView payInMode1Name, payInMode1Money;// 各方式缴款名称和金额
	private TextView payInMode2Name, payInMode2Money;
	private TextView payInMode3Name, payInMode3Money;
	private TextView payInMode4Name, payInMode4Money;
	/**
	 * Wraps the main layout. loadData uses it to show a retry view when loading fails.
	 */
	private LoadErrorViewManager loadErrorView;
	/**
	 * The loaded summary. It stays null until loadData succeeds, and calculateTotal, printing and
	 * the confirm check all depend on it.
	 */
	private TruckSaleReportVo truckSaleReport;// 车销账单
	/**
	 * Sum of the inner fees that count toward deductions. It is set by updateInnerFeeSummary in
	 * new mode, from the report in view mode, or by the inner fee picker. A non-zero value also
	 * turns off the multi-account defaults in settingSelectorData.
	 */
	private BigDecimal innerFeeTotal; // 内部费用总金额
	/**
	 * Filled from string resources in initView before any formatting runs. The format helpers
	 * append these texts to numbers.
	 */
	private String rmbSymbol, percentSign, penUnit;// 人民币，百分号，支
	/**
	 * fieldFilters holds the truck-sale report query that loadData sends. rangeFieldFilters holds
	 * the date-only billing filters from buildBillingFilters. Both arrays point to shared static
	 * filter objects, so a later build also changes what an earlier array holds.
	 */
	private FieldFilter[] fieldFilters, rangeFieldFilters;
	/**
	 * Set to true only after a save succeeds with printing turned on. printReport and
	 * onActivityResult then finish the activity after the print attempt. A manual print resets it
	 * to false.
	 */
	private boolean finishAfterPrint = false;// 打印完成后完成交账

	/**
	 * These lists are filled by the async loaders that applyDateRange starts, and they are handed
	 * to the printer. If a load has not finished or did not succeed, the list keeps its old value,
	 * which may be null.
	 */
	private List<SaleTotalOrderVo> saleTotalOrders;
	private List<ReceiptTotalOrderVo> receiptTotalOrders;
	private List<SaleGoodsVo> saleGoods;
	private List<SaleGoodsVo> giftGoods;
	private List<PreReceiptVo> preReceipts;

	/**
	 * Shows the account split picker. It is created in initView and used by showAccountSelector.
	 */
	private SelectAccountManager selectAccountManager;
	/**
	 * Set in onCreate from the login, or from extras for the management app. Both stay null for
	 * any other login, and they must be set before initView because initView already starts
	 * queries with salesmanId.
	 */
	private String salesmanId, salesmanName;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Recreated on every initView and put into the drawer's container by initGoodsFragment.
	 */
	private GoodsDataListFragment goodsDataListFragment;
	/**
	 * While this is non-null, onKeyDown hands the back key to it instead of the default handling.
	 */
	private BackPressListener backPressListener;

	/**
	 * Inner fees from loadInnerFees or from the fee picker. The picker receives the current
	 * collection so it can show the current choice.
	 */
	private Collection<InnerFeeVo> innerFees;

	private Dialog dialog;// 日期选择弹出框
	private TextView cashSettlementOrderNum,cashSettlementOrderMoney;// 现金结算订单追加
	private TextView cleanUpDefaultsOrder,cleanUpDefaultsOrderMoney;// 代客回款（含现金和还款）
	private TextView customerCostNum,customerCostMoney;// 客户费用
	
	private TextView settleAccountsReceivesMoney;// 结算应收
	private TextView makeCollectionsDiscountNum,makeCollectionsDiscountMoney;// 结算应收的折让
	private TextView advanceDeductionNum,advanceDeductionMoney;// 可抵预收，包含代客预收回款的金额

	private TextView customerInventory;// 客户库存
	
	/**
	 * settingSelectorData rebuilds both lists. allPayAccounts holds every cash account;
	 * selectedPayAccounts holds the default choice or the user's split, and it is printed and sent
	 * to the picker.
	 */
	private List<HandOverPayAccounts> allPayAccounts,selectedPayAccounts;// 全部选择的支付方式，已选择的支付方式
	/**
	 * Sum of the selected accounts' pay money. showAccountSelector compares it with payableTotal
	 * before it allows the submit.
	 */
	private BigDecimal accountPayTotal = BigDecimal.ZERO;// 交账支付方式的金额汇总
	/**
	 * IDs of the inner fees that go with the hand-over. Submit and confirm convert it to an array,
	 * or pass null when it is empty.
	 */
	private ArrayList<String> innerFeeIds;// 内部费用Id集合
	/**
	 * Computed only by calculateTotal as settlement receivable plus pre-receipt receipts. A chosen
	 * account split must add up to exactly this amount.
	 */
	private BigDecimal payableTotal = BigDecimal.ZERO;// 可交账货款总金额
	/**
	 * One map per paying account, with the keys "accountId" and "accounts_money". These maps are
	 * what submit and confirm send to the server.
	 */
	private List<Map<String,String>> payAccountMaps;//已选择支付账户数据

	private DrawerLayout drawerLayout;

	private SelectFeeManager selectFeeManager;// 费用

	private TextView confirmButton;// 交账提交按钮

	/**
	 * Set from a server setting in loadingSettingData. It picks which preset filter loadInnerFees
	 * uses and is passed on to the inner fee picker.
	 */
	private boolean canApplyInnerFee = false;// 能否进行费用申请和批复

	/**
	 * Loaded by loadAccountData in new mode only. settingSelectorData does nothing while it is
	 * empty.
	 */
	private List<Account> accountList;// 支付方式数据集

	/**
	 * 格式化计数
	 */
	private String formatCount(Integer num) {
		// Count plus unit text; for example, 5 becomes the formatted "5" followed by penUnit.
		// penUnit must already be loaded by initView.
		return new StringBuilder()
				.append(NumberFormatUtils.formatToInteger(num)).append(penUnit)
				.toString();
	}

	/**
	 * @Title: applyDateRange
	 * @Description: 应用时间范围
	 */
	private void applyDateRange(Date begin, Date end) {
		// Both formatted dates must be non-empty before the label and the report query change. The
		// same formatted day shows once; different days show as "begin至end".
		if (StringUtils.isNotEmpty(DateFormatUtils.format(begin))
				&& StringUtils.isNotEmpty(DateFormatUtils.format(end))) {
			if (DateFormatUtils.format(begin).equals(DateFormatUtils.format(end))) {
				dateText.setText(ObjectUtils.toString(DateFormatUtils
						.format(begin)));
			} else {
				dateText.setText(ObjectUtils.toString(DateFormatUtils
						.format(begin))
						+ "至"
						+ ObjectUtils.toString(DateFormatUtils.format(end)));
			}
			// Only new mode reloads the report here. refreshView calls this method again in view
			// mode, and skipping loadData there prevents a load loop.
			applyTruckSaleFilters(begin, end);
			if(StringUtils.isEmpty(getIntent().getStringExtra("id"))){
				loadData();
			}
		}
		// 货品数据界面
		rangeFieldFilters = buildBillingFilters(begin, end);
		loadSaleGoods(salesmanId, buildBillingFilters(begin, end));
		loadGiftGoods(salesmanId, buildBillingFilters(begin, end));
		// Billing orders, clear receipts and pre-receipts are loaded only for the salesman app
		// login. Those lists stay null for other logins and are printed that way.
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)){
			loadBillingTotalOrders(salesmanId, buildBillingFilters(begin, end));
			loadClearReceipts(salesmanId, buildBillingFilters(begin, end));
			loadPreReceipts(salesmanId, buildBillingFilters(begin, end));
		}
	}
	
	/**
	 * @Title: applyTruckSaleFilters
	 * @Description: 设置车销报表的过滤条件
	 */
	private void applyTruckSaleFilters(Date begin, Date end) {
		// Writes the salesman and a whole-day window into the report task's static filters. For
		// example, begin on day D and end on day E become D at its first second to E at its last
		// second, so both end days are fully covered.
		LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter
				.setValue(salesmanId);
		LoadTruckSaleReportAsyncTask.startDateFieldFilter
				.setValue(DateUtils.getFirstSecondOfTheDay(begin).getTime());
		LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(
						DateUtils.getLastSecondOfTheDay(end).getTime());
		LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter.setValue(true);
		// The array keeps references to the shared static filters, so any later change to these
		// objects also changes this query.
		fieldFilters = new FieldFilter[] {
				LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
				LoadTruckSaleReportAsyncTask.startDateFieldFilter,
				LoadTruckSaleReportAsyncTask.endDateFieldFilter,
				LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter };
	}

	/**
	 * 格式化百分比
	 */
	private String formatPercent(Object percent) {
		// Appends percentSign to the decimal text, for example a value of 75 is shown as the
		// formatted 75 followed by the sign.
		return new StringBuilder()
				.append(NumberFormatUtils.formatToDecimal(percent))
				.append(percentSign).toString();
	}

	/**
	 * 格式化金额，带¥，大于一万时末尾“万”补小
	 */
	private SpannableStringBuilder formatMoney(BigDecimal money) {
		String rmbText = new StringBuilder()
				.append(rmbSymbol)
				.append(NumberFormatUtils
						.formatToSmartGroupThousandDecimal(money)).toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(rmbText);
		// 如果大于一万，末尾“万”补小
		if (rmbText.contains(getString(R.string.ten_thousand))) {
			ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 开单订单数据
	 */
	private void loadBillingTotalOrders(String saleman_id,FieldFilter[] fieldFilters) {
		// Runs in the background. The callback keeps the orders only on success; a failure is only
		// logged, and a null result leaves the previous list in place.
		LoadBillingTotalOrderListAsyncTask task = new LoadBillingTotalOrderListAsyncTask(this, 0, null, null, saleman_id, true, null, fieldFilters, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalOrderListAsyncTaskResult>() {

			@Override
			public void action(LoadBillingTotalOrderListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						saleTotalOrders = result.getSaleTotalOrderVos();
						break;
					default:
						LogUtils.i("saleOrderData",ObjectUtils.toString(result.getStatus()));
						break;
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * 回款订单数据
	 */
	private void loadClearReceipts(String saleman_id,FieldFilter[] fieldFiltes) {
		// Same pattern as the billing orders: success stores the receipts for printing, and any
		// other status is logged and otherwise ignored.
		LoadClearReceiptListAsyncTask task = new LoadClearReceiptListAsyncTask(this, 0, null, saleman_id, null, fieldFiltes, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadClearReceiptListAsyncTaskResult>() {

			@Override
			public void action(LoadClearReceiptListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						receiptTotalOrders = result.getReceiptTotalOrderVos();
						break;
					default:
						LogUtils.i("receiptData",ObjectUtils.toString(result.getStatus()));
						break;
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * 货品数据
	 */
	private void loadSaleGoods(String saleman_id,FieldFilter[] fieldFiltes) {
		// Loads sold goods in the truck-sale list mode. loadGiftGoods uses the same task with the
		// gift list type and stores into a separate field.
		LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(this, 0, null, saleman_id, LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE, null, fieldFiltes, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {

			@Override
			public void action(LoadSaleGoodsListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						saleGoods = result.getSaleGoodsVos();
						break;
					default:
						LogUtils.i("goodsData",ObjectUtils.toString(result.getStatus()));
						break;
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * 赠品数据
	 */
	private void loadGiftGoods(String saleman_id,FieldFilter[] fieldFiltes) {
		// Gift goods use the same task class in a different list mode, so saleGoods and giftGoods
		// never overwrite each other.
		LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(this, 0, null, saleman_id, LoadSaleGoodsListAsyncTask.LISTTYPE_FORGIFT, null, fieldFiltes,
				null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {

			@Override
			public void action(LoadSaleGoodsListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						giftGoods = result.getSaleGoodsVos();
						break;
					default:
						LogUtils.i("goodsData",ObjectUtils.toString(result.getStatus()));
						break;
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * 预收数据
	 */
	private void loadPreReceipts(String saleman_id,FieldFilter[] fieldFiltes) {
		// Pre-receipt records for printing. A status other than success only writes a log line.
		LoadPreReceiptReceiptListAsyncTask task = new LoadPreReceiptReceiptListAsyncTask(this, 0, null, saleman_id, null, fieldFiltes, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptReceiptListAsyncTaskResult>() {

			@Override
			public void action(LoadPreReceiptReceiptListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						preReceipts = result.getPreReceiptVos();
						break;
					default:
						LogUtils.i("preReceiptData",ObjectUtils.toString(result.getStatus()));
						break;
					}
				}
			}
		});
		task.execute();
	}
	
	/**
	 * @Title: buildBillingFilters
	 * @Description: 根据时间范围应用过滤器
	 */
	private FieldFilter[] buildBillingFilters(Date beginDate, Date endDate) {
		// Writes whole-day bounds into the billing task's static start and end filters and returns
		// both. Every caller gets the same two objects, so the last call decides the values all of
		// them see.
		LoadBillingTotalOrderListAsyncTask.startDateFieldFilter
				.setValue(DateUtils.getFirstSecondOfTheDay(beginDate).getTime());
		LoadBillingTotalOrderListAsyncTask.endDateFieldFilter
				.setValue(DateUtils.getLastSecondOfTheDay(endDate).getTime());
		return new FieldFilter[] {
				LoadBillingTotalOrderListAsyncTask.startDateFieldFilter,
				LoadBillingTotalOrderListAsyncTask.endDateFieldFilter };
	}

	/**
	 * 校验开始时间不晚于结束时间，通过后记录时间范围
	 */
	private boolean validateDateRange(TextView view) {
		// Compares the texts as strings. For zero-padded yyyy-MM-dd texts this order matches date
		// order, for example "...-09" sorts before "...-10".
		String startText = startTimeText.getText().toString();
		String endText = endTimeText.getText().toString();
		int compare = startText.compareTo(endText);
		// The toast depends on which field was just edited: the start rule when the start field
		// changed, the end rule otherwise. Equal dates pass.
		if (view.equals(startTimeText)) {
			if (compare > 0) {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				return false;
			}
		} else if (compare > 0) {
			ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
			return false;
		}
		// The range texts are updated only when the check passes, so a rejected pick leaves the
		// old range in effect.
		beginDateText = startText;
		endDateText = endText;
		return true;
	}

	/**
	 * 弹出日期选择框，选择后校验时间范围
	 */
	private void showDatePicker(View view) {
		try {
			// Before the picker opens, the view's tag is set to the last-second millis of the date
			// in the field, as a string. If the text does not parse, the stack trace is printed
			// and the tag is left unchanged.
			view.setTag("" + DateUtils.getLastSecondOfTheDay(view.getId() == R.id.txt_start_time
					? DateUtils.parseDate(ObjectUtils.toString(startTimeText.getText()), "yyyy-MM-dd")
					: DateUtils.parseDate(ObjectUtils.toString(endTimeText.getText()), "yyyy-MM-dd")).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
			@Override
			public void onClick(Date date, TextView textView) {
				// Inside the picker callback the tag is stored as a Long, not a string. The new
				// text is checked against the other field right away.
				textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
				textView.setText(DateFormatUtils.format(date));
				validateDateRange(textView);
			}
		});
	}

	/**
	 * @Title: loadInnerFees
	 * @Description: 加载内部费用
	 */
	private void loadInnerFees(int pageNo) {
		LoadInnerFeeListAsyncTask task;
		// A saved hand-over loads its own fees by ID. A new one queries by salesman, and
		// canApplyInnerFee chooses the preset filter, which is why this method runs only after
		// loadingSettingData has that flag.
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
			// 交账单，用交账单ID
			task = new LoadInnerFeeListAsyncTask(CarSalesAccountForDetailsActivity.this, pageNo, null, getIntent().getStringExtra("id"), null);
		} else {
			if (canApplyInnerFee) {
				// 有费用申请并审批权限的按人查已审批
				task = new LoadInnerFeeListAsyncTask(CarSalesAccountForDetailsActivity.this, pageNo, null, salesmanId, null,
						LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, null);
			} else {
				// 无费用申请并审批权限的按人查已提交
				task = new LoadInnerFeeListAsyncTask(CarSalesAccountForDetailsActivity.this, pageNo, null, salesmanId, null,
						LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, null);
			}
		}
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {

			@Override
			public void action(LoadInnerFeeListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						innerFees = result.getInnerFees();
						// New mode with fees rebuilds the totals and labels through
						// updateInnerFeeSummary. View mode with fees only collects the non-empty
						// IDs for confirmHandOver, because the report already holds the money. An
						// empty result leaves innerFeeIds as it was.
						if (CollectionUtils.isNotEmpty(innerFees)
								&& StringUtils.isEmpty(getIntent()
										.getStringExtra("id"))) {
							updateInnerFeeSummary();
						} else if (CollectionUtils.isNotEmpty(innerFees)
								&& StringUtils.isNotEmpty(getIntent()
										.getStringExtra("id"))) {
							innerFeeIds = new ArrayList<String>();
							for (InnerFee fee : innerFees) {
								if (fee != null
										&& StringUtils.isNotEmpty(fee.getId())) {
									innerFeeIds.add(fee.getId());
								}
							}
						}
						break;
					default:
						AsyncTaskUtils.handleMessage(
								CarSalesAccountForDetailsActivity.this, result,
								6);
						break;
					}
				} else {
					ToastUtils
							.showShort(AsyncTaskUtils
									.getMessageString(
											CarSalesAccountForDetailsActivity.this,
											result, R.string.loading_user_fail));
				}
				// Runs on every outcome, so the loading indicator shown during setup is always
				// closed.
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 初始化点击监听器
	 */
	private void initClick() {
		// 添加摘要点击监听器
		setViewClickListener(R.id.layout_today_shipped, this);// 今日发货
		setViewClickListener(R.id.layout_order_receipts, this);// 订单回款
		setViewClickListener(R.id.layout_today_arrears, this);// 今日欠款
		setViewClickListener(R.id.layout_my_qty, this);// 本车库存
		setViewClickListener(R.id.layout_routes_playback, this);// 轨迹回放
		
		setViewClickListener(R.id.iv_time_select, this);// 时间选择按钮
		setViewClickListener(R.id.tv_confirm, this);// 确定交账
		setViewClickListener(R.id.iv_print, this);// 打印按钮
		setViewClickListener(R.id.txt_goods_info_list, this);// 货品数据
		setViewClickListener(R.id.tv_customer_inventory, this);// 客户库存
		// The inner fee row can be clicked only in new mode, so the fees of a saved hand-over stay
		// fixed.
		if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			setViewClickListener(R.id.tr_inner_fee, this);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		penUnit = getString(R.string.pen);
		rmbSymbol = getString(R.string.rmb_tab);
		percentSign = getString(R.string.per_cent);
		loadErrorView = new LoadErrorViewManager(this,
				findViewById(R.id.layout_main));

		selectFeeManager = new SelectFeeManager(this);

		// 初始化选择账户管理类
		selectAccountManager = new SelectAccountManager(this);

		setTitle(R.string.car_sales_account_for);
		// By default the hand-over ends at the last second of today, until the time picker changes
		// it.
		selectedEndDate = DateUtils.getLastSecondOfToday();
		findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);// 时间图标默认显示，打印按钮默认隐藏
		findViewById(R.id.iv_print).setVisibility(View.GONE);

		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setVisibility(View.VISIBLE);

		beginDate = (Date) getIntent().getSerializableExtra("begin_date");
		// 没有传开始时间时从最早时间开始
		if (beginDate == null) {
			// With no previous hand-over, the range starts almost at the epoch, so every earlier
			// record is included.
			beginDate = new Date(1900);
		} else {
			// 开始时间加1毫秒，不包含上次交账时间
			Calendar start = Calendar.getInstance();
			start.setTime(beginDate);
			// For example, a previous hand-over at time T makes the range start at T plus 1 ms, so
			// records at exactly T are not counted twice.
			start.add(Calendar.MILLISECOND, 1);
			beginDate = start.getTime();
		}
		beginDateText = DateFormatUtils.format(beginDate);

		endDateText = DateFormatUtils.format(DateUtils.now());

		showBackKey();

		// The views must be found before applyDateRange below writes dateText and before
		// refreshView fills the labels.
		findSummaryViews();

		initClick();

		// 未传id是新交账，传id是查看
		if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			// New mode uses the range up to now. This starts the report load and the goods loads,
			// and the button text becomes submit.
			applyDateRange(beginDate, DateUtils.now());
			confirmButton.setText(getString(R.string.submit));
		} else {
			// View mode can print but cannot change the range. The inner fee label is greyed and
			// has its background removed to match its disabled click.
			findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_time_select).setVisibility(View.GONE);
			TextView tv_inner_fee = (TextView) findViewById(R.id.tv_inner_fee);
			tv_inner_fee.setTextColor(getResources().getColor(
					R.color.selected_gray));
			tv_inner_fee.setBackgroundResource(0);
			confirmButton.setText(getString(R.string.confirm));
			
			// A salesman login cannot confirm a saved hand-over, so the button is hidden but still
			// takes up its space.
			if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)){
				confirmButton.setVisibility(View.INVISIBLE);
			}
			
			// The view query uses the salesman, the truck-sale flag and an end filter at the last
			// second of the "begin_date" extra. That extra is the end of the saved hand-over here.
			// The end filter is the shared billing filter, so a later buildBillingFilters call
			// rewrites it.
			LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter
					.setValue(salesmanId);
			LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter.setValue(true);
			LoadBillingTotalOrderListAsyncTask.endDateFieldFilter
					.setValue(DateUtils
							.getLastSecondOfTheDay(
									(Date) getIntent().getSerializableExtra(
											"begin_date")).getTime());
			fieldFilters = new FieldFilter[] {
					LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
					LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter,
					LoadBillingTotalOrderListAsyncTask.endDateFieldFilter };
			loadData();
		}

		// Created in both modes, after the summary views and queries are set up.
		initGoodsFragment();
	}

	/**
	 * 查找摘要数据控件
	 */
	private void findSummaryViews() {
		dateText = (TextView) findViewById(R.id.txt_date);
		todayShippedNum = (TextView) findViewById(R.id.txt_today_shipped_num);
		todayShippedMoney = (TextView) findViewById(R.id.txt_today_shipped_money);
		returnedNum = (TextView) findViewById(R.id.txt_returned_num);
		returnedMoney = (TextView) findViewById(R.id.txt_returned_money);
		discountNum = (TextView) findViewById(R.id.txt_discount_num);
		discountMoney = (TextView) findViewById(R.id.txt_discount_money);
		pr = (TextView) findViewById(R.id.txt_pr);
		billingPr = (TextView) findViewById(R.id.txt_billing_pr);
		todayReceiptNum = (TextView) findViewById(R.id.txt_today_rec_num);
		todayReceiptMoney = (TextView) findViewById(R.id.txt_today_rec_money);
		cashSettlementNum = (TextView) findViewById(R.id.txt_cash_settlement_num);
		cashSettlementOrderNum = (TextView) findViewById(R.id.txt_cash_settlement_order_num);// 现金结算订单
		cashSettlementMoney = (TextView) findViewById(R.id.txt_cash_settlement_money);
		cashSettlementOrderMoney = (TextView) findViewById(R.id.txt_cash_settlement_order_money);
		insteadNum = (TextView) findViewById(R.id.txt_instead_num);
		cleanUpDefaultsOrder = (TextView) findViewById(R.id.txt_clean_up_defaults_order);
		insteadMoney = (TextView) findViewById(R.id.txt_instead_money);
		cleanUpDefaultsOrderMoney = (TextView) findViewById(R.id.txt_clean_up_defaults_order_money);
		feeNum = (TextView) findViewById(R.id.txt_fee_num);
		feeMoney = (TextView) findViewById(R.id.txt_fee_money);
		customerCostNum = (TextView) findViewById(R.id.txt_custmoer_cost_num);
		customerCostMoney = (TextView) findViewById(R.id.txt_customer_cost_money);
		innerFeeNum = (TextView) findViewById(R.id.txt_inner_fee_num);
		innerFeeMoney = (TextView) findViewById(R.id.txt_inner_fee_money);
		receiptDiscountNum = (TextView) findViewById(R.id.txt_receipt_discount_num);
		makeCollectionsDiscountNum = (TextView) findViewById(R.id.txt_make_collcetions_discount_num);
		receiptDiscountMoney = (TextView) findViewById(R.id.txt_receipt_discount_money);
		makeCollectionsDiscountMoney = (TextView) findViewById(R.id.txt_make_collcetions_discount_money);
		preReceiptDeductibleNum = (TextView) findViewById(R.id.txt_pre_receipt_deductible_num);
		advanceDeductionNum = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_num);
		preReceiptDeductibleMoney = (TextView) findViewById(R.id.txt_pre_receipt_deductible_money);
		advanceDeductionMoney = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_money);
		preReceiptNum = (TextView) findViewById(R.id.txt_pre_receipt_num);
		preReceiptMoney = (TextView) findViewById(R.id.txt_pre_receipt_money);
		todayArrearsMoney = (TextView) findViewById(R.id.txt_today_arrears_money);
		historyArrearsMoney = (TextView) findViewById(R.id.txt_history_arrears_money);
		myQty = (TextView) findViewById(R.id.txt_my_qty);
		myMidQty = (TextView) findViewById(R.id.txt_my_mid_qty);
		myLuQty = (TextView) findViewById(R.id.txt_my_lu_qty);
		settleAccountsMoney = (TextView) findViewById(R.id.txt_settle_accounts_money);
		settleAccountsReceivesMoney = (TextView) findViewById(R.id.txt_settle_accounts_receives_money);
		amountToDeductions = (TextView) findViewById(R.id.txt_amount_to_deductions);
		customerInventory = (TextView) findViewById(R.id.tv_customer_inventory);// 客户库存
		carSalesPayIn = (TextView) findViewById(R.id.txt_car_sales_pay_in);
		payInMode1Name = (TextView) findViewById(R.id.tv_pay_in_mode1);
		payInMode1Money = (TextView) findViewById(R.id.txt_pay_in_mode1_money);
		payInMode2Name = (TextView) findViewById(R.id.tv_pay_in_mode2);
		payInMode2Money = (TextView) findViewById(R.id.txt_pay_in_mode2_money);
		payInMode3Name = (TextView) findViewById(R.id.tv_pay_in_mode3);
		payInMode3Money = (TextView) findViewById(R.id.txt_pay_in_mode3_money);
		payInMode4Name = (TextView) findViewById(R.id.tv_pay_in_mode4);
		payInMode4Money = (TextView) findViewById(R.id.txt_pay_in_mode4_money);
	}

	/**
	 * 初始化货品fragment
	 */
	private void initGoodsFragment() {
		// A new fragment replaces whatever is in the container, so a second call does not stack
		// fragments.
		goodsDataListFragment = new GoodsDataListFragment();

		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_goods_data_list_fragment,
				goodsDataListFragment);
		fragmentTransaction.commit();

		drawerLayout = (DrawerLayout) findViewById(R.id.dl_car_sales_daily);
		// 锁定抽屉，不让侧滑
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * @Title: updateInnerFeeSummary
	 * @Description: 更新内部费用摘要
	 */
	private void updateInnerFeeSummary() {
		// Rebuilds IDs and the total from innerFees. For example, fees of 30 and 20 give a total
		// of 50, two IDs, and a count label of "2" plus the unit. With no fees the total is zero
		// and the labels keep their old text.
		innerFeeIds = new ArrayList<String>();
		innerFeeTotal = BigDecimal.ZERO;
		if (CollectionUtils.isNotEmpty(innerFees)) {
			for (InnerFee fee : innerFees) {
				innerFeeTotal = innerFeeTotal.add(fee.getMoney());
				innerFeeIds.add(fee.getId());
			}
			innerFeeNum.setText(formatCount(innerFees.size()));
			innerFeeMoney.setText(NumberFormatUtils
					.formatToGroupDecimal(innerFeeTotal));
		}
		// The report may not have arrived yet, because inner fees and the report load separately.
		// In that case refreshView calls this method again later.
		if (truckSaleReport != null) {
			calculateTotal();// 计算各项抵扣与货款
		}
		// The default account split depends on the payable amount and the inner fee total, so it
		// is rebuilt after every fee change.
		settingSelectorData(accountList);
	}

	/**
	 * 提交交账
	 */
	private void submitHandOverAccounts() {
		showCancelableLoading();
		// Stays null when no inner fees were picked, instead of sending an empty array.
		String[] ids = null;
		if (CollectionUtils.isNotEmpty(innerFeeIds)) {
			ids = innerFeeIds.toArray(new String[innerFeeIds.size()]);
		}
		// The end time is the last second of the chosen day, which matches the end filter used for
		// the report query.
		SaveHandOverAccountsAsyncTask task = new SaveHandOverAccountsAsyncTask(
				this, salesmanId, DateUtils.getLastSecondOfTheDay(
						selectedEndDate).getTime(), null,payAccountMaps,ids);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {

			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:// 交账成功
					ToastUtils
							.showShort(AsyncTaskUtils
									.getMessageString(
											CarSalesAccountForDetailsActivity.this,
											result,
											R.string.hand_over_accounts_success));
					// Printing after a save is turned on unless the "is_account_print" preference
					// in "user" is false. In that case printReport finishes the activity through
					// finishAfterPrint; otherwise the activity finishes right away.
					if (SharedPreferencesUtils.getBoolean(
							CarSalesAccountForDetailsActivity.this,
							"user", "is_account_print",
							true)) {
						finishAfterPrint = true;
						printReport();
					} else {
						finish();
					}
					break;
				default:
					AsyncTaskUtils
							.handleMessage(
									CarSalesAccountForDetailsActivity.this,
									result,
									5);
					break;
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 确认交账单
	 */
	private void confirmHandOver() {
		showCancelableLoading(R.string.common_save_loading);
		String[] ids = null;
		if (CollectionUtils.isNotEmpty(innerFeeIds)) {
			ids = innerFeeIds.toArray(new String[innerFeeIds.size()]);
		}
		// Unlike submit, this sends the "begin_date" extra's time exactly as stored, without
		// moving it to the end of its day.
		long time = ((Date) getIntent().getSerializableExtra("begin_date"))
				.getTime();
		ConfirmHandOverAccountsAsyncTask task = new ConfirmHandOverAccountsAsyncTask(
				this, getIntent().getStringExtra("id"), time,payAccountMaps,ids);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:// 交账确认成功
					ToastUtils
							.showShort(AsyncTaskUtils
									.getMessageString(
											CarSalesAccountForDetailsActivity.this,
											result,
											R.string.hand_over_accounts_success));

					// Finishes only on success; a failure keeps the screen open after the message.
					finish();
					break;
				default:
					AsyncTaskUtils
							.handleMessage(
									CarSalesAccountForDetailsActivity.this,
									result,
									5);
					break;
				}
				dismissLoading();
			}
		});
		task.execute();

	}

	/**
	 * @Title: printReport
	 * @Description: 打印交账报表
	 */
	private void printReport() {
		// With a printer already connected this prints at once. Otherwise it opens the device list
		// and onActivityResult prints after connecting.
		if (PrintManager.isBluetoothConnection()) {
			if (truckSaleReport != null) {
				// 查看页打印交账单自带的支付方式
				if (StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
					PrintManager.printOverdueFor(true,salesmanName, beginDateText, endDateText,
							truckSaleReport,
							NumberUtils.toBigDecimal(innerFeeMoney.getText().toString()),
							truckSaleReport.getHandOverPayAccounts(),
							saleTotalOrders,receiptTotalOrders,saleGoods,giftGoods,preReceipts);
				} else {
					PrintManager.printOverdueFor(true,salesmanName, beginDateText, endDateText,
							truckSaleReport,
							NumberUtils.toBigDecimal(innerFeeMoney.getText().toString()),
							selectedPayAccounts,
							saleTotalOrders,receiptTotalOrders,saleGoods,giftGoods,preReceipts);
				}
			} else {
				ToastUtils.showShort("没有交账数据，无法打印。");
			}

			// Finishes even when there was nothing to print, so a successful save always closes
			// the screen.
			if (finishAfterPrint) {
				finish();
			}
		} else {
			// When no printer is connected and PrintManager.isEnable is false, nothing happens
			// here.
			if (PrintManager.isEnable(this)) {
				startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
			}
		}
	}

	/**
	 * @Title: loadingSettingData
	 * @Description: 配置权限
	 */
	private void loadingSettingData() {
		// Reads the setting that sets canApplyInnerFee. Inner fees load only after this succeeds,
		// so on failure the inner fee summary never loads.
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,
				Setting.Code.canApplyInnerFeeandApprove);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						canApplyInnerFee = result.getSetting()
								.getBooleanValue();
						loadInnerFees(0);
						break;
					default:
						AsyncTaskUtils
								.handleMessage(
										CarSalesAccountForDetailsActivity.this,
										result,
										6);
						break;
					}
				} else {
					ToastUtils
							.showShort(AsyncTaskUtils
									.getMessageString(
											CarSalesAccountForDetailsActivity.this,
											result, R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 显示车销账户选择器
	 */
	private void showAccountSelector() {
		selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
			@Override
			public void callback(Collection<HandOverPayAccounts> accounts) {
				// Starts the selection over from the picker's result. Entries that are null or
				// have no ID are skipped, and each kept entry adds its money to accountPayTotal
				// and its map to payAccountMaps.
				payAccountMaps = new ArrayList<Map<String,String>>();
				accountPayTotal = BigDecimal.ZERO;
				if (CollectionUtils.isNotEmpty(selectedPayAccounts)) {
					selectedPayAccounts.clear();
				}
				if (CollectionUtils.isNotEmpty(accounts)) {
					for (HandOverPayAccounts account : accounts) {
						if (account!=null && account.getId()!=null ) {
							selectedPayAccounts.add(account);
							accountPayTotal = NumberUtils.add(accountPayTotal,
									account.getPayMoney());
							Map<String,String> map=new HashedMap<String,String>();
							map.put("accountId", account.getId());
							map.put("accounts_money", ObjectUtils.toString(account.getPayMoney()));
							payAccountMaps.add(map);
						}
					}
				}else {
					settingSelectorData(accountList);
				}
				setPayInMode(selectedPayAccounts);
				// compareTo ignores scale, so 100.0 equals 100.00. For example, a payable of 150
				// split as 100 and 50 opens the confirm dialog; 100 and 40 shows the mismatch
				// toast.
				if (payableTotal.compareTo(accountPayTotal) == 0) {
					showHandOverConfirmDialog();
				} else {
					ToastUtils.showLong("车销缴款金额与各账户金额的和值不一致，请修改账户金额。");
				}
			}
		}, allPayAccounts, selectedPayAccounts, payableTotal);
	}

	/**
	 * 显示交账确认对话框
	 */
	private void showHandOverConfirmDialog() {
		// The message places endDateText between two resource strings. Only the positive button
		// saves; the negative one just closes the dialog.
		DialogUtils
				.showDialog(
						this,
						R.string.dialog_title_hand_over_accounts_confirm,
						new StringBuilder()
								.append(getString(R.string.dialog_title_hand_over_accounts_confirm_tips1))
								.append(endDateText)
								.append(getString(R.string.dialog_title_hand_over_accounts_confirm_tips2))
								.toString(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 提交交账信息
								submitHandOverAccounts();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消，什么都不做，对话框自动消失
							}
						});
	}
	
	/**
	 * 刷新页面数据，车销账的摘要
	 */
	private void refreshView() {
		// Fills the summary from truckSaleReport, so it must only run after a report has loaded.
		// Formatting depends on the strings from initView.
		todayShippedNum.setText(formatCount(truckSaleReport.getTodayOrderNum()));// 今日发货数量
		todayShippedMoney.setText(formatMoney(truckSaleReport.getTodayOrderMoney()));// 今日发货金额
		returnedNum.setText(formatCount(truckSaleReport.getReturnNum()));// 退货数量
		returnedMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getReturnMoney()));// 退货金额
		discountNum.setText(formatCount(truckSaleReport.getAllowancesNum()));// 折扣数量
		discountMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getAllowancesMoney()));// 折扣金额
		// The visit rate is ordered customers divided by visited customers, times 100. For
		// example, 3 of 4 gives 75 before formatting.
		pr.setText(formatPercent(NumberUtils.divide(new BigDecimal(truckSaleReport.getOrderCustomerNum()), new BigDecimal(truckSaleReport.getVisitCustomerNum())).multiply(new BigDecimal(100))));// 拜访客户PR
		// Shows the raw counts, for example "3/4".
		billingPr.setText(NumberFormatUtils.formatToInteger(truckSaleReport.getOrderCustomerNum()) + "/" + NumberFormatUtils.formatToInteger(truckSaleReport.getVisitCustomerNum()));// 开单客户PR
		todayReceiptNum.setText(formatCount(truckSaleReport.getTodayReceiptNum()));// 今日回款数量
		todayReceiptMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getTodayReceiptMoney()));// 今日回款金额
		cashSettlementNum.setText(formatCount(truckSaleReport.getCashReceiptNum()));// 现金结算数量
		cashSettlementMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getCashReceiptMoney()));// 现金结算金额
		// The cash order row shows the same count and money as the cash settlement row; the clear,
		// fee, discount and pre-receipt pairs below are also mirrored.
		cashSettlementOrderNum.setText(formatCount(truckSaleReport.getCashReceiptNum()));// 现金结算订单数量
		cashSettlementOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getCashReceiptMoney()));// 现金结算订单金额
		insteadNum.setText(formatCount(truckSaleReport.getClearReceiptNum()));// 代客回款数量
		cleanUpDefaultsOrder.setText(formatCount(truckSaleReport.getClearReceiptNum()));// 代客回款订单数量
		insteadMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getClearReceiptMoney()));// 代客回款金额
		cleanUpDefaultsOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getClearReceiptMoney()));// 代客回款订单金额
		feeNum.setText(formatCount(truckSaleReport.getFeeNum()));// 费用数量
		feeMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getFeeMoney()));// 费用金额
		customerCostNum.setText(formatCount(truckSaleReport.getFeeNum()));// 客户费用数量
		customerCostMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getFeeMoney()));// 客户费用金额
		innerFeeNum.setText(formatCount(truckSaleReport.getInnerFeeMoneyNum()));// 内部费用数量
		innerFeeMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getInnerFeeMoney()));// 内部费用金额
		receiptDiscountNum.setText(formatCount(truckSaleReport.getDiscountNum()));// 折让数量
		makeCollectionsDiscountNum.setText(formatCount(truckSaleReport.getDiscountNum()));//整单打折数量
		receiptDiscountMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getDiscountMoney()));// 折让金额
		makeCollectionsDiscountMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getDiscountMoney()));//整单打折金额
		preReceiptDeductibleNum.setText(formatCount(truckSaleReport.getPreReceiptNum()));// 可抵定金数量
		advanceDeductionNum.setText(formatCount(truckSaleReport.getPreReceiptNum()));// 可抵预收抵扣
		preReceiptDeductibleMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getPreReceiptMoney()));// 可抵定金金额
		advanceDeductionMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getPreReceiptMoney()));//预收抵扣
		preReceiptNum.setText(formatCount(truckSaleReport.getPreReceiptReceiptNum()));// 预收数量
		preReceiptMoney.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReport.getPreReceiptReceiptMoney()));// 预收金额
		todayArrearsMoney.setText(formatMoney(truckSaleReport.getDebtOrderMoney()));// 今日欠款
		historyArrearsMoney.setText(formatMoney(truckSaleReport.getHisDebtOrderMoney()));// 历史欠款
		myQty.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(truckSaleReport.getStockQty()));// 本车库存数量
		myMidQty.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(truckSaleReport.getStockMidQty()));// 本车库存数量
		myLuQty.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(truckSaleReport.getStockLuQty()));// 本车库存数量
		// The payment for this hand-over is cash receipts plus clear receipts. For example, 300
		// and 200 give 500.
		settleAccountsMoney.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(truckSaleReport.getCashReceiptMoney(),truckSaleReport.getClearReceiptMoney())));// 本次交账货款
		
		// 如果是查看页
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
			innerFeeTotal = truckSaleReport.getInnerFeeMoney();// 内部费用
			beginDate = truckSaleReport.getStartDate();
			selectedEndDate = (Date) getIntent().getSerializableExtra(
					"begin_date");
			beginDateText = DateFormatUtils.format(beginDate);
			endDateText = DateFormatUtils.format(selectedEndDate);
			applyDateRange(beginDate, selectedEndDate);
		} else {
			// A new hand-over sums the inner fees loaded so far. This also runs calculateTotal, so
			// the totals are computed twice on this path.
			updateInnerFeeSummary();
		}
		// Always recomputes deductions and the payable amount from the data now available.
		calculateTotal();// 计算各项抵扣与货款
	}
	
	/**
	 * @Title: setPayInMode
	 * @Description: 设置支付方式及其金额，最多4种
	 */
	private void setPayInMode(List<HandOverPayAccounts> selectedAccounts){
		// Shows one row per account for up to four accounts and hides the rest. An empty list or
		// more than four accounts leaves the rows as they were.
		if(CollectionUtils.isNotEmpty(selectedAccounts)){
			if (selectedAccounts.size()==1) {
				payInMode1Name.setText(selectedAccounts.get(0).getName());
				payInMode1Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(0).getPayMoney()));
				findViewById(R.id.tr_pay_in_mode1).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode2).setVisibility(View.GONE);
				findViewById(R.id.tr_pay_in_mode3).setVisibility(View.GONE);
				findViewById(R.id.tr_pay_in_mode4).setVisibility(View.GONE);
			} else if (selectedAccounts.size()==2) {
				payInMode1Name.setText(selectedAccounts.get(0).getName());
				payInMode1Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(0).getPayMoney()));
				payInMode2Name.setText(selectedAccounts.get(1).getName());
				payInMode2Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(1).getPayMoney()));
				findViewById(R.id.tr_pay_in_mode1).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode2).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode3).setVisibility(View.GONE);
				findViewById(R.id.tr_pay_in_mode4).setVisibility(View.GONE);
			} else if (selectedAccounts.size()==3) {
				payInMode1Name.setText(selectedAccounts.get(0).getName());
				payInMode1Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(0).getPayMoney()));
				payInMode2Name.setText(selectedAccounts.get(1).getName());
				payInMode2Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(1).getPayMoney()));
				payInMode3Name.setText(selectedAccounts.get(2).getName());
				payInMode3Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(2).getPayMoney()));
				findViewById(R.id.tr_pay_in_mode1).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode2).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode3).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode4).setVisibility(View.GONE);
			}else if (selectedAccounts.size()==4) {
				payInMode1Name.setText(selectedAccounts.get(0).getName());
				payInMode1Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(0).getPayMoney()));
				payInMode2Name.setText(selectedAccounts.get(1).getName());
				payInMode2Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(1).getPayMoney()));
				payInMode3Name.setText(selectedAccounts.get(2).getName());
				payInMode3Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(2).getPayMoney()));
				payInMode4Name.setText(selectedAccounts.get(3).getName());
				payInMode4Money.setText(NumberFormatUtils.formatToGroupDecimal(selectedAccounts.get(3).getPayMoney()));
				findViewById(R.id.tr_pay_in_mode1).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode2).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode3).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pay_in_mode4).setVisibility(View.VISIBLE);
			} 
		}
	}
	
	public void loadAccountData(){
		// Loads accounts in ascending creation order, so the defaults and picker rows appear in
		// that order. Only new mode calls this, after the report has loaded.
		LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(this, 0, null,null, LoadAccountListAsyncTask.createDateAscOrders); 
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
			
			@Override
			public void action(LoadAccountListAsyncTaskResult result) {
				// The result is used without a null check. On success the default split is built
				// right away.
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					accountList = result.getAccount();
					settingSelectorData(accountList);
					break;
				default:
					AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this,
							result,
							6);
					break;
				}
			}
		});
		task.execute();
	}
	
	public void loadData() {
		// The id extra is null in new mode, so the query relies on fieldFilters. In view mode it
		// also carries the id.
		LoadTruckSaleReportAsyncTask task = new LoadTruckSaleReportAsyncTask(
				this, getIntent().getStringExtra("id"), fieldFilters);

		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {
					// Shows the error view with a retry that reloads the report with the same
					// filters.
					private void showError(String message) {
						loadErrorView.show(message, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading();
								loadData();
							}
						});
					}
					
					@Override
					public void action(LoadTruckSaleReportAsyncTaskResult result) {
						if (result != null) {
							switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								truckSaleReport = result.getTruckSaleReportVo();
								// A successful result with no report updates nothing. New mode
								// loads accounts only now, because the default split needs the
								// payable amount just computed.
								if (truckSaleReport != null) {
									refreshView();
									if(StringUtils.isEmpty(getIntent().getStringExtra("id"))){
										loadAccountData();
									}
								}
								break;
							default:
								AsyncTaskUtils.handleMessage(CarSalesAccountForDetailsActivity.this,
										result,
										6,
										new AsyncTaskUtils.ErrorCallback() {

											@Override
											public void loadError(String errorMessage) {
												showError(errorMessage);
											}
										});
								break;
							}
						} else {
							showError(AsyncTaskUtils.getMessageString(CarSalesAccountForDetailsActivity.this,
									result, R.string.loading_fail));
							ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarSalesAccountForDetailsActivity.this,
									result, R.string.loading_fail));
						}
						dismissLoading();
					}
				});
		task.execute();
		showLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// After a device is picked, this connects and prints the same way printReport does. It
		// finishes afterward if a save asked for that, whether or not the connection worked.
		case PrintManager.REQUEST_CONNECT_DEVICE:
			// A cancelled pick or missing data does nothing, so a save that is waiting to print
			// leaves the screen open.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String deviceAddress = data.getExtras().getString(
						BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
				showLoading(R.string.connecting_device);
				PrintManager.connect(deviceAddress, new PrintManager.PrintCallback() {
					@Override
					public void callback(boolean isSuccess) {
						if (isSuccess) {
							if(truckSaleReport != null){
								if (StringUtils.isNotEmpty(getIntent()
										.getStringExtra("id"))) {
									PrintManager.printOverdueFor(true,salesmanName, beginDateText, endDateText,
											truckSaleReport,
											NumberUtils.toBigDecimal(innerFeeMoney.getText().toString()),
											truckSaleReport.getHandOverPayAccounts(),
											saleTotalOrders,receiptTotalOrders,saleGoods,giftGoods,preReceipts);
								}else {
									PrintManager.printOverdueFor(true,salesmanName, beginDateText, endDateText,
											truckSaleReport,
											NumberUtils.toBigDecimal(innerFeeMoney.getText().toString()),
											selectedPayAccounts,
											saleTotalOrders,receiptTotalOrders,saleGoods,giftGoods,preReceipts);
									}
								}else {
									ToastUtils.showShort("没有交账数据，无法打印");
								}	
						}
						if (finishAfterPrint) {
							finish();
						}
						dismissLoading();
					}
				});
			}
			break;
		case PrintManager.REQUEST_ENABLE_BT:
			// Once Bluetooth is on, the device list opens next. If the user declines, a save that
			// was waiting to print still finishes the activity.
			if (resultCode == Activity.RESULT_OK) {
				startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
			} else {
				ToastUtils.showShort(R.string.bluetooth_open_failed);
				if (finishAfterPrint) {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the drawer first; the activity goes back only when the drawer is already closed.
		if (drawerLayout.isDrawerOpen(5)) {
			drawerLayout.closeDrawer(5);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 处理页面点击
	 */
	@Override
	public void onClick(View view) {
		// Every target screen gets the current range texts; each case adds its own extras.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("begin_date", beginDateText);
		bundle.putString("end_date", endDateText);
		switch (view.getId()) {
		case R.id.layout_today_shipped:// 今日发货
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "daily_billing");
			// Limits the daily sales screen to truck-sale billing.
			bundle.putBoolean("is_truck_sale", true);// 送货开单，其他是全部开单
			startActivity(DaySaleActivity.class, bundle);
			break;
		case R.id.layout_order_receipts:// 今日回款-订单回款
			bundle.putString("tag", "receipt_type");// 订单回款
			bundle.putString("saleman_id", salesmanId);
			startActivity(DayReceiptActivity.class, bundle);
			break;
		case R.id.layout_pre_receipt_money:// 今日回款-收到定金/还定金
			bundle.putInt("tag", 71);
			startActivity(PreReceiptListActivity.class, bundle);
			break;
		case R.id.tr_inner_fee:// 内部费用
			// The total is cleared before the picker opens, and the callback adds up the new
			// choice. Cancelling without a callback leaves the total at zero while the labels keep
			// their old values.
			innerFeeTotal = BigDecimal.ZERO;
			selectFeeManager.showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
				@Override
				public void callback(Collection<InnerFeeVo> payModes) {
					// Replaces the fee choice, rebuilds IDs and labels, and recomputes totals and
					// the default accounts. A non-zero total also turns off the multi-account
					// defaults.
					innerFees = payModes;
					innerFeeIds = new ArrayList<String>();
					for (InnerFee fee : innerFees) {
						innerFeeTotal = innerFeeTotal.add(fee.getMoney());
						innerFeeIds.add(fee.getId());
					}
					innerFeeNum.setText(formatCount(innerFees.size()));
					innerFeeMoney.setText(NumberFormatUtils
							.formatToGroupDecimal(innerFeeTotal));
					calculateTotal();// 重新计算各项抵扣及货款
					settingSelectorData(accountList);
				}
			}, innerFees, salesmanId, canApplyInnerFee);
			break;
		case R.id.tv_customer_inventory:// 客户库存
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "customer_inventory");// 客户库存
			startActivity(CustomerInventoryActivity.class, bundle);
			break;
		case R.id.txt_goods_info_list:// 货品数据
			intent.setClass(CarSalesAccountForDetailsActivity.this,
					GoodsDataListActivity.class);
			intent.putExtra("saleman_id", salesmanId);
			// Both times stay 0 when no "startDate" or "endDate" field is found.
			long start = 0;
			long end = 0;
			if (rangeFieldFilters != null && rangeFieldFilters.length > 0) {
				for (int i = 0, length = fieldFilters.length;
						i < length; i++) {
					if (fieldFilters[i].getField().equals("startDate")) {
						start = NumberUtils.toLong(fieldFilters[i].getValue());
					} else if (fieldFilters[i].getField().equals("endDate")) {
						end = NumberUtils.toLong(fieldFilters[i].getValue());
					}
				}
			}
			intent.putExtra("startTime", start);
			intent.putExtra("endTime", end);
			startActivity(intent);
			break;
		case R.id.layout_today_arrears:// 今日欠款
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "debt_key");// 欠款
			startActivity(DaySaleActivity.class, bundle);
			break;
		case R.id.layout_my_qty:// 本车库存
			// Opens only when a last warehouse is recorded for the login; otherwise the click does
			// nothing.
			if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
				bundle.putString("saleman_id", salesmanId);
				startActivity(ThisCarInvoicingActivity.class, bundle);
			}
			break;
		case R.id.layout_routes_playback:// 轨迹回放
			startActivity(CarSalesRoutesPlaybackActivity.class);
			break;
		case R.id.txt_start_time:// 开始时间
		case R.id.txt_end_time:// 结束时间
			showDatePicker(view);
			break;
		case R.id.tv_confirm:// 交账
			// （1）如果能都不为0，交账确认框。跳转至账户金额分配界面
			// （2）否则，提示无交账数据，无法交账
			if (truckSaleReport!=null &&
					((NumberUtils.isNotZero(truckSaleReport.getCashReceiptNum())&&NumberUtils.isNotZero(truckSaleReport.getCashReceiptMoney()))
					||(NumberUtils.isNotZero(truckSaleReport.getClearReceiptNum())&&NumberUtils.isNotZero(truckSaleReport.getClearReceiptMoney())) 
					||(NumberUtils.isNotZero(truckSaleReport.getPreReceiptReceiptNum())&&NumberUtils.isNotZero(truckSaleReport.getPreReceiptReceiptMoney()))
					||(NumberUtils.isNotZero(innerFees!=null?innerFees.size():0)&&NumberUtils.isNotZero(innerFeeTotal)) 
					||(NumberUtils.isNotZero(truckSaleReport.getFeeNum())&&NumberUtils.isNotZero(truckSaleReport.getFeeMoney())) 
					||(NumberUtils.isNotZero(truckSaleReport.getDiscountNum())&&NumberUtils.isNotZero(truckSaleReport.getDiscountMoney())) 
					||(NumberUtils.isNotZero(truckSaleReport.getPreReceiptNum())&&NumberUtils.isNotZero(truckSaleReport.getPreReceiptMoney())))
							) {
				// A saved hand-over is confirmed directly with its stored accounts. A new one must
				// first go through the account split.
				if (StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
					confirmHandOver();
				} else {
					showAccountSelector();
				}
			}else {
				ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
			}
			break;
		case R.id.tv_ok:// 日期选择弹出框确定按钮
			// Checks the range as if the start field was edited, then reloads with the parsed
			// dates. If the texts do not parse, the range stays unchanged but the dialog still
			// closes.
			if (validateDateRange(startTimeText)) {
				try {
					applyDateRange(
							DateUtils.parseDate(beginDateText, "yyyy-MM-dd"),
							DateUtils.parseDate(endDateText, "yyyy-MM-dd"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.cancel();
			} else {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
			}
			break;
		case R.id.iv_print:// 打印
			// Cleared so that a manual print never closes the screen.
			finishAfterPrint = false;
			printReport();
			break;
		case R.id.iv_time_select:// 时间选择
			// The picker starts at the current end date. A chosen day on or after the start day is
			// accepted; comparing the formatted texts means the same day also passes.
			DialogUtils.dateDialog(this, selectedEndDate.getTime(),
					new DialogUtils.IDatePickerLinster() {
						@Override
						public void onClick(Date date) {
							// 本次交账日期晚于上次交账日期
							if (ObjectUtils.toString(
									DateFormatUtils.format(beginDate))
									.compareTo(
											ObjectUtils.toString(DateFormatUtils
													.format(date))) <= 0) {
								// The report reloads for the new range before endDateText and
								// selectedEndDate take the chosen date.
								applyDateRange(beginDate, date);
								endDateText = ObjectUtils
										.toString(DateFormatUtils.format(date));
								selectedEndDate = date;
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
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_sales_account_for_details);
		// A salesman sees their own hand-over. A management login gets the salesman from the
		// extras.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			salesmanId = PrincipalUtils.getId(this);
			salesmanName = PrincipalUtils.getName(this);
		} else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			salesmanId = getIntent().getStringExtra("saleman_id");
			salesmanName = getIntent().getStringExtra("name");
		}

		// initView needs the salesman already set. The setting load comes after it, so inner fees
		// use the final canApplyInnerFee.
		initView();

		loadingSettingData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 有返回监听时，返回键交给监听处理
		if (keyCode == KeyEvent.KEYCODE_BACK && backPressListener != null) {
			backPressListener.backPress();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setBackPressListener(BackPressListener backPressListener) {
		// Passing null gives the back key its default handling again.
		this.backPressListener = backPressListener;
	}

	/**
	 * 根据账户列表生成可选账户和默认选中的交账账户
	 */
	public void settingSelectorData(List<Account> accountList) {
		// With no accounts nothing is rebuilt, and the earlier lists and maps stay as they were.
		// Only cash accounts are considered, and each one becomes a row in allPayAccounts.
		if (CollectionUtils.isNotEmpty(accountList)) {
			allPayAccounts = new ArrayList<HandOverPayAccounts>();
			selectedPayAccounts = new ArrayList<HandOverPayAccounts>();
			payAccountMaps = new ArrayList<Map<String,String>>();
			// The multi-account split is used only when the report groups account money and no
			// inner fee amount is non-zero. Otherwise the default account takes the whole payable
			// amount.
			if (truckSaleReport!=null && truckSaleReport.getIsGroupAccountMoney()!=null
					&& BooleanUtils.isTrue(truckSaleReport.getIsGroupAccountMoney())
					&& !NumberUtils.isNotZero(innerFeeTotal)) {
				// 多户
				for (Account account : accountList) {
					if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
						HandOverPayAccounts payAccount = new HandOverPayAccounts();
						payAccount.setId(account.getId());
						payAccount.setName(account.getName());
						// The default cash account gets the report's account money.
						// accountPayTotal is parsed back from the payable label, so calculateTotal
						// must have already filled that label.
						if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
							accountPayTotal = NumberUtils.toBigDecimal(carSalesPayIn.getText().toString());
							if (truckSaleReport.getAccountMoney() != null) {
								payAccount.setPayMoney(truckSaleReport.getAccountMoney());
							}
							selectedPayAccounts.add(payAccount);
							Map<String,String> map=new HashedMap<String,String>();
							map.put("accountId", payAccount.getId());
							map.put("accounts_money", ObjectUtils.toString(payAccount.getPayMoney()));
							payAccountMaps.add(map);
						}
						// Accounts with these two fixed names get the report's matching channel
						// amount, or zero when it is missing. They are added to the selection and
						// the maps the same way as the default account.
						if (account.getType().equals(Account.Type.cash) && account.getName().equals("支付宝")) {
							if (truckSaleReport.getAlipayMoney() != null) {
								payAccount.setPayMoney(truckSaleReport.getAlipayMoney());
							}else {
								payAccount.setPayMoney(BigDecimal.ZERO);
							}
							selectedPayAccounts.add(payAccount);
							Map<String,String> map=new HashedMap<String,String>();
							map.put("accountId", payAccount.getId());
							map.put("accounts_money", ObjectUtils.toString(payAccount.getPayMoney()));
							payAccountMaps.add(map);
						}
						if (account.getType().equals(Account.Type.cash) && account.getName().equals("微信")) {
							if (truckSaleReport.getWechatPayMoney() != null) {
								payAccount.setPayMoney(truckSaleReport.getWechatPayMoney());
							}else {
								payAccount.setPayMoney(BigDecimal.ZERO);
							}
							selectedPayAccounts.add(payAccount);
							Map<String,String> map=new HashedMap<String,String>();
							map.put("accountId", payAccount.getId());
							map.put("accounts_money", ObjectUtils.toString(payAccount.getPayMoney()));
							payAccountMaps.add(map);
						}
						allPayAccounts.add(payAccount);
					}
				}
			}else {
				// 单户
				for (Account account : accountList) {
					if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
						HandOverPayAccounts payAccount = new HandOverPayAccounts();
						payAccount.setId(account.getId());
						payAccount.setName(account.getName());
						// In single mode the default account carries the whole payable amount
						// parsed from the label. For example, a payable of 650 puts 650 on that
						// account.
						if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
							accountPayTotal = NumberUtils.toBigDecimal(carSalesPayIn.getText().toString());
							payAccount.setPayMoney(accountPayTotal);
							selectedPayAccounts.add(payAccount);
							Map<String,String> map=new HashedMap<String,String>();
							map.put("accountId", payAccount.getId());
							map.put("accounts_money", ObjectUtils.toString(payAccount.getPayMoney()));
							payAccountMaps.add(map);
						}
						allPayAccounts.add(payAccount);
					}
				}
			}
		}
	}
	/**
	 * @Title: calculateTotal
	 * @Description: 计算各项抵扣、结算应收和本次车销货款应缴金额
	 */
	private void calculateTotal(){
		BigDecimal prior= BigDecimal.ZERO;
		// Deductions are inner fees plus fees plus discounts plus deductible pre-receipts. For
		// example, 30, 20, 10 and 40 give 100.
		BigDecimal totalAmountToDeductions=NumberUtils.add(NumberUtils.add(NumberUtils.add(innerFeeTotal, truckSaleReport.getFeeMoney()), truckSaleReport.getDiscountMoney()), truckSaleReport.getPreReceiptMoney());
		// 各项抵扣总金额
		amountToDeductions.setText(NumberFormatUtils.formatToGroupDecimal(totalAmountToDeductions));
		// 结算应收
		BigDecimal settleAccountsReceivesTotal = NumberUtils.subtract(NumberUtils.add(truckSaleReport.getCashReceiptMoney(),truckSaleReport.getClearReceiptMoney()),totalAmountToDeductions);
		settleAccountsReceivesMoney.setText(NumberFormatUtils.formatToGroupDecimal(settleAccountsReceivesTotal));
		// 加上预收回款
		prior = NumberUtils.add(settleAccountsReceivesTotal, truckSaleReport.getPreReceiptReceiptMoney());
		// 车销货款应缴
		payableTotal=prior;
		carSalesPayIn.setText(NumberFormatUtils.formatToGroupDecimal(payableTotal));
		
		// The first row shows the full payable amount by default, and rows two and three are
		// zeroed. Row four and the names are left as they were.
		payInMode1Money.setText(NumberFormatUtils.formatToGroupDecimal(payableTotal));
		payInMode2Money.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
		payInMode3Money.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
		// 查看页展示已交账的支付账户
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("id")) && CollectionUtils.isNotEmpty(truckSaleReport.getHandOverPayAccounts())) {
			setPayInMode(truckSaleReport.getHandOverPayAccounts());
			payAccountMaps = new ArrayList<Map<String,String>>();
			selectedPayAccounts=new ArrayList<HandOverPayAccounts>();
			for (HandOverPayAccounts account : truckSaleReport.getHandOverPayAccounts()) {
				if (account!=null && account.getId()!=null) {
					selectedPayAccounts.add(account);
					accountPayTotal = NumberUtils.add(accountPayTotal, account.getPayMoney());
					Map<String,String> map=new HashedMap<String,String>();
					map.put("accountId", account.getPayAccount());
					map.put("accounts_money", ObjectUtils.toString(account.getPayMoney()));
					payAccountMaps.add(map);
				}
			}
		}
	}

}
