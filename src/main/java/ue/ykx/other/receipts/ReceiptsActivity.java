/*
 * Records a customer payment, either against one order (receiptMode 21) or spread over a
 * customer's receivables (receiptMode 22), and works out the money actually received before
 * sending it through ReceiptAsyncTask. onCreate loads settings and calls initViews, which binds
 * views, wires the amount watchers, reads the intent to choose the mode, and starts the async
 * loads for order or customer data, receipt types and accounts. Each async callback fills fields
 * such as order, preBalance, accounts and receivableMoneyList that later steps read. Editing
 * amounts or picking orders, pre-receipts or fees runs recalculateReceiptMoney. Confirm disables
 * both buttons and runs the hand-over check, account lookup and validation before submitting;
 * rejecting paths re-enable the buttons.
 */
package ue.ykx.other.receipts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadCountReceivableMoneyAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.LoadReceiptTypeListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.ReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadCountReceivableMoneyAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptTypeListAsyncTaskResult;
import ue.core.biz.asynctask.result.ReceiptAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.SelectOrderFragment;
import ue.ykx.other.fee.SelectFeeFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.SelectOrderManager;
import ue.ykx.util.SelectPreReceiptManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.DropdownList;

//收款界面
public class ReceiptsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * receivableMoneyEdit holds the amount for the multi-order mode, which is checked against
	 * customerDebtView and distributed over receivables; receivableEdit holds the amount for the
	 * single-order mode, which is checked against the order receivable in receivableView.
	 */
	private EditText receivableMoneyEdit, receivableEdit, discountMoneyEdit, preReceiptEdit, remarksEdit, receiptWayEdit;
	private TextView finishButton, customerNameView, arrearsLabelView, arrearsValueView, receivableLabelView, receivableView, customerDebtView;
	private TextView feeView, preBalanceView, receiptMoneyView, receiptTypeView, accountView, receiptDateView;
	private TextView confirmButton, payTreasureButton, weChatPayButton;
	/**
	 * Read from the "receipt_type" extra; 21 and 22 select the single-order and multi-order
	 * branches, and any other value leaves every mode-specific branch unrun.
	 */
	private int receiptMode;
	/**
	 * The two text fields hold amounts already formatted for display, and showCustomerInfo copies
	 * them into the views.
	 */
	private String customerId, customerName, customerDebtText, customerReceivableText;
	private String orderId;
	/**
	 * Index returned by the receipt-way selector: 0 picks the first entry of receiptWays (cash)
	 * and any other value is treated as transfer when choosing accounts.
	 */
	private int accountIndex;
	/**
	 * Rebuilt in bindViews with cash first and bank transfer second; accountIndex relies on that
	 * order.
	 */
	private static String[] receiptWays;
	/**
	 * Only the value "2" lets the multi-order amount box be edited and validated; the default "1"
	 * leaves its watcher doing nothing.
	 */
	private String receiptOrdersSetting = "1";
	private boolean truckSale = false;
	/**
	 * Set by the order picker just before it writes the amount box, so the next pass of that box's
	 * watcher skips validation and distribution once and clears the flag.
	 */
	private boolean receivableSelected = false;
	/**
	 * Lets only the first pass of the pre-receipt watcher switch type to 2; later passes reset
	 * type to 1.
	 */
	private boolean preReceiptEdited = false;
	/**
	 * Keeps recalculateReceiptMoney, which runs many times, from adding more than one discount
	 * watcher.
	 */
	private boolean discountWatcherBound = false;
	/**
	 * Chooses the branch of submitReceiptByType: only type 2 sends preReceiptDetails with the
	 * receipt.
	 */
	private int type = 1;                               //1是不选预收款抵扣，2是选择了预收款抵扣
	/**
	 * Replaced by the first page of receivables, loaded newest order first;
	 * distributeReceivableMoney fills them in that order.
	 */
	private List<ReceivableMoneyVo> receivableMoneyList;
	/**
	 * Lists of maps with an "id" key and one amount key; isNotReceipts rebuilds them from the
	 * current selections right before each submission.
	 */
	private List<Map<String, String>> receivableDetails, preReceiptDetails, feeDetails;
	private NewLocationUtils locationUtils;
	/**
	 * Stays null until the location callback succeeds, and is passed to ReceiptAsyncTask as it is.
	 */
	private MapLocation location;

	/**
	 * Scaled to two decimals once loaded; the pre-receipt checks compare input against it.
	 */
	private BigDecimal preBalance = BigDecimal.ZERO;
	/**
	 * Null until the fee picker runs or recalculateReceiptMoney replaces it with zero.
	 */
	private BigDecimal feeMoney;
	private BigDecimal receivableMoney;
	private BigDecimal preReceiptMoney = BigDecimal.ZERO;
	private BigDecimal receiptMoney = BigDecimal.ZERO;
	private SelectOrderManager orderManager;
	private SelectPreReceiptManager preReceiptManager;
	private SelectFeeManager feeManager;
	private OrderVo order;

	/**
	 * Set by the default-account search in settingSelectorData, by selectDefaultAccount and by
	 * resolveAccountAndSubmit; when none of them match, it keeps its earlier value.
	 */
	private String selectedAccountId;
	private List<Account> accounts;
	/**
	 * Filled either by the order picker or by distributeReceivableMoney; both write the
	 * per-receivable receipt money onto the same VO objects.
	 */
	private Collection<ReceivableMoneyVo> selectedReceivables;
	private Collection<PreReceiptVo> selectedPreReceipts;
	private Collection<FeeVo> selectedFees;

	private LoadErrorViewManager loadErrorViewManager;

	private DropdownList receiptTypeDropdown;
	private ArrayList<SelectorObject> receiptTypeSelectors;
	private ArrayList<SelectorObject> cashAccountSelectors;
	private ArrayList<SelectorObject> transferAccountSelectors;
	/**
	 * One shared field that is reassigned for each new SelectorObject built in onClick and
	 * settingSelectorData.
	 */
	private SelectorObject selectorObject;

	/**
	 * Passes the title resource, the currently shown name so the selector can mark it, and the
	 * options list; the result reaches onActivityResult under the same request code.
	 */
	private void startSelectorActivity(int titleResId, String selectedName, ArrayList<SelectorObject> selectors, int requestCode) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", titleResId);
		intent.putExtra("name", selectedName);
		intent.putExtra("selector", selectors);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 发送收款信息
	 */
	private void submitReceiptByType(BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal feeMoney,
	                                 BigDecimal discountMoney, BigDecimal preReceiptMoney, Date date, String remarks, Receipt.PayMode payMode, Map<String, String> map, String payModeRemarks) {
		// The single-order path always sends exactly one order entry. It carries orderId and the
		// typed receivable as its current amount, even on the fee-only path where orderId is
		// empty.
		List<Map<String, String>> orderDetails = new ArrayList<>();
		Map<String, String> map1 = new HashMap<>();
		map1.put("id", orderId);
		map1.put("current_receipt_money", receivableMoney.toString());
		orderDetails.add(map1);
		// With type 1 the pre-receipt details are sent as null, and with type 2 the selected
		// pre-receipts go with the receipt; any other type value submits nothing.
		switch (type) {
			case 1:
				ReceiptAsyncTask receiptAsyncTaskBefore = new ReceiptAsyncTask(this, true, customerId, orderDetails,
						null, null, feeDetails, receiptMoney, receivableMoney,
						preReceiptMoney, feeMoney, discountMoney, date, remarks, payMode, map, location, payModeRemarks);
				receiptAsyncTaskBefore.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
					@Override
					public void action(ReceiptAsyncTaskResult receiptAsyncTaskResult) {
						handleReceiptResult(receiptAsyncTaskResult, payMode);
					}
				});
				receiptAsyncTaskBefore.execute();
				break;
			case 2:
				ReceiptAsyncTask receiptAsyncTask = new ReceiptAsyncTask(this, true, customerId, orderDetails,
						preReceiptDetails, null, feeDetails, receiptMoney, receivableMoney,
						preReceiptMoney, feeMoney, discountMoney, date, remarks, payMode, map, location, payModeRemarks);
				receiptAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
					@Override
					public void action(ReceiptAsyncTaskResult receiptAsyncTaskResult) {
						handleReceiptResult(receiptAsyncTaskResult, payMode);
					}
				});
				receiptAsyncTask.execute();
				break;
		}
	}

	/**
	 * 发送多笔订单收款信息
	 */
	private void submitReceipt(BigDecimal receiptMoney, BigDecimal receivableMoney, BigDecimal feeMoney, BigDecimal discountMoney,
	                           Date date, String remarks, Receipt.PayMode payMode, Map<String, String> map, String payModeRemarks) {
		// The multi-order path sends the receivable distribution and null pre-receipt money and
		// details, because pre-receipt deduction is only offered in the single-order mode.
		ReceiptAsyncTask receiptAsyncTaskBefore = new ReceiptAsyncTask(this, true, customerId, receivableDetails,
				null, null, feeDetails, receiptMoney, receivableMoney,
				null, feeMoney, discountMoney, date, remarks, payMode, map, location, payModeRemarks);
		receiptAsyncTaskBefore.setAsyncTaskCallback(new AsyncTaskCallback<ReceiptAsyncTaskResult>() {
			@Override
			public void action(ReceiptAsyncTaskResult receiptAsyncTaskResult) {
				handleReceiptResult(receiptAsyncTaskResult, payMode);
			}
		});
		receiptAsyncTaskBefore.execute();
	}

	//加载系统设置信息
	private void loadSetting(final Setting.Code code) {
		// Several loadSetting calls can be in flight at once from onCreate and readIntentData, and
		// each callback dismisses the loading indicator when it finishes.
		showCancelableLoading(R.string.load_setting_detail);
		LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, code);
		loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

			@Override
			public void action(LoadSettingDetailAsyncTaskResult action) {
				if (action != null) {
					switch (action.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							Setting setting = action.getSetting();
							if (setting != null) {
								// The switch acts on the code captured at call time, so the same
								// callback handles all three settings.
								switch (code) {
									case canAppLocation:
										// A missing value counts as false here, so location is
										// only requested when the setting is explicitly on;
										// otherwise location stays null.
										if (setting.getBooleanValue(false)) {
											fineLocationPermissions();
											locationUtils.start();
										}
										break;
									case receiptOrders:
										//订单收款方式为"2"时可以跨订单收款
										receiptOrdersSetting = setting.getStringValue();
										if (StringUtils.isNotEmpty(receiptOrdersSetting) && receiptOrdersSetting.equals("2")) {
											findViewById(R.id.tr_customer_debt_money).setVisibility(View.VISIBLE);
											// Enabling the box goes together with loading the
											// customer's total debt, which its watcher compares
											// against, and the receivables that
											// distributeReceivableMoney spreads the amount over.
											// Both loads are asynchronous.
											receivableMoneyEdit.setEnabled(true);
											loadCustomerDebt();
											loadReceivableList(0);
										} else {
											findViewById(R.id.tr_customer_debt_money).setVisibility(View.GONE);
											receivableMoneyEdit.setEnabled(false);
										}
										break;
									case canSaleManReceiptUseDiscount:
										// A missing value counts as true here, so the discount row
										// is shown unless the setting turns it off.
										if (setting.getBooleanValue(true)) {
											findViewById(R.id.tr_receipt_discount).setVisibility(View.VISIBLE);
										} else {
											findViewById(R.id.tr_receipt_discount).setVisibility(View.GONE);
										}
										break;
								}
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6);
							break;
					}
				} else {
					// Reached only when the task returns no result object, so the message comes
					// from the fallback string resource.
					String message = AsyncTaskUtils.getMessageString(ReceiptsActivity.this, action, R.string.loading_user_fail);
					ToastUtils.showShort(message);
				}
				dismissLoading();
			}
		});
		loadSettingDetailAsyncTask.execute();
	}

	/**
	 * Success sets RESULT_OK and always finishes this screen. When the server returns a QR code
	 * URL, it first opens the QR screen with that URL; otherwise it shows a success toast.
	 */
	private void handleReceiptResult(ReceiptAsyncTaskResult action, Receipt.PayMode receiptType) {
		String message;
		switch (action.getStatus()) {
			case AsyncTaskResult.SUCCESS:
				setResult(RESULT_OK);
				//有二维码地址时打开二维码收款界面
				if (StringUtils.isNotEmpty(action.getCodeUrl())) {
					Bundle bundle = new Bundle();
					// The QR screen gets 25 for the WeChat pay mode and 24 for every other mode.
					bundle.putInt("receipt_type", (receiptType.equals(Receipt.PayMode.wechatpay) ? 25 : 24));
					bundle.putString("qr_code_url", action.getCodeUrl());
					startActivityForResult(ReceiptQRcodeActivity.class, bundle);
				} else {
					message = AsyncTaskUtils.getMessageString(this, action, R.string.receipt_success);
					ToastUtils.showShort(message);
				}
				finish();
				break;
			// Database and other failures re-enable both buttons so the user can submit again with
			// the same input.
			case AsyncTaskResult.ERROR_DB:
				message = AsyncTaskUtils.getMessageString(this, action, R.string.db_error_receipt_fail);
				ToastUtils.showLong(message);
				confirmButton.setEnabled(true);
				finishButton.setEnabled(true);
				break;
			default:
				AsyncTaskUtils.handleMessage(this, action, 6);
				confirmButton.setEnabled(true);
				finishButton.setEnabled(true);
				break;
		}
		dismissLoading();
	}

	/**
	 * Loads the pre-receipt balance for the order's customer; a null result only dismisses loading
	 * and leaves preBalance unchanged.
	 */
	private void loadPreBalance(String cid) {
		LoadPreReceiptCountBalanceAsyncTask loadPreReceiptCountBalanceAsyncTask = new LoadPreReceiptCountBalanceAsyncTask(this, cid, true, null);
		loadPreReceiptCountBalanceAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
			@Override
			public void action(LoadPreReceiptCountBalanceAsyncTaskResult action) {
				if (action != null) {
					switch (action.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							preBalance = action.getcBalance();
							// ROUND_HALF_DOWN rounds an exact half toward zero, so 12.345 becomes
							// 12.34 while 12.346 becomes 12.35.
							preBalance = preBalance.setScale(2, BigDecimal.ROUND_HALF_DOWN);
							preBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(preBalance));
							break;
						default:
							AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6);
							break;
					}
				}
				dismissLoading();
			}
		});
		loadPreReceiptCountBalanceAsyncTask.execute();
	}

	/**
	 * 加载订单明细
	 *
	 * @param id 订单id
	 */
	private void loadOrderDetail(String id) {
		// Only an order with a nonzero debt fills in the customer fields and starts the
		// pre-receipt balance load. A zero-debt order only shows a toast, and
		// resolveAccountAndSubmit later refuses to submit for it.
		LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, id, true, false, false);
		loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {

			@Override
			public void action(LoadOrderDetailAsyncTaskResult action) {
				if (action != null) {
					String message;
					switch (action.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							order = action.getOrder();
							if (order != null && NumberUtils.isNotZero(order.getDebtMoney())) {
								loadPreBalance(order.getCustomer());
								customerName = action.getOrder().getCustomerName();
								customerReceivableText = NumberFormatUtils.formatToDecimal(action.getOrder().getDebtMoney());
								// truckSale is stored here from the order's flag.
								truckSale = BooleanUtils.isTrue(action.getOrder().getIsTruckSale());
								showCustomerInfo();
							} else {
								ToastUtils.showLong(R.string.not_order_receipt);
							}
							break;
						// Network failures and other failures both show the error view, whose
						// retry button reloads this same order.
						case AsyncTaskResult.ERROR_NETWORK:
							message = AsyncTaskUtils.getMessageString(ReceiptsActivity.this, action,
									R.string.toast_network_error2);
							showLoadError(message);
							break;
						default:
							AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6,
									new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String loadErrorTip) {
											showLoadError(loadErrorTip);
										}
									});
							break;
					}
				} else {
					String message = AsyncTaskUtils.getMessageString(ReceiptsActivity.this, action, R.string.loading_fail);
					showLoadError(message);
				}
				dismissLoading();
			}

			// The retry click shows loading again and calls loadOrderDetail with the orderId
			// field, not the argument of the failed call.
			private void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoading();
						loadOrderDetail(orderId);
					}
				});
			}
		});
		loadOrderDetailAsyncTask.execute();
	}

	/**
	 * 加载所有应收款
	 *
	 * @param loadIndex 加载页数
	 */
	private void loadReceivableList(int loadIndex) {
		// Only page 0 is ever requested, so distribution works on the first page of receivables
		// only; each callback replaces the earlier list.
		LoadReceivableMoneyListAsyncTask receivableMoneyListAsyncTask = new LoadReceivableMoneyListAsyncTask(this,
				loadIndex, customerId, null, true, null, LoadReceivableMoneyListAsyncTask.orderDateDescOrders);
		receivableMoneyListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, ReceivableMoneyVo>(this, loadIndex) {
			@Override
			public void callback(List<ReceivableMoneyVo> moneyList, int loadIndex) {
				receivableMoneyList = new ArrayList<>();
				receivableMoneyList = moneyList;
			}
		});
		receivableMoneyListAsyncTask.execute();
	}

	private void initClick() {
		// The confirm and finish views share one click branch in onClick, so both start the same
		// submission.
		setViewClickListener(R.id.tv_receipt_confirm, this);
		setViewClickListener(R.id.tv_pay_treasure, this);
		setViewClickListener(R.id.tv_WeChat_pay, this);
		setViewClickListener(R.id.tr_this_receivable, this);
		setViewClickListener(R.id.tr_this_fee, this);
		setViewClickListener(R.id.tv_pre_receipt, this);
		setViewClickListener(R.id.tr_receipt_type, this);
		setViewClickListener(R.id.tr_account, this);
		setViewClickListener(R.id.tv_finish, this);
	}

	/**
	 * Needs bindViews to have run first. Its recalculateReceiptMoney call runs before
	 * readIntentData sets receiptMode, so with mode still 0 it skips all validation and always
	 * binds the discount watcher on this first pass.
	 */
	private void initEditText() {
		receivableMoneyEdit = (EditText) findViewById(R.id.et_this_receivable_money);
		receivableEdit = (EditText) findViewById(R.id.et_this_receivable);
		discountMoneyEdit = (EditText) findViewById(R.id.et_discount_money);
		preReceiptEdit = (EditText) findViewById(R.id.et_pre_receipt);
		remarksEdit = (EditText) findViewById(R.id.et_remarks);
		receiptWayEdit = (EditText) findViewById(R.id.et_receipts_way);
		//初始化各项的输入框内容
		receivableMoneyEdit.setText(NumberFormatUtils.formatToDecimal(null));
		discountMoneyEdit.setText(NumberFormatUtils.formatToDecimal(null));
		preReceiptEdit.setText(NumberFormatUtils.formatToDecimal(null));
		// setPriceInput limits what can be typed into each amount box.
		FieldLengthLimit.setPriceInput(receivableMoneyEdit);
		FieldLengthLimit.setPriceInput(receivableEdit);
		FieldLengthLimit.setPriceInput(discountMoneyEdit);
		FieldLengthLimit.setPriceInput(preReceiptEdit);
		bindTextListeners();
		recalculateReceiptMoney();
	}

	/**
	 * The receipt type view starts on the first receipt way, which matches the default
	 * accountIndex of 0 and the cash-account defaults.
	 */
	private void bindViews() {
		finishButton = (TextView) findViewById(R.id.tv_finish);
		customerNameView = (TextView) findViewById(R.id.txt_customer_name);
		arrearsLabelView = (TextView) findViewById(R.id.tv_arrears_sum);
		arrearsValueView = (TextView) findViewById(R.id.txt_arrears_sum);
		receivableLabelView = (TextView) findViewById(R.id.tv_receivable);
		receivableView = (TextView) findViewById(R.id.txt_receivable);
		customerDebtView = (TextView) findViewById(R.id.txt_customer_debt_money);
		feeView = (TextView) findViewById(R.id.txt_this_fee);
		preBalanceView = (TextView) findViewById(R.id.txt_pre_balance);
		receiptMoneyView = (TextView) findViewById(R.id.txt_receipt_money);
		receiptTypeView = (TextView) findViewById(R.id.txt_receipt_type);
		accountView = (TextView) findViewById(R.id.txt_account);
		receiptDateView = (TextView) findViewById(R.id.txt_receipts_date);
		confirmButton = (TextView) findViewById(R.id.tv_receipt_confirm);
		payTreasureButton = (TextView) findViewById(R.id.tv_pay_treasure);
		weChatPayButton = (TextView) findViewById(R.id.tv_WeChat_pay);

		preBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(preBalance));
		receiptWays = new String[]{getString(R.string.cash_receipt), getString(R.string.bank_transfer)};
		receiptTypeView.setText(ObjectUtils.toString(receiptWays[0]));
	}

	/**
	 * The pre-receipt rows are hidden first and shown again only in mode 21, because only that
	 * mode deducts pre-receipts. A "customer" extra overrides the "customer_id" extra and shows
	 * its figures at once.
	 */
	private void readIntentData() {
		findViewById(R.id.tr_pre_balance).setVisibility(View.GONE);
		findViewById(R.id.tr_pre_receipt).setVisibility(View.GONE);
		Intent intent = getIntent();
		receiptMode = intent.getIntExtra("receipt_type", 0);
		customerId = intent.getStringExtra("customer_id");
		orderId = intent.getStringExtra("order_id");
		Customer customer = (Customer) intent.getSerializableExtra("customer");
		if (customer != null) {
			customerId = customer.getId();
			customerName = customer.getName();
			customerDebtText = NumberFormatUtils.formatToDecimal(customer.getDebtMoney());
			customerReceivableText = NumberFormatUtils.formatToDecimal(customer.getReceivableMoney());
			showCustomerInfo();
		}
		switch (receiptMode) {
			case 21:            //单笔订单收款
				setTitle(R.string.single_order_receipts);
				receivableLabelView.setText(R.string.order_receivable);
				findViewById(R.id.tr_arrears).setVisibility(View.GONE);
				findViewById(R.id.tr_this_receivable).setVisibility(View.GONE);
				findViewById(R.id.tr_this_receivable_money).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pre_balance).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_pre_receipt).setVisibility(View.VISIBLE);
				showLoading();
				loadOrderDetail(orderId);
				break;
			case 22:               //多笔订单收款
				setTitle(R.string.multi_pen_order_receipts);
				findViewById(R.id.tr_this_receivable_money).setVisibility(View.GONE);
				findViewById(R.id.tr_customer_debt_money).setVisibility(View.VISIBLE);
				//加载订单收款方式设置
				loadSetting(Setting.Code.receiptOrders);
				arrearsLabelView.setText(R.string.customer_arrears);
				receivableLabelView.setText(R.string.customer_receivable);
				showLoading();
				//加载客户信息，显示应收款等
				loadCustomerData(customerId);
				break;
		}
	}

	/**
	 * Checks the current user's hand-over records before submitting. When the first record's last
	 * hand-over date lies after the present time, the receipt is refused and the buttons are
	 * re-enabled; otherwise the flow continues in resolveAccountAndSubmit.
	 */
	private void checkHandOverAndSubmit() {
		LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
		loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
			@Override
			public void action(LoadHandOverAccountsListAsyncTaskResult handOverAccountsListAsyncTaskResult) {
				switch (handOverAccountsListAsyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						if (handOverAccountsListAsyncTaskResult != null) {
							List<HandOverAccounts> handOverAccountsList = handOverAccountsListAsyncTaskResult.getHandOverAccounts();
							// Only the first record in the returned list is checked, and a record
							// without a last hand-over date lets the receipt go ahead.
							if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
								ToastUtils.showLong("您今天已经交过账了，无法再继续收款，如需继续收款，请联系后勤人员取消交账。");
								confirmButton.setEnabled(true);
								finishButton.setEnabled(true);
							} else {
								resolveAccountAndSubmit();
							}
						}
						break;
					default:
						confirmButton.setEnabled(true);
						finishButton.setEnabled(true);
						dismissLoading();
						AsyncTaskUtils.handleMessage(ReceiptsActivity.this, handOverAccountsListAsyncTaskResult, 6);
						break;
				}
			}
		});

		loadHandOverAccountsListAsyncTask.execute();


	}

	private void bindTextListeners() {
		// Changes to the single-order amount recalculate only in mode 21; in mode 22 this box is
		// not used for the total.
		receivableEdit.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				switch (receiptMode) {
					case 21:
						recalculateReceiptMoney();
						break;
				}
			}
		});

		//本次收款金额改变时
		receivableMoneyEdit.addTextChangedListener(new SearchKeyWordListener(this) {

			@Override
			public void searchKeyWord(String keyWord) {
				// Empty text and a lone minus sign are ignored, so a negative amount can be typed
				// without being rejected half-way.
				if (StringUtils.isEmpty(keyWord) || StringUtils.isNotEmpty(keyWord) && keyWord.equals("-")) {
					return;
				}
				if (receiptOrdersSetting.equals("2")) {
					switch (receiptMode) {
						case 22:        //客户收款
							// This pass only consumes the flag set by the order picker, so a
							// picked total is neither checked against the debt nor distributed
							// again.
							if (receivableSelected) {
								receivableSelected = false;
							} else {
								// The debt is parsed from the displayed text after the grouping
								// commas are removed, for example "1,250.00" becomes 1250.00.
								BigDecimal debtMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(customerDebtView.getText().toString().replace(",", "")));
								BigDecimal money = NumberUtils.toBigDecimal(keyWord);
								// Three cases are accepted: debt at least 0 with 0 ≤ amount ≤
								// debt; debt below 0 with debt ≤ amount ≤ 0; or both zero. With
								// debt 1250, typing 300 distributes while 1300 is rejected. With
								// debt -80, -50 is accepted while -100 or 10 is rejected.
								if ((!((debtMoney.compareTo(BigDecimal.ZERO) == -1) || (debtMoney.compareTo(money) == -1)) && money.compareTo(BigDecimal.ZERO) != -1)
										|| ((debtMoney.compareTo(BigDecimal.ZERO) == -1) && !(debtMoney.compareTo(money) == 1) && money.compareTo(BigDecimal.ZERO) != 1)
										|| (debtMoney.compareTo(BigDecimal.ZERO) == 0 && money.compareTo(BigDecimal.ZERO) == 0)) {
									distributeReceivableMoney();
								} else {
									// The box is reset to the full debt; this rewrite fires this
									// watcher again with the new text.
									receivableMoneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(debtMoney));
									receivableMoneyEdit.setSelection(receivableMoneyEdit.getText().toString().length());
									ToastUtils.showLong("本次收款金额不能超出应收欠款金额");
								}
							}
							break;
					}
				}
			}
		});

		// When the box loses focus while empty, it is refilled with the order receivable shown in
		// receivableView.
		receivableEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (receivableEdit.getText().toString() == null || "".trim().equals(receivableEdit.getText().toString())) {
						receivableEdit.setText(NumberFormatUtils.formatToDecimal(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))));
					}
				}
			}
		});

		preReceiptEdit.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				// Every change starts from type 1, and only the very first change switches it to 2
				// (see preReceiptEdited).
				type = 1;
				BigDecimal preReceiptMoney = BigDecimal.ZERO;
				if (StringUtils.isNotEmpty(keyWord)) {
					preReceiptMoney = NumberUtils.toBigDecimal(keyWord);
					// Amounts above the loaded balance, or with the wrong sign, return before the
					// field is updated, so the previous pre-receipt money stays in force.
					if (preReceiptMoney.compareTo(preBalance) == 1) {
						ToastUtils.showShort(R.string.not_pre_receipt);
						return;
					} else {
						// The deduction must have the same sign as the receivable: with receivable
						// 100 a value of -5 is rejected, and with receivable -100 a value of 5 is
						// rejected; a zero receivable accepts either sign.
						BigDecimal receivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableEdit.getText().toString().replace(",", "")));
						if ((receivable.compareTo(BigDecimal.ZERO)) == 1 && preReceiptMoney.compareTo(BigDecimal.ZERO) == -1) {
							ToastUtils.showShort("预收抵扣金额不能小于0");
							return;
						} else if ((receivable.compareTo(BigDecimal.ZERO)) == -1 && preReceiptMoney.compareTo(BigDecimal.ZERO) == 1) {
							ToastUtils.showShort("预收抵扣金额不能大于0");
							return;
						}
					}
				}
				if (!preReceiptEdited) {
					preReceiptEdited = true;
					type = 2;
				}
				ReceiptsActivity.this.preReceiptMoney = preReceiptMoney;
				recalculateReceiptMoney();
			}
		});
	}

	/**
	 * Works out receiptMoney = receivable − fee − discount − pre-receipt and shows it. In mode 21
	 * the receivable is read from receivableEdit and checked first; in other modes the
	 * receivableMoney field set by the picker or by distribution is used. Early returns leave the
	 * shown receipt money as it was.
	 */
	private void recalculateReceiptMoney() {
		if (receivableMoney == null) {
			receivableMoney = BigDecimal.ZERO;
		}
		if (feeMoney == null) {
			feeMoney = BigDecimal.ZERO;
		}

		switch (receiptMode) {
			case 21:
				receivableMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableEdit.getText()));
				BigDecimal orderReceivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()));
				// A negative order receivable must be matched by an amount between it and zero:
				// with -200, -150 passes but -250 and 10 fail. A positive receivable needs 0 ≤
				// amount ≤ receivable.
				if (orderReceivable.compareTo(BigDecimal.ZERO) == -1) {
					if (receivableMoney.compareTo(BigDecimal.ZERO) == 1) {
						ToastUtils.showLong("本次收款不能大于0");
						return;
					}
					if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == -1) {
						ToastUtils.showShort(R.string.not_receivable);
						return;
					}
				} else {
					if (receivableMoney.compareTo(BigDecimal.ZERO) == -1) {
						ToastUtils.showLong("本次收款不能小于0");
						return;
					}
					if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == 1) {
						ToastUtils.showShort(R.string.not_receivable);
						return;
					}
				}
				break;
		}
		// For example, receivable 500, fee 30 and discount 20 give 450 before any pre-receipt
		// deduction.
		receiptMoney = receivableMoney.subtract(feeMoney).subtract(NumberUtils.toBigDecimal(ObjectUtils.toString(discountMoneyEdit.getText())));

		//本次折扣改变时重新计算收款金额
		if (!discountWatcherBound) {
		discountWatcherBound = true;
		// The discount watcher repeats the mode-21 range checks and uses the typed discount cut to
		// two decimals. It clears the pre-receipt deduction and shows receivable − fee − discount.
		discountMoneyEdit.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				switch (receiptMode) {
					case 21:
						receivableMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableEdit.getText()));
						BigDecimal orderReceivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()));
						if (orderReceivable.compareTo(BigDecimal.ZERO) == -1) {
							if (receivableMoney.compareTo(BigDecimal.ZERO) == 1) {
								ToastUtils.showLong("本次收款不能大于0");
								return;
							}
							if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == -1) {
								ToastUtils.showShort(R.string.not_receivable);
								return;
							}
						} else {
							if (receivableMoney.compareTo(BigDecimal.ZERO) == -1) {
								ToastUtils.showLong("本次收款不能小于0");
								return;
							}
							if (receivableMoney.compareTo(NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()))) == 1) {
								ToastUtils.showShort(R.string.not_receivable);
								return;
							}
						}
						break;
				}
				if (keyWord != null && keyWord.contains(".")) {
					if (keyWord.length() - 1 - keyWord.indexOf(".") > 2) {
						// Cuts the discount text to two decimal places, for example "12.345"
						// becomes "12.34".
						keyWord = keyWord.subSequence(0, keyWord.indexOf(".") + 3).toString();
					}

				}
				// Writing "0" into the pre-receipt box also fires the pre-receipt watcher.
				preReceiptEdit.setText("0");
				preReceiptMoney = BigDecimal.ZERO;
				receiptMoney = receivableMoney.subtract(feeMoney).subtract(NumberUtils.toBigDecimal(keyWord));
				receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(receiptMoney));
			}
		});
		}

		// Only mode 21 deducts pre-receipts. For a positive total the deduction may not exceed it:
		// with 450, a deduction of 500 shows a toast and keeps 450, while 100 gives 350. For a
		// negative total the deduction may not fall below it: with -150, a deduction of -200 is
		// refused while -100 gives -50.
		switch (receiptMode) {
			case 21:
				if (NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText())).compareTo(BigDecimal.ZERO) == -1) {
					if (preReceiptMoney.compareTo(receiptMoney) == -1 && NumberUtils.isNotZero(preReceiptMoney)) {
						ToastUtils.showLong(R.string.not_pre_receipts);
						break;
					}
					receiptMoney = NumberUtils.subtract(receiptMoney, preReceiptMoney);
				} else {
					if (receiptMoney.compareTo(preReceiptMoney) == -1 && NumberUtils.isNotZero(preReceiptMoney)) {
						ToastUtils.showLong(R.string.not_pre_receipts);
						break;
					}
					receiptMoney = NumberUtils.subtract(receiptMoney, preReceiptMoney);
				}
				break;
		}
		// The result is shown even when the pre-receipt check refused the deduction; in that case
		// the undeducted amount is shown.
		receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(receiptMoney));

		//本次折扣失去焦点且为空时恢复为0
		discountMoneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (discountMoneyEdit.getText().toString() == null || "".trim().equals(discountMoneyEdit.getText().toString())) {
						discountMoneyEdit.setText(NumberFormatUtils.formatToDecimal(null));
					}
				}
			}
		});
	}

	//将本次收款的金额分摊至各个应收中
	private void distributeReceivableMoney() {
		double receivableMoney = NumberUtils.toDouble(ObjectUtils.toString(receivableMoneyEdit.getText().toString()).replace(",", ""));
		double debtMoney = NumberUtils.toDouble(ObjectUtils.toString(customerDebtView.getText().toString().replace(",", "")));
		//应收列表不为空
		if (CollectionUtils.isNotEmpty(receivableMoneyList)) {
			// A positive amount fills receivables in list order, each taking its full debt while
			// the remainder exceeds that debt, and the next one takes the remainder. With debts
			// 100, 200 and 300, an amount of 250 places 100 and 150. With 700, all three are
			// filled and the extra 100 is not placed, so the box is rewritten to 600.
			if (receivableMoney > 0) {
				selectedReceivables = new ArrayList<>();
				for (int i = 0, len = receivableMoneyList.size(); i < len; i++) {
					ReceivableMoneyVo vo = receivableMoneyList.get(i);
					if (receivableMoney > NumberUtils.toDouble(receivableMoneyList.get(i).getDebtMoney())) {
						vo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
						selectedReceivables.add(vo);
						receivableMoney -= NumberUtils.toDouble(receivableMoneyList.get(i).getDebtMoney());
					} else {
						vo.setReceiptMoney(new BigDecimal(receivableMoney));
						selectedReceivables.add(vo);
						break;
					}
				}
			} else if (receivableMoney < 0) {
				this.receivableMoney = new BigDecimal(receivableMoney);
				selectedReceivables = new ArrayList<>();
				for (int i = 0, len = receivableMoneyList.size(); i < len; i++) {
					ReceivableMoneyVo vo = receivableMoneyList.get(i);
					if (NumberUtils.toDouble(receivableMoneyList.get(i).getDebtMoney()) < 0) {
						if (receivableMoney < NumberUtils.toDouble(receivableMoneyList.get(i).getDebtMoney())) {
							vo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
							selectedReceivables.add(vo);
							receivableMoney -= NumberUtils.toDouble(receivableMoneyList.get(i).getDebtMoney());
						} else {
							vo.setReceiptMoney(new BigDecimal(receivableMoney));
							selectedReceivables.add(vo);
							break;
						}
					}
				}
			} else if ((debtMoney == 0) && (receivableMoney == 0)) {
				selectedReceivables = new ArrayList<>();
				for (int i = 0, len = receivableMoneyList.size(); i < len; i++) {
					ReceivableMoneyVo vo = receivableMoneyList.get(i);
					vo.setReceiptMoney(receivableMoneyList.get(i).getDebtMoney());
					selectedReceivables.add(vo);
				}
			} else {
				if (CollectionUtils.isNotEmpty(selectedReceivables)) {
					selectedReceivables.clear();
				}
			}
			// The edit box is rewritten with the sum actually distributed, only where it shows
			// another amount. Clearing receivableSelected first means the watcher on that box
			// treats the rewrite as typed input, not as a picker result; its next pass distributes
			// that sum again and leaves the box as it is.
			this.receivableMoney = BigDecimal.ZERO;
			if (CollectionUtils.isNotEmpty(selectedReceivables)) {
				for (ReceivableMoneyVo receivableMoneyVo : selectedReceivables) {
					this.receivableMoney = NumberUtils.add(this.receivableMoney, receivableMoneyVo.getReceiptMoney());
				}
				receivableSelected = false;
				String distributedText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(this.receivableMoney);
				if (!distributedText.equals(receivableMoneyEdit.getText().toString())) {
					receivableMoneyEdit.setText(distributedText);
					receivableMoneyEdit.setSelection(receivableMoneyEdit.getText().toString().length());
				}
				recalculateReceiptMoney();
			}
		}
	}

	/**
	 * Fills the header views from the customer fields and resets receivableEdit to the receivable,
	 * which fires that box's watcher. The date view shows the present time, while submission reads
	 * the time again when it sends.
	 */
	private void showCustomerInfo() {
		customerNameView.setText(ObjectUtils.toString(customerName));
		arrearsValueView.setText(customerDebtText);
		receivableView.setText(customerReceivableText);
		receivableEdit.setText(NumberFormatUtils.formatToDecimal(NumberUtils.toBigDecimal(customerReceivableText)));
		receiptDateView.setText(DateFormatUtils.format(DateUtils.now()));
		feeView.setText(NumberFormatUtils.formatToDecimal(null));
		switch (receiptMode) {
			case 21:
				// In mode 21 the whole order receivable is the starting receipt money; in mode 22
				// nothing is selected yet, so the zero text is shown.
				receiptMoneyView.setText(customerReceivableText);
				break;
			case 22:
				receiptMoneyView.setText(NumberFormatUtils.formatToDecimal(null));
				break;
		}
	}

	//加载收款项目数据
	private void loadReceiptTypes() {
		// On success the receipt type names become a dropdown attached to receiptWayEdit.
		LoadReceiptTypeListAsyncTask loadReceiptTypeListAsyncTask = new LoadReceiptTypeListAsyncTask(this, true);
		loadReceiptTypeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTypeListAsyncTaskResult>() {
			@Override
			public void action(LoadReceiptTypeListAsyncTaskResult action) {
				switch (action.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						setReceiptTypes(action.getReceiptTypes());
						break;
					default:
						AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6);
						break;
				}
			}
		});
		loadReceiptTypeListAsyncTask.execute();
	}

	private void bindReceiptWayWatcher() {
		receiptWayEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String text, int start, int before, int count) {
				// Each edit passes the dropdown whether the box is now empty.
				receiptTypeDropdown.show(text.length() == 0);
			}
		});
	}


	/**
	 * Chooses the pay mode from the shown receipt type text: transfer only when it equals the
	 * fixed bank-transfer literal, and cash for anything else. It then looks up the account id,
	 * first by the shown account name and then by the default account of that type. If nothing
	 * matches, the earlier selectedAccountId stays.
	 */
	private void resolveAccountAndSubmit() {
		String accountType = receiptTypeView.getText().toString();
		String accountViewText = accountView.getText().toString();
		Receipt.PayMode payType = Receipt.PayMode.cash;
		if (StringUtils.isNotEmpty(accountType) && accountType.equals("银行转账")) {
			payType = Receipt.PayMode.transfer;
			if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(accountViewText)) {
				for (Account account : accounts) {
					if (accountViewText.equals(account.getName())) {
						selectedAccountId = account.getId();
						break;
					}

				}
			} else if (CollectionUtils.isNotEmpty(accounts)) {
				for (Account account : accounts) {
					if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.transfer)) {
						selectedAccountId = account.getId();
						break;
					}
				}
			}
		} else {
			if (CollectionUtils.isNotEmpty(accounts)) {
				if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(accountViewText)) {
					for (Account account : accounts) {
						if (accountViewText.equals(account.getName())) {
							selectedAccountId = account.getId();
							break;
						}

					}
				} else {
					for (Account account : accounts) {
						if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
							selectedAccountId = account.getId();
							break;
						}
					}
				}
			}
		}
		// Mode 21 is refused unless the loaded order still has a nonzero debt, matching the check
		// made in loadOrderDetail.
		if (receiptMode == 21) {
			if (order != null && NumberUtils.isNotZero(order.getDebtMoney())) {
				isNotReceipts(payType);
			} else {
				ToastUtils.showLong(R.string.not_order_receipt);
				confirmButton.setEnabled(true);
				finishButton.setEnabled(true);
			}
		} else {
			isNotReceipts(payType);
		}
	}

	//加载客户应收欠款合计
	private void loadCustomerDebt() {
		// Any failure shows zero instead of leaving the old figure, so the amount watcher then
		// validates against a debt of zero.
		LoadCountReceivableMoneyAsyncTask loadCountReceivableMoneyAsyncTask = new LoadCountReceivableMoneyAsyncTask(this, customerId, true, null);
		loadCountReceivableMoneyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCountReceivableMoneyAsyncTaskResult>() {
			@Override
			public void action(LoadCountReceivableMoneyAsyncTaskResult action) {
				if (action != null) {
					switch (action.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(action.getcDebtMoney()));
							break;
						default:
							customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
							break;
					}
				} else {
					customerDebtView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
				}
			}
		});
		loadCountReceivableMoneyAsyncTask.execute();
	}

	/**
	 * After the receipt way changes, cash picks the default cash account. Transfer picks the
	 * default transfer account, or else the first transfer account. When nothing matches, the
	 * shown name and selectedAccountId keep their earlier values.
	 */
	private void selectDefaultAccount() {
		if (accountIndex == 0) {
			if (CollectionUtils.isNotEmpty(accounts)) {
				for (Account account : accounts) {
					if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
						accountView.setText(ObjectUtils.toString(account.getName()));
						selectedAccountId = account.getId();
						break;
					}
				}
			}
		} else {
			if (CollectionUtils.isNotEmpty(accounts)) {
				boolean flag = false;
				for (Account account : accounts) {
					if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.transfer)) {
						accountView.setText(ObjectUtils.toString(account.getName()));
						selectedAccountId = account.getId();
						flag = true;
						break;
					}
				}
				if (!flag) {
					for (Account account : accounts) {
						if (account.getType().equals(Account.Type.transfer)) {
							accountView.setText(ObjectUtils.toString(account.getName()));
							selectedAccountId = account.getId();
							break;
						}
					}

				}
			}
		}
	}

	/**
	 * Only success updates location; a failure keeps the last known location, or null if none has
	 * been received.
	 */
	private void bindLocationCallback() {
		locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
			@Override
			public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
				location = mapLocation;
			}

			@Override
			public void failed() {

			}
		});
	}

	/**
	 * The order matters: views must be bound before the edit boxes read them. The edit boxes and
	 * watchers must exist before readIntentData starts loads whose callbacks write into them.
	 */
	public void initViews() {
		orderManager = new SelectOrderManager(this);
		preReceiptManager = new SelectPreReceiptManager(this);
		feeManager = new SelectFeeManager(this);
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_customer_details));

		showBackKey();
		bindViews();
		initEditText();
		readIntentData();
		initClick();
		loadReceiptTypes();
		//绑定数据
		loadAccountData();
	}

	/**
	 * Submission reads every amount back from the views rather than from the fields, so what is
	 * sent is what is on screen. Checks run in order: transfer needs an account, then the receipt
	 * money limit, then the mode-21 checks. After that it builds the fee and account maps and
	 * submits by mode. Each refusal re-enables both buttons.
	 */
	public void isNotReceipts(Receipt.PayMode payMode) {
		BigDecimal receivableMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableMoneyEdit.getText()));
		//本次收款
		BigDecimal receivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableEdit.getText()));
		//本次费用
		BigDecimal feeMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(feeView.getText()));
		//本次折扣
		BigDecimal discountMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(discountMoneyEdit.getText()));
		//本次预收款
		BigDecimal preReceiptMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(preReceiptEdit.getText()));
		//本次收款金额
		BigDecimal receiptMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(receiptMoneyView.getText()));

		if (payMode.equals(Receipt.PayMode.transfer) && (StringUtils.isEmpty(selectedAccountId) || StringUtils.isEmpty(accountView.getText().toString()))) {
			ToastUtils.showLong(R.string.receipt_account_not_null);
			confirmButton.setEnabled(true);
			finishButton.setEnabled(true);
		} else if (!FieldLengthLimit.judgePrice(receiptMoney)) {
			String message = getString(R.string.receipt_money) + getString(R.string.no_lt_min);
			ToastUtils.showShort(message);
			confirmButton.setEnabled(true);
			finishButton.setEnabled(true);
		} else {
			switch (receiptMode) {
				case 21:
					// A positive deduction is refused when the loaded pre-receipt balance is zero.
					if (preBalance.compareTo(BigDecimal.ZERO) == 0 && preReceiptMoney.compareTo(BigDecimal.ZERO) == 1) {
						ToastUtils.showLong(R.string.toast_not_use_pre_receipt);
						confirmButton.setEnabled(true);
						finishButton.setEnabled(true);
						return;
					} else {
						if (receivable.compareTo(BigDecimal.ZERO) == 1 && preReceiptMoney.compareTo(BigDecimal.ZERO) == -1) {
							ToastUtils.showShort("预收抵扣金额不能小于0");
							confirmButton.setEnabled(true);
							finishButton.setEnabled(true);
							return;
						} else {
							// Receivable minus fee minus discount; for example 500 − 30 − 20 =
							// 450, so a deduction of 500 is then refused for a positive order.
							BigDecimal thisSubtractMoney = NumberUtils.subtract(NumberUtils.subtract(receivable, feeMoney), discountMoney);
							if (thisSubtractMoney != null) {
								BigDecimal orderReceivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()));
								if (orderReceivable.compareTo(BigDecimal.ZERO) == -1) {
									if (receivable.compareTo(BigDecimal.ZERO) == 1) {
										ToastUtils.showLong("本次收款不能大于0");
										confirmButton.setEnabled(true);
										finishButton.setEnabled(true);
										return;
									}
									// For a negative order, a net amount below zero may not take a
									// positive deduction, and a nonzero deduction may not fall
									// below the net amount.
									if ((thisSubtractMoney.compareTo(BigDecimal.ZERO) == -1) && (preReceiptMoney.compareTo(BigDecimal.ZERO) == 1)) {
										ToastUtils.showShort("预收抵扣金额不能大于0");
										confirmButton.setEnabled(true);
										finishButton.setEnabled(true);
										return;
									}
									if (NumberUtils.isNotZero(preReceiptMoney) && preReceiptMoney.compareTo(thisSubtractMoney) == -1) {
										ToastUtils.showLong(R.string.not_pre_receipts);
										confirmButton.setEnabled(true);
										finishButton.setEnabled(true);
										return;
									}
								} else {
									if (receivable.compareTo(BigDecimal.ZERO) == -1) {
										ToastUtils.showLong("本次收款不能小于0");
										confirmButton.setEnabled(true);
										finishButton.setEnabled(true);
										return;
									}
									if (NumberUtils.isNotZero(preReceiptMoney) && thisSubtractMoney.compareTo(preReceiptMoney) == -1) {
										ToastUtils.showLong(R.string.not_pre_receipts);
										confirmButton.setEnabled(true);
										finishButton.setEnabled(true);
										return;
									}
								}
							}
						}
					}
					break;
			}
			Date date = DateUtils.now();
			String remarks = ObjectUtils.toString(receiptWayEdit.getText());
			String payModeRemarks = ObjectUtils.toString(remarksEdit.getText());
			// Each selected fee becomes a map with its id and its money as "current_fee_money";
			// with no fees the list is sent as null.
			if (CollectionUtils.isNotEmpty(selectedFees)) {
				feeDetails = new ArrayList<>();
				for (FeeVo feeVo : selectedFees) {
					Map<String, String> map = new HashMap<>();
					map.put("id", feeVo.getId());
					map.put("current_fee_money", ObjectUtils.toString(feeVo.getMoney()));
					feeDetails.add(map);
				}
			} else {
				feeDetails = null;
			}
			//收款账户下拉框选中的信息
			Map<String, String> map = new HashMap<>();
			String accountTypeView = accountView.getText().toString();
			if (StringUtils.isNotEmpty(accountTypeView) && accountTypeView.equals("微信")) {
				map.put("wechatPayAccount", selectedAccountId);
				map.put("wechatPayMoney", receiptMoney.toString());
			} else if (StringUtils.isNotEmpty(accountTypeView) && accountTypeView.equals("支付宝")) {
				map.put("alipayAccount", selectedAccountId);
				map.put("alipayMoney", receiptMoney.toString());
			} else {
				map.put("account", selectedAccountId);
				map.put("accountMoney", receiptMoney.toString());
			}

			switch (receiptMode) {
				case 21:
					// With an order the receivable range is checked again and the chosen
					// pre-receipts are turned into detail maps. Without an order, submission goes
					// ahead only when a fee is being deducted.
					if (StringUtils.isNotEmpty(orderId)) {
						BigDecimal orderReceivable = NumberUtils.toBigDecimal(ObjectUtils.toString(receivableView.getText()));
						if (orderReceivable.compareTo(BigDecimal.ZERO) == -1) {
							if (receivable.compareTo(BigDecimal.ZERO) == 1) {
								ToastUtils.showLong("本次收款不能大于0");
								confirmButton.setEnabled(true);
								finishButton.setEnabled(true);
								return;
							}
							if (receivable.compareTo(orderReceivable) == -1) {
								ToastUtils.showShort(R.string.not_receivable);
								confirmButton.setEnabled(true);
								finishButton.setEnabled(true);
								return;
							}
						} else {
							if (receivable.compareTo(BigDecimal.ZERO) == -1) {
								ToastUtils.showLong("本次收款不能小于0");
								confirmButton.setEnabled(true);
								finishButton.setEnabled(true);
								return;
							}
							if (receivable.compareTo(orderReceivable) == 1) {
								ToastUtils.showShort(R.string.not_receivable);
								confirmButton.setEnabled(true);
								finishButton.setEnabled(true);
								return;
							}
						}

						if (CollectionUtils.isNotEmpty(selectedPreReceipts)) {
							preReceiptDetails = new ArrayList<>();
							for (PreReceiptVo preReceiptVo : selectedPreReceipts) {
								Map<String, String> map1 = new HashMap<>();
								map1.put("id", preReceiptVo.getId());
								map1.put("current_pre_receipt_money", ObjectUtils.toString(preReceiptVo.getPreReceiptMoney()));
								preReceiptDetails.add(map1);
							}
						} else {
							preReceiptDetails = null;
						}
						showCancelableLoading(R.string.in_process_of_receipts);
						// Loading is shown and both buttons stay disabled until
						// handleReceiptResult decides whether to re-enable them.
						confirmButton.setEnabled(false);
						finishButton.setEnabled(false);
						submitReceiptByType(receiptMoney, receivable, feeMoney, discountMoney, preReceiptMoney, date, remarks, payMode, map, payModeRemarks);
					} else {
						if (NumberUtils.isNotZero(feeMoney)) {
							showCancelableLoading(R.string.in_process_of_receipts);
							confirmButton.setEnabled(false);
							finishButton.setEnabled(false);
							submitReceiptByType(receiptMoney, receivable, feeMoney, discountMoney, preReceiptMoney,
									date, remarks, payMode, map, payModeRemarks);
						} else {
							String str = "请您选择订单或者抵扣费用！";
							ToastUtils.showLong(str);
							confirmButton.setEnabled(true);
							finishButton.setEnabled(true);
						}
					}
					break;
				case 22:
					// Each selected receivable becomes a map with its order id and the receipt
					// money written on it by the picker or by distribution.
					if (CollectionUtils.isNotEmpty(selectedReceivables)) {
						receivableDetails = new ArrayList<>();
						for (ReceivableMoneyVo receivableMoneyVo : selectedReceivables) {
							Map<String, String> map1 = new HashMap<>();
							map1.put("id", receivableMoneyVo.getOrderId());
							map1.put("current_receipt_money", ObjectUtils.toString(receivableMoneyVo.getReceiptMoney()));
							receivableDetails.add(map1);
						}
					} else {
						receivableDetails = null;
					}
					//判断本次收款金额是否与所选订单总和相同
					if (CollectionUtils.isNotEmpty(receivableDetails)) {
						BigDecimal receivableDetailsMoney = BigDecimal.ZERO;
						for (ReceivableMoneyVo vo : selectedReceivables) {
							receivableDetailsMoney = receivableDetailsMoney.add(vo.getReceiptMoney());
						}
						// The typed amount must equal the sum placed on the selected receivables;
						// the sum is formatted and parsed again before the comparison.
						if (receivableMoney.compareTo(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(receivableDetailsMoney))) != 0) {
							ToastUtils.showLong("本次收款金额与所选订单金额总和不符，请修改");
							confirmButton.setEnabled(true);
							finishButton.setEnabled(true);
							return;
						}
						showCancelableLoading(R.string.in_process_of_receipts);
						confirmButton.setEnabled(false);
						finishButton.setEnabled(false);
						submitReceipt(receiptMoney, receivableMoney, feeMoney, discountMoney, date, remarks,
								payMode, map, payModeRemarks);
					} else {
						// With no receivables selected, a nonzero fee alone still allows a
						// submission.
						if (NumberUtils.isNotZero(feeMoney)) {
							showCancelableLoading(R.string.in_process_of_receipts);
							confirmButton.setEnabled(false);
							finishButton.setEnabled(false);
							submitReceipt(receiptMoney, receivableMoney, feeMoney, discountMoney, date, remarks,
									payMode, map, payModeRemarks);
						} else {
							String str = "请您选择订单或者抵扣费用！";
							ToastUtils.showLong(str);
							confirmButton.setEnabled(true);
							finishButton.setEnabled(true);
						}
					}
					break;
			}
		}

	}

	//加载收款帐户
	public void loadAccountData() {
		// On success the accounts are stored and split into selector lists; on failure the lists
		// stay unset.
		LoadAccountListAsyncTask accountListAsyncTask = new LoadAccountListAsyncTask(this, 0, null, null, null);
		accountListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
			@Override
			public void action(LoadAccountListAsyncTaskResult action) {
				switch (action.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						accounts = action.getAccount();
						settingSelectorData();
						break;

					default:
						AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6);
						break;
				}
			}
		});
		accountListAsyncTask.execute();
	}

	//加载客户信息，显示应收款等
	public void loadCustomerData(String customerId) {
		// Fills the customer name and figures. The retry button on the error view reloads using
		// the intent's "customer_id", not the id argument of the failed call.
		LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, customerId);
		loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
			@Override
			public void action(LoadCustomerDetailAsyncTaskResult action) {
				if (action != null) {
					switch (action.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							if (action.getCustomer() != null) {
								customerName = action.getCustomer().getName();
								customerDebtText = NumberFormatUtils.formatToDecimal(action.getCustomer().getDebtMoney());
								customerReceivableText = NumberFormatUtils.formatToDecimal(action.getCustomer().getReceivableMoney());
								showCustomerInfo();
							}
							loadErrorViewManager.hide();
							break;
						default:
							AsyncTaskUtils.handleMessage(ReceiptsActivity.this, action, 6,
									new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String loadErrorTip) {
											showLoadError(loadErrorTip);
										}
									});
							break;
					}
				} else {
					String message = AsyncTaskUtils.getMessageString(ReceiptsActivity.this, action, R.string.loading_fail);
					showLoadError(message);
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptsActivity.this, action, R.string.loading_fail));
				}
				dismissLoading();
			}

			private void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoading();
						loadCustomerData(getIntent().getStringExtra("customer_id"));
					}
				});
			}
		});
		loadCustomerDetailAsyncTask.execute();
		// The loading indicator is shown here and dismissed by the callback.
		showLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == 20) {
				if (name != null) {
					receiptTypeView.setText(name);
					accountIndex = data.getIntExtra("index", 0);
					selectDefaultAccount();
				}
			} else if (requestCode == 127) {
				if (name != null) {
					accountView.setText(name);
				}
			}
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_pre_receipt:
				InputMethodManager inputMethodManagerPreReceipt = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManagerPreReceipt.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Picking pre-receipts sets type 2 and adds their amounts into the pre-receipt
				// box, then recalculates; the running total restarts from zero only while
				// preReceiptEdited is false.
				preReceiptMoney = BigDecimal.ZERO;
				preReceiptManager.show(new SelectPreReceiptFragment.SelectPreReceiptCallback() {

					@Override
					public void callback(Collection<PreReceiptVo> vos) {
						type = 2;
						if (!preReceiptEdited) {
							preReceiptMoney = BigDecimal.ZERO;
						}
						selectedPreReceipts = vos;
						for (PreReceiptVo preReceiptVo : vos) {
							preReceiptMoney = preReceiptMoney
									.add(preReceiptVo.getPreReceiptMoney());
						}
						preReceiptEdit.setText(
								NumberFormatUtils.formatToDecimal(
										preReceiptMoney
								)
						);
						recalculateReceiptMoney();
					}
				}, selectedPreReceipts, customerId);
				break;
			case R.id.tr_receipt_type:
				// The receipt way can only be changed when no last warehouse is stored for the
				// user; otherwise a toast says only cash is allowed.
				if (StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
					receiptTypeSelectors = new ArrayList<>();
					for (int i = 0; i < receiptWays.length; i++) {
						selectorObject = new SelectorObject();
						selectorObject.setName(receiptWays[i]);
						receiptTypeSelectors.add(selectorObject);
					}
					startSelectorActivity(R.string.title_select_receipt_way, ObjectUtils.toString(receiptTypeView.getText()), receiptTypeSelectors, 20);
				} else {
					ToastUtils.showLong("车销业务员收款只能“现金”收款。");
				}
				break;
			case R.id.tv_pay_treasure:
				ToastUtils.showShort(R.string.need_use_contact_customer_service);
				break;
			case R.id.tr_this_receivable:
				InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The shared filter from the task class is given this customer's id before the
				// picker opens.
				FieldFilter fields = LoadReceivableMoneyListAsyncTask.customerIdFieldFilter;
				fields.setValue(customerId);
				receivableMoney = BigDecimal.ZERO;
				orderManager.show(new SelectOrderFragment.SelectOrderCallback() {
					@Override
					public void callback(Collection<ReceivableMoneyVo> data) {
						// The picked total is written into the amount box with receivableSelected
						// set, so that box's watcher neither rejects nor redistributes it.
						if (!receivableSelected) {
							receivableMoney = BigDecimal.ZERO;
						}
						selectedReceivables = data;
						for (ReceivableMoneyVo vo : data) {
							receivableMoney = receivableMoney.add(vo.getReceiptMoney());
						}
						receivableSelected = true;
						receivableMoneyEdit.setText(NumberFormatUtils.formatToDecimal(receivableMoney));
						recalculateReceiptMoney();
					}
				}, selectedReceivables, receiptOrdersSetting, fields);
				break;
			case R.id.tr_this_fee:
				InputMethodManager inputMethodManager1 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager1.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				FieldFilter feeFields = LoadFeeListAsyncTask.customerIdFieldFilter;
				feeFields.setValue(customerId);
				// The fee picker uses the approved goods-payment filters plus this customer's
				// filter; feeMoney restarts from zero and becomes the sum of the chosen fees.
				FieldFilter[] fieldsFilters = ArrayUtils.add(LoadFeeListAsyncTask.approvedPayModeGoodsPaymentFielters,
						feeFields);
				feeMoney = BigDecimal.ZERO;
				feeManager.show(new SelectFeeFragment.SelectFeeCallback() {
					@Override
					public void callback(Collection<FeeVo> vos) {
						selectedFees = vos;
						for (FeeVo vo : vos) {
							feeMoney = feeMoney.add(vo.getMoney());
						}
						feeView.setText(NumberFormatUtils.formatToDecimal(feeMoney));
						recalculateReceiptMoney();
					}
				}, selectedFees, fieldsFilters);
				break;
			case R.id.tr_account:
				// The account list offered follows the current receipt way: cash accounts for
				// index 0, transfer accounts otherwise.
				if (accountIndex == 0) {
					startSelectorActivity(R.string.title_select_account, accountView.getText().toString(), cashAccountSelectors, 127);
				} else {
					startSelectorActivity(R.string.title_select_account, accountView.getText().toString(), transferAccountSelectors, 127);
				}
				break;
			case R.id.tv_finish:
			// Both buttons are disabled before the asynchronous checks start, so a second tap
			// cannot start another submission.
			case R.id.tv_receipt_confirm:
				confirmButton.setEnabled(false);
				finishButton.setEnabled(false);
				checkHandOverAndSubmit();
				break;
			case R.id.tv_WeChat_pay:
				ToastUtils.showShort(R.string.need_use_contact_customer_service);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipts);
		locationUtils = new NewLocationUtils(this);
		bindLocationCallback();
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			loadSetting(Setting.Code.canSaleManReceiptUseDiscount);
		}
		loadSetting(Setting.Code.canAppLocation);
		initViews();
	}

	/**
	 * Builds the dropdown before its watcher is attached, because the watcher calls the dropdown
	 * on every edit.
	 */
	public void setReceiptTypes(List<String> types) {
		receiptTypeDropdown = new DropdownList(this, receiptWayEdit, types);
		bindReceiptWayWatcher();
	}

	/**
	 * 为收款账户选择数据封装实体对象
	 */
	public void settingSelectorData() {
		if (CollectionUtils.isNotEmpty(accounts)) {
			transferAccountSelectors = new ArrayList<>();
			cashAccountSelectors = new ArrayList<>();
			for (Account account : accounts) {
				selectorObject = new SelectorObject();
				if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
					selectorObject.setName(account.getName());
					cashAccountSelectors.add(selectorObject);
				}
				if (account != null && account.getType() != null && account.getType().equals(Account.Type.transfer)) {
					selectorObject.setName(account.getName());
					transferAccountSelectors.add(selectorObject);
				}
				if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
					accountView.setText(ObjectUtils.toString(account.getName()));
					selectedAccountId = account.getId();
				}
			}
		}
	}

}
