/*
 * Shows a salesman's sales and truck-sales settlement summary for a date range and can submit a
 * hand-over of accounts or print the summary. onCreate takes the salesman from the login in the
 * salesman app, or from intent extras in the management app. initView then sets the starting range
 * and calls applyDateRange, which builds query filters, fetches the truck-sale report for display,
 * and fetches the goods, order, receipt and pre-receipt lists into fields. printReport and the
 * Bluetooth path in onActivityResult read those fields. In the salesman app, picking new dates in
 * the filter dialog runs applyDateRange again. In the management app, the hand-over date picker
 * does so, and tv_confirm sends handOverDate to the server.
 */
package ue.ykx.other.carsalesdaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.SaveHandOverAccountsAsyncTask;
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
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity;
import ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.report.DayReceiptActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 销售日结和车销日结Activity
 */
public class CarSalesDailyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the login id in the salesman app or the "saleman_id" extra in the management app,
	 * and stays null if neither authorization matches. Every loader and most detail screens opened
	 * from onClick receive it.
	 */
	private String salesmanId;
	//业务员姓名
	private String salesmaNname;
	//货信息实体List
	private List<SaleGoodsVo> saleGoodsVos;
	/**
	 * Gift goods for the range; filled only by loadGiftGoods, which runs only in the salesman app,
	 * and handed to the printer with the other lists.
	 */
	private List<SaleGoodsVo> giftGoodsVos;
	//销售日结、车销交账实体
	private TruckSaleReportVo truckSaleReport;
	//收款日结汇总单据实体
	private List<ReceiptTotalOrderVo> receiptTotalOrderVos;
	//销售日结汇总单据实体
	private List<SaleTotalOrderVo> saleTotalOrderVos;
	//预收日结list实体
	private List<PreReceiptVo> preReceiptVos;
	/**
	 * Start of the reporting range: now in the salesman app, or one millisecond after the
	 * "begin_date" extra in the management app; the boss date picker checks new hand-over dates
	 * against it.
	 */
	private Date beginDate;
	//本次交账日期
	private Date handOverDate;
	/**
	 * Unit suffixes read from string resources in initView; formatCount, formatRmbAmount and
	 * formatPercent append them, so they must be set before any report is shown.
	 */
	private String penUnit;
	private String rmbUnit;
	private String percentUnit;
	//销售总览
	private TextView dateText;							//时间
	private TextView todayShippedNumText;				//本日送货单数
	private TextView todayShippedMoneyText;				//送货金额
	private TextView returnedNumText;					//退货单数
	private TextView returnedMoneyText;					//退货金额
	private TextView discountNumText;					//优惠单数
	private TextView discountMoneyText;					//优惠金额
	private TextView customerVisitRateText;				//拜访率
	private TextView orderCustomerRatioText;			//开单客户/拜访客户比

	//收款情况
	private TextView todayReceiptNumText;				//收款单数
	private TextView todayReceiptMoneyText;				//收款金额(银)

	//客户货款结算
	private TextView cashSettlementNumText;				//现结单数
	private TextView cashSettlementOrderNumText;		//现结单数--客户货款结算单详情
	private TextView cashSettlementMoneyText;			//现结金额(银)
	private TextView cashSettlementOrderMoneyText;		//现结金额(银)--客户货款结算单详情
	private TextView insteadNumText;					//代收单数
	private TextView cleanUpDefaultsOrderText;			//代收单数--客户货款结算单详情                                 ---简称：代下单数/代收单数
	private TextView insteadMoneyText;					//代收金额(银)
	private TextView cleanUpDefaultsOrderMoneyText;		//代收金额(银)--客户货款结算单详情                             ---简称：代下金额/代收金额
	private TextView customerCostNumText;				//客户费用单数
	private TextView feeNumText;						//客户费用单数(一张只算一个费用项)
	private TextView customerCostMoneyText;				//客户费用金额(银)
	private TextView feeMoneyText;						//客户费用金额(银) (一个费用只算一次)
	private TextView collectionsDiscountNumText;		//回笼折让单数
	private TextView collectionsDiscountMoneyText;		//回笼折让金额(银)
	private TextView receiptDiscountNumText;			//收款单据折让单数
	private TextView receiptDiscountMoneyText;			//收款单据折让金额(银)
	private TextView preReceiptDeductibleNumText;		//预收抵扣单数
	private TextView preReceiptDeductibleMoneyText;		//预收抵扣金额(银)
	private TextView advanceDeductionNumText;			//预收抵扣单数
	private TextView advanceDeductionMoneyText;			//预收抵扣金额(银)
	private TextView preReceiptNumText;					//预收款单数
	private TextView advanceReceivableMoneyText;		//订货预收款(银)
	private TextView preReceiptMoneyText;				//预收款金额(银)
	//未回笼货款
	private TextView todayArrearsMoneyText;				//本次欠款(银)
	private TextView historyArrearsMoneyText;			//历史欠款(银)
	//我的货量
	private TextView stockQtyText;				//主货量(万)
	private TextView stockMidQtyText;			//中货量(万)
	private TextView stockLuQtyText;			//陆货量(万)
	//交款汇总：
	private TextView settleAccountsMoneyText;				//交现结算(银)
	private TextView amountToDeductionsText;				//应收款抵扣(银)
	private TextView settleAccountsReceivesMoneyText;		//交结算收款(银)
	private TextView carSalesPayInText;		 				//交车销款(银)
	private TextView customerInventoryText;					//客户库存

	//查看单据类型
	public static String LISTTYPE_TRUCK_SALE = "truckSale";

	//缓存车销日结查询条件fieldFilters
	private FieldFilter[] fieldFilters;
	//缓存开票查询条件billingFieldFilters
	private FieldFilter[] billingFieldFilters;

	/**
	 * The manager and transaction are used once, in setupGoodsFragment, to put the goods fragment
	 * into the drawer container.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private DrawerLayout drawerLayout;
	private GoodsDataListFragment goodsDataListFragment;
	/**
	 * When non-null, onKeyDown hands the back key to it instead of the default handling.
	 */
	private BackPressListener backPressListener;
	/**
	 *  错误页面
	 */
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * Created fresh by each showDateFilterDialog call; the tv_ok branch of onClick cancels it
	 * after a valid range is applied.
	 */
	private Dialog dialog;
	/**
	 * The start and end text views live inside the date filter dialog, so they are null until
	 * showDateFilterDialog has run; checkDateRange and pickDate read them.
	 */
	private TextView startTimeText;
	/**
	 * Range texts forwarded as "begin_date"/"end_date" to every detail screen, printed on reports
	 * and used to prefill the date dialog; the tv_ok branch parses them back with the pattern
	 * yyyy-MM-dd.
	 */
	private String beginDateText;
	private String endDateText;
	private TextView endTimeText;
	private TextView okText;

	/**
	 * Resolves the salesman before initView, because initView starts the loaders that take
	 * salesmanId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_sales_daily);
		if(PrincipalUtils.isLoginAuthorizationIn(this,LoginAuthorization.salesmanApp)){
			//如果是业务员app，业务员Id就从登陆人身上获取，且进来的都是查看当天的数据
			salesmanId = PrincipalUtils.getId(this);
			salesmaNname = PrincipalUtils.getName(this);
		}else if(PrincipalUtils.isLoginAuthorizationIn(this,LoginAuthorization.mgmtApp)){
			//如果是管理端app，业务员Id就从跳转过来的携带的参数上获取，且进来的都是查看从上次交账到今日的数据
			salesmanId = getIntent().getStringExtra("saleman_id");
			salesmaNname = getIntent().getStringExtra("name");
		}
		// Runs last so that salesmanId and the salesman name are set before any query is built.
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Resolved before applyDateRange so the format helpers have their units when the report
		// callback fires.
		penUnit = getString(R.string.pen);
		rmbUnit = getString(R.string.rmb_tab);
		percentUnit = getString(R.string.per_cent);
		// The error view covers layout_main; loadData shows it on failure with a retry action.
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
		//如果登录者所在的App是管理端
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			setTitle(R.string.car_sales_account_for);
			// The management app hides the salesman's time filter and print buttons and shows the
			// hand-over confirm and boss date picker instead.
			handOverDate = DateUtils.getFirstSecondOfToday();
			findViewById(R.id.iv_time_select).setVisibility(View.GONE);
			findViewById(R.id.iv_print).setVisibility(View.GONE);
			findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_boss_time_select).setVisibility(View.VISIBLE);
			// The previous hand-over moment arrives as a Serializable Date extra.
			beginDate = (Date)getIntent().getSerializableExtra("begin_date");
			//如果没给默认时间就，从1900年开始算
			if(beginDate==null){
				beginDate = new Date(1900L);
			}else{ //小于等于交账起始日期的数据不显示
				// Adding one millisecond matters because setTruckSaleFilters widens the start to
				// the first second of its day. A begin_date of 23:59:59.999 becomes 00:00:00.000
				// of the next day, so the day already handed over is left out, while any earlier
				// time stays on the same day.
				Calendar cl = Calendar.getInstance();
				cl.setTime(beginDate);
				cl.add(Calendar.MILLISECOND, 1);
				beginDate = cl.getTime();
			}
			// Fixed from here on in the management app; only the end text changes when the boss
			// picks a date.
			beginDateText = DateFormatUtils.format(beginDate);

		}else{
			setTitle(R.string.car_sales_daily);
			findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
			// The salesman app starts on today alone, since begin and end are both the current
			// day.
			beginDate =DateUtils.now();
			beginDateText = DateFormatUtils.format(beginDate);
		}
		// The end of the range always starts as today in both apps.
		endDateText =DateFormatUtils.format(DateUtils.now());
		showBackKey();
		// Must come before applyDateRange, which writes dateText right away and whose callbacks
		// write the other bound views.
		bindViews();
		initClick();
		//加载开始时间到当前时间的数据
		applyDateRange(beginDate, DateUtils.now());
		setupGoodsFragment();

	}

	/**
	 * 查找视图元素
	 */
	private void bindViews() {
		// Every view here belongs to the activity layout; the date-dialog views are looked up
		// separately in showDateFilterDialog.
		dateText = (TextView) findViewById(R.id.txt_date);

		//销售总览的
		todayShippedNumText = (TextView) findViewById(R.id.txt_today_shipped_num);
		todayShippedMoneyText = (TextView) findViewById(R.id.txt_today_shipped_money);
		returnedNumText = (TextView) findViewById(R.id.txt_returned_num);
		returnedMoneyText = (TextView) findViewById(R.id.txt_returned_money);
		discountNumText = (TextView) findViewById(R.id.txt_discount_num);
		discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
		customerVisitRateText = (TextView) findViewById(R.id.txt_pr);
		orderCustomerRatioText = (TextView) findViewById(R.id.txt_billing_pr);

		//收款情况的
		todayReceiptNumText = (TextView) findViewById(R.id.txt_today_rec_num);
		todayReceiptMoneyText = (TextView) findViewById(R.id.txt_today_rec_money);

		//客户货款结算
		cashSettlementNumText = (TextView) findViewById(R.id.txt_cash_settlement_num);
		cashSettlementOrderNumText = (TextView) findViewById(R.id.txt_cash_settlement_order_num);
		cashSettlementMoneyText = (TextView) findViewById(R.id.txt_cash_settlement_money);
		cashSettlementOrderMoneyText = (TextView) findViewById(R.id.txt_cash_settlement_order_money);
		insteadNumText = (TextView) findViewById(R.id.txt_instead_num);
		cleanUpDefaultsOrderText = (TextView) findViewById(R.id.txt_clean_up_defaults_order);
		insteadMoneyText = (TextView) findViewById(R.id.txt_instead_money);
		cleanUpDefaultsOrderMoneyText = (TextView) findViewById(R.id.txt_clean_up_defaults_order_money);


		feeNumText = (TextView) findViewById(R.id.txt_fee_num);
		feeMoneyText = (TextView) findViewById(R.id.txt_fee_money);
		customerCostNumText = (TextView) findViewById(R.id.txt_custmoer_cost_num);
		customerCostMoneyText = (TextView) findViewById(R.id.txt_customer_cost_money);
		receiptDiscountNumText = (TextView) findViewById(R.id.txt_receipt_discount_num);
		collectionsDiscountNumText = (TextView) findViewById(R.id.txt_make_collcetions_discount_num);
		receiptDiscountMoneyText = (TextView) findViewById(R.id.txt_receipt_discount_money);
		collectionsDiscountMoneyText = (TextView) findViewById(R.id.txt_make_collcetions_discount_money);
		preReceiptDeductibleNumText = (TextView) findViewById(R.id.txt_pre_receipt_deductible_num);
		advanceDeductionNumText = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_num);
		preReceiptDeductibleMoneyText = (TextView) findViewById(R.id.txt_pre_receipt_deductible_money);
		advanceDeductionMoneyText = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_money);
		preReceiptNumText = (TextView) findViewById(R.id.txt_pre_receipt_num);
		preReceiptMoneyText = (TextView) findViewById(R.id.txt_pre_receipt_money);
		advanceReceivableMoneyText = (TextView) findViewById(R.id.txt_receivable_in_advance_money);

		//未回笼货款
		todayArrearsMoneyText = (TextView) findViewById(R.id.txt_today_arrears_money);
		historyArrearsMoneyText = (TextView) findViewById(R.id.txt_history_arrears_money);

		//我的货量
		stockQtyText = (TextView) findViewById(R.id.txt_my_qty);
		stockMidQtyText = (TextView) findViewById(R.id.txt_my_mid_qty);
		stockLuQtyText = (TextView) findViewById(R.id.txt_my_lu_qty);

		//交款汇总
		settleAccountsMoneyText = (TextView) findViewById(R.id.txt_settle_accounts_money);
		settleAccountsReceivesMoneyText = (TextView) findViewById(R.id.txt_settle_accounts_receives_money);
		amountToDeductionsText = (TextView) findViewById(R.id.txt_amount_to_deductions);
		customerInventoryText = (TextView) findViewById(R.id.tv_customer_inventory);


		//车销交账款
		carSalesPayInText = (TextView) findViewById(R.id.txt_car_sales_pay_in);
	}

	/**
	 * 初始化控件监听事件
	 */
	private void initClick() {
		// Each registration routes the click into this activity's onClick switch; the dialog's
		// start, end and OK views get their listeners in showDateFilterDialog instead.
		setViewClickListener(R.id.layout_today_shipped, this); //跳转至今日送货单详情
		setViewClickListener(R.id.layout_order_receipts, this); //跳转至收款单详情
		setViewClickListener(R.id.layout_pre_receipt_money, this); //跳转至预收款单详情
		setViewClickListener(R.id.layout_today_arrears, this); //跳转至欠款单详情
		setViewClickListener(R.id.layout_my_qty, this); //跳转至我的货量
		setViewClickListener(R.id.layout_routes_playback, this); //跳转至路线回放
		setViewClickListener(R.id.iv_time_select, this); //选择时间
		setViewClickListener(R.id.iv_boss_time_select, this); //老板版选择时间
		setViewClickListener(R.id.tv_confirm, this); //确定车销交账
		setViewClickListener(R.id.iv_print, this); //打印销售日结
		setViewClickListener(R.id.txt_goods_info_list, this); //跳转至货信息列表
		setViewClickListener(R.id.tv_customer_inventory, this); //跳转至客户库存列表
	}

	/**
	 * 加载开票汇总单据
	 * @param salesmanId 业务员Id
	 * @param fieldFilters 查询条件
     */
	private void loadBillingTotalOrders(String salesmanId, FieldFilter[] fieldFilters){
		// Saves the billing total orders only for printing; on a non-success status it only logs,
		// and saleTotalOrderVos keeps its previous value, or null on the first load.
		LoadBillingTotalOrderListAsyncTask loadListAsyncTask = new LoadBillingTotalOrderListAsyncTask(CarSalesDailyActivity.this, 0, null, null, salesmanId, true, null, fieldFilters,null);
		loadListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalOrderListAsyncTaskResult>() {
			@Override
			public void action(LoadBillingTotalOrderListAsyncTaskResult result) {
				if(result!=null){
					switch (result.getStatus()){
						case AsyncTaskResult.SUCCESS:
							saleTotalOrderVos = result.getSaleTotalOrderVos();
							break;
						default:
							LogUtils.i("saleOrderData", ObjectUtils.toString(result.getStatus()));
							break;
					}
				}
			}
		});
		loadListAsyncTask.execute();
	}

	/**
	 * 设置车销日结过滤条件
	 * @param beginDate 开始日期
	 * @param endDate 结束日期
     */
	private void setTruckSaleFilters(Date beginDate, Date endDate) {
		// Writes into static filter objects owned by LoadTruckSaleReportAsyncTask. The cached
		// array below holds those same objects, so any later call to this method changes the
		// values the array carries. Begin is widened to the first second of its day and end to the
		// last second of its day, so whole days are queried.
		LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
		LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(beginDate).getTime());
	    LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(endDate).getTime());
		LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter.setValue(true);
		fieldFilters = new FieldFilter[]{LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
				LoadTruckSaleReportAsyncTask.startDateFieldFilter,
				LoadTruckSaleReportAsyncTask.endDateFieldFilter,
				LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter,};
	}

	/**
	 *展示车销日结--总览视图元素数据
	 **/
	private void showTruckSaleReport(TruckSaleReportVo report) {
		//本日送货单数:累加送货的所有单据的数量
		todayShippedNumText.setText(formatCount(report.getTodayOrderNum()));
		//本日送货金额:累加送货的所有单据的金额(元)
		todayShippedMoneyText.setText(formatRmbAmount(report.getTodayOrderMoney()));
		//退货单数:本日送货单数中，带有退货的单据数
		returnedNumText.setText(formatCount(report.getReturnNum()));
		//退货金额:累加本日退货金额（元）
		returnedMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getReturnMoney()));
		//优惠单数:本日送货单中，使用优惠的单据数量
		discountNumText.setText(formatCount(report.getAllowancesNum()));
		//优惠金额:累加本日优惠金额(元)
		discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getAllowancesMoney()));
		//拜访率:业务员开单客户数/拜访客户数
		customerVisitRateText.setText(formatPercent(NumberUtils.divide(new BigDecimal(report.getOrderCustomerNum()), new BigDecimal(report.getVisitCustomerNum())).multiply(new BigDecimal(100))));
		//开单客户/拜访客户比
		orderCustomerRatioText.setText(NumberFormatUtils.formatToInteger(report.getOrderCustomerNum()) + "/" + NumberFormatUtils.formatToInteger(report.getVisitCustomerNum()));

		//收款情况视图元素数据
		//收款单数
		todayReceiptNumText.setText(formatCount(report.getTodayReceiptNum()));
		//收款金额(银)
		todayReceiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getTodayReceiptMoney()));

		//客户货款结算视图元素数据
		//现结单数:交账日期内的现结单据数
		cashSettlementNumText.setText(formatCount(report.getCashReceiptNum()));
		// The settlement detail section repeats the same figures in a second set of views, so each
		// value here is written twice.
		cashSettlementOrderNumText.setText(formatCount(report.getCashReceiptNum()));
		//现结金额:交账日期内的现结金额（银）
		cashSettlementMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getCashReceiptMoney()));
		// Same cash settlement amount as the view above, shown again in the settlement detail
		// block.
		cashSettlementOrderMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getCashReceiptMoney()));
		//代收单数
		insteadNumText.setText(formatCount(report.getClearReceiptNum()));
		// Both collection-on-behalf views take the clear-receipt count from the report.
		cleanUpDefaultsOrderText.setText(formatCount(report.getClearReceiptNum()));
		//代收金额
		insteadMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getClearReceiptMoney()));
		// Mirrors the clear-receipt amount into the detail block view.
		cleanUpDefaultsOrderMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getClearReceiptMoney()));

		//客户费用单数
		//客户费用金额
		feeNumText.setText(formatCount(report.getFeeNum()));
		// The fee count and fee amount each fill two views, fee* and customerCost*.
		customerCostNumText.setText(formatCount(report.getFeeNum()));
		feeMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getFeeMoney()));
		customerCostMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getFeeMoney()));
		//收款单据折让、回笼折让单数
		//收款单据折让、回笼折让金额
		receiptDiscountNumText.setText(formatCount(report.getDiscountNum()));
		// Receipt discount and collection discount views show the same report discount figures.
		collectionsDiscountNumText.setText(formatCount(report.getDiscountNum()));
		receiptDiscountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getDiscountMoney()));
		collectionsDiscountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getDiscountMoney()));
		//预收抵扣单数
		//预收抵扣金额（银）
		preReceiptDeductibleNumText.setText(formatCount(report.getPreReceiptNum()));
		// Both pre-receipt deduction views share getPreReceiptNum and getPreReceiptMoney; these
		// are deductions, unlike the new pre-receipts shown next.
		advanceDeductionNumText.setText(formatCount(report.getPreReceiptNum()));
		preReceiptDeductibleMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getPreReceiptMoney()));
		advanceDeductionMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getPreReceiptMoney()));
		//预收款单数:交账日期内新增的预收款单数量
		//预收款金额:交账日期内新增的预收款单据金额
		preReceiptNumText.setText(formatCount(report.getPreReceiptReceiptNum()));
		// New pre-receipt bills (getPreReceiptReceipt*) are kept apart from pre-receipt deductions
		// (getPreReceipt*), and only the new ones are added into the truck-sale pay-in total
		// below.
		preReceiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getPreReceiptReceiptMoney()));
		advanceReceivableMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(report.getPreReceiptReceiptMoney()));

		//未回笼货款视图元素数据
		//本次欠款
		//历史欠款
		todayArrearsMoneyText.setText(formatRmbAmount(report.getDebtOrderMoney()));
		// Arrears use formatRmbAmount, so they get the currency prefix and a shrunken trailing
		// unit when the amount is shortened.
		historyArrearsMoneyText.setText(formatRmbAmount(report.getHisDebtOrderMoney()));

		//我的货量视图元素数据
		stockQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(report.getStockQty()));
		// Stock quantities use the no-decimal smart grouping formatter, unlike the money fields.
		stockMidQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(report.getStockMidQty()));
		stockLuQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(report.getStockLuQty()));

		//交款汇总视图元素数据
		//交现结算:现结金额+代收金额
		settleAccountsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(report.getCashReceiptMoney(), report.getClearReceiptMoney())));

		// Deductions = fee money + discount money + pre-receipt deduction money; this total is
		// both displayed and subtracted below.
		BigDecimal amountToDeductions = BigDecimal.ZERO;
		//应收款抵扣:包括客户费用金额、抵扣预收款、回笼折让
		amountToDeductions = NumberUtils.add(NumberUtils.add(report.getFeeMoney(),report.getDiscountMoney()), report.getPreReceiptMoney());
		amountToDeductionsText.setText(NumberFormatUtils.formatToGroupDecimal(amountToDeductions));

		//交结算收款:现结算+代收金额-应收款抵扣
		BigDecimal dealting = NumberUtils.add(report.getCashReceiptMoney(),report.getClearReceiptMoney());
		// Settlement receipts = cash + clear-receipt money - deductions. For example, cash 1000
		// and clear 200 give 1200; fee 50, discount 30 and pre-receipt deduction 100 give 180; the
		// view then shows 1020.
		BigDecimal dealtingText = NumberUtils.subtract(dealting,amountToDeductions);
		settleAccountsReceivesMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(dealtingText));

		//交车销款:交结算收款+预收款金额
		BigDecimal carDealting = report.getPreReceiptReceiptMoney();
		// Truck-sale pay-in = settlement receipts + new pre-receipt money; continuing the example,
		// 1020 + 300 shows 1320.
		carSalesPayInText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.add(dealtingText,carDealting)));
	}

	/**
	 * Appends the percent unit to the decimal-formatted value; the visit-rate view gets the ratio
	 * of order customers to visited customers times 100, so 3 of 4 shows 75 plus the unit.
	 */
	private String formatPercent(Object target) {
		return NumberFormatUtils.formatToDecimal(target) + percentUnit;
	}
	/**
	 * Integer-formatted count followed by the count unit.
	 */
	private String formatCount(Integer target) {
		return NumberFormatUtils.formatToInteger(target) + penUnit;
	}

	/**
	 * Puts the currency unit before the smart-grouped amount. If the formatter switched to the
	 * ten-thousand unit, the final character is shrunk to text_small, which assumes that unit is
	 * the last single character of the string.
	 */
	private SpannableStringBuilder formatRmbAmount(BigDecimal target) {
		String string = rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(target);
		SpannableStringBuilder builder = new SpannableStringBuilder(string);
		if (string.contains(getString(R.string.ten_thousand))) {
			builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	/**
	 * 加载收款单据
	 * @param salesmanId 业务员Id
	 * @param billingFieldFilters 查询条件
     */
	private void loadClearReceipts(String salesmanId, FieldFilter[] billingFieldFilters) {
		// Stores the receipt total orders for printing only; failure is only logged and the field
		// keeps its old value.
		LoadClearReceiptListAsyncTask loadListAsyncTask = new LoadClearReceiptListAsyncTask(CarSalesDailyActivity.this, 0, null, salesmanId, null, billingFieldFilters,null);
		loadListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadClearReceiptListAsyncTaskResult>() {
			@Override
			public void action(LoadClearReceiptListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							receiptTotalOrderVos = result.getReceiptTotalOrderVos();
							break;
						default:
							LogUtils.i("receiptData", ObjectUtils.toString(result.getStatus()));
							break;
					}
				}
			}
		});
		loadListAsyncTask.execute();
	}

	/**
	 * Central reload for a range, called from initView, the tv_ok branch and the boss date picker.
	 */
	private void applyDateRange(Date beginDate, Date endDate){
		// The label and truck-sale report load only when both dates format to non-empty text; the
		// list loads below run either way.
		if(StringUtils.isNotEmpty(DateFormatUtils.format(beginDate))&&StringUtils.isNotEmpty(DateFormatUtils.format(endDate))){
			// One date is shown when begin and end format the same, otherwise "begin至end".
			if(DateFormatUtils.format(beginDate).equals(DateFormatUtils.format(endDate))){
				dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)));
			}else{
				dateText.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
			}
			// Filters must be set before loadData, which reads the cached fieldFilters.
			setTruckSaleFilters(beginDate,endDate);
			loadData();
		}

		// Each setBillingDateFilters call returns a new array but resets and reuses the same two
		// static filter objects, so every array holds the range from the latest call.
		billingFieldFilters = setBillingDateFilters(beginDate, endDate);

		// Truck-sale goods load in both apps; the order, receipt, pre-receipt and gift lists load
		// only in the salesman app, so they stay null in the management app, where printing is
		// hidden.
		loadSaleGoods(salesmanId, setBillingDateFilters(beginDate, endDate));
		//如果在业务员App上进行查询，重新加载不同日期的单据数据
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			loadBillingTotalOrders(salesmanId, setBillingDateFilters(beginDate, endDate));
			loadClearReceipts(salesmanId, setBillingDateFilters(beginDate, endDate));
			loadPreReceiptReceipts(salesmanId, setBillingDateFilters(beginDate, endDate));
			loadGiftGoods(salesmanId,setBillingDateFilters(beginDate, endDate));
		}
	}

	/**
	 * 检查选择日期的合法性
	 * @param textView 当前选择的日期控件
	 * @return 开始日期不晚于结束日期时返回true
     */
	private boolean checkDateRange(TextView textView){
		// Compares the dialog texts as strings, which follows date order for zero-padded
		// yyyy-MM-dd text.
		String oldStime = startTimeText.getText().toString();
		String oldEtime = endTimeText.getText().toString();
		int result = oldStime.compareTo(oldEtime);
		// The toast text depends on which field was just edited, but the rule is the same: start
		// must not be later than end.
		if (textView.equals(startTimeText)) {
			if(result > 0){
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				return false;
			}
		} else {
			if(result>0){
				ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
				return false;
			}
		}
		// The range fields change only when the pair is valid; on failure the dialog keeps showing
		// the invalid pick while beginDateText and endDateText stay as they were.
		beginDateText=oldStime;
		endDateText=oldEtime;
		return true;
	}

	/**
	 * Seeds the anchor's tag with the last second of its current date so the picker reopens on the
	 * last choice.
	 */
	private void pickDate(View anchor) {
        //选择日期的时候 需要保存最近的一次选择，再次弹出框的时候，自动选择的是最近一次选择的日期
		try {
			// Stored as a string here, while the picker callback stores a Long; if parsing the
			// text fails, the trace is printed and the old tag stays.
			anchor.setTag("" + DateUtils.getLastSecondOfTheDay(
					anchor.getId() == R.id.txt_start_time ?
							DateUtils.parseDate(ObjectUtils.toString(startTimeText.getText()), "yyyy-MM-dd") :
							DateUtils.parseDate(ObjectUtils.toString(endTimeText.getText()), "yyyy-MM-dd")).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// When a date is picked, the view's tag and text are updated first and then the pair is
		// validated, so a start later than end shows a toast but is not applied.
		DialogUtils.dateDialog(CarSalesDailyActivity.this, (TextView) anchor, new DialogUtils.YkxDatePickerLinster() {

			@Override
			public void onClick(java.util.Date dateValue, TextView dateText) {
				dateText.setTag(DateUtils.getLastSecondOfTheDay(dateValue).getTime());
				dateText.setText(DateFormatUtils.format(dateValue));
				checkDateRange(dateText); //检查选择日期的合法性
			}
		});
	}

	/**
	 * 货信息
	 */
	private void loadSaleGoods(String salesmanId, FieldFilter[] fieldFilters){
		// Loads the truck-sale goods list into saleGoodsVos for printing; failure is only logged.
		LoadSaleGoodsListAsyncTask loadListAsyncTask = new LoadSaleGoodsListAsyncTask(this, 0, null, salesmanId,
				LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE, null, fieldFilters,null);
		loadListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
			@Override
			public void action(LoadSaleGoodsListAsyncTaskResult result) {
				if(result!=null){
					switch (result.getStatus()){
						case AsyncTaskResult.SUCCESS:
							saleGoodsVos = result.getSaleGoodsVos();
							break;
						default:
							LogUtils.i("goodsData", ObjectUtils.toString(result.getStatus()));
							break;
					}
				}

			}
		});
		loadListAsyncTask.execute();

	}

	/**
	 * 设置查询所有单据的过滤条件
	 * @param beginDate 开始日期
	 * @param endDate 结束日期
     * @return 开始、结束日期过滤条件
     */
	private FieldFilter[] setBillingDateFilters(Date beginDate, Date endDate) {
		// Only start and end are set here, with no salesman filter; the loaders get the salesman
		// as a separate argument. The range is widened to whole days, as in setTruckSaleFilters.
		LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(beginDate).getTime());
		LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(endDate).getTime());
		return new FieldFilter[]{LoadBillingTotalOrderListAsyncTask.startDateFieldFilter, LoadBillingTotalOrderListAsyncTask.endDateFieldFilter};
	}

	/**
	 * Same task as loadSaleGoods but with the gift list type; unlike the other list loaders it
	 * toasts on failure instead of logging.
	 */
	private void loadGiftGoods(String enterpriseUserId,FieldFilter[] fieldFilters){
		LoadSaleGoodsListAsyncTask loadListAsyncTask=new LoadSaleGoodsListAsyncTask(this,0,null,enterpriseUserId,
				LoadSaleGoodsListAsyncTask.LISTTYPE_FORGIFT,null,fieldFilters,null);
		loadListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
			@Override
			public void action(LoadSaleGoodsListAsyncTaskResult result) {
				if(result!=null){
					switch (result.getStatus()){
						case AsyncTaskResult.SUCCESS:
							giftGoodsVos = result.getSaleGoodsVos();
                            // The only list loader that dismisses the loading indicator, and only
                            // on success.
                            dismissLoading();
							break;
						default:
							ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarSalesDailyActivity.this,result,R.string.loading_fail));
							break;
					}
				}
			}
		});
		loadListAsyncTask.execute();
	}
	private void loadPreReceiptReceipts(String salesmanId, FieldFilter[] fieldFilters) {
		// Loads the pre-receipt bills for the range into preReceiptVos for printing; failure is
		// only logged.
		LoadPreReceiptReceiptListAsyncTask loadAsyncTask = new LoadPreReceiptReceiptListAsyncTask(this, 0, null, salesmanId, null, fieldFilters, null);
		loadAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptReceiptListAsyncTaskResult>() {
			@Override
			public void action(LoadPreReceiptReceiptListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							preReceiptVos = result.getPreReceiptVos();
							break;
						default:
							LogUtils.i("preReceiptData", ObjectUtils.toString(result.getStatus()));
							break;
					}
				}
			}
		});
		loadAsyncTask.execute();
	}

	//设置货信息抽屉
	private void setupGoodsFragment() {
		goodsDataListFragment = new GoodsDataListFragment();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_goods_data_list_fragment, goodsDataListFragment);
		fragmentTransaction.commit();
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_car_sales_daily);
		// Locked closed, so the drawer cannot be swiped open; onBackPressed still closes it if it
		// is open on the right.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Every branch forwards the current begin and end texts; the salesman id and tag are added per
	 * target screen.
	 */
	@Override
	public void onClick(View v) {
		// 单据日期最后一秒
		long endDate = 0l;
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("begin_date", beginDateText);
        bundle.putString("end_date", endDateText);
		switch (v.getId()) {
			case R.id.layout_today_shipped://本日送货
				bundle.putString("saleman_id", salesmanId);
				bundle.putString("tag", "daily_billing");
				bundle.putBoolean("is_truck_sale",true);
				startActivity(DaySaleActivity.class, bundle);
				break;
			case R.id.layout_order_receipts://本日收款
				bundle.putString("tag", "receipt_type");
				bundle.putString("saleman_id", salesmanId);
				startActivity(DayReceiptActivity.class, bundle);
				break;
			case R.id.layout_pre_receipt_money:
				// This branch passes its tag as an int and sends no salesman id, unlike the other
				// branches.
				bundle.putInt("tag", 71);
				startActivity(PreReceiptListActivity.class, bundle);
				break;
			case R.id.tv_customer_inventory:
				bundle.putString("saleman_id", salesmanId);
				bundle.putString("tag", "customer_inventory");
				startActivity(CustomerInventoryActivity.class, bundle);
				break;
			case R.id.txt_goods_info_list://左滑抽屉
				intent.setClass(CarSalesDailyActivity.this,GoodsDataListActivity.class);
				intent.putExtra("saleman_id", salesmanId);
				long startDate = 0l;
				// Scans the cached filters by field name, "startDate" and "endDate", converting
				// their values to long; any field not found is sent as 0.
				if(billingFieldFilters!=null && billingFieldFilters.length>0){
					int fieldFilterCount = fieldFilters.length;
					for (int i = 0; i<fieldFilterCount; i++) {
						if(fieldFilters[i].getField().equals("startDate")){
							startDate = NumberUtils.toLong(fieldFilters[i].getValue());
						}else if(fieldFilters[i].getField().equals("endDate")){
							endDate = NumberUtils.toLong(fieldFilters[i].getValue());
						}
					}
				}
				intent.putExtra("listType",LISTTYPE_TRUCK_SALE);
				intent.putExtra("startTime", startDate);
				intent.putExtra("endTime", endDate);
				startActivity(intent);
				break;
			case R.id.layout_today_arrears://未回笼货款
				bundle.putString("saleman_id", salesmanId);
				bundle.putString("tag", "debt_key");
				startActivity(DaySaleActivity.class, bundle);
				break;
			case R.id.layout_my_qty://我的货量
				// Opens the stock screen only when a last warehouse is recorded for the login;
				// otherwise the click does nothing.
				if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
					bundle.putString("saleman_id", salesmanId);
					startActivity(ThisCarInvoicingActivity.class, bundle);
				}
				break;
			case R.id.layout_routes_playback:
				startActivity(CarSalesRoutesPlaybackActivity.class);
				break;
			// These two ids belong to the date filter dialog, whose views use this activity as
			// their listener.
			case R.id.txt_start_time:
			case R.id.txt_end_time:
				pickDate(v);
				break;
			case R.id.tv_confirm: //确定车销交账
				confirmHandOverAccounts();
				break;
			case R.id.tv_ok:
				// On a valid range, parses both texts, reloads everything and closes the dialog. A
				// parse failure only prints the trace, and the dialog still closes.
				if (checkDateRange(startTimeText)) {
					try {
						applyDateRange(DateUtils.parseDate(beginDateText,"yyyy-MM-dd"), DateUtils.parseDate(endDateText,"yyyy-MM-dd"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					dialog.cancel();
				}else{
					ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				}
				break;
			case R.id.iv_boss_time_select:
				// Management-app picker, opened on handOverDate.
				DialogUtils.dateDialog(this, handOverDate.getTime(), new DialogUtils.IDatePickerLinster() {
					@Override
					public void onClick(Date dateValue) {
						//日期从小到大
				    	if (ObjectUtils.toString(DateFormatUtils.format(beginDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(dateValue))) <= 0) {
				    		applyDateRange(beginDate, dateValue);
				    		// endDateText and handOverDate are updated together because the
				    		// confirm message shows the former and the save submits the latter.
				    		endDateText = ObjectUtils.toString(DateFormatUtils.format(dateValue));
				    		handOverDate = dateValue;
				    	} else {
				    		ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
				    	}
					}


				});
				break;
			case R.id.iv_print: //打印
				printReport();
				break;
			case R.id.iv_time_select: //选择时间
				showDateFilterDialog();
				break;
		}
	}

	/**
	 * The confirm message embeds endDateText; only the positive button submits, and the negative
	 * button does nothing.
	 */
	private void confirmHandOverAccounts() {
		DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm,
				getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) +
				endDateText +
				getString(R.string.dialog_title_hand_over_accounts_confirm_tips2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveHandOverAccounts();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
	}

	/**
	 * Sends the "id" intent extra and the last second of handOverDate's day. On success it shows a
	 * toast and finishes the activity. Other statuses go to AsyncTaskUtils.handleMessage, and the
	 * loading indicator is dismissed in both cases.
	 */
	private void saveHandOverAccounts() {
		//提交交账
		showCancelableLoading();
		SaveHandOverAccountsAsyncTask task = new SaveHandOverAccountsAsyncTask(
				this,
				getIntent().getStringExtra("id"),
				DateUtils.getLastSecondOfTheDay(handOverDate).getTime(),
				null,
				null,
				null
		);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarSalesDailyActivity.this, result, R.string.hand_over_accounts_success));
						finish();
						break;
					default:
						AsyncTaskUtils.handleMessage(CarSalesDailyActivity.this, result, 5);
						break;
				}
				dismissLoading();

			}
		});
		task.execute();
	}

	/**
	 * Prints only when a Bluetooth printer is connected and a report has loaded. Lists that failed
	 * or were never loaded are passed as they are. Otherwise, if printing is enabled, the device
	 * list is opened and onActivityResult finishes the job.
	 */
	private void printReport() {
		if (PrintManager.isBluetoothConnection()) {
			if (truckSaleReport != null) {
				PrintManager.printOverdueFor(
						false,
						salesmaNname,
						beginDateText,
						endDateText,
						truckSaleReport,
						truckSaleReport.getInnerFeeMoney(),
						null,
						saleTotalOrderVos,
						receiptTotalOrderVos,
						saleGoodsVos,
						giftGoodsVos,
						preReceiptVos
				);
			} else {
				ToastUtils.showShort("没有交账数据");
			}
		} else if (PrintManager.isEnable(this)) {
			startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
		}
	}

	//选择时间筛选dialog
	private void showDateFilterDialog() {
		// The dialog is shown before its window content is set, then sized to 90% of
		// ScreenInfo.WIDTH; a width of 1080 gives 972.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
			/*动态设置是否可以获得焦点*/
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			/*点击dialog外部可取消dialog*/
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(windowParams);
		Window windows = dialog.getWindow();
		WindowManager.LayoutParams lp = windows.getAttributes();
		lp.width = (int) (ScreenInfo.WIDTH * 0.9);
		windows.setAttributes(lp);
		windows.setGravity(Gravity.CENTER);
		windows.setContentView(R.layout.item_screen_date);
		windows.setBackgroundDrawableResource(R.drawable.frame);

		// Hides the dialog's "all" option and extra filters, leaving only start, end and OK.
		windows.findViewById(R.id.tv_all).setVisibility(View.GONE);
		windows.findViewById(R.id.layout_more).setVisibility(View.GONE);
		startTimeText = (TextView) windows.findViewById(R.id.txt_start_time);
		endTimeText = (TextView) windows.findViewById(R.id.txt_end_time);
		okText = (TextView) windows.findViewById(R.id.tv_ok);
		// 填充dialog窗口
		startTimeText.setText(ObjectUtils.toString(beginDateText));
		endTimeText.setText(ObjectUtils.toString(endDateText));
		// All three views route to this activity's onClick, under the start/end time and tv_ok
		// cases.
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		okText.setOnClickListener(this);
	}

	/**
	 * Reads the cached fieldFilters, so setTruckSaleFilters must have run first; the retry in the
	 * error view calls this again with the same filters.
	 */
	public void loadData() {
		LoadTruckSaleReportAsyncTask task = new LoadTruckSaleReportAsyncTask(this, fieldFilters);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {
			private void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadData();
					}
				});
			}

			@Override
			public void action(LoadTruckSaleReportAsyncTaskResult result) {
				// A null result shows the error view and a toast; every path dismisses the loading
				// indicator started after execute.
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							truckSaleReport = result.getTruckSaleReportVo();
							// truckSaleReport is replaced even when the new value is null;
							// printing then says there is no data, while the views keep their
							// previous figures.
							if (truckSaleReport != null) {
								showTruckSaleReport(truckSaleReport);
							}
							break;
						default:
							// Other statuses go through AsyncTaskUtils, whose error callback puts
							// up the retry view.
							AsyncTaskUtils.handleMessage(CarSalesDailyActivity.this, result,6, new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String message) {
											showLoadError(message);
										}
									}
							);

							break;
					}
				} else {
					showLoadError(AsyncTaskUtils.getMessageString(CarSalesDailyActivity.this, result, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarSalesDailyActivity.this, result, R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
		showLoading();
	}

	/**
	 * Continues printing once Bluetooth is enabled or a device is chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PrintManager.REQUEST_ENABLE_BT: // 开启蓝牙
				if (resultCode == RESULT_OK) {
					// After Bluetooth is enabled, the device list opens next, and its result comes
					// back through the REQUEST_CONNECT_DEVICE case.
					startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
				} else {
					ToastUtils.showShort(R.string.bluetooth_open_failed);
				}
				break;
			case PrintManager.REQUEST_CONNECT_DEVICE: // 选择蓝牙设备
				if (resultCode == RESULT_OK && data != null) {
					// The chosen device address is returned in the BluetoothListActivity extra.
					String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
					// 连接 蓝牙设备
					showLoading(R.string.connecting_device);
					PrintManager.connect(address, new PrintManager.PrintCallback() {

						@Override
						public void callback(boolean interrupt) {
							// Prints the same content as printReport, but only when the connect
							// callback reports true; the loading indicator is dismissed either
							// way.
							if (interrupt) {
								if(truckSaleReport != null){
									PrintManager.printOverdueFor(
											false,
											salesmaNname,
											beginDateText,
											endDateText,
											truckSaleReport,
											truckSaleReport.getInnerFeeMoney(),
											null,
											saleTotalOrderVos,
											receiptTotalOrderVos,
											saleGoodsVos,
											giftGoodsVos,
											preReceiptVos
									);
								}
								else{
									ToastUtils.showShort("没有交账数据");
								}
							}
							dismissLoading();
						}
					});
				}
				break;
			default:
				break;
		}
	}
	//处理货信息抽屉
	@Override
	public void onBackPressed() {
		// When isDrawerOpen(Gravity.RIGHT) returns true, back closes the right drawer. Otherwise the default
		// back handling runs.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a listener registered, the back key goes to it, super.onKeyDown is skipped for that
		// key, and false is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK && backPressListener != null){
			backPressListener.backPress();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 回退监听
	 * @param backPressListener 回退监听器
	 */
	public void setBackPressListener(BackPressListener backPressListener) {
		// Passing null restores the default back-key handling in onKeyDown.
		this.backPressListener = backPressListener;
	}
}
