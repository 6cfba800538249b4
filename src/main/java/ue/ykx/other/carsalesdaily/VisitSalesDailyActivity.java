/*
 * Shows a salesman's truck-sales daily summary for a date range, and links each summary block to a
 * detail screen. On creation the salesman id comes from the login (salesman app) or from an intent
 * extra (management app), and the start date is chosen. Views are then bound, and applyDateRange
 * sets the date label, fills the static filters of the report tasks and starts two background
 * loads. One is the truck-sale report, whose result fills the text views; the other is the goods
 * sales list, which is stored. The date dialog writes its picked texts into beginDateText and
 * endDateText, its OK button reapplies the range, and onClick passes those texts to the detail
 * screens it starts with a bundle.
 */
package ue.ykx.other.carsalesdaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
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
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity;
import ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.report.DayReceiptActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

public class VisitSalesDailyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Public, static and not final, so any code can change it. It is sent as the "listType" extra
	 * when the goods data screen is opened.
	 */
	public static String LISTTYPE_PROMOTION_SALE="promotionSale";
	private TextView shipOrderMoneyView;
	private TextView shipOrderNumView;
	private TextView unShipOrderMoneyView;
	private TextView unShipOrderNumView;
	private TextView feeNumView;
	private TextView feeMoneyView;
	private TextView historyArrearsNumView;
	private TextView todayShippedNumView;
	private TextView todayShippedMoneyView;
	private TextView todayReceiptNumView;
	private TextView todayReceiptMoneyView;
	private TextView customerVisitRateView;
	private TextView billingVisitRateView;
	/**
	 * Start of the initial range. In the management app it comes from the "begin_date" extra;
	 * otherwise it is the current time.
	 */
	private Date beginDate;
	/**
	 * Set in onCreate before initView, because applyDateRange and every detail screen read it. It
	 * stays null when the login has neither of the two authorizations checked.
	 */
	private String salesmanId;
	/**
	 * The unit, currency symbol and percent sign are loaded in initView before the first load, so
	 * the format helpers never see them null once data arrives.
	 */
	private String penUnit;
	private String rmbSymbol;
	private String percentSign;
	/**
	 * Holds the two static filters of LoadBillingTotalOrderListAsyncTask. It is rebuilt by each
	 * applyDateRange call.
	 */
	private FieldFilter[] billingFieldFilters;
	/**
	 * These range texts are updated as soon as a valid date is picked, even before OK is pressed.
	 * OK parses them back with the pattern yyyy-MM-dd.
	 */
	private String beginDateText;
	private String endDateText;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView okView;
	private TextView dateView;
	private TextView discountMoneyView;

	/**
	 * Replaced only when the goods load succeeds, so a failed load keeps the previous list.
	 */
	private List<SaleGoodsVo> saleGoodsVos;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private DrawerLayout drawerLayout;
	private GoodsDataListFragment goodsDataListFragment;

	/**
	 * Truck-sale report filters read by loadData and by the goods info click. The array's elements
	 * are the task's static filter objects, not copies.
	 */
	private FieldFilter[] fieldFilters;

	private TruckSaleReportVo truckSaleReportVo;

	private TextView returnedNumView;
	private TextView returnedMoneyView;
	private TextView discountNumView;

	private TextView preReceiptNumView;
	private TextView preReceiptMoneyView;
	private TextView historyArrearsMoneyView;

	private LoadErrorViewManager loadErrorViewManager;

	/**
	 * Created by showDateDialog and cancelled by the OK button, so OK can only be reached after
	 * the dialog exists.
	 */
	private Dialog dialog;

	/**
	 * Integer text followed by the count unit, e.g. 12 gives "12" plus the unit string.
	 */
	private String formatCount(Integer value) {
		return NumberFormatUtils.formatToInteger(value) + penUnit;
	}

	/**
	 * setValue changes FieldFilter objects that are static on the task class, so every array that
	 * holds them sees the new range. The start is taken at the first second of its day and the end
	 * at the last second of its day, which makes a single-day range cover the whole day.
	 */
	private void setTruckSaleFilters(Date startDate, Date endDate) {
		LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
		LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils
				.getFirstSecondOfTheDay(startDate).getTime());
		LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils
				.getLastSecondOfTheDay(endDate).getTime());
		fieldFilters = new FieldFilter[] {
				LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
				LoadTruckSaleReportAsyncTask.startDateFieldFilter,
				LoadTruckSaleReportAsyncTask.endDateFieldFilter };
	}
	/**
	 * Called from the report callback after the views are bound. Counts go through formatCount.
	 * Today's shipped and history arrears amounts use formatMoney with the currency symbol, and
	 * the other amounts are plain grouped decimals.
	 */
	private void showTruckSaleReport(TruckSaleReportVo truckSaleReportVo) {
		todayShippedNumView.setText(formatCount(truckSaleReportVo
				.getTodayOrderNum()));
		todayShippedMoneyView.setText(formatMoney(
				truckSaleReportVo.getTodayOrderMoney()));
		returnedNumView.setText(formatCount(truckSaleReportVo.getReturnNum()));
		returnedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getReturnMoney()));
		discountNumView.setText(formatCount(truckSaleReportVo.getAllowancesNum()));
		discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getAllowancesMoney()));
		BigDecimal orderCustomerNum=new BigDecimal(truckSaleReportVo.getOrderCustomerNum().intValue()) ;
		BigDecimal visitCustomerNum=new BigDecimal(truckSaleReportVo.getVisitCustomerNum().intValue()) ;
		// The order-to-visit customer ratio is turned into a percentage. For example, 3 ordering
		// and 4 visited customers give 0.75 if divide returns the plain quotient, and times 100
		// that shows as 75 plus the percent sign.
		BigDecimal result=NumberUtils.divide(orderCustomerNum,visitCustomerNum);
		customerVisitRateView.setText(formatPercent(result.multiply(new BigDecimal(100))));
		// The same two counts are also shown raw, as "3/4" for the example above.
		billingVisitRateView.setText(NumberFormatUtils.formatToInteger(truckSaleReportVo
				.getOrderCustomerNum())+"/"+NumberFormatUtils.formatToInteger(truckSaleReportVo
				.getVisitCustomerNum()));
		todayReceiptNumView
				.setText(formatCount(truckSaleReportVo.getTodayReceiptNum()));
		todayReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(
				truckSaleReportVo.getTodayReceiptMoney()));
		preReceiptNumView
				.setText(formatCount(truckSaleReportVo.getPreReceiptReceiptNum()));
		preReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(
				truckSaleReportVo.getPreReceiptReceiptMoney()));

		historyArrearsMoneyView.setText(formatMoney(truckSaleReportVo
				.getHisDebtOrderMoney()));
		shipOrderNumView.setText(formatCount(truckSaleReportVo.getShipOrderNum()));
		shipOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getShipOrderMoney()));
		unShipOrderNumView.setText(formatCount(truckSaleReportVo
				.getUnShipOrderNum()));
		unShipOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(
				truckSaleReportVo.getUnShipOrderMoney()));
		feeNumView
				.setText(formatCount(truckSaleReportVo.getFeeNum()));
		feeMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(
				truckSaleReportVo.getFeeMoney()));
	}

	private String formatPercent(Object value) {
		String parsedPrice;
		parsedPrice = NumberFormatUtils.formatToDecimal(value);
		parsedPrice += percentSign;
		return parsedPrice;
	}

	private SpannableStringBuilder formatMoney(BigDecimal value) {
		String parsedPrice;
		// The smart formatter may shorten large amounts with a ten-thousand unit word. The check
		// below looks for that word.
		parsedPrice = rmbSymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(value);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				parsedPrice);
		// Only when that unit appears is the final character drawn at the small text size. The
		// span covers just the last character of the text.
		if (parsedPrice.contains(getString(R.string.ten_thousand))) {
			int spanSize = getResources().getDimensionPixelSize(
					R.dimen.text_small);
			spannableStringBuilder.setSpan(new AbsoluteSizeSpan(spanSize),
					spannableStringBuilder.length() - 1, spannableStringBuilder
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableStringBuilder;
	}

	/**
	 * Shows one date when both ends format to the same text; otherwise it shows "begin至end". The
	 * truck report is loaded only when both dates format to non-empty text, but the billing
	 * filters and the goods list are refreshed in every case.
	 */
	private void applyDateRange(Date beginDate, Date endDate) {
		if (StringUtils.isNotEmpty(DateFormatUtils.format(beginDate))
				&& StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
			if (DateFormatUtils.format(beginDate).equals(
					DateFormatUtils.format(endDate))) {
				dateView.setText(ObjectUtils.toString(DateFormatUtils
						.format(beginDate)));
			} else {
				dateView.setText(ObjectUtils.toString(DateFormatUtils
						.format(beginDate))
						+ "至"
						+ ObjectUtils.toString(DateFormatUtils.format(endDate)));
			}
			// Must run before loadData, because loadData builds its task from fieldFilters.
			setTruckSaleFilters(beginDate, endDate);
			loadData();
		}	
		billingFieldFilters=setBillingFilters(beginDate,endDate);
		loadSaleGoods(salesmanId,billingFieldFilters);
	}

	/**
	 * 校验开始和结束时间的合理性
	 */
	private boolean validateDateRange(TextView dateTextView) {
		// The texts are compared as strings. For zero-padded yyyy-MM-dd text this matches date
		// order, and equal dates pass because flag is 0. Only the toast message depends on which
		// view was edited. On success both texts are copied to the range fields.
		String startTimeText = startTimeView.getText().toString();
		String endTimeText = endTimeView.getText().toString();
		int flag = startTimeText.compareTo(endTimeText);
		if (dateTextView.equals(startTimeView)) {
			if (flag > 0) {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				return false;
			}
		} else {
			if (flag > 0) {
				ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
				return false;
			}
		}
		this.beginDateText = startTimeText;
		this.endDateText = endTimeText;
		return true;
	}

	private void showDatePicker(final View v) {
		try {
			// Stores the last-second millis of the view's current date as the view's tag, as a
			// string, before the picker opens. A parse failure is only printed, and the picker
			// still opens.
			if(v.getId() == R.id.txt_start_time){
				v.setTag(DateUtils
							.getLastSecondOfTheDay(
									DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd")).getTime()
							+ "");
			}else{
				v.setTag(DateUtils
						.getLastSecondOfTheDay(
								DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd")).getTime()
						+ "");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		DialogUtils.dateDialog(this, (TextView) v,
				new DialogUtils.YkxDatePickerLinster() {
					@Override
					public void onClick(Date date, TextView textView) {
						// After a pick, the tag becomes a Long of the chosen day's last second.
						// The text is then validated, so a valid pick updates the range fields
						// right away.
						textView.setTag(Long.valueOf(DateUtils.getLastSecondOfTheDay(date)
								.getTime()));
						textView.setText(DateFormatUtils.format(date));
						validateDateRange(textView);
					}
				});
	}
	private  void loadSaleGoods(String userId, FieldFilter[] fieldFilters){
    	// Requests page 0 of the truck-sale goods list for the given user. A null result is
    	// ignored, and a non-success status is only logged.
    	LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(this, 0, null, userId,LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE,null,fieldFilters, null);
    	task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
			
			@Override
			public void action(LoadSaleGoodsListAsyncTaskResult result) {
				if(result!=null){
					switch (result.getStatus()) {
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
    	task.execute();
    }
	/**
	 * Like setTruckSaleFilters, this changes static filter objects on the task class and returns
	 * an array that refers to them.
	 */
	private FieldFilter[] setBillingFilters(Date beginDate, Date endDate) {
		LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils
				.getFirstSecondOfTheDay(beginDate).getTime());
		LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils
				.getLastSecondOfTheDay(endDate).getTime());
		return new FieldFilter[] {
				LoadBillingTotalOrderListAsyncTask.startDateFieldFilter,
				LoadBillingTotalOrderListAsyncTask.endDateFieldFilter };
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_sales_daily);
		// A salesman sees their own data, while a manager sees the salesman passed in the
		// "saleman_id" extra.
		if (PrincipalUtils.isLoginAuthorizationIn(this,
				LoginAuthorization.salesmanApp)) {
			salesmanId = PrincipalUtils.getId(this);
		}else if (PrincipalUtils.isLoginAuthorizationIn(this,
				LoginAuthorization.mgmtApp)) {
			salesmanId = getIntent().getStringExtra("saleman_id");
		}
		initView();
	}

	private void initClick() {
		setViewClickListener(R.id.layout_today_shipped, this);
		setViewClickListener(R.id.layout_today_rec, this);
		setViewClickListener(R.id.layout_pre_receipt_money, this);
		setViewClickListener(R.id.layout_this_delivery_order, this);
		setViewClickListener(R.id.layout_unfilled_order, this);
		setViewClickListener(R.id.iv_time_select, this);
		setViewClickListener(R.id.ll_goods_info_list, this);
		setViewClickListener(R.id.ll_customer_inventory, this);
	}

	private void initView() {
		penUnit = getString(R.string.pen);
		rmbSymbol = getString(R.string.rmb_tab);
		percentSign = getString(R.string.per_cent);
		loadErrorViewManager = new LoadErrorViewManager(this,
				findViewById(R.id.layout_main));
		// Management mode swaps the time picker icon for its own confirm and time controls. It
		// also takes the start date from the caller.
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp))
		{
			findViewById(R.id.iv_time_select).setVisibility(View.GONE);
			findViewById(R.id.iv_print).setVisibility(View.GONE);
			findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_boss_time_select).setVisibility(View.VISIBLE);
			beginDate = (Date) getIntent().getSerializableExtra("begin_date");
			if (beginDate == null) {
				beginDate = new Date(1900);
			}
			beginDateText = DateFormatUtils.format(beginDate);
		}
		else
		{
			findViewById(R.id.iv_print).setVisibility(View.GONE);
			beginDate = DateUtils.now();
			beginDateText = DateFormatUtils.format(beginDate);

		}

		// The initial end of the range is always the current day.
		endDateText = DateFormatUtils.format(DateUtils.now());

		setTitle(R.string.visit_sales_daily);
		showBackKey();
		findViews();
		initClick();
		// Runs after findViews, because applyDateRange writes the date label at once and the
		// report callback later fills the other views.
		applyDateRange(beginDate, DateUtils.now());
		goodsDataListFragment=new GoodsDataListFragment();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_goods_data_list_fragment,
				goodsDataListFragment);
		fragmentTransaction.commit();
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_visit_sales_daily);
		// Locked closed, so the drawer cannot be opened by a swipe. onBackPressed still closes it
		// if it was opened from code.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	@Override
	public void onBackPressed() {
		if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
		{
			drawerLayout.closeDrawer(Gravity.RIGHT);
			return;
		}
		super.onBackPressed();
	}

	private void findViews() {
		dateView = (TextView) findViewById(R.id.txt_date);
		todayShippedNumView = (TextView) findViewById(R.id.txt_today_shipped_num);
		todayShippedMoneyView = (TextView) findViewById(R.id.txt_today_shipped_money);
		returnedNumView= (TextView) findViewById(R.id.txt_returned_num);
		returnedMoneyView= (TextView) findViewById(R.id.txt_returned_money);
		discountNumView= (TextView) findViewById(R.id.txt_discount_num);
		discountMoneyView= (TextView) findViewById(R.id.txt_discount_money);
		customerVisitRateView = (TextView) findViewById(R.id.txt_pr);
		billingVisitRateView = (TextView) findViewById(R.id.txt_billing_pr);
		todayReceiptNumView= (TextView) findViewById(R.id.txt_today_rec_num);
		todayReceiptMoneyView= (TextView) findViewById(R.id.txt_today_rec_money);
		preReceiptNumView= (TextView) findViewById(R.id.txt_pre_receipt_num);
		preReceiptMoneyView= (TextView) findViewById(R.id.txt_pre_receipt_money);
		historyArrearsNumView= (TextView) findViewById(R.id.txt_history_arrears_num);
		historyArrearsMoneyView= (TextView) findViewById(R.id.txt_history_arrears_money);
		shipOrderNumView = (TextView) findViewById(R.id.txt_this_delivery_order_num);
		shipOrderMoneyView = (TextView) findViewById(R.id.txt_this_delivery_order_money);
		unShipOrderNumView = (TextView) findViewById(R.id.txt_unfilled_order_num);
		unShipOrderMoneyView = (TextView) findViewById(R.id.txt_unfilled_order_money);
		feeNumView = (TextView) findViewById(R.id.tv_already_paid_cost_num);
		feeMoneyView = (TextView) findViewById(R.id.txt_already_paid_cost_money);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(final View v) {
		// Every bundle carries the current range texts. The goods info case uses its own intent
		// instead.
		Bundle bundle = new Bundle();
		bundle.putString("begin_date", beginDateText);
		bundle.putString("end_date", endDateText);
		switch (v.getId()) {
		case R.id.layout_today_shipped:
			//今日发货
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "daily_billing");
			bundle.putBoolean("is_truck_sale", false);
			startActivity(DaySaleActivity.class, bundle);
			break;

		case R.id.layout_today_rec:
			//今日收款
			bundle.putString("tag", "receipt_type");
			bundle.putString("saleman_id", salesmanId);
			startActivity(DayReceiptActivity.class,bundle);
			break;
		case R.id.layout_pre_receipt_money:
			//预收
			bundle.putInt("tag", 84);
			startActivity(PreReceiptListActivity.class,bundle);
			break;
		case R.id.layout_this_delivery_order://待送货单
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "this_delivery_order");
			startActivity(DaySaleActivity.class,bundle);
			break;
		case R.id.layout_unfilled_order://未满足地销单据
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "unfilled_order");
			startActivity(DaySaleActivity.class,bundle);
			break;
		case R.id.iv_time_select:
			showDateDialog();
			break;
		case R.id.txt_start_time:
			//起始时间
			showDatePicker(v);
			break;
		case R.id.txt_end_time:
			//结束时间
			showDatePicker(v);
			break;
		// Validates against the start view, then parses both texts and applies them as a new
		// range. The dialog is cancelled only after a valid range is applied.
		case R.id.tv_ok:
			if (!validateDateRange(startTimeView)) {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
			}else {
				try {
					applyDateRange(DateUtils.parseDate(beginDateText, "yyyy-MM-dd"),DateUtils.parseDate(endDateText, "yyyy-MM-dd"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}
			break;
		case R.id.ll_goods_info_list://商品动销
			Intent intent=new Intent();
			intent.setClass(this,GoodsDataListActivity.class);
			intent.putExtra("saleman_id",salesmanId);
			// Millis sent as the time extras. They stay 0 when no filter named startDate or
			// endDate is found.
			long startDate=0;
			long endDate=0;

			if(billingFieldFilters!=null&&billingFieldFilters.length>0)
			{

				for(FieldFilter fieldFilter:fieldFilters)
				{
					if(fieldFilter.getField().equals("startDate"))
					{
						startDate=NumberUtils.toLong(fieldFilter.getValue());
					}
					else if(fieldFilter.getField().equals("endDate"))
					{
						endDate=NumberUtils.toLong(fieldFilter.getValue());
					}
				}
			}
			intent.putExtra("listType",LISTTYPE_PROMOTION_SALE);
			intent.putExtra("startTime",startDate);
			intent.putExtra("endTime",endDate);
            startActivity(intent);
			break;
		case R.id.ll_customer_inventory://客户库存
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "customer_inventory");
			startActivity(CustomerInventoryActivity.class,bundle);
			break;

		default:
			break;
		}
	}

	//日期选择器
	private void showDateDialog() {
		// The dialog is shown before its window is configured and given content; the window setup
		// below relies on that order. Clearing the two focus flags and asking for a visible soft
		// input lets the keyboard appear in the dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		dialog.getWindow().setAttributes(layoutParams);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params =
				window.getAttributes();
		int width = ScreenInfo.WIDTH;
		// Width is 90 percent of the screen, e.g. 1080 pixels gives 972.
		params.width = (int) (width * 0.9);
		window.setAttributes(params);

		window.setGravity(Gravity.CENTER);

		window.setContentView(R.layout.item_screen_date);
		window.setBackgroundDrawableResource(R.drawable.frame);

		View allView = window.findViewById(R.id.tv_all);
		allView.setVisibility(View.GONE);
		View moreLayout = window
				.findViewById(R.id.layout_more);
		moreLayout.setVisibility(View.GONE);
		// These views are bound again each time the dialog is built. validateDateRange and
		// showDatePicker read them, so they only work after this method has run once.
		startTimeView = (TextView) window.findViewById(R.id.txt_start_time);
		endTimeView = (TextView) window.findViewById(R.id.txt_end_time);
		okView = (TextView) window.findViewById(R.id.tv_ok);

		// The fields open with the current range texts. Picking a date updates these texts
		// directly.
		startTimeView.setText(ObjectUtils.toString(beginDateText));
		endTimeView.setText(ObjectUtils.toString(endDateText));

		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	public void loadData() {
		// The task uses whatever fieldFilters hold when it is built, so setTruckSaleFilters must
		// run first.
		LoadTruckSaleReportAsyncTask loadTruckSaleReportAsyncTask = new LoadTruckSaleReportAsyncTask(
				this, fieldFilters);
		loadTruckSaleReportAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {
					@Override
					public void action(final LoadTruckSaleReportAsyncTaskResult result) {
						//如果result不为null,则代表异步任务执行成功
						if (null != result) {
							switch (result.getStatus()) {
								case AsyncTaskResult.SUCCESS:
									// A successful status with a null report leaves the views
									// unchanged.
									truckSaleReportVo = result
											.getTruckSaleReportVo();
									if (null != truckSaleReportVo) {
										showTruckSaleReport(truckSaleReportVo);
									}
									break;
								default:
									AsyncTaskUtils.handleMessage(VisitSalesDailyActivity.this, result,
											6, new AsyncTaskUtils.ErrorCallback() {
												@Override
												public void loadError(String message) {
													showError(message);
												}
											});
							}
						} else {
							showError(AsyncTaskUtils.getMessageString(VisitSalesDailyActivity.this, result, R.string.loading_fail));
							ToastUtils.showLong(AsyncTaskUtils.getMessageString(VisitSalesDailyActivity.this, result, R.string.loading_fail));
						}
						//关闭"正在加载..."的动画
						dismissLoading();
					}

					// Shows the error view with a retry action. The retry reloads with the same
					// filters and turns the loading animation back on.
					private void showError(String message) {
						loadErrorViewManager.show(message, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//显示"正在加载..."的动画
								showLoading();
								loadData();
							}
						});
					}
				});
		loadTruckSaleReportAsyncTask.execute();
		//显示"正在加载..."的动画
		showLoading();
	}
}
