/*
 * Drives the behaviour of a logistics list screen that can show orders, vehicle schedules,
 * purchases, moves, receipts, delivery accounts and sales summaries. One instance builds a
 * CommonAdapter for each record kind, plus swipe-menu creators and click listeners, and hands them
 * to the view and the controller. processIntent stores the intent's "type" extra in mType and, for
 * that type, picks the title, adapter, swipe menu, sort order and filters. Item clicks, swipe
 * actions, refresh, filtering, sorting and new-record creation all switch on that same mType.
 * Loading is delegated to the controller's getOrderDatas, and server actions run as async tasks
 * whose callbacks show a toast, dismiss the loading indicator and usually reload page 0. The
 * create* methods should run before processIntent, because processIntent installs the adapters and
 * menus they assign.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CancelDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.ConfirmMoveAsyncTask;
import ue.core.biz.asynctask.ConfirmPurchaseAsyncTask;
import ue.core.biz.asynctask.DeleteVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadMoveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceivableListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPurchaseListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingListAsyncTask;
import ue.core.biz.asynctask.SignOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.other.move.MoveOrderDetailsActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

/**
 * Has no list state of its own beyond mType and the adapters; paging, keyword, filters and sort
 * order live in the controller and are set through its setters.
 */
public class LogisticalOrderActivityGeneralMethodModel {

	/**
	 * Host activity, used to start detail screens, show and dismiss loading, and read colours and
	 * strings.
	 */
	private BaseActivity activity;
	/**
	 * Screen view that receives adapters, listeners, titles and button visibility changes.
	 */
	private LogisticalOrderActivityInterface view;
	/**
	 * Controller that owns query state (type, page, keyword, params, field order) and performs the
	 * actual data loads.
	 */
	private LogisticalOrderActivityControllerInterface mController;

	private CommonAdapter<OrderVo> orderAdapter; // 订单集合数据适配器
	private CommonAdapter<VehicleSchedulingVo> vehicleSchedulingAdapter; // 车辆调度单集合数据适配器
	private CommonAdapter<PurchaseVo> purchaseAdapter; // 待入库采购单数据集合适配器
	private CommonAdapter<Move> moveAdapter; // 待确认调拨单集合数据适配器
	private CommonAdapter<SaleTotalOrderVo> saleTotalOrderAdapter; // 今日送货以及今日签收订单集合数据适配器
	private CommonAdapter<ReceiptVo> receiptAdapter; // 今日收款集合适配器
	private CommonAdapter<DeliveryAccounts> deliveryAccountsAdapter; // 配送交账单集合数据适配器
	private CommonAdapter<SaleCustomerVo> saleCustomerAdapter;		// 签收客户清单集合数据适配器
	private CommonAdapter<SaleGoodsVo> saleGoodsAdapter;  //签收商品

	/**
	 * List type key read from the intent's "type" extra by processIntent. Nearly every handler
	 * switches on it, and a switch on a null String throws NullPointerException, so processIntent
	 * must have set it before any of them run.
	 */
	private String mType;

	private SearchKeyWordListener searchKeyWordListener; // 搜索关键字监听器
	private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener; // 滑动菜单按钮点击事件监听器
	private SwipeMenuCreator mSwipeMenuCreator; // 滑动菜单创建器
	
	private SwipeMenuCreator vehicleSchedulingMenuCreator; // 车辆调度滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener vehicleSchedulingMenuItemClickListener; // 车辆调度滑动菜单点击事件监听器
	
	private SwipeMenuCreator deliveryAccountsMenuCreator; // 配送交账滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener deliveryAccountsMenuItemClickListener; // 配送交账滑动菜单点击事件监听器
	
	private SwipeMenuCreator receivableOrderMenuCreator; // 待收款订单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener receivableOrderItemClickListener; // 待收款订单滑动菜单事件监听器
	
	private SwipeMenuCreator dailyDeliveryMenuCreator; // 今日送货滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener dailyDeliveryItemClickListener; // 今日送货滑动菜单事件监听器
	
	private SwipeMenuCreator dailyReceiptMenuCreator; // 今日签收滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener dailyReceiptItemClickListener; // 今日签收滑动菜单事件监听器
	
	private SwipeMenuCreator returnOrderMenuCreator; // 退货单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener returnOrderItemClickListener; // 退货单滑动菜单事件监听器
	
	private SwipeMenuCreator shippedMenuCreator; // 待发货单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener shippedItemClickListener; // 待发货菜单事件监听器
	
	private SwipeMenuCreator moveConfirmMenuCreator; // 待确认调拨单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener moveConfirmItemClickListener; // 待确认调拨单菜单事件监听器
	
	private SwipeMenuCreator purchaseStockInMenuCreator; // 采购入库单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener purchaseStockInItemClickListener; // 采购入库单滑动菜单事件监听器
	
	private SwipeMenuCreator oweOrderMenuCreator; // 欠单滑动菜单创建器
	private SwipeMenuListView.OnMenuItemClickListener oweOrderItemClickListener; // 欠单滑动菜单事件监听器
	
	/**
	 * Sent as the "is_billing_return" extra when BillingActivity is opened to bill a return rather
	 * than a sale.
	 */
	private String billingReturnFlag = "return";
	/**
	 * Refreshed from PrincipalUtils.getEnableBillingReturnOrder each time a return action is
	 * tapped; a null setting from PrincipalUtils counts as true.
	 */
	private boolean enableBillingReturn = true;

	/**
	 * Starts as false, the Java default. It is passed to the customer picker and decides whether a
	 * picked customer keeps its truck-sale flag.
	 */
	private boolean billingOnlyMy;
	
	/**
	 * Customer picker shared with the controller; taken from it once in the constructor.
	 */
	private SelectCustomerManager customerManager;
 
	/**
	 * Reads the controller's SelectCustomerManager at construction time, so the controller must
	 * already hold one when this object is built.
	 */
	public LogisticalOrderActivityGeneralMethodModel(BaseActivity activity, LogisticalOrderActivityControllerInterface controller,
			LogisticalOrderActivityInterface view) {
		this.activity = activity;
		mController = controller;
		this.view = view;
		customerManager = mController.getSelectCustomerManager(); 
	}

	/**
	 * 打开订单详情
	 * 
	 * @param id
	 */
	private void openOrderDetail(String id) {
		// The detail screen reads the order from the "id" extra; request code 0 is passed with it.
		Bundle extras = new Bundle();
		extras.putString("id", id);
		activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class,
				extras, 0);
	}

	/**
	 * 打开调拨单详情
	 * 
	 * @param id
	 */
	private void openMoveDetail(String id) {
		// Same pattern as openOrderDetail, but it opens the move detail screen.
		Bundle extras = new Bundle();
		extras.putString("id", id);
		activity.startActivityForResult(MoveOrderDetailsActivity.class, extras,
				0);
	}

	/**
	 * 确认签收快速签收
	 * 
	 * @param id
	 */
	private void signOrder(final String id) {
		// The loading dialog is cancelable here, unlike the plain showLoading used by the other
		// actions in this class.
		activity.showCancelableLoading(
				R.string.in_process_of_sign_order);
		// Signs the order identified by id on the server; the callback below reports the outcome.
		SignOrderAsyncTask signOrderAsyncTask = new SignOrderAsyncTask(activity,
				id);
		signOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult asyncTaskResult) {
				// A null result skips both the toast and the reload, but dismissLoading still runs
				// after this block, so the dialog never stays open.
				if (asyncTaskResult != null) {
					switch (asyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, asyncTaskResult,
								R.string.sign_success));
						// Reloads from page 0 so the list reflects the order's new status after
						// signing.
						getOrderDatas(0);
						break;
					default:
						AsyncTaskUtils.handleMessage(activity, asyncTaskResult,
								129);
						break;
					}
				}
				activity.dismissLoading();
			}
		});
		signOrderAsyncTask.execute();
	}

	/**
	 * 删除交账单
	 * 
	 * @param accounts
	 */
	private void deleteDeliveryAccounts(final DeliveryAccounts accounts) {
		// Deletes through CancelDeliveryAccountsAsyncTask using only the record's id.
		activity.showLoading();
		CancelDeliveryAccountsAsyncTask task = new CancelDeliveryAccountsAsyncTask(
				activity, accounts.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult asyncTaskResult) {
				switch (asyncTaskResult.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showLocation("删除成功");
					// Removes the row locally instead of reloading. This only works if the same
					// object instance is still held by deliveryAccountsAdapter.
					deliveryAccountsAdapter.removeItem(accounts);
					break;
				default:
					ToastUtils.showLocation("删除失败");
					break;
				}

				// Runs for both outcomes, so the loading indicator closes whether the delete
				// succeeded or failed.
				activity.dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 打开收款单
	 * 
	 * @param order
	 */
	private void openReceipt(OrderVo order) {
		// Does nothing for a null or non-receivable order. Every swipe path that reaches
		// openReceipt relies on this guard, including the default branches.
		if (order != null && order.isReceivable()) {
			Bundle extras = new Bundle();
			// The receipts screen gets the receipt type, order id, customer id and an online flag.
			// Common.ORDER_RECEIPTS is also used as the request code.
			extras.putInt("receipt_type", Common.ORDER_RECEIPTS);
			extras.putString("order_id", order.getId());
			extras.putString("customer_id",
					order.getCustomer());
			extras.putBoolean("if_on_line", true);
			activity.startActivityForResult(ReceiptsActivity.class, extras,
					Common.ORDER_RECEIPTS);
		}
	}

	/**
	 * 删除车辆调度单
	 */
	private void deleteVehicleScheduling(final VehicleSchedulingVo vehicleScheduling){
		// Mirrors deleteDeliveryAccounts: on success the row is dropped from
		// vehicleSchedulingAdapter by reference, and loading is dismissed either way.
		activity.showLoading();
		DeleteVehicleSchedulingAsyncTask task = new DeleteVehicleSchedulingAsyncTask(
				activity, vehicleScheduling.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult asyncTaskResult) {
				switch (asyncTaskResult.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showLocation("删除成功");
					vehicleSchedulingAdapter.removeItem(vehicleScheduling);
					break;
				default:
					ToastUtils.showLocation("删除失败");
					break;
				}

				activity.dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * <p>
	 * 追加状态字段过滤参数。
	 * <p>
	 * 在筛选检索中，未选择状态字段进行检索，则追加状态字段。
	 * 
	 * @param params
	 *            字段过滤参数集合。
	 * @return
	 */
	private FieldFilterParameter[] appendStatusFilter(
			FieldFilterParameter[] params, int type) {
		// Flag set to 1 as soon as any non-null parameter is named "status"; only while it stays 0
		// is a default status filter appended.
		int appendStatus = 0;
		List<FieldFilterParameter> list = new ArrayList<FieldFilterParameter>();
		// Copies every entry, null ones included, so the caller's own filters are kept in order
		// and the default status filter is added at the end.
		if (params != null && params.length > 0) {
			for (FieldFilterParameter param : params) {
				list.add(param);
				if (param != null && StringUtils.isNotEmpty(param.getName())
						&& param.getName().equals("status")) {
					appendStatus = 1;
				}
			}
		}
		// Worked example: params holding only a date filter and type 143 return the date filter
		// followed by a status equals approved filter on alias "p". Type 142 appends status equals
		// created instead. Any other type appends nothing.
		if (appendStatus == 0) { // 未选择状态过滤字段
			if (type == 143) { // 待入库采购单
				list.add(new FieldFilterParameter(
						"status",
						"purchase_status_approved",
						"审批",
						FieldFilter.eq("status", Purchase.Status.approved, "p"))); // 追加状态检索条件
			} else if (type == 142) { // 待确认调拨单
				list.add(new FieldFilterParameter("status", "move_status_created", "申请", FieldFilter.eq("status", Order.Status.created))); // 追加状态检索条件
			}
		}
		// Always returns a new array. A null or empty input gives a one-element array for types
		// 142 and 143, and an empty array for any other type.
		params = new FieldFilterParameter[list.size()];
		list.toArray(params);
		return params;
	}

	/**
	 * 查询业务员交账记录，判断今天是否交账，如果交账过，则无法再继续开单，必须将交账审批记录撤销之后，才能开单。
	 */
	private void checkHandOver() {   
		// Loads the current user's hand-over records. The 0 passed here is taken as the page
		// index, as in the other load tasks; the remaining filters are null.
		LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(
				activity, 0, PrincipalUtils.getId(activity), null, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
			@Override
			public void action(
					LoadHandOverAccountsListAsyncTaskResult asyncTaskResult) {
				// A null result is not treated as blocking: the else branch below still opens the
				// customer picker.
				if (asyncTaskResult != null) {
					switch (asyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						if (asyncTaskResult != null) {
							List<HandOverAccounts> handOverAccountsList = asyncTaskResult
									.getHandOverAccounts();
							// Only the first record is checked. Billing is blocked when its
							// lastHandOverDate exists and is still later than DateUtils.now(); an
							// empty list, a null date or an earlier date lets the user go on to
							// pick a customer.
							if (CollectionUtils
									.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null
									&& DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) { // 判断是否存在交账单
								ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
							} else {
								showSelectCustomer();
							}
						}
						break;
					default:
						// On failure loading is dismissed before handleMessage reports the error,
						// and the picker is not opened.
						activity.dismissLoading();
						AsyncTaskUtils.handleMessage(activity, asyncTaskResult,
								6);
						break;
					}
				} else {
					showSelectCustomer();
				}
			}
		});
		task.execute();
	}

	/**
	 * 跳转已选择客户开单
	 */
	private void showSelectCustomer() {
		// Opens the shared customer picker; the callback turns the chosen customer into a new
		// billing screen.
		customerManager.show(
				new SelectCustomerFragment.SelectCustomerCallback(){
					
					@Override
					public boolean callback(Customer customer) {
						if(customer != null){
							// Keeps isTruckSale true only if it was already TRUE and billingOnlyMy
							// is true. Example: a customer flagged truck-sale while billingOnlyMy
							// is false is reset to false before billing.
							if(customer.getIsTruckSale() == null || !customer.getIsTruckSale() || !billingOnlyMy){
								customer.setIsTruckSale(false);
							}
							Bundle extras = new Bundle();
							extras.putSerializable("customer", customer);
							// The customer travels as a Serializable extra; request code 41 is
							// also used for return billing in the swipe menus.
							activity.startActivityForResult(BillingActivity.class, extras, 41);
						}
						// Returns true for null and non-null selections alike; a null selection
						// just opens nothing.
						return true;
					}
				}, -1, true, billingOnlyMy);
	}

	/**
	 * 创建输入框内容改变事件监听器
	 */
	public void createEditTextViewTextChangeListener() {
		// Each keyword change stores the keyword in the controller and reloads from page 0, so a
		// new search never continues a previous page count.
		searchKeyWordListener = new SearchKeyWordListener(
				activity) {
			@Override
			public void searchKeyWord(String keyWord) {
				mController.setmKeyword(keyWord);
				getOrderDatas(0);

				// 0 and 8 are the values of View.VISIBLE and View.GONE: the clear button shows
				// only while the keyword is non-empty.
				if (keyWord != null && keyWord.length() > 0)
					view.setCleanEditTextsTextButtonVisibility(0);
				else
					view.setCleanEditTextsTextButtonVisibility(8);
			}
		};
		view.setEditTextViewTextChangeListener(searchKeyWordListener);
	}

	/**
	 * <p>
	 * 创建订单List适配器。
	 * <p>
	 * 创建下拉列表及适配方式，并设置列表中文本内容和样式。
	 */
	public void createListViewAdapter() {
		// Row binder shared by every order-based type; processIntent swaps in other adapters for
		// non-order types.
		orderAdapter = new CommonAdapter<OrderVo>(activity,
				R.layout.item_select_owe_order_receive_order_list) {
			@Override
			public void convert(int position, ViewHolder holder, OrderVo order) {
				// 签收客户
				holder.setText(R.id.txt_customer_name,
						ObjectUtils.toString(order.getCustomerName()));
				// 日期
				holder.setText(R.id.txt_order_date,
						DateFormatUtils.format(order.getOrderDate()));
				// 状态
				holder.setText(
						R.id.txt_status,
						Utils.getOrderStatus(activity,
								order.getStatus()));
				// 单据
				order.setIsPushed(true);
				// Sets isPushed on the item itself before Utils.addTag builds the code text, so
				// the flag stays on the object after the row is drawn.
				holder.setText(R.id.txt_order_code, Utils.addTag(activity, order));
				// 业务员
				holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(order.getOperatorName()));
				// 签收金额
				holder.setText(
						R.id.txt_turnover_amount,
						NumberFormatUtils.formatToGroupDecimal(order
								.getReceivableMoney()));
				// 欠款金额
				holder.setText(R.id.txt_debt_money, NumberFormatUtils
						.formatToGroupDecimal(order.getDebtMoney()));

				// 判断该条订单类型，进而判断其需要显示内容
				if (order.isReceivable()) { // 待收款订单
					// Rows are recycled, so both branches set the name and date colours
					// explicitly. Receivable orders use num_text for both; other orders use black
					// for a named customer, gray when the name is empty, and a gray date.
					holder.setTextColor(
							R.id.txt_customer_name,
							activity.getResources().getColor(
									R.color.num_text));
					holder.setTextColor(
							R.id.txt_order_date,
							activity.getResources().getColor(
									R.color.num_text));
				} else {
					// A missing customer name still binds as text through ObjectUtils.toString;
					// only its colour changes here.
					if (StringUtils.isNotEmpty(order.getCustomerName())) {
						holder.setTextColor(
								R.id.txt_customer_name,
								activity
										.getResources()
										.getColor(
												R.color.common_text_black));
					} else {
						holder.setTextColor(
								R.id.txt_customer_name,
								activity.getResources()
										.getColor(
												R.color.gray_text));
					}
					holder.setTextColor(
							R.id.txt_order_date,
							activity.getResources()
									.getColor(
											R.color.common_gray_text));
				}

			}
		};
		// 车辆调度适配器
		vehicleSchedulingAdapter = new CommonAdapter<VehicleSchedulingVo>(
				activity, R.layout.item_select_che_liang_diao_du_list) {

			// Binds a vehicle schedule row: code, plate, staff, driver and status, then optional
			// departure and return times and the send time.
			@Override
			public void convert(int position, ViewHolder holder,
					VehicleSchedulingVo vehicleSchedulingVo) {
				// 单据
				holder.setText(R.id.txt_order_code, vehicleSchedulingVo.getCode());
				// 车牌号
				holder.setText(R.id.txt_che_pai_hao, vehicleSchedulingVo.getPlateNumber());
				// 配送员
				holder.setText(R.id.txt_pei_song_yuan, vehicleSchedulingVo.getPrincipals());
				// 配送司机
				holder.setText(R.id.txt_deliver_driver, vehicleSchedulingVo.getDriver());
				// 状态
				holder.setText(R.id.txt_status, Utils.getVehicleSchedulingStatus(activity, vehicleSchedulingVo.getStatus().toString()));
				// 出车时间、收车时间
				if(vehicleSchedulingVo.getBeginDate() != null){
					// The departure and return rows are hidden when their date is null. Both
					// branches set visibility because a recycled row may still carry the previous
					// item's state.
					holder.setVisibility(R.id.tr_chu_che_shi_jian, View.VISIBLE);
					holder.setText(R.id.txt_chu_che_shi_jian, DateFormatUtils.format(vehicleSchedulingVo.getBeginDate(), DateFormatUtils.yyyyMmDdHhMm));
				}else
					holder.setVisibility(R.id.tr_chu_che_shi_jian, View.GONE);
				if(vehicleSchedulingVo.getEndDate() != null){
					holder.setVisibility(R.id.tr_shou_che_shi_jian, View.VISIBLE);
					holder.setText(R.id.txt_shou_che_shi_jian, DateFormatUtils.format(vehicleSchedulingVo.getEndDate(), DateFormatUtils.yyyyMmDdHhMm));
				}else
					holder.setVisibility(R.id.tr_shou_che_shi_jian, View.GONE);
				// 派车时间
				holder.setText(R.id.txt_pai_che_shi_jian, DateFormatUtils.format(vehicleSchedulingVo.getSendDate(), DateFormatUtils.yyyyMmDdHhMm));
			}
		};
		// 待入库定单
		purchaseAdapter = new CommonAdapter<PurchaseVo>(
				activity, R.layout.item_select_owe_order_receive_order_list) {

			// Reuses the order row layout for purchases, showing the operator in the customer
			// slot, hiding the salesman row, and formatting amounts with NumberFormatUtils.format
			// instead of the grouped format.
			@Override
			public void convert(int position, ViewHolder holder, PurchaseVo purchaseVo) {
				// 经办人
				holder.setText(R.id.txt_customer_name, purchaseVo.getOperatorName());
				// 日期
				holder.setText(R.id.txt_order_date, DateFormatUtils.format(purchaseVo.getPurchaseDate()));
				// 状态
				holder.setText(R.id.txt_status, Utils.getDaiRuKuOrderStatus(activity, purchaseVo.getStatus()));
				// 单据
				holder.setText(R.id.txt_order_code, purchaseVo.getCode());
				// 业务员
				holder.setVisibility(R.id.tr_operator, View.GONE);
				// 应付金额
				holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.format(purchaseVo.getPayableMoney()));
				// 欠款金额
				holder.setText(R.id.txt_debt_money, NumberFormatUtils.format(purchaseVo.getDebtMoney()));
			}
		};
		// 待确认调拨单list适配器
		moveAdapter = new CommonAdapter<Move>(
				activity, R.layout.item_move_order_list) {

			// Binds a move row. The salesman slot shows Utils.addMoveOrderTag instead of a plain
			// name.
			@Override
			public void convert(int position, ViewHolder holder, Move move) {
				// 调拨员
				holder.setText(R.id.txt_salesman_name, Utils.addMoveOrderTag(activity, move));
				// 单号
				holder.setText(R.id.txt_code, move.getCode());
				// 日期
				holder.setDate(R.id.txt_date, move.getMoveDate());
				// 总数量
				String totalQty = "";
				// Joins only the non-zero quantity levels, each followed by its own unit suffix.
				// Example: LuQty 2, MidQty 0, Qty 5 gives "2", suffix, "5", suffix, with no middle
				// part.
				if (NumberUtils.isNotZero(move.getTotalLuQty())) {
					totalQty = NumberFormatUtils
							.formatToSmartGroupNoDecimalPlaceDecimal(move
									.getTotalLuQty())
							+ "\u6574";
				}
				if (NumberUtils.isNotZero(move.getTotalMidQty())) {
					totalQty = totalQty
							+ NumberFormatUtils
									.formatToSmartGroupNoDecimalPlaceDecimal(move
											.getTotalMidQty()) + "\u4E2D";
				}
				if (NumberUtils.isNotZero(move.getTotalQty())) {
					totalQty = totalQty
							+ NumberFormatUtils
									.formatToSmartGroupNoDecimalPlaceDecimal(move
											.getTotalQty()) + "\u6563";
				}
				// When all three quantities are zero the concatenation stays empty, so a plain "0"
				// is shown instead of a blank cell.
				if (!StringUtils.isNotEmpty(totalQty)) {
					totalQty = "0";
				}
				holder.setText(R.id.txt_total , totalQty);
				// 总金额
				holder.setText(R.id.txt_total_money, move.getTotalMoney());
				// 状态
				holder.setText(R.id.txt_status, Utils.getMoveOrderStatus(activity, move.getStatus()));
				// 调出仓库
				holder.setText(R.id.txt_warehouse_out, move.getWarehouseOut());
				// 调入仓库
				holder.setText(R.id.txt_warehouse_in, move.getWarehouseIn());
			}
		};
		
		//今日送货适配器
		saleTotalOrderAdapter = new CommonAdapter<SaleTotalOrderVo>(activity,
				R.layout.item_select_owe_order_receive_order_list) {
			// Shared by the daily delivery, sign, return and dispatch lists. The date goes through
			// ObjectUtils.toString rather than DateFormatUtils, and the debt caption is hidden.
			@Override
			public void convert(int position, ViewHolder holder,
					SaleTotalOrderVo order) {
				// 顾客名称
				holder.setText(R.id.txt_customer_name,
						ObjectUtils.toString(order.getCustomerName()));
				// 订单日期
				holder.setText(R.id.txt_order_date,
						ObjectUtils.toString(order.getOrderDate()));
				// 订单状态
				holder.setText(
						R.id.txt_status,
						Utils.getOrderStatus(activity,
								order.getStatus()));
				// 订单号
				holder.setText(R.id.txt_order_code,
						order.getCode());
				// 业务员
				holder.setText(R.id.txt_salesman_name, order.getOperatorName());
				// 营业额
				holder.setText(
						R.id.txt_turnover_amount,
						NumberFormatUtils.formatToGroupDecimal(order
								.getReceivableMoney()));
				// 欠款
				holder.setVisibility(R.id.tv_qian_kuan, View.GONE);
			}
		};
		
		//今日收款适配器
		receiptAdapter = new CommonAdapter<ReceiptVo>(activity,
				R.layout.item_select_owe_order_receive_order_list) {

			// Reuses the order row layout for receipts by replacing each caption TextView, so the
			// order-code, salesman, turnover and debt slots show receipt code, amount, receiver
			// and fee.
			@Override
			public void convert(int position, ViewHolder holder,
					ReceiptVo receipt) {

				// A receipt without a customer name shows the unknown_customer string in gray;
				// otherwise the name is shown in black.
				if (StringUtils.isNotEmpty(receipt.getCustomerName())) {
					holder.setTextColor(R.id.txt_customer_name, activity.getColorValue(R.color.common_text_black));
					holder.setText(R.id.txt_customer_name, receipt.getCustomerName());
				} else {
					holder.setTextColor(R.id.txt_customer_name, activity.getColorValue(R.color.gray_text));
					holder.setText(R.id.txt_customer_name, activity.getString(R.string.unknown_customer));
				}
				holder.setDate(R.id.txt_order_date, receipt.getReceiptDate());
				holder.setText(R.id.txt_status, Utils.getReceiptStatus(activity, receipt.getStatus()));
				// Captions must be reset on every bind, since the same layout is also bound by
				// other adapters that leave their default captions in place.
				holder.setText(R.id.tv_order_code, R.string.receipts_order_colon);
				holder.setText(R.id.txt_order_code, receipt.getCode());
				holder.setText(R.id.tv_salesman_name, R.string.receipt_money_colon);
				holder.setText(R.id.txt_salesman_name, receipt.getReceiptMoney());
				holder.setText(R.id.tv_turnover_amount, R.string.receipt_person_colon);
				holder.setText(R.id.txt_turnover_amount, receipt.getOperatorName());
				holder.setText(R.id.tv_qian_kuan, R.string.arrears_colon);
				holder.setText(R.id.txt_debt_money, receipt.getFeeMoney());
			}
		};
		
		// 配送交账
		deliveryAccountsAdapter = new CommonAdapter<DeliveryAccounts>(
				activity, R.layout.item_salesman_account_for_list) {

			// Binds a delivery-accounts row; the date includes hours and minutes, and the amount
			// is the actual received money.
			@Override
			public void convert(int position, ViewHolder holder,
					DeliveryAccounts deliveryAccounts) {
				// 配送员
				holder.setText(R.id.txt_salesman_name, deliveryAccounts.getOperatorName());
				// 状态
				holder.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(activity, deliveryAccounts.getStatus()));
				// 配送日期
				holder.setText(R.id.txt_account_for_date, DateFormatUtils.format(deliveryAccounts.getAccountsDate(), DateFormatUtils.yyyyMmDdHhMm));
				// 实际到账金额
				holder.setText(R.id.tv_amount, R.string.actual_pay_in_money_colon);
				// Formatted with grouping and decimals, the same as order amounts.
				holder.setText(R.id.txt_account_for_money, NumberFormatUtils.formatToGroupDecimal(deliveryAccounts.getReceiptMoney()));
			}
		};

		// 签收客户清单适配器
		saleCustomerAdapter = new CommonAdapter<SaleCustomerVo>(activity,
				R.layout.item_select_owe_order_receive_order_list) {

			// Relabels the order row for customer summaries: captions become the signed, returned
			// and received amounts, and the debt caption is hidden.
			@Override
			public void convert(int position, ViewHolder holder, SaleCustomerVo vo) {
				// 客户名称
				holder.setText(R.id.txt_customer_name,
						ObjectUtils.toString(vo.getName()));
				// 签收金额
				holder.setText(R.id.tv_order_code, "签收金额:");
				holder.setText(R.id.txt_order_code, NumberFormatUtils
						.formatToGroupDecimal(vo.getReceivableMoney()));
				// 退货金额
				holder.setText(R.id.tv_salesman_name, "退货金额:");
				holder.setText(R.id.txt_salesman_name, NumberFormatUtils
						.formatToGroupDecimal(vo.getReturnMoney()));
				// 收款金额
				holder.setText(R.id.tv_turnover_amount, "收款金额");
				holder.setText(R.id.txt_turnover_amount, NumberFormatUtils
						.formatToGroupDecimal(vo.getReceiptMoney()));
				// 欠款
				holder.setVisibility(R.id.tv_qian_kuan, View.GONE);
			}
		};

		// 签收商品集合适配器
		saleGoodsAdapter = new CommonAdapter<SaleGoodsVo>(activity, R.layout.item_goods_list) {
			// Sets the placeholder image before requesting the real one, so a recycled row does
			// not keep the previous goods image while the new one loads.
			@Override
			public void convert(int position, ViewHolder holder, SaleGoodsVo goods) {
				// 图片
				holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
				// The goods id is passed with the header image URL to setImageUri.
				holder.setImageUri(R.id.iv_icon_goods, goods.getHeaderImageUrl(), goods.getId());

				// 商品名称
				holder.setText(R.id.txt_goods_name, goods.getName());
				// 条码
				holder.setText(R.id.txt_goods_barcode, goods.getBarcode());

				// 编码
				if (StringUtils.isNotEmpty(goods.getCode())) {
					holder.setText(R.id.txt_goods_code, "["
							+ ObjectUtils.toString(goods.getCode()) + "]");
				} else {
					holder.setText(R.id.txt_goods_code,
							ObjectUtils.toString(goods.getCode()));
				}

				// 规格
				if (StringUtils.isNotEmpty(goods.getSpec())) {
					String spec = "/" + goods.getSpec();
				}
			}
		};

		// The view starts on orderAdapter; processIntent may replace it later according to mType.
		view.setListViewAdapter(orderAdapter);
		// The controller receives every adapter up front, whichever one the view ends up showing.
		mController.setListViewAdapter(orderAdapter);
		mController.setCheLiangDiaoDuAdapter(vehicleSchedulingAdapter);
		mController.setDaiRuKuDingDanAdapter(purchaseAdapter);
		mController.setDaiQueRenDiaoBoAdapter(moveAdapter);
		mController.setJinRiSongHuoAdapter(saleTotalOrderAdapter);
		mController.setJinRiShouKuanAdapter(receiptAdapter);
		mController.setPeiSongJiaoZhangAdapter(deliveryAccountsAdapter);
		mController.setQianShouKeHuAdapter(saleCustomerAdapter);
		mController.setQianShouShangPinAdapter(saleGoodsAdapter);
	}

	/**
	 * 创建订单列表监听器
	 */
	public void createListViewMotionListener() {
		// Pull-down always restarts at page 0; pull-up continues from the controller's current
		// page.
		final PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			/**
			 * 下拉刷新数据
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// Page 0 means a full reload.
				getOrderDatas(0);
			}

			/**
			 * 上拉加载更多订单数据
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// 加载更多数据
				int page = mController.getPage();
				// The signed-customer and signed-goods lists are not paged: pull-up only ends the
				// refresh animation so the spinner stops.
				switch (mType) {
				case "qian_shou_ke_hu_qing_dan":				// 签收客户清单
					view.setListViewOnRefreshCompleted();
					break;
				case "qian_shou_shang_pin_qing_dan":		// 签收商品清单
					view.setListViewOnRefreshCompleted();
					break;
				default:
					getOrderDatas(page);
					break;
				}
			}
		};
		// Registered on the view; the controller is not given this listener.
		view.setListViewOnRefreshListener2(refreshListener);

		// Reaching the last row loads the controller's current page for every type, with no
		// per-type exception like the pull-up handler has.
		PullToRefreshBase.OnLastItemVisibleListener lastItemListener = new PullToRefreshBase.OnLastItemVisibleListener() {
			/**
			 * 滑动到最后一项时加载下一页数据
			 */
			@Override
			public void onLastItemVisible() {
				// Which page comes next is decided by the controller's getPage; this listener only
				// forwards it.
				int page = mController.getPage();
				getOrderDatas(page);
			}
		};
		view.setListLastItemVisibleListener(lastItemListener);
	}

	/**
	 * <p>
	 * 列表项点击事件。
	 * <p>
	 * 点击后进入该订单详情
	 */
	public void createListViewOnItemClickListener() {
		// Chooses the adapter and target screen from mType; the clicked position indexes into
		// whichever adapter matches that type.
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				OrderVo order;
				Move move;
				DeliveryAccounts deliveryAccounts;
				Intent intent;
				String id;
				VehicleSchedulingVo vehicleSchedulingVo;
				Bundle extras = new Bundle();
				// The list starts with the type key; record ids are appended after it, so a
				// receiver gets [type, id].
				ArrayList<String> ids = new ArrayList<>();
				ids.add(mType);
				switch (mType) {
				// Vehicle schedule rows send the [type, id] list as "order_id_and_type" to the
				// logistics order detail screen.
				case "che_liang_diao_du":			// 车辆调度列表
					vehicleSchedulingVo = vehicleSchedulingAdapter
					.getItem(position);
					String vehicleSchedulingId = vehicleSchedulingVo.getId();
					ids.add(vehicleSchedulingId);
					extras.putStringArrayList("order_id_and_type", ids);
					activity.startActivityForResult(LogisticalOrderDetailActivity.class,  extras);
					break;
				// Both daily types are backed by saleTotalOrderAdapter; a null item shows a toast
				// instead of opening a detail screen.
				case "jin_ri_song_huo":				// 今日送货列表
				case "jin_ri_qian_shou":				// 今日签收列表
					SaleTotalOrderVo saleTotalOrderVo = saleTotalOrderAdapter
					.getItem(position);
					if (saleTotalOrderVo != null) {
						openOrderDetail(saleTotalOrderVo.getId());
					} else {
						ToastUtils.showLong("未获取到订单数据");
					}
					break;
				// Opens the receipt detail in online mode from the receipt's id.
				case "jin_ri_shou_Kuan":					// 今日收款列表
					extras.putString("id", receiptAdapter.getItem(position)
							.getId());
					extras.putBoolean("if_on_line", true);
					activity.startActivityForResult(ReceiptsDetailsActivity.class, extras);
					break;
				// Opens the order detail in online mode with request code 53.
				case "dai_que_ren_tui_dan":				// 待确认退单
					extras.putString("id", orderAdapter.getItem(position)
							.getId());
					extras.putBoolean("if_on_line", true);
					activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, extras, 53);
					break;
				// Same screen as the branch above, but with request code 135.
				case "dai_fa_huo_ding_dan":				// 待发货订单
					extras.putString("id", orderAdapter.getItem(position)
							.getId());
					extras.putBoolean("if_on_line", true);
					activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, extras, 135);
					break;
				// These four types share orderAdapter and the plain openOrderDetail path.
				case "dai_qian_shou_ding_dan":				// 待签收订单
				case "dai_shou_kuan_ding_dan":				// 待收款订单
				case "yi_ling_yong_qian_dan":				// 已领用欠单
				case "return_order":						// 退货订单
					order = orderAdapter.getItem(position);
					if (order != null) {
						openOrderDetail(order.getId());
					} else {
						ToastUtils.showLong("未获取到订单数据");
					}
					break;
				case "dai_que_ren_diao_bo":			// 待确认调拨单列表
					move = moveAdapter.getItem(position);
					if (move != null) {
						openMoveDetail(move.getId());
					} else {
						ToastUtils.showLong("未获取到调拨单数据");
					}
					break;
				// Delivery accounts open LogisticalDailyActivity through a plain Intent without a
				// result code, passing the payment amounts, account ids, status and date as
				// extras.
				case "pei_song_jiao_zhang":			// 配送交账列表
					deliveryAccounts = deliveryAccountsAdapter.getItem(position);
					id = deliveryAccounts.getId();
					
					ids.add(id);
					intent = new Intent();
					intent.putExtra("type", mType);
					intent.putExtra("id", id);
					Date accountsDate = deliveryAccounts.getAccountsDate();
					intent.putExtra("paid_bay_cash",deliveryAccounts.getCashMoney());
					intent.putExtra("paid_by_weChat",deliveryAccounts.getWechatMoney());
					intent.putExtra("paid_by_aliPay",deliveryAccounts.getAlipayMoney());
					intent.putExtra("cash_id",deliveryAccounts.getAccount());
					intent.putExtra("wei_xin_id",deliveryAccounts.getWechatAccount());
					intent.putExtra("zhi_fu_bao_id",deliveryAccounts.getAlipayAccount());
					intent.putExtra("status", deliveryAccounts.getStatus());
					intent.putExtra("accounts_date", accountsDate);
					// startActivity is used instead of startActivityForResult, so this screen gets
					// no result back.
					intent.setClass(activity, LogisticalDailyActivity.class);
					activity.startActivity(intent);
					break;
				// Purchases open PurchaseDetailsActivity with request code 53, the same code used
				// for returns.
				case "dai_ru_ku_ding_dan":			// 待入库采购单
					extras.putString("id", purchaseAdapter.getItem(position)
							.getId());
					activity.startActivityForResult(PurchaseDetailsActivity.class, extras, 53);
					break;
				default:
					break;
				}
			}
		};
		view.setListViewOnItemClickListener(onItemClickListener);
	}

	/**
	 * <p>
	 * 创建LoadErrorViewManager。
	 * <p>
	 * 设置加载失败页点击刷新事件。
	 */
	public void createLoadErrorViewManager() {
		// The view creates the error-view manager and the controller keeps it, so the controller
		// can show or hide it.
		LoadErrorViewManager loadingErroViewManager = view
				.createLoadErrorViewManager();
		mController.setmLoadErroViewManager(loadingErroViewManager);
	}

	/**
	 * 新增单据
	 */
	public void createNewOrder() {
		// The add button's action depends on mType: a new delivery account, a new vehicle
		// schedule, or a sales bill through the customer picker.
		switch (mType){
			//配送交账新增交账单
			case "pei_song_jiao_zhang":
				// Only the first row is checked, which this rule treats as the most recent
				// account.
				DeliveryAccounts deliveryAccounts = deliveryAccountsAdapter.getItem(0);
				// A first row still in created status blocks a new account until someone confirms
				// it.
				if(deliveryAccounts != null && deliveryAccounts.getStatus() != null && deliveryAccounts.getStatus().equals(DeliveryAccounts.Status.created)){
					ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
				}else{
					// The first row's accounts date is passed on, or null when the adapter returns
					// no first item.
					Date accountsDate = deliveryAccounts != null? deliveryAccounts.getAccountsDate() : null;

					Intent intent = new Intent();
					intent.putExtra("accounts_date", accountsDate);
					intent.putExtra("type", mType);
					intent.putExtra("is_save", true);
					intent.setClass(activity, LogisticalDailyActivity.class);
					activity.startActivity(intent);
				}
				break;
			
			//调度单新增车辆调度单
			case "che_liang_diao_du":
				// Opens the vehicle scheduling editor with request code 1.
				activity.startActivityForResult(VehicleSchedulingActivity.class, 1);
				break;
				
			default:
				// Logins authorized as customerApp stop here with a toast and open no picker.
				if (PrincipalUtils.isLoginAuthorizationIn(activity,
						LoginAuthorization.customerApp)) {
					ToastUtils.showShort("缺少客户端接口");
					return;
				 }

				// Scans the role permissions and stops at the first one whose code equals
				// billingOnlyMy; a null or empty list leaves the field unchanged.
				List<RoleAppPermission> roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
				if(CollectionUtils.isNotEmpty(roleAppPermissions) ){
					for(RoleAppPermission permission : roleAppPermissions){
						if(permission != null && permission.getCode() != null){
							if(permission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)){
								billingOnlyMy = false;
								break;
							}
						}
					}
				}
				
				// Online, the hand-over check runs first and may block billing; offline, it is
				// skipped and the picker opens at once.
				if (NetworkUtils.isAvailable(activity)) {
					checkHandOver();
				} else {
					showSelectCustomer();
				}
				break;
				
		}

	}

	/**
	 * <p>
	 * 创建滑动菜单
	 * <p>
	 * 设置滑动菜单的样式内容、点击事件监听器。
	 */
	public void createSlipLeftMenu() {
		// Default swipe menu for order lists. The buttons it adds decide which index the click
		// listener below receives.
		mSwipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu, int position) {
				// A null item gets an empty menu.
				OrderVo order = orderAdapter.getItem(position);
				if (order != null) {
					// 收款事件
					if (!mController.getIsTemporary()) {
						// The receipt button exists only when the controller is not temporary. It
						// is active-coloured for receivable orders, or, in yi_ling_yong_qian_dan,
						// for finished orders with non-zero debt.
						SwipeMenuItem recItem = new SwipeMenuItem(
								activity.getApplicationContext());
						recItem.setWidth(ScreenInfo.dpCpx(88));
						recItem.setTitle(R.string.rec);
						recItem.setTitleSize(16);
						recItem.setTitleColor(Color.WHITE);
						if (order.isReceivable()
								|| (mController.getType().equals("yi_ling_yong_qian_dan") 
										&& order.getStatus() != null && order.getStatus().equals(Order.Status.finished) && NumberUtils.isNotZero(order.getDebtMoney()))) {
							recItem.setBackground(R.color.main_color);
						} else {
							recItem.setBackground(R.color.selected_gray);
						}
						// The receipt button is left out for both dai_qian_shou types, so in those
						// lists the sign button becomes index 0 and the return button index 1.
						if (!mType.equals("dai_qian_shou_ding_dan")
								&& !mType.equals("dai_qian_shou_ding_dan_from_daily")) {
							menu.addMenuItem(recItem);
						}
					}
					//判断类型，待收款及已领用欠单不显示签收和开退货单
					if(!mType.equals("dai_shou_kuan_ding_dan") && !mType.equals("yi_ling_yong_qian_dan")){
						// 签收事件
						SwipeMenuItem signItem = new SwipeMenuItem(
								activity.getApplicationContext());
						// Sign and return buttons are added for every type except
						// dai_shou_kuan_ding_dan and yi_ling_yong_qian_dan.
						signItem.setWidth(ScreenInfo.dpCpx(88));
						signItem.setTitle(R.string.signed);
						signItem.setTitleSize(16);
						signItem.setTitleColor(Color.WHITE);
						// The sign button is coloured num_text only for shipped orders and
						// rejected otherwise; the click handler applies the same shipped check.
						if (order != null
								&& order.getStatus() != null
								&& order.getStatus().equals(
										Order.Status.shipped))
							signItem.setBackground(R.color.num_text);
						else
							signItem.setBackground(R.color.rejected);
						menu.addMenuItem(signItem);

						// 开退货单事件
						SwipeMenuItem billingItem = new SwipeMenuItem(
								activity.getApplicationContext());
						// The return-billing button always uses the delete_back colour, whatever
						// the order's status.
						billingItem.setWidth(ScreenInfo.dpCpx(88));
						billingItem.setTitle(R.string.billing_return);
						billingItem.setTitleSize(16);
						billingItem.setTitleColor(Color.WHITE);
						billingItem.setBackground(R.color.delete_back);
						menu.addMenuItem(billingItem);
					}
				}
			}
		};

		view.setListViewItemSlipMenu(mSwipeMenuCreator);
		// Maps the tapped index back to an action by mType, matching the button order the creator
		// above produced.
		mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// order stays null for che_liang_diao_du; the branches that use it either check
				// for null or are not reached for that type.
				OrderVo order = null;
				VehicleSchedulingVo vehicleScheduling;
				switch (mType) {
					case "che_liang_diao_du": // 车辆调度订单
						vehicleScheduling = vehicleSchedulingAdapter.getItem(position);
						break;
					default: // 订单
						order = orderAdapter.getItem(position);
						break;
				}
				switch (index) {
				case 0: // 收款
					// navigationType turns the list type into the meaning of index 0: 1 and 2
					// sign, 3 and 4 open a receipt, 0 does nothing, and -1 (other types) also
					// opens a receipt.
					int navigationType = -1;
					switch (mType) {
						case "dai_shou_kuan_ding_dan":
							navigationType = 3;
							break;
						case "dai_qian_shou_ding_dan":
							navigationType = 1;
							break;
						case "dai_qian_shou_ding_dan_from_daily":
							navigationType = 2;
							break;
						case "che_liang_diao_du":
							navigationType = 0;
							break;
						case "yi_ling_yong_qian_dan":
							navigationType = 4; // 收款
							break;
						default:
							break;
					}
					
					// Example: in dai_qian_shou_ding_dan, tapping the first button gives index 0
					// and navigationType 1, so signOrder runs, but only for a shipped order.
					switch (navigationType) {
						case 0:
							break;
						case 1: // 签收
						case 2: // 签收
							if (order != null && order.getStatus() != null
									&& order.getStatus().equals(Order.Status.shipped)) {
								signOrder(order.getId());
							}
							break;
						case 3: // 收款
							openReceipt(order); 
							break;
						case 4: // 收款
							openReceipt(order); 
							break;

						default:
							openReceipt(order); 
							break;
					}
					break;
				// Index 1 is return billing for dai_qian_shou_ding_dan, where the receipt button
				// was omitted. For other types it is the sign button, which sits after the receipt
				// button.
				case 1:
					switch (mType) {
					case "che_liang_diao_du": // 车辆调度订单
						break;
					case "dai_qian_shou_ding_dan": // 开退货单数据
						
						// The permission is read again on each tap; a null setting is treated as
						// allowed.
						enableBillingReturn = PrincipalUtils.getEnableBillingReturnOrder(activity) != null?PrincipalUtils.getEnableBillingReturnOrder(activity):true;
						if (enableBillingReturn){
							// Builds a Customer holding only the order's customer id and name for
							// the return-billing screen.
							Customer customer = new Customer();
							customer.setId(order.getCustomer());
							customer.setName(order.getCustomerName());
							Bundle extras = new Bundle();
							extras.putString("is_billing_return", billingReturnFlag);
							extras.putSerializable("customer", customer);
							activity.startActivityForResult(
									BillingActivity.class, extras, 41);
						} else {
							ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
						}
						break;
					default: // 签收
						if (order != null && order.getStatus() != null
								&& order.getStatus().equals(Order.Status.shipped)) {
							signOrder(order.getId());
						}
						break;
					}
					break;
				}
				// Returning false lets the swipe list close the menu after the tap.
				return false;
			}
		};
		// Installed on the view now and also given to the controller; processIntent may later
		// replace the view's menu by type.
		view.setOnMenuItemClickListener(mOnMenuItemClickListener);
		mController.setOrderListViewMenuCreator(mSwipeMenuCreator);
		mController.setOrderListViewMenuItemOnClickListener(mOnMenuItemClickListener);
		
		// 车辆调度滑动创建监听器
		vehicleSchedulingMenuCreator = new SwipeMenuCreator() {

			// Each vehicle row gets one delete button, coloured num_text only while the schedule
			// is in created status.
			@Override
			public void create(SwipeMenu menu, int position) {
				VehicleSchedulingVo vehicleSchedulingVo = vehicleSchedulingAdapter.getItem(position);
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
				deleteItem.setWidth(ScreenInfo.dpCpx(88));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				// Calls equals on the status without a null check, so every bound schedule is
				// expected to have a non-null status.
				if(vehicleSchedulingVo.getStatus().equals(VehicleScheduling.Status.created)){
					deleteItem.setBackground(R.color.num_text);
				}else{
					deleteItem.setBackground(R.color.gray_text);
				}
				menu.addMenuItem(deleteItem);
			}
		};

		//车辆调度滑动点击事件监听器
		vehicleSchedulingMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener(){

			// Only schedules in created status are deleted; taps on other rows are ignored.
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				VehicleSchedulingVo vehicleSchedulingVo;
				vehicleSchedulingVo = vehicleSchedulingAdapter.getItem(position);
				if(vehicleSchedulingVo.getStatus().equals(VehicleScheduling.Status.created))
					deleteVehicleScheduling(vehicleSchedulingVo);
				return false;
			}
		};
		// The vehicle menu goes only to the controller here; processIntent puts it on the view for
		// che_liang_diao_du.
		mController.setCheLiangDiaoDuMenuCreator(vehicleSchedulingMenuCreator);
		mController.setCheLiangDiaoDuMenuItemOnClickListener(vehicleSchedulingMenuItemClickListener);
		
		
		// 配送交账滑动创建监听器
		deliveryAccountsMenuCreator = new SwipeMenuCreator() {

			// One delete button per delivery account, active-coloured only while the account is in
			// created status.
			@Override
			public void create(SwipeMenu menu, int position) {
				DeliveryAccounts deliveryAccounts = deliveryAccountsAdapter.getItem(position);
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
				deleteItem.setWidth(ScreenInfo.dpCpx(88));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				if (deliveryAccounts.getStatus().equals(DeliveryAccounts.Status.created)) {
					deleteItem.setBackground(R.color.num_text);
				} else {
					deleteItem.setBackground(R.color.gray_text);
				}
				menu.addMenuItem(deleteItem);
				
			}
		};
		
		//配送滑动点击事件监听器
		deliveryAccountsMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position,  SwipeMenu menu, int index) {
				DeliveryAccounts deliveryAccounts = deliveryAccountsAdapter.getItem(position);
				// Deletes only accounts still in created status, matching the colour rule above.
				if (deliveryAccounts.getStatus().equals(DeliveryAccounts.Status.created)) {
					deleteDeliveryAccounts(deliveryAccounts);
				} 
				return false;
			}
		};
		// Stored on the controller; processIntent installs it on the view for pei_song_jiao_zhang.
		mController.setPeiSongJiaoZhangMenuCreator(deliveryAccountsMenuCreator);
		mController.setPeiSongJiaoZhangMenuItemOnClickListener(deliveryAccountsMenuItemClickListener);


		// 待收款单列表滑动创建监听器
		receivableOrderMenuCreator = new SwipeMenuCreator() {

			// Menu for dai_shou_kuan_ding_dan: index 0 is the receipt button and index 1 the
			// return-billing button, as the listener below expects.
			@Override
			public void create(SwipeMenu menu, int position) {
				OrderVo order = orderAdapter.getItem(position);
				if(order != null){
					// 收款事件
						SwipeMenuItem recItem = new SwipeMenuItem(activity.getApplicationContext());
						recItem.setWidth(ScreenInfo.dpCpx(88));
						recItem.setTitle(R.string.rec);
						recItem.setTitleSize(16);
						recItem.setTitleColor(Color.WHITE);
						// The receipt button is highlighted only for receivable orders;
						// non-receivable rows show it in gray.
						if(order.isReceivable()){
							recItem.setBackground(R.color.screen_txt_select);
						}else{
							recItem.setBackground(R.color.selected_gray);
						}
						menu.addMenuItem(recItem);
						
					// 开退货单事件
						SwipeMenuItem billingItem = new SwipeMenuItem(activity.getApplicationContext());
						billingItem.setWidth(ScreenInfo.dpCpx(88));
						billingItem.setTitle(R.string.billing_return);
						billingItem.setTitleSize(16);
						billingItem.setTitleColor(Color.WHITE);
						billingItem.setBackground(R.color.delete_back);
						menu.addMenuItem(billingItem);
				}
			}
		};
		

		// Index 0 opens a receipt when the order is receivable; index 1 opens return billing if
		// the permission allows it.
		receivableOrderItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position,  SwipeMenu menu, int index) {
				OrderVo order = orderAdapter.getItem(position);
				switch (index){
				case 0: // 收款
						if(order.isReceivable()){
							openReceipt(order);
						}
						break;
				case 1: // 开退货单
					// The same null-means-allowed permission rule as in the default menu.
					enableBillingReturn = PrincipalUtils.getEnableBillingReturnOrder(activity) != null?PrincipalUtils.getEnableBillingReturnOrder(activity):true;
					if (enableBillingReturn){
						Customer customer = new Customer();
						customer.setId(order.getCustomer());
						customer.setName(order.getCustomerName());
						Bundle extras = new Bundle();
						extras.putString("is_billing_return", billingReturnFlag);
						extras.putSerializable("customer", customer);
						activity.startActivityForResult(BillingActivity.class, extras, 41);
					} else {
						ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
					}
					break;
				default:
					break;
				}
				return false;
			}
		};
		// Held by the controller; processIntent also puts it on the view when mType is
		// dai_shou_kuan_ding_dan.
		mController.setDaiShouKuanDingDanMenuCreator(receivableOrderMenuCreator);
		mController.setDaiShouKuanDingDanItemClickListener(receivableOrderItemClickListener);
		
		//退货单
		returnOrderMenuCreator = new SwipeMenuCreator(){
			
			// A single confirm button for each non-null return-order row.
			@Override
			public void create(SwipeMenu menu, int position) {
				OrderVo order = orderAdapter.getItem(position);
				if (order != null) {
					SwipeMenuItem confirmItem = new SwipeMenuItem(
							activity.getApplicationContext());
					confirmItem.setWidth(ScreenInfo.dpCpx(88));
					confirmItem.setTitle(R.string.confirm);
					confirmItem.setTitleSize(16);
					confirmItem.setTitleColor(Color.WHITE);
					confirmItem.setBackground(R.color.screen_txt_select);
					menu.addMenuItem(confirmItem);
				}
			}
		};
		
		// Confirming a return runs DeliverOrderAsyncTask on the order's id, then reloads page 0
		// through the controller on success.
		returnOrderItemClickListener = new SwipeMenuListView.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Loading is shown before the task starts and dismissed in its callback for both
				// outcomes.
				activity.showLoading();
				OrderVo order = orderAdapter
						.getItem(position);
				String orderId = order.getId();
				DeliverOrderAsyncTask deliverOrderAsyncTask = new DeliverOrderAsyncTask(
						activity, orderId);
				deliverOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback(){

					@Override
					public void action(AsyncTaskResult asyncTaskResult) {
						// Success and failure both take their toast text from
						// AsyncTaskUtils.getMessageString, with confirm_success or confirm_fail as
						// the fallback.
						switch (asyncTaskResult.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							ToastUtils
									.showShort(AsyncTaskUtils
											.getMessageString(
													activity,
													asyncTaskResult,
													R.string.confirm_success));
							mController.getOrderDatas(0);
							break;
						default:
							ToastUtils
									.showShort(AsyncTaskUtils.getMessageString(
											activity, asyncTaskResult,
											R.string.confirm_fail));
							break;
						}

						activity.dismissLoading();
					}
				} );
				deliverOrderAsyncTask.execute();
				return false;
			}
			
		};
		
		// 待发货单菜单监听器
		shippedMenuCreator = new SwipeMenuCreator() {

			// A single ship button for each non-null order awaiting shipment.
			@Override
			public void create(SwipeMenu menu, int position) {
				OrderVo order = orderAdapter.getItem(position);
				if (order != null) {
					SwipeMenuItem shippedDeliverItem = new SwipeMenuItem(
							activity.getApplicationContext());
					shippedDeliverItem.setWidth(ScreenInfo.dpCpx(88));
					shippedDeliverItem.setTitle(R.string.dialog_title_shipped_order);
					shippedDeliverItem.setTitleSize(16);
					shippedDeliverItem.setTitleColor(Color.WHITE);
					shippedDeliverItem.setBackground(R.color.screen_txt_select);
					menu.addMenuItem(shippedDeliverItem);
				}
				
			}
		};
		
		//待发货单发货点击监听器
		shippedItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				
				// A null row does nothing, and loading is only shown once a task is really
				// started.
				OrderVo orderVo = orderAdapter.getItem(position);
				if (orderVo != null){
					final String orderId = orderVo.getId();
					activity.showLoading();
					DeliverOrderAsyncTask deliverOrderAsyncTask = new DeliverOrderAsyncTask(
							activity, orderId);
					deliverOrderAsyncTask
							.setAsyncTaskCallback(new AsyncTaskCallback() {
						@Override
						public void action(AsyncTaskResult asyncTaskResult) {
							// Referenced-data and on-hand-quantity failures get their own
							// messages; any other status goes to AsyncTaskUtils.handleMessage with
							// code 136.
							switch (asyncTaskResult.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								ToastUtils
										.showShort(AsyncTaskUtils
												.getMessageString(
														activity,
														asyncTaskResult,
														R.string.shipped_success));
								// Reloads page 0 so the shipped order leaves the list.
								mController.getOrderDatas(0);
								break;
							case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
								ToastUtils.showLong(AsyncTaskUtils
										.getMessageString(
												activity,
												asyncTaskResult,
												R.string.db_error_shipped_order_fail));
								break;
							case AsyncTaskResult.ERROR_ONHAND_NUM:
								ToastUtils.showLong(AsyncTaskUtils
										.getMessageString(activity,
												asyncTaskResult,
												R.string.shipped_fail));
								break;
							default:
								AsyncTaskUtils
										.handleMessage(
												activity,
												asyncTaskResult,
												136);
								break;
							}
							activity.dismissLoading();
						}
					});
					deliverOrderAsyncTask.execute();
				}
				
				return false;
			}
		};
		
		// 待确认调拨单滑动创建监听器
		moveConfirmMenuCreator = new SwipeMenuCreator() {

			// A single confirm button per move: gray once the move is finished, highlighted
			// otherwise.
			@Override
			public void create(SwipeMenu menu, int position) {
				Move move = moveAdapter.getItem(position);
				if(move != null){
					SwipeMenuItem confirmItem = new SwipeMenuItem(
							activity.getApplicationContext());
					confirmItem.setWidth(ScreenInfo.dpCpx(88));
					confirmItem.setTitle(R.string.confirm);
					confirmItem.setTitleSize(16);
					confirmItem.setTitleColor(Color.WHITE);
					// Calls equals on the status directly, so each bound move is expected to carry
					// a status.
					if (move.getStatus().equals(Move.Status.finished)) {
						confirmItem.setBackground(R.color.selected_gray);
					} else {
						confirmItem.setBackground(R.color.screen_txt_select);
					}
					menu.addMenuItem(confirmItem);
				}
			}
		};
		
		//待确认调拨单列表点击事件
		moveConfirmItemClickListener = new SwipeMenuListView.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				Move move = moveAdapter.getItem(
						position);
				// The condition comes down to a non-null move whose status is not finished;
				// finished moves ignore the tap.
				if (move != null
						&& (move == null || !move
								.getStatus()
								.equals(Move.Status.finished))) {
					String moveId = move.getId();
					ConfirmMoveAsyncTask confirmMoveAsyncTask = new ConfirmMoveAsyncTask(
							activity, moveId);
					confirmMoveAsyncTask
							.setAsyncTaskCallback(new AsyncTaskCallback() {
						@Override
						public void action(
								AsyncTaskResult asyncTaskResult) {
							// Save-oriented messages are shown for each failure kind; unmatched
							// statuses go to handleMessage with code 5.
							switch (asyncTaskResult.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								ToastUtils
										.showShort(AsyncTaskUtils
												.getMessageString(
														activity,
														asyncTaskResult,
														R.string.save_success));
								// Reloads page 0 through the controller after a successful
								// confirmation.
								mController.getOrderDatas(0);
								break;
							case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
								ToastUtils.showLong(AsyncTaskUtils
										.getMessageString(
												activity,
												asyncTaskResult,
												R.string.db_error_save_fail));
								break;
							case AsyncTaskResult.ERROR_ONHAND_NUM:
								ToastUtils.showLong(AsyncTaskUtils
										.getMessageString(
												activity,
												asyncTaskResult,
												R.string.save_fail));
								break;
							default:
								AsyncTaskUtils
										.handleMessage(
												activity,
												asyncTaskResult,
												5);
								break;
							}
							activity.dismissLoading();
						}
					});
					confirmMoveAsyncTask.execute();
				}
				return false;
			}
			
		};
		
		// 待入库订单菜单创建
		purchaseStockInMenuCreator = new SwipeMenuCreator() {

			// A single stock-in button for each non-null purchase row.
			@Override
			public void create(SwipeMenu menu, int position) {
				PurchaseVo purchaseVo = purchaseAdapter.getItem(position);
				if (purchaseVo != null) {
					SwipeMenuItem shippedDeliverItem = new SwipeMenuItem(
							activity.getApplicationContext());
					shippedDeliverItem.setWidth(ScreenInfo.dpCpx(88));
					shippedDeliverItem.setTitle(R.string.ru_ku);
					shippedDeliverItem.setTitleSize(16);
					shippedDeliverItem.setTitleColor(Color.WHITE);
					shippedDeliverItem.setBackground(R.color.screen_txt_select);
					menu.addMenuItem(shippedDeliverItem);
				}
			}
		};

		// 入库菜单监听器
		purchaseStockInItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Loading is shown first and a ConfirmPurchaseAsyncTask is built from the tapped
				// purchase's id.
				activity.showLoading();
				final PurchaseVo purchaseVo = purchaseAdapter
						.getItem(position);
				ConfirmPurchaseAsyncTask confirmPurchaseAsyncTask = new ConfirmPurchaseAsyncTask(
						activity, purchaseVo.getId());
				confirmPurchaseAsyncTask
						.setAsyncTaskCallback(new AsyncTaskCallback() {
							@Override
							public void action(
									AsyncTaskResult asyncTaskResult) {
								// dismissLoading runs inside this null check, so it is reached
								// only when a result arrives.
								if (asyncTaskResult != null) {
									switch (asyncTaskResult.getStatus()) {
									case AsyncTaskResult.SUCCESS:
										ToastUtils
												.showLong(R.string.ru_ku_success);
										// Reloads page 0 so the stocked purchase leaves the list.
										getOrderDatas(0);
										break;
									case AsyncTaskResult.ERROR_ONHAND_NUM:
										ToastUtils.showLong(AsyncTaskUtils
												.getMessageString(
														activity,
														asyncTaskResult,
														R.string.ru_ku_fail));
										break;
									default:
										AsyncTaskUtils
												.handleMessage(
														activity,
														asyncTaskResult,
														5);
										break;
									}
									activity.dismissLoading();
								}
							}
						});
				confirmPurchaseAsyncTask.execute();
				return false;
			}
		};
		
		// 欠单列表滑动创建监听器
		oweOrderMenuCreator = new SwipeMenuCreator(){

			// One receipt button per row, highlighted only for finished orders.
			@Override
			public void create(SwipeMenu menu, int position) {
				OrderVo order = orderAdapter.getItem(position);
				SwipeMenuItem confirmItem = new SwipeMenuItem(
						activity.getApplicationContext());
				confirmItem.setWidth(ScreenInfo.dpCpx(88));
				confirmItem.setTitle(R.string.rec);
				confirmItem.setTitleSize(16);
				confirmItem.setTitleColor(Color.WHITE);
				// Reads the order's status without a null check, so every row in this list needs
				// an order with a status.
				if (order.getStatus().equals(Order.Status.finished)) {
					confirmItem.setBackground(R.color.screen_txt_select);
				} else {
					confirmItem.setBackground(R.color.selected_gray);
				}
				menu.addMenuItem(confirmItem);
			}
		};
		
		// 欠单列表收款监听器
		oweOrderItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				OrderVo order = orderAdapter.getItem(position);
				// Only finished orders are passed on, and openReceipt still requires the order to
				// be receivable.
				if(order.getStatus().equals(Order.Status.finished)){
					openReceipt(order);
				}
				return false;
			}
		};

	}

	/**
	 * 获取订单集合数据
	 */
	public void getOrderDatas(int page) {
		// Every reload in this class ends here; page 0 restarts the list and higher pages append.
		mController.getOrderDatas(page);
	}

	/**
	 * 切换排序视图的显示
	 */
	public void paiXu() {
		// Creates the OrderViewAnimation once and stores it on the controller, so later calls
		// toggle the same instance.
		OrderViewAnimation orderViewAnimation = mController
				.getOrderViewAnimation();
		if (orderViewAnimation == null) {
			View animationView = view.getAnimationView();
			PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView = view
					.getListView();
			View orderButton = view.getPaiXuButton();
			// The sort button from the view must be an OrderButton, or this cast fails.
			orderViewAnimation = new OrderViewAnimation(animationView,
					pullToRefreshSwipeMenuListView,
					(OrderButton) orderButton);
		}
		// Each call flips the sort panel between shown and hidden.
		orderViewAnimation.switchVisility();
		mController.setOrderViewAnimation(orderViewAnimation);
	}

	/**
	 * <p>
	 * 处理Intent。
	 * <p>
	 * 根据列表类型设置标题、适配器、滑动菜单及过滤条件。
	 */
	public void processIntent(Intent intent) {
		// A null intent changes nothing, so mType keeps whatever value it had before.
		if (intent != null) {
			// The type is stored both here and in the controller, which other code reads through
			// getType.
			mType = intent.getStringExtra("type");
			mController.setType(mType);

			EnterpriseUser.Role lastRole = PrincipalUtils.getLastRole(activity);
			// Missing date extras default to 0, and that 0 is what the date filters below then
			// carry.
			long startDateValue = intent.getLongExtra("start_date_value", 0);
			long endDateValue = intent.getLongExtra("end_date_value", 0);
			// Types not listed fall to the default branch and keep the order adapter and default
			// menu set up earlier.
			switch (mType) {
			case "dai_qian_shou_ding_dan": // 待签收
				view.setTitleText("待签收订单");
				mController.setGetDataOnLine(true);
				view.hideShaiXuanButton();
				break;
			case "dai_shou_kuan_ding_dan": // 待收款
				view.setTitleText("待收款订单");
				mController.setGetDataOnLine(true);
				view.hideShaiXuanButton();
				view.setListViewItemSlipMenu(receivableOrderMenuCreator);
				view.setOnMenuItemClickListener(receivableOrderItemClickListener);
				break;
			case "dai_que_ren_tui_dan": // 待确认退货
				view.setTitleText("待确认退单");
				mController.setGetDataOnLine(true);
				view.hideShaiXuanButton();
				// Shippers get no swipe menu, warehouse keepers get the confirm menu, and any
				// other role keeps the default order menu from createSlipLeftMenu.
				if (lastRole.equals(EnterpriseUser.Role.shipper)) { //屏蔽送货员滑动操作
					view.setListViewItemSlipMenu(null);
					view.setOnMenuItemClickListener(null);
				} else if (lastRole.equals(EnterpriseUser.Role.whKeeper)) {
					view.setListViewItemSlipMenu(returnOrderMenuCreator);
					view.setOnMenuItemClickListener(returnOrderItemClickListener);
				}
				break;
				// The receipt-only menu, the "领用日期" sort label and ascending order-date sorting
				// are set here as this list's defaults.
				case "yi_ling_yong_qian_dan": // 已领用欠单
					view.setTitleText("已领用欠单");
					mController.setGetDataOnLine(true);
					view.setListViewItemSlipMenu(oweOrderMenuCreator);
					view.setOnMenuItemClickListener(oweOrderItemClickListener);
					view.setPaiXuText("领用日期");
					mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateAscOrders);
					view.hidePaiXuAnButtn();
					break;
			case "return_order": // 退货单
				view.setTitleText("退货订单");
				// return_order is the only type that switches online loading off.
				mController.setGetDataOnLine(false);
				view.hideShaiXuanButton();
				break;
			// Uses a dedicated view setter for the vehicle adapter and sorts by send date, newest
			// first.
			case "che_liang_diao_du": // 车辆调度列表
				view.setTitleText("车辆调度");
				view.setCheLiangDiaoDuListViewAdapter(vehicleSchedulingAdapter);
				view.setListViewItemSlipMenu(vehicleSchedulingMenuCreator);
				view.setOnMenuItemClickListener(vehicleSchedulingMenuItemClickListener);
				mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateDescOrders);
				mController.setGetDataOnLine(true);
				break;
			// This branch does not call setGetDataOnLine, so the controller's current setting is
			// kept.
			case "dai_ru_ku_ding_dan": // 待入库订单
				view.setTitleText("待入库订单");
				mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateDescOrders);
				// Newest purchases come first through createDateDescOrders.
				view.setListViewAdapter(purchaseAdapter);
				view.setListViewItemSlipMenu(purchaseStockInMenuCreator);
				view.setOnMenuItemClickListener(purchaseStockInItemClickListener);
				break;
			case "dai_fa_huo_ding_dan": // 待发货订单
				view.setTitleText("待发货订单");
				mController.setGetDataOnLine(true);
				view.setListViewItemSlipMenu(shippedMenuCreator);
				view.setOnMenuItemClickListener(shippedItemClickListener);
				view.hideShaiXuanButton();
				break;
			case "dai_que_ren_diao_bo": // 待确认调拨
				view.setTitleText("待确认调拨");
				mController.setGetDataOnLine(true);
				mController.setFieldOrder(LoadMoveListAsyncTask.moveDateDescOrders);
				// Moves use their own view setter, sorted by move date, newest first.
				view.setDaiQueRenDiaoBoAdapter(moveAdapter);
				view.setListViewItemSlipMenu(moveConfirmMenuCreator);
				view.setOnMenuItemClickListener(moveConfirmItemClickListener);
				break;
			case "jin_ri_song_huo": // 今日送货
				view.setTitleText("今日送货");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(saleTotalOrderAdapter);
				view.setListViewItemSlipMenu(dailyDeliveryMenuCreator);
				view.setOnMenuItemClickListener(dailyDeliveryItemClickListener);
				view.hideShaiXuanButton();
				view.hidePaiXuAnButtn();
				break;
			case "jin_ri_qian_shou": // 今日签收
				view.setTitleText("今日签收");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(saleTotalOrderAdapter);
				view.setListViewItemSlipMenu(dailyReceiptMenuCreator);
				view.setOnMenuItemClickListener(dailyReceiptItemClickListener);
				
				// These filters are static objects on LoadDeliveryOrderListAsyncTask and are
				// changed in place, so the latest start and end values are seen by every user of
				// them.
				LoadDeliveryOrderListAsyncTask.startDateFieldFilter
						.setValue(startDateValue);
				LoadDeliveryOrderListAsyncTask.endDateFieldFilter
						.setValue(endDateValue);
				FieldFilter startDateFilter = LoadDeliveryOrderListAsyncTask.startDateFieldFilter;
				FieldFilter endDateFilter = LoadDeliveryOrderListAsyncTask.endDateFieldFilter;
				// The same two filter objects are handed to the controller, not copies of them.
				mController.setFieldFilters(new FieldFilter[] {
						startDateFilter, endDateFilter });
				view.hideShaiXuanButton();
				view.hidePaiXuAnButtn();
				break;
			case "jin_ri_shou_Kuan": // 今日收款
				view.setTitleText("今日收款");
				mController.setGetDataOnLine(true);
				mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateDescOrders);
				view.setListViewAdapter(receiptAdapter);
				view.hideShaiXuanButton();
				view.hidePaiXuAnButtn();
				break;
			// Uses the same shared date filters as jin_ri_qian_shou, but installs no swipe menu.
			case "jin_ri_tui_huo": // 今日退货
				view.setTitleText("今日退货");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(saleTotalOrderAdapter);
				LoadDeliveryOrderListAsyncTask.startDateFieldFilter
						.setValue(startDateValue);
				LoadDeliveryOrderListAsyncTask.endDateFieldFilter
						.setValue(endDateValue);
				mController
						.setFieldFilters(new FieldFilter[] {
								LoadDeliveryOrderListAsyncTask.startDateFieldFilter,
								LoadDeliveryOrderListAsyncTask.endDateFieldFilter });
				
				view.hideShaiXuanButton();
				break;
			case "dai_qian_shou_ding_dan_from_daily": // 待签收（日报）
				view.setTitleText("待签收订单");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(saleTotalOrderAdapter);
				LoadDeliveryOrderListAsyncTask.startDateFieldFilter
						.setValue(startDateValue);
				LoadDeliveryOrderListAsyncTask.endDateFieldFilter
						.setValue(endDateValue);
				FieldFilter startDateFilter2 = LoadDeliveryOrderListAsyncTask.startDateFieldFilter;
				FieldFilter endDateFilter2 = LoadDeliveryOrderListAsyncTask.endDateFieldFilter;
				mController.setFieldFilters(new FieldFilter[] {
						startDateFilter2, endDateFilter2 });
				view.hideShaiXuanButton();
				break;
			case "jin_ri_pei_song": // 本次配送
				view.setTitleText("本次配送");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(saleTotalOrderAdapter);
				LoadDeliveryOrderListAsyncTask.startDateFieldFilter
						.setValue(startDateValue);
				LoadDeliveryOrderListAsyncTask.endDateFieldFilter
						.setValue(endDateValue);
				mController
						.setFieldFilters(new FieldFilter[] {
								LoadDeliveryOrderListAsyncTask.startDateFieldFilter,
								LoadDeliveryOrderListAsyncTask.endDateFieldFilter });
				view.hideShaiXuanButton();
				break;
				// Builds two filter parameters on receive_date instead of field filters. Example:
				// start 1000 and end 2000 give receive_date >= 1000 and receive_date <= 2000.
				case "wei_shou_kaun_qian_dan_from_daily": // 未收款欠单（日报）
					view.setTitleText("未收款欠单");
					mController.setGetDataOnLine(true);
					FieldFilterParameter filterParameter = new FieldFilterParameter();
					FieldFilterParameter filterParameter1 = new FieldFilterParameter();


					// Only the start parameter gets a display name; both share the name
					// "receive_date".
					filterParameter.setDisplayCode("receipt_datebegin_date");
					filterParameter.setName("receive_date");
					filterParameter.setDisplayName("今天");
					FieldFilter beginDateFilter = new FieldFilter();
					beginDateFilter.setField("receive_date");
					beginDateFilter.setOperator(FieldFilter.Operator.ge);
					beginDateFilter.setIsSubquery(false);
					beginDateFilter.setValue(startDateValue);
					filterParameter.setFieldFilters(new FieldFilter[]{beginDateFilter});

					filterParameter1.setDisplayCode("receipt_dateend_date");
					filterParameter1.setName("receive_date");
					FieldFilter finishDateFilter = new FieldFilter();
					finishDateFilter.setField("receive_date");
					finishDateFilter.setOperator(FieldFilter.Operator.le);
					finishDateFilter.setIsSubquery(false);
					finishDateFilter.setValue(endDateValue);
					filterParameter1.setFieldFilters(new FieldFilter[]{finishDateFilter});
					// These go in through setParams, the same slot that the filter screen in
					// shaiXuan replaces.
					mController.setParams(new FieldFilterParameter[]{filterParameter,filterParameter1 });
					view.hideShaiXuanButton();
					break;
			case "pei_song_jiao_zhang": // 配送交账
				view.setTitleText("配送交账");
				mController.setGetDataOnLine(true);
				view.setListViewAdapter(deliveryAccountsAdapter);
				view.setListViewItemSlipMenu(deliveryAccountsMenuCreator);
				view.setOnMenuItemClickListener(deliveryAccountsMenuItemClickListener);
				//设置“配送日期”按钮文本
				view.setPaiXuText("配送日期");
				view.hideShaiXuanButton();
				break;
				case "jin_ri_qian_shou_from_daily": // 本次签收（来自业务日报）
					view.setTitleText("本次签收");
					mController.setGetDataOnLine(true);
					view.setListViewAdapter(saleTotalOrderAdapter);
					view.setListViewItemSlipMenu(dailyReceiptMenuCreator);
					view.setOnMenuItemClickListener(dailyReceiptItemClickListener);
					LoadDeliveryOrderListAsyncTask.startDateFieldFilter
							.setValue(startDateValue);
					LoadDeliveryOrderListAsyncTask.endDateFieldFilter
							.setValue(endDateValue);
					mController
							.setFieldFilters(new FieldFilter[] {
									LoadDeliveryOrderListAsyncTask.startDateFieldFilter,
									LoadDeliveryOrderListAsyncTask.endDateFieldFilter });
					view.hideShaiXuanButton();
					break;
				case "jin_ri_tui_huo_from_daily": // 本次退货（来自业务日报）
					view.setTitleText("本次退货");
					mController.setGetDataOnLine(true);
					view.setListViewAdapter(saleTotalOrderAdapter);
					LoadDeliveryOrderListAsyncTask.startDateFieldFilter
							.setValue(startDateValue);
					LoadDeliveryOrderListAsyncTask.endDateFieldFilter
							.setValue(endDateValue);
					mController
							.setFieldFilters(new FieldFilter[] {
									LoadDeliveryOrderListAsyncTask.startDateFieldFilter,
									LoadDeliveryOrderListAsyncTask.endDateFieldFilter });
					view.hideShaiXuanButton();
					break;
				case "qian_shou_ke_hu_qing_dan": // 签收客户清单
					view.setTitleText("签收客户");
					mController.setGetDataOnLine(true);
					view.setListViewAdapter(saleCustomerAdapter);
					// The "list_type" extra is passed straight to the controller, which uses it to
					// pick what this summary list loads.
					String listType = intent.getStringExtra("list_type");
					mController.setListType(listType);
					
					LoadSaleCustomerListAsyncTask.startDateFieldFilter.setValue(startDateValue);
					LoadSaleCustomerListAsyncTask.endDateFieldFilter.setValue(endDateValue);
					mController
							.setFieldFilters(new FieldFilter[] {
									LoadSaleCustomerListAsyncTask.startDateFieldFilter,
									LoadSaleCustomerListAsyncTask.endDateFieldFilter });
					view.hideShaiXuanButton();
					break;
				case "qian_shou_shang_pin_qing_dan": // 签收商品清单
					view.setTitleText("签收商品");
					mController.setGetDataOnLine(true);
					view.setListViewAdapter(saleGoodsAdapter);
					listType = intent.getStringExtra("list_type");
					mController.setListType(listType);
					
					LoadSaleGoodsListAsyncTask.startDateFieldFilter.setValue(startDateValue);
					LoadSaleGoodsListAsyncTask.endDateFieldFilter.setValue(endDateValue);
					mController
							.setFieldFilters(new FieldFilter[] {
									LoadSaleGoodsListAsyncTask.startDateFieldFilter,
									LoadSaleGoodsListAsyncTask.endDateFieldFilter });
					// Goods lists default to code-descending order; startPaiXu switches between
					// code descending and ascending.
					mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeDescOrders);
					view.hideShaiXuanButton();
					break;
				default:
					break;
				}

			// && binds tighter than ||: the add button shows for return_order when the return
			// permission is null or true, and always for che_liang_diao_du and
			// pei_song_jiao_zhang. Example: return_order with the permission false hides it.
			if (mType.equals("return_order")
					&& (PrincipalUtils.getEnableBillingReturnOrder(activity) == null
					|| PrincipalUtils.getEnableBillingReturnOrder(activity)) || mType.equals("che_liang_diao_du") || mType.equals("pei_song_jiao_zhang")) {
				view.showAddOrderButton();
			} else {
				view.hideAddOrderButton();
			}

			// Only the return order list shows the download text.
			if (mType.equals("return_order")) {
				view.showOrderDownloadTextView();
			} else {
				view.hideOrderDownloadTextView();
			}
		}
    }

	/**
	 * Opens the filter screen that matches the controller's type; types with no case here open
	 * nothing.
	 */
	public void shaiXuan() {
		final String type = mController.getType();
		// The current params are captured so each callback can skip reloading when the chosen
		// filters are unchanged.
		final FieldFilterParameter[] params = mController.getParames();
		final ScreenManager screenManager = mController.getScreenManager();
		switch (type) {
		case "dai_qian_shou_ding_dan":
		case "dai_shou_kuan_ding_dan":
		case "dai_que_ren_tui_dan":
			screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, params, new ScreenFragment.ScreenCallback(){

				@Override
				public void callback(ScreenResult screenResult) {
					if(screenResult != null){
						// compare returning true means nothing changed, so no loading or reload
						// follows.
						if (!screenManager.compare(screenResult.getParams(), params)) {
							mController.setParams(screenResult
									.getParams());
							activity.showLoading();
							mController.getOrderDatas(0);
						}
					}
				}});
			
			break;
		case "yi_ling_yong_qian_dan": // 已领用欠单
			screenManager.show(LoadOweOrderReceivableFieldFilterParameterListAsyncTask.class, params, new ScreenFragment.ScreenCallback(){

				@Override
				public void callback(ScreenResult screenResult) {
					if(screenResult != null){
						if (!screenManager.compare(screenResult.getParams(), params)) {
							mController.setParams(screenResult
									.getParams());
							activity.showLoading();
							mController.getOrderDatas(0);
						}
					}
				}});
			break;
		case "dai_ru_ku_ding_dan": 	//待入库定单
			// Passes type code 143 to the filter screen, and the chosen params pass through
			// appendStatusFilter so a status filter is always present.
			screenManager.show(
					LoadPurchaseFieldFilterParameterListAsyncTask.class,
					params, 143, new ScreenFragment.ScreenCallback() {
						@Override
						public void callback(ScreenResult screenResult) {
							if (screenResult != null) {
								if (!screenManager.compare(screenResult.getParams(), params)) {
									// Adds the approved-status filter when the user chose none,
									// then stores the result and reloads from page 0.
									FieldFilterParameter[] newParams = appendStatusFilter(screenResult.getParams(),
											143);
									mController.setParams(newParams);
									activity.showLoading();
									mController.getOrderDatas(0);
								}
							}
						}
			});
			break;
		case "dai_que_ren_diao_bo": // 待确认调拨单
			screenManager.show(
					LoadMoveFieldFilterParameterListAsyncTask.class, params,
					142, new ScreenFragment.ScreenCallback() {
						@Override
						public void callback(ScreenResult screenResult) {
							if (screenResult != null) {
								// Type 142 appends a created-status filter when no status was
								// chosen.
								if (!screenManager.compare(screenResult.getParams(), params)) {
									FieldFilterParameter[] newParams = appendStatusFilter(screenResult.getParams(),
											142);
									mController.setParams(newParams);
									activity.showLoading();
									mController.getOrderDatas(0);
								}
							}
						}
					});
			break;
			case "che_liang_diao_du":	// 车辆调度筛选
				screenManager.show(
						LoadVehicleSchedulingFieldFilterParameterListAsyncTask.class, params,
						new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult screenResult) {
								if (screenResult != null) {
									if (!screenManager.compare(screenResult.getParams(), params)) {
										mController.setParams(screenResult.getParams());
										activity.showLoading();
										mController.getOrderDatas(0);
									}
								}
							}
						});
				break;
			case "jin_ri_shou_Kuan":   //今日收款
				screenManager.show(
						LoadReceiptFieldFilterParameterListAsyncTask.class, params,
						new ScreenFragment.ScreenCallback() {
							@Override
							public void callback(ScreenResult screenResult) {
								mController.setParams(screenResult.getParams());
								activity.showLoading();
								mController.getOrderDatas(0);
							}
						});
				break;
				
		}
	}

	/**
	 * Switches date sorting between descending and ascending, using a different order constant for
	 * each list type, then reloads from page 0.
	 */
	public void startPaiXu() {
		OrderButton orderButton = view.getRiQiPaiXuOrderButton();
		// Defaults to the ascending arrow; it changes to the descending arrow only when the button
		// is checked.
		int src = R.mipmap.arrow_asc;
		// 升序转降序
		if (orderButton.isChecked()) {
			// A checked button means descending. Only the ob_order_date id changes the field
			// order; any other button id just updates the arrow and reloads.
			src = R.mipmap.arrow_desc;

			// Types with their own load task use its constant; every other type falls back to
			// LoadOrderListAsyncTask orders.
			switch (orderButton.getId()) {
			case R.id.ob_order_date:
				if (mType.equals("che_liang_diao_du")) {
					mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateDescOrders);
				} else if (mType.equals("dai_ru_ku_ding_dan")) {
					mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateDescOrders);
				} else if (mType.equals("dai_que_ren_diao_bo")) {
					mController.setFieldOrder(LoadMoveListAsyncTask.moveDateDescOrders);
				} else if (mType.equals("jin_ri_shou_Kuan")) {
					mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateDescOrders);
				} else if (mType.equals("qian_shou_shang_pin_qing_dan")) {	// 签收商品降序排序
					mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeDescOrders);
				} else if (mType.equals("yi_ling_yong_qian_dan")) {	// 已领用欠单降序排序
					mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateDescOrders);
				}else {
					mController.setFieldOrder(LoadOrderListAsyncTask.orderDateDescOrders);
				}
				break;
			}
			// Checked is set again to match the branch, keeping the button state in step with the
			// chosen order.
			orderButton.setChecked(true);
		} else { // 降序转升序
			// The ascending branch mirrors the descending one, type for type.
			switch (orderButton.getId()) {
			case R.id.ob_order_date:
				if (mType.equals("che_liang_diao_du")) {
					mController.setFieldOrder(LoadVehicleSchedulingListAsyncTask.sendDateAscOrders);
				} else if (mType.equals("dai_ru_ku_ding_dan")) {
					mController.setFieldOrder(LoadPurchaseListAsyncTask.createDateAscOrders);
				} else if (mType.equals("dai_que_ren_diao_bo")) {
					mController.setFieldOrder(LoadMoveListAsyncTask.moveDateAscOrders);
				} else if (mType.equals("jin_ri_shou_Kuan")) {
					mController.setFieldOrder(LoadReceiptListAsyncTask.receiptDateAscOrders);
				} else if (mType.equals("qian_shou_shang_pin_qing_dan")) {
					mController.setFieldOrder(LoadSaleGoodsListAsyncTask.codeAscOrders);	// 签收商品升序排序
				} else if (mType.equals("yi_ling_yong_qian_dan")) {	// 已领用欠单升序排序
					mController.setFieldOrder(LoadOweOrderReceivableListAsyncTask.orderDateAscOrders);
				}else {
					mController.setFieldOrder(LoadOrderListAsyncTask.orderDateAscOrders);
				}
				break;
			}
			orderButton.setChecked(false);
		}
		// Updates the arrow icon to match the direction just applied.
		orderButton.orderSelectOn(src);
		// Shows loading and reloads from page 0 so the new order applies from the first page.
		activity.showLoading();
		getOrderDatas(0);
	}
	
}
