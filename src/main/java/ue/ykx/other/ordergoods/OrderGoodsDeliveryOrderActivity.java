/*
 * Runs the screen that ships goods against one placing order (the order-goods record whose id
 * arrives in the intent). The screen loads the settings and the customer, then builds or reuses an
 * OrderVo and lists that record's goods for the chosen warehouse. Entered quantities are kept in
 * the billings list, one Billing per goods id with big, center and small slots for sale and for
 * gift. Each keyboard entry rewrites those slots and recomputes the totals. The finish button runs
 * the not-used-money and credit checks before the finish screen opens, and that screen's result
 * leads to an optional signature, then a save or update and possibly printing. The customer must
 * load before prepareOrder creates the order, and loadingData, the totals and the save path all
 * read that order.
 */
package ue.ykx.other.ordergoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.FinishActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.NewFinishActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 订货单发货
 */
public class OrderGoodsDeliveryOrderActivity extends BaseActivity implements View.OnClickListener {

	// 工作状态
	private EditText searchEditText;// 搜索框
	/**
	 * Set by the search listener and passed to every goods-list load; it stays null until the user
	 * first types or scans.
	 */
	private String mKeyword;// 搜索关键字

	/**
	 * Kept as loaded; applySettings copies the values it knows into the boolean and string fields
	 * further down.
	 */
	private Map<Setting.Code, Setting> settings;
	/**
	 * Rows are GoodsVo from the placing order, and each row's entered quantities are looked up in
	 * billings by goods id at bind time.
	 */
	public CommonAdapter<GoodsVo> mBillingAdapter;
	/**
	 * Read from the "type" extra, with -1 when it is absent. 2 means editing an existing order, so
	 * the save goes through the update task. 1, 41 and 82 decide which broadcast is sent after a
	 * save, and 41 picks the return wording of the exit dialog.
	 */
	private int orderType;
	private String customerId;
	/**
	 * Id of the placing order. It is sent as a one-element id array with each goods-list load and
	 * as the orderPlacing link when a new order is saved.
	 */
	private String orderGoodsId;
	private PullToRefreshSwipeMenuListView listView;

	private TextView entryNumText;
	private TextView totalMoneyText;
	private TextView notUsedMoneyText;
	/**
	 * Taken from the intent. When it is non-null, the finish button refuses to go on if it is
	 * smaller than the order's receivable money.
	 */
	private BigDecimal notUsedMoney;

	private LoadErrorViewManager loadErrorManager;
	private EditStatusManager editStatusManager;
	/**
	 * The number-keyboard manager, created in initView, that shows the single, double and
	 * three-unit quantity keyboards.
	 */
	private NumberKeyboardManager app;


	private boolean submitting = false;
	private TextView deliveryWarehouseTitle;
	/**
	 * Set by the title toggle when a user with no last warehouse switches to the temporary
	 * warehouse, and passed on to the finish screen.
	 */
	private boolean temporaryDeliveryWarehouse = false;
	private String temporaryWarehouse;
	/**
	 * Warehouse remembered by setShowDeliveryWarehouse while no temporary warehouse is in use, so
	 * switching the temporary warehouse off can restore it.
	 */
	private String deliveryWarehouse;

	/**
	 * Comes from the intent or is built in prepareOrder, and is replaced by the order the finish
	 * screen returns. Many methods dereference it without a check, so it must exist before the
	 * list loads or totals are shown.
	 */
	private OrderVo order;

	/**
	 * Details handed over through the application object; initData groups them into billings.
	 */
	private List<OrderDtlVo> orderDetailList;
	private Customer customer;
	/**
	 * One Billing per goods id, each holding up to six OrderDtlVo slots: big, center and small,
	 * for sale and for gift. Rows, totals, the entry count and the save payload all read this
	 * list.
	 */
	private List<Billing> billings;
	private MapLocation mapLocation;
	/**
	 * Percentage applied to row prices by applyDiscount and given to billings whose slots are not
	 * flagged to keep their own rate. The default of 100 leaves prices unchanged.
	 */
	private BigDecimal discountRate = new BigDecimal(100);

	/**
	 * User preference. When it is true, the double and three-unit keyboards carry small-unit
	 * overflow into the larger units before validating.
	 */
	private boolean billingQuantityChange = false;
	/**
	 * Scratch value used by the truck/direct toggle to compute the new truck-sale flag.
	 */
	private boolean truckSaleToggle = false;
	// 工作状态xml 的展示设置
	private boolean showGoodsSpec;
	private boolean showGoodsCode;
	private boolean showGoodsImage;
	//工作状态业务 基础设置
	private boolean allowNegativeInventory = false;
	private boolean allowSaleNegativeInventory = false;
	private boolean manualApproveCreditLimit = false;
	private String approveCreditLimitControl = "0";
	private boolean canAppLocation = false;
	private boolean canSaleManReceiptUseDiscount = true;
	private boolean canTruckSaleFee = true;


	// 列表项点击
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// A plain tap only ends editing of the search box.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			editStatusManager.cancelEdit();
		}
	};

	// 列表项长按，显示商品信息
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Ends search editing first, then opens the goods info dialog for the pressed row.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			editStatusManager.cancelEdit();
			DialogUtils.showGoodsInfoDialog(OrderGoodsDeliveryOrderActivity.this, mBillingAdapter.getItem(position));
			return false;
		}
	};

	/**
	 * 侧滑菜单：撤销
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		// Builds a single "repeal" item per row. getBilling returns a fresh empty Billing for
		// goods with nothing entered, so those rows get the gray background and the others get the
		// delete selector.
		@Override
		public void create(SwipeMenu menu, int position) {
			GoodsVo goodsVo = mBillingAdapter.getItem(position);
			Billing var = getBilling(goodsVo.getId());
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			if (var.haveData()) {
				openItem.setBackground(R.drawable.btn_slide_delete_selector);
			} else {
				openItem.setBackground(R.color.selected_gray);
			}

			openItem.setWidth(ScreenInfo.dpCpx(72));
			openItem.setTitle(R.string.repeal);
			openItem.setTitleSize(16);
			openItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(openItem);
		}
	};

	/**
	 * MenuItem 的点击事件
	 */
	private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Repeal only clears the slots matching the row's kind. A gift row empties the three
			// gift slots and leaves any sale quantities of the same goods in place. If any slot
			// still holds a non-zero sale quantity afterwards, the billing is kept and re-added;
			// otherwise it is removed.
			GoodsVo goodsVo = mBillingAdapter.getItem(position);
			Billing var = getBilling(goodsVo.getId());
			editStatusManager.cancelEdit();
			if (var.haveData()) {
				if(goodsVo.getIsGift()!=null&&goodsVo.getIsGift()==true){
					var.removeGiftSmall();
					var.removeGiftCenter();
					var.removeGiftBig();
				}else{
					var.removeOrderDtlSmall();
					var.removeOrderDtlCenter();
					var.removeOrderDtlBig();
				}
				// Scans the six slots in turn; the first non-zero sale quantity found keeps the
				// billing.
				boolean removeIs = true;
				if (var.getOrderDtlBig() != null && NumberUtils.isNotZero(var.getOrderDtlBig().getSaleQty())) {
					removeIs = false;
				} else if (var.getOrderDtlCenter() != null && NumberUtils.isNotZero(var.getOrderDtlCenter().getSaleQty())) {
					removeIs = false;
				} else if (var.getOrderDtlSmall() != null && NumberUtils.isNotZero(var.getOrderDtlSmall().getSaleQty())) {
					removeIs = false;
				} else if(var.getGiftBig() !=null && NumberUtils.isNotZero(var.getGiftBig().getSaleQty())){
					removeIs = false;
				} else if(var.getGiftCenter() !=null && NumberUtils.isNotZero(var.getGiftCenter().getSaleQty())){
					removeIs = false;
				} else if(var.getGiftSmall() !=null && NumberUtils.isNotZero(var.getGiftSmall().getSaleQty())){
					removeIs = false;
				}
				if (removeIs) {
					// removeBilling recalculates the totals only if the billing was present in the
					// list.
					removeBilling(var);// 清空 Billing
				} else {
					addBilling(var);// 添加 Billing
				}
				// The status bar is refreshed on both paths because the entry count can change
				// even when the total does not.
				mBillingAdapter.notifyDataSetChanged();
				refreshStatusBar();
			}
			return false;
		}
	};

	/**
	 * Loads a goods' image list and keeps only the entries with a non-empty source URL. If any
	 * remain, the image selector opens with them; an empty list or no usable URL gives the
	 * no-image toast. Any other status goes to handleMessage, and the loading indicator is
	 * dismissed on every path.
	 */
	private void loadGoodsImages(String goodsId) {
		LoadImageListAsyncTask asyncTask = new LoadImageListAsyncTask(this, true, goodsId);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

			@Override
			public void action(LoadImageListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<String> imageUrls = new ArrayList<String>();
							List<Image> images = result.getImageList();

							// An empty image list and a list of images all lacking URLs lead to
							// the same toast.
							if (CollectionUtils.isNotEmpty(images)) {

								ArrayList<String> goodsImageUrls = new ArrayList<String>();
								for (int i = 0, size = images.size(); i < size; i++) {
									String imageUrl = images.get(i).getSourceUrl();
									if (StringUtils.isNotEmpty(imageUrl)) {
										goodsImageUrls.add(imageUrl);
									}
								}
								if (CollectionUtils.isNotEmpty(goodsImageUrls)) {
									selectLargeImage(goodsImageUrls);

								} else {
									ToastUtils.showShort(
											AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.no_image_data));
								}
							} else {
								ToastUtils
										.showShort(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.no_image_data));
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, 6, null);
							break;
					}

				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		asyncTask.execute();
	}

	/**
	 * Connects to the chosen Bluetooth device and, only when the connection succeeds, prints the
	 * order with its details rebuilt from billings. Whether or not it printed, it dismisses
	 * loading, broadcasts order finish and closes the screen.
	 */
	private void connectAndPrint(String deviceAddress) {
		showLoading(R.string.connecting_device);
		PrintManager.connect(deviceAddress, new PrintManager.PrintCallback() {

			@Override
			public void callback(boolean result) {
				if (result) {
					List<OrderDtlVo> saleOrderIfsferentialList = OrderUtils.getBillingParameter(billings);

					// The customer details are loaded before printing so the print can include
					// them.
					if (order != null) {
						PrintManager.loadCustomerDetails(order.getCustomer());
					}
					PrintManager.printOrder(order, saleOrderIfsferentialList);
				}
				dismissLoading();
				BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
				finish();
			}
		});
	}

	/**
	 * Multiplies by the rate and divides by 100, and only when the rate is positive; otherwise the
	 * price is returned unchanged. Dividing by 100 always terminates, so the exact divide cannot
	 * throw. Example: price 12.50 at rate 85 gives 1062.50 / 100 = 10.625.
	 */
	private BigDecimal applyDiscount(BigDecimal price) {
		if (discountRate != null && discountRate.compareTo(BigDecimal.ZERO) == 1) {
			price = price.multiply(discountRate).divide(new BigDecimal(100));
		}
		return price;
	}


	/**
	 * 只往 List<Billing> 中添加
	 */
	private void addBilling(Billing var) {
		// The contains check keeps a billing from being listed twice when one that is already
		// present is edited again.
		if (!billings.contains(var)) {
			billings.add(var);
		}
		// The adapter and totals are refreshed even when the billing was already listed, because
		// its slot quantities may have changed.
		mBillingAdapter.notifyDataSetChanged();
		calculateTotal();
	}

	private void saveOrder(boolean isPrint) {
		// Editing an existing order (type 2) sends an update; every other type places a new order.
		if (orderType == 2) {// 编辑订单
			updateOrder(isPrint);
		} else {
			placeNewOrder(isPrint);
		}
	}

	private void updateOrder(boolean isPrint) {
		// The detail list sent to the server is rebuilt from the billings at save time, so it
		// reflects the last keyboard entries.
		List<OrderDtlVo> billingList = OrderUtils.getBillingParameter(billings);
		UpdateOrderAsyncTask asyncTask = new UpdateOrderAsyncTask(this, order, billingList);

		asyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
		asyncTask.execute();

		showLoading(R.string.common_save_loading);
	}

	/**
	 * Shared by the update and the new-order save. On success it stores billings in the
	 * application for the next screen, then either prints, hands printing back to the caller, or
	 * just closes with the result. A dirty-data status shows its own toast; any other status goes
	 * through handleMessage. Loading is dismissed on every path.
	 */
	private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
		private boolean print;

		public EditOrderAsyncTaskCallback(boolean print) {
			this.print = print;
		}

		@Override
		public void action(final AsyncTaskResult result) {
			switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					Intent data = new Intent();
					data.putExtra("serializable", order);
					((YkxApplication) getApplication()).setBillingsList(billings);

					if (print) {
						// With a live Bluetooth connection the order is printed here. If Bluetooth
						// is merely enabled, the screen closes with is_print true. If neither
						// holds, the screen stays open.
						if (PrintManager.isBluetoothConnection()) {
							List<OrderDtlVo> billingParameter = OrderUtils.getBillingParameter(billings);

							if (order != null) {
								PrintManager.loadCustomerDetails(order.getCustomer());
							}
							PrintManager.printOrder(order, billingParameter);
							// Type 1 announces a finished order; any other printed type sends the
							// update broadcast carrying the order in the intent.
							if (orderType == 1) {
								BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
							} else {
								data.setAction("ue.ykx.broadcast.order.update");
								BroadcastManager.sendBroadcast(data);
							}

							finishWithResult(data, false);
						} else if (PrintManager.isEnable(OrderGoodsDeliveryOrderActivity.this)) {
							if (orderType == 1 || orderType == 41) {
								BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
							}
							finishWithResult(data, true);
						}
					} else {
						// Without printing, only types 1, 41 and 82 send the finish broadcast
						// before the screen closes.
						if (orderType == 1 || orderType == 41 || orderType == 82) {
							BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
						}
						finishWithResult(data, false);
					}
					break;
				case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.update_dirty_data_error));
					break;
				default:
					AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, 5);
					break;
			}
			dismissLoading();
		}
	}

	/**
	 * Builds a single link record that ties the new order to the placing order and carries the
	 * receivable money as the current return-goods money. Direct-sale orders are forced back to
	 * the customer's delivery warehouse before saving. Shipper users are stamped on the order.
	 */
	private void placeNewOrder(final boolean isPrint) {
		List<OrderPlacingOrder> orderPlacingOrderArrayList = new ArrayList<>();
		OrderPlacingOrder orderPlacingOrder = new OrderPlacingOrder();
		orderPlacingOrder.setOrderPlacing(orderGoodsId);
		orderPlacingOrder.setCurrentReturnGoodsMoney(order.getReceivableMoney());
		orderPlacingOrderArrayList.add(orderPlacingOrder);

		// isFalse is true only for an explicit false, so a null truck-sale flag leaves the
		// warehouse as it is.
		if (BooleanUtils.isFalse(order.getIsTruckSale()) && customer != null) {
			order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
		}

		List<OrderDtlVo> orderDetailList = OrderUtils.getBillingParameter(billings);

		// 配送员角色时，把配送员的id、name给order
		if (PrincipalUtils.isLoginAuthorizationIn(OrderGoodsDeliveryOrderActivity.this, LoginAuthorization.logisticsApp)
				&& PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			order.setShipper(PrincipalUtils.getId(this));
			order.setShipperName(PrincipalUtils.getName(this));
		}

		// No extra payload is passed in the fourth position, the location comes from the finish
		// screen's result, and all three trailing flags are off.
		SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(OrderGoodsDeliveryOrderActivity.this, order, orderDetailList, null, mapLocation,
				orderPlacingOrderArrayList, false, false, false);
		asyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
		asyncTask.execute();
		showLoading(R.string.common_save_loading);

	}

	/**
	 * Adds the print flag and the order id to the result intent. It dereferences order, so it is
	 * only reached once an order exists.
	 */
	private void finishWithResult(Intent intent, boolean isPrint) {
		intent.putExtra("is_print", isPrint);
		intent.putExtra("order_id", order.getId());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Walks the loaded settings and copies the known codes into fields; other codes are ignored.
	 * The first five codes are parsed with Boolean.valueOf, so any value other than "true"
	 * (case-insensitive) becomes false. The last two default to true when unset.
	 */
	private void applySettings(Map<Setting.Code, Setting> settings) {
		if (settings != null) {
			Iterator<Map.Entry<Setting.Code, Setting>> it = settings.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry<Setting.Code, Setting> entry = it.next();

				switch (entry.getKey()) {
					case allowNegativeInventory:// 启用 允许负库存销售
						allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
						break;
					case allowSaleNegativeInventory:// 允许车销负库存销售
						allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
						break;
					case canAppLocation:// 允许手机APP记录客户位置
						canAppLocation = Boolean.valueOf(entry.getValue().getValue());
						// Turning on location recording asks for the fine-location permission at
						// once.
						if (canAppLocation) {
							fineLocationPermissions();
						}
						break;
					case manualApproveOrderUnnormalCreditLimit:// 是否需要审批超信用额度订单
						manualApproveCreditLimit = Boolean.valueOf(entry.getValue().getValue());
						break;
					case approveOrderUnnormalCreditLimitControl:// 审批超信用额度订单控制规则；0：可以提交,1:不能提交
						// Kept as the raw string: checkCreditLimit blocks on "1" and asks the user
						// on "0".
						approveCreditLimitControl = entry.getValue().getValue();
						break;
					case canSaleManReceiptUseDiscount:// 是否允许业务员操作"收货"是否打折
						canSaleManReceiptUseDiscount = entry.getValue().getBooleanValue(true);
						break;
					case canTruckSaleFee:// 是否允许车销开单搭费用
						canTruckSaleFee = entry.getValue().getBooleanValue(true);
						break;
				}
			}
		}
	}

	/**
	 * 计算合计
	 */
	private void calculateTotal() {
		if (billings != null) {
			BigDecimal totalMoney = BigDecimal.ZERO;
			for (Billing single : billings) {
				if (single.haveOrderDtl()) {
					totalMoney = NumberUtils.add(totalMoney, single.getShipMoney());
				} else {
					totalMoney = totalMoney;
				}
			}
			// 有效位数设置
			order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			refreshStatusBar();
		}
	}

	/**
	 * 得到List<Billing> 中的 Billing
	 */
	private Billing getBilling(String id) {
		// Never returns null. A newly created Billing is not added to the list, so a caller must
		// pass it to addBilling for it to count.
		Billing billing = findBilling(id);
		if (billing == null) {
			billing = new Billing();
		}
		return billing;
	}


	/**
	 * 从 List<Billing> 中查找 Billing
	 */
	private Billing findBilling(String id) {
		// Linear search by goods id that returns the first match; null ids compare equal under
		// StringUtils.equals.
		for (Billing var : billings) {
			if (StringUtils.equals(var.getGoodsId(), id)) {
				return var;
			}
		}
		return null;
	}

	private void initClick() {

		setViewClickListener(R.id.txt_title, this);
		setViewClickListener(R.id.txt_title_small, this);
		setViewClickListener(R.id.tv_finish, this);// 完成点击
		setViewClickListener(R.id.iv_scan, this);// 扫一扫
	}

	/**
	 * 界面初始化数据
	 */
	private void initData() {

		// Reads the launch extras, takes over the detail list the previous screen left in the
		// application, starts the customer load, then groups the details into billings.
		YkxApplication app = (YkxApplication) getApplication();
		Intent intent = getIntent();
		orderType = intent.getIntExtra("type", -1);// 获取订单的类型
		customerId = intent.getStringExtra("customer_id");
		orderGoodsId = intent.getStringExtra("order_goods_id");
		notUsedMoney = (BigDecimal) intent.getSerializableExtra("not_used_money");
		order = (OrderVo) intent.getSerializableExtra("order");

		orderDetailList = app.getOrderDetailsList();
		// The handed-over list is cleared after reading so a later screen does not pick up stale
		// details.
		app.setOrderDetailsList(null);
		// The customer callback later reaches refreshStatusBar, which reads billings. billings is
		// assigned in this same method, just below this call.
		loadCustomer();

		// listView 保存的数据
		billings = new ArrayList<Billing>();

		// 按销售单位分到大、中、小单位
		if (orderDetailList != null) {
			for (OrderDtlVo var : orderDetailList) {
				// Details of the same goods find the Billing created for an earlier detail, so
				// they gather in one entry.
				Billing billing = getBilling(var.getGoods());
				billing.setPackagePromotionId(var.getPackagePromotion());
				if (BooleanUtils.isTrue(var.getIsGift())) {
					if (StringUtils.equals(var.getSaleUnit(), var.getLuUnit()) && var.getSaleMode() != null && (var.getSaleMode().equals(Goods.SaleMode.bulkSales)
							|| var.getSaleMode().equals(Goods.SaleMode.entireSales) || var.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
						billing.setGiftBig(var);// 代表 大 或 单库存销售
					} else if (StringUtils.equals(var.getSaleUnit(), var.getMidUnit()) && var.getSaleMode() != null && var.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						billing.setGiftCenter(var);
					} else if (StringUtils.isNotEmpty(var.getPackagePromotion())) {//根据打包促销区分
						billing.setGiftBig(var);
					} else {
						billing.setGiftSmall(var);
					}
				} else {
					if (StringUtils.equals(var.getSaleUnit(), var.getLuUnit()) && var.getSaleMode() != null && (var.getSaleMode().equals(Goods.SaleMode.bulkSales)
							|| var.getSaleMode().equals(Goods.SaleMode.entireSales) || var.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
						billing.setOrderDtlBig(var);// 代表 大 或 单库存销售
					} else if (StringUtils.equals(var.getSaleUnit(), var.getMidUnit()) && var.getSaleMode() != null && var.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						billing.setOrderDtlCenter(var);
					} else if (StringUtils.isNotEmpty(var.getPackagePromotion())) {//根据打包促销区分
						billing.setOrderDtlBig(var);
					} else {
						billing.setOrderDtlSmall(var);
					}
				}
				if (!billings.contains(billing)) {// 防止重复存
					billings.add(billing);
				}
			}
		}
	}

	private void initEditText() {
		// Each keyword change reloads the list from the first page. EditStatusManager is given
		// listView, so initListView must run first.
		searchEditText = (EditText) findViewById(R.id.et_find);
		findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				mKeyword = keyWord;
				loadingData(0);
			}
		});
		searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
		editStatusManager = new EditStatusManager(this, searchEditText, listView, true);
	}

	/**
	 * 商品展示 ListView
	 */
	private void initListView() {
		// mBillingAdapter is attached here, so initAdapter must run before this method.
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
		listView.setAdapter(mBillingAdapter);
		listView.setShowBackTop(true);
		// Both pull directions are enabled on the list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
	}

	private void initView() {
		// Creates the keyboard manager used by all quantity entry.
		app = new NumberKeyboardManager(this);

		findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);

		deliveryWarehouseTitle = (TextView) findViewById(R.id.txt_title_small);
		deliveryWarehouseTitle.setVisibility(View.VISIBLE);

		// The call order matters: status views and adapter first, then the list that takes the
		// adapter, then the search box that needs the list.
		showBackKey();
		goneOrder();
		goneScreen();
		bindStatusViews();
		initAdapter();
		initListView();
		initEditText();
		initClick();
		// The error view is shown over the goods list when a load fails.
		loadErrorManager = new LoadErrorViewManager(this, listView);

		OrderButton categoryButton = (OrderButton) findViewById(R.id.btn_classify);
		categoryButton.setVisibility(View.GONE);


	}


	private void bindStatusViews() {
		entryNumText = ((TextView) findViewById(R.id.txt_set_entry_num));
		totalMoneyText = ((TextView) findViewById(R.id.txt_total_money));

		notUsedMoneyText = ((TextView) findViewById(R.id.txt_not_used_money));

		// Shows the not-used money passed in the intent once, when the views are bound.
		notUsedMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(notUsedMoney));
	}

	/**
	 * The settings arrive asynchronously, so quantity checks made before they return still use the
	 * field defaults.
	 */
	private void loadSettings() {
		// 先加载设置
		LoadSettingListAsyncTask asyncTask = new LoadSettingListAsyncTask(this);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
			@Override
			public void action(LoadSettingListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							settings = result.getSettings();
							applySettings(settings);
							break;
						default:
							AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, 6);
							break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		asyncTask.execute();
	}

	/**
	 * 将 订货单商品的数量、规格、价格 展示
	 */
	private void initAdapter() {
		// Binds one placing-order goods row. The row shows ordered and remaining quantity in
		// display units, the entered sale or gift quantities from its Billing, and the discounted
		// price. Taps on the price, quantity and image areas open price history, a quantity
		// keyboard or the image gallery.
		mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

			// Builds the price, the yuan string, then "/unit" when a unit is given, wrapped in <u>
			// so it renders underlined as a link to price history.
			private Spanned formatPriceLabel(BigDecimal price, String unitName) {
				StringBuilder priceLabel = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
				priceLabel.append(getString(R.string.yuan));

				if (StringUtils.isNotEmpty(unitName)) {
					priceLabel.append("/");
					priceLabel.append(unitName);
				}
				return Html.fromHtml("<u>" + priceLabel.toString() + "</u>");
			}

			/**
			 * 跳历史价格页
			 */
			private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource,
										final BigDecimal price, final boolean hasPackagePromotion) {
				holder.setClick(R.id.layout_price, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳历史价格页面
						if (!hasPackagePromotion) {
							Bundle priceBundle = new Bundle();
							priceBundle.putString("customer_id", order.getCustomer());
							priceBundle.putString("goods_id", goodsId);
							priceBundle.putString("goods_name", goodsName);
							priceBundle.putSerializable("price_source", priceSource);
							priceBundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));

							startActivity(HistoricalPriceActivity.class, priceBundle);
						}
					}
				});
			}

			/**
			 * 添加大、中、小数量
			 * 包括价格
			 */
			private void bindQtyViews(ViewHolder holder, String goodsId, boolean isGift, BigDecimal price, String goodsUnit, boolean hasPackagePromotion) {
				Billing billing = getBilling(goodsId);
				holder.setVisibility(R.id.layout_gift, View.GONE);// gift item控制
				if (billing.haveOrderDtl() && !isGift) {
					boolean zeroSaleQty = true;
					if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {// 小单位
						holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
						holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
						holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
						zeroSaleQty = false;
					} else {
						holder.setVisibility(R.id.txt_num_small, View.GONE);
					}

					if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {// 中单位
						holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
						holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
						holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
						zeroSaleQty = false;
					} else {
						holder.setVisibility(R.id.txt_num_center, View.GONE);
					}

					if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {// 大单位
						holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
						holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
						holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.num_text));
						zeroSaleQty = false;
					} else {
						holder.setVisibility(R.id.txt_num_big, View.GONE);
					}

					// Keeps the row from being blank when a sale billing exists but every sale
					// slot is zero.
					if (zeroSaleQty) {// 销售数量为零，小单位显示0
						holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
						holder.setText(R.id.txt_num_small, "0");
						holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
					}
				} else if (billing.haveGift() && isGift) {
					if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {// 小单位赠品
						holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
						holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getGiftSmall()));
						holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.report_num02));
					} else {
						holder.setVisibility(R.id.txt_num_small, View.GONE);
					}

					if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {// 中单位赠品
						holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
						holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getGiftCenter()));
						holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.report_num02));
					} else {
						holder.setVisibility(R.id.txt_num_center, View.GONE);
					}

					if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {// 大单位赠品
						holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
						holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getGiftBig()));
						holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.report_num02));
					} else {
						holder.setVisibility(R.id.txt_num_big, View.GONE);
					}
				} else {// 未添加订货数量
					holder.setVisibility(R.id.txt_num_center, View.GONE);
					holder.setVisibility(R.id.txt_num_big, View.GONE);
					holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
					holder.setText(R.id.txt_num_small, "0");
					holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
				}

				// Package-promotion prices are drawn plain and gray, because their price tap is
				// disabled; other prices use the underlined label.
				if (hasPackagePromotion) {
					String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
					if (StringUtils.isNotEmpty(goodsUnit)) {
						priceText += "/" + goodsUnit;
					}
					holder.setText(R.id.txt_price, priceText);

					holder.setText(R.id.tv_price, R.string.price_colon);
					holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
					holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
				} else {
					holder.setText(R.id.txt_price, formatPriceLabel(price, goodsUnit));
					holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
					holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
				}
				bindBackground(holder, billing, isGift);
			}

			/**
			 * 设置 item 颜色
			 */
			private void bindBackground(ViewHolder holder, Billing billing, boolean isGift) {
				// Rows with real quantities of their own kind get a highlight, gift rows with
				// gifts get the gift color, and everything else uses the normal selector.
				boolean notExist = false;
				if (billing.haveOrderDtl() && !isGift) {
					// notExist is true only when all three sale slots are absent or zero.
					if ((billing.getOrderDtlBig() == null || !NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty()))
							&& (billing.getOrderDtlCenter() == null || !NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty()))
							&& (billing.getOrderDtlSmall() == null || !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty()))) {
						notExist = true;
					}

					if (notExist) {
						holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
					} else {
						holder.setBackground(R.id.layout_item, R.color.selected_order);
					}
				} else if (billing.haveGift() && isGift) {
					holder.setBackground(R.id.layout_item, R.color.gift_order);
				} else {
					holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
				}
			}

			@Override
			public void convert(int position, ViewHolder holder, final GoodsVo goodsVo) {
				// 商品图片
				holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
				//判断是否设置显示图片,如是则加载,否则不显示
				if (showGoodsImage) {
					// Each row resets the icon to the placeholder first, because views are
					// recycled.
					holder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
				} else {
					holder.setVisibility(R.id.iv_icon, View.GONE);
				}
				holder.setText(R.id.txt_goods_name, goodsVo.getName());
				//有效期商品、打包商品、赠品 等展示
				if (goodsVo.getAvailablePeriod() != null) {
					holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
					holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
					holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
				} else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {// 符合打包促销显示
					holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
					holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
					holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
				} else if (goodsVo.getIsGift() != null && goodsVo.getIsGift()) {// 符合赠品显示
					holder.setText(R.id.tv_goods_name_tips, R.string.gift_tips);
					holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
					holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
				}
				//商品编码展示项，商品条码 或 商品编码
				if (showGoodsCode) {
					if (StringUtils.isNotEmpty(goodsVo.getCode())) {
						holder.setText(R.id.txt_goods_code, goodsVo.getCode());
					} else {
						holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
					}
				} else {
					if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
						holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
					} else {
						holder.setText(R.id.txt_goods_code, goodsVo.getCode());
					}

				}
				if (showGoodsSpec) {
					holder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());// 规格
				} else {
					holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);// 规格
				}
				// Chooses the price and ordered quantity from the placing unit. Example: placing
				// unit equal to luUnit, luQty 12, placingQty 3 under bulkSales gives luPrice and
				// 36 in base units; under entireSales it stays 3. A midUnit match under
				// threeUnitSales with midQty 6 and placingQty 2 gives 12. A zero unit quantity
				// counts as 1.
				String unit = goodsVo.getPlacingUnit();// 展示单位
				// 按订货单位取单价和数量
				BigDecimal displayPrice;
				BigDecimal displayOrderQty;
				if (StringUtils.isNotEmpty(unit) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && unit.equals(goodsVo.getLuUnit())) {
					displayPrice = goodsVo.getLuPrice();
					if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
						displayOrderQty = goodsVo.getPlacingQty();
					} else {
						displayOrderQty = NumberUtils.multiply(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE, goodsVo.getPlacingQty());
					}
				} else if (StringUtils.isNotEmpty(unit) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && unit.equals(goodsVo.getMidUnit())) {
					displayPrice = goodsVo.getMidPrice();
					if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						displayOrderQty = NumberUtils.multiply(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE, goodsVo.getPlacingQty());
					} else {
						displayOrderQty = goodsVo.getPlacingQty();
					}
				} else {
					displayPrice = goodsVo.getPrice();
					displayOrderQty = goodsVo.getPlacingQty();
				}
				// 剩余订货数量
				BigDecimal surplusOrderGoodsQty;
				String surplusOrderGoodsQtyLabel;
				if (goodsVo.getIsGift() != null && goodsVo.getIsGift()) {
					surplusOrderGoodsQty = NumberUtils.subtract(displayOrderQty, goodsVo.getAccumulateGiftQty());
					surplusOrderGoodsQtyLabel = getString(R.string.surplus_gift_goods_num_colon);
				} else {
					surplusOrderGoodsQty = NumberUtils.subtract(displayOrderQty, goodsVo.getAccumulateQty());
					surplusOrderGoodsQtyLabel = getString(R.string.surplus_order_goods_num_colon);
				}
				holder.getView(R.id.tv_qty).setVisibility(View.GONE);// 数量 item控制
				String surplusOrderGoodsQtyAmountString = surplusOrderGoodsQtyLabel + OrderUtils.getQtyUnitText(goodsVo.getSaleMode(), surplusOrderGoodsQty,
						goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

				// 本车发货数量
				String qtyText = (isTruckSale() ? getString(R.string.this_car_colon) : getString(R.string.this_qty_colon))
						+ OrderUtils.getQtyUnitText(goodsVo.getSaleMode(), goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(),
						goodsVo.getMidUnit(), goodsVo.getUnit());
				// The remainder prefix appears only when the row has a non-zero placing quantity.
				if (NumberUtils.isNotZero(goodsVo.getPlacingQty())) {
					holder.setText(R.id.txt_qty, surplusOrderGoodsQtyAmountString + "/" + qtyText);// 剩余订货数量+本车发货数量
				} else {
					holder.setText(R.id.txt_qty, qtyText);// 本车发货数量
				}
				// 赠品
				boolean isGift = goodsVo.getIsGift() != null ? goodsVo.getIsGift() : false;
				// 商品数量 + 价格
				bindQtyViews(holder, goodsVo.getId(), isGift, applyDiscount(displayPrice), unit, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
				bindPriceClick(holder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscount(displayPrice),
						StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));

				// Picks the keyboard by sale mode: three-unit sales get the three-field keyboard,
				// bulk sales the big/small keyboard, and every other mode the single-field
				// keyboard.
				holder.getView(R.id.layout_num).setOnClickListener(
						new View.OnClickListener() { // 点击数量区域，弹出输入数量的键盘
							@Override
							public void onClick(View v) {
								editStatusManager.cancelEdit();
								if (goodsVo != null) {
									Billing billing = getBilling(goodsVo.getId());
									// 判断商品的库存销售的状态
									if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
										// 三级库存销售
										showThreeKeyboard(billing, goodsVo);
									} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
										showDoubleKeyboard(billing, goodsVo);
									} else {
										showNumverKeyboard(billing, goodsVo);
									}
								}
							}
						});

				// Tapping the icon loads the goods' full images and opens the selector.
				holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGoodsImages(goodsVo.getId());
					}
				});
			}
		};
	}

	private void updateTitle() {
		// The title uses the customer name stored on the order, so it must run after prepareOrder.
		setTitle(R.string.deliver_goods, order.getCustomerName());
	}

	private boolean isTruckSale() {
		boolean isTruckSale = false;
		// A missing order or a null flag counts as not a truck sale.
		if (order != null && order.getIsTruckSale() != null) {
			isTruckSale = order.getIsTruckSale();
		}
		return BooleanUtils.isTrue(isTruckSale);
	}

	/**
	 * On success with a customer, prepares the order and shows the warehouse title. A null
	 * customer, an error status or a null result all toast, dismiss loading and close the screen,
	 * since the order, warehouse and checks all need the customer.
	 */
	private void loadCustomer() {
		LoadCustomerDetailAsyncTask asyncTask = new LoadCustomerDetailAsyncTask(this, customerId);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {

			@Override
			public void action(final LoadCustomerDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							customer = result.getCustomer();

							if (customer != null) {
								prepareOrder();
								setShowDeliveryWarehouse();
							} else {
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
								dismissLoading();
								finish();
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
									dismissLoading();
									finish();
								}
							});

							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
					dismissLoading();
					finish();
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * loadMode 为 0 或 -1 时刷新整个列表，否则追加数据
	 */
	private void loadingData(final int loadMode) {
		String[] orderGoodsIds = {orderGoodsId};
		// Filters by the order's delivery warehouse, the placing order id and the current keyword,
		// so it must not run before the order exists. The retry button reloads from the first
		// page.
		LoadGoodsListAsyncTask asyncTask = new LoadGoodsListAsyncTask(this, loadMode, order.getDeliveryWarehouse(), orderGoodsIds, mKeyword, null, null);//直接请求异步任务
		asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, loadMode) {
			@Override
			public void callback(List<GoodsVo> dataList, int totalCount) {
				// Modes 0 and -1 replace the list contents; any other mode appends a further page.
				if (loadMode == 0 || loadMode == -1) {
					mBillingAdapter.notifyDataSetChanged(dataList);
				} else {
					// 上拉加载, 追加到列表数据.
					mBillingAdapter.addItems(dataList);
				}

				refreshStatusBar();
				// The error view is hidden only when a list actually arrives.
				if (dataList != null) {
					loadErrorManager.hide();
				}

				dismissLoading();
			}

			@Override
			public void loadError(String message) {
				loadErrorManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		asyncTask.execute();
	}

	/**
	 * Type 41 (return) gets the return wording; every other type gets the pending-order message.
	 * "Yes" closes the screen and "deny" only dismisses the dialog.
	 */
	private void showExitDialog() {
		int message = 0;

		switch (orderType) {
			case 41:// 退货
				message = R.string.dialog_return_order_message;
				break;
			default:
				message = R.string.dialog_pending_order_message;
				break;
		}

		new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(message).setCancelable(true).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.deny, null).create().show();
	}

	private boolean hasLastWarehouse() {
		// A non-empty last warehouse is what this screen treats as the user being on a truck, both
		// when building the order and when toggling the sale mode.
		return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
	}

	/**
	 * 监测信用额度
	 */
	private void checkCreditLimit() {
		if (manualApproveCreditLimit && StringUtils.isNotEmpty(approveCreditLimitControl) && approveCreditLimitControl.equals("1")) {
			// The finish button is re-enabled before any dialog, so a blocked user can adjust the
			// order and tap again.
			findViewById(R.id.tv_finish).setEnabled(true);
			BigDecimal currentTotalMoney = NumberUtils.toBigDecimal(totalMoneyText.getText().toString().trim());

			// 判断是否可以下单
			currentTotalMoney = NumberUtils.add(currentTotalMoney, customer.getDebtMoney());
			BigDecimal creditLimit = customer.getCreditLimit();
			if (NumberUtils.isNotZero(creditLimit) && currentTotalMoney.compareTo(creditLimit) == 1) {
				StringBuilder builder = new StringBuilder();
				builder.append("[已超过该客户：");
				builder.append(customer.getName());
				builder.append("的信用额度：");
				builder.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit));
				builder.append("！] 不能下单。");

				DialogUtils.showDialog(getContext(), R.string.tips, builder.toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else {
				goToFinish();
			}
		} else if (manualApproveCreditLimit && StringUtils.isNotEmpty(approveCreditLimitControl) && approveCreditLimitControl.equals("0")) {
			findViewById(R.id.tv_finish).setEnabled(true);
			BigDecimal currentTotalMoney1 = NumberUtils.toBigDecimal(totalMoneyText.getText().toString().trim());

			// 判断是否可以下单
			currentTotalMoney1 = NumberUtils.add(currentTotalMoney1, customer.getDebtMoney());
			BigDecimal creditLimit1 = customer.getCreditLimit();
			if (NumberUtils.isNotZero(creditLimit1) && currentTotalMoney1.compareTo(creditLimit1) == 1) {
				StringBuilder builder = new StringBuilder();
				builder.append("[已超过该客户：");
				builder.append(customer.getName());
				builder.append("的信用额度：");
				builder.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit1));
				builder.append("！]  是否继续提交？");

				DialogUtils.showDialog(this, R.string.tips, builder.toString(), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToFinish();
					}
				});
			} else {
				goToFinish();
			}

		} else {
			goToFinish();
		}
	}

	/**
	 * Passes the sale-mode flags, permissions and customer to the finish screen under request code
	 * 61. With the new-billing preference off, NewFinishActivity receives the order as the add
	 * order plus an empty return order. With it on, FinishActivity receives the single order.
	 */
	private void goToFinish() {
		// 跳往完成界面
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_truck_sale", isTruckSale());
		bundle.putBoolean("is_allow_get_location", canAppLocation);
		bundle.putBoolean("temporary_delivery_warehouse", temporaryDeliveryWarehouse);
		bundle.putBoolean("can_sale_man_receipt_use_discount", canSaleManReceiptUseDiscount);
		bundle.putBoolean("can_truck_sale_fee", canTruckSaleFee);
		bundle.putSerializable("customer", customer);

		if (!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)) {
			bundle.putBoolean("ADD_ORDER_IS_EMPTY", false);
			bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);

			bundle.putSerializable("add_order", order);
			bundle.putSerializable("return_order", createReturnOrder());
			startActivityForResult(NewFinishActivity.class, bundle, 61, orderType);
		} else {
			bundle.putSerializable("order", order);
			startActivityForResult(FinishActivity.class, bundle, 61, orderType);
		}
	}

	/**
	 * Builds a delivery-goods order only when the intent carried none, taking customer id, name
	 * and warehouse from the customer. The truck-sale flag comes from whether the user has a last
	 * warehouse. Title and list load always run, whether the order was built or passed in.
	 */
	private void prepareOrder() {
		if (order == null) {
			order = new OrderVo();
			order.setIsReturn(false);
			order.setType(Order.Type.deliveryGoodsOrder);

			if (customer != null) {
				order.setCustomer(customer.getId());
				order.setCustomerName(customer.getName());
				order.setIsTruckSale(hasLastWarehouse());
				//根据是车销还是店销设置出货仓库
				if (hasLastWarehouse()) {
					order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
				} else {
					order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
				}
			}

			// 车销客户单据要求必须记录付款方式和结算账户
			if (isTruckSale()) {
				// The customer is dereferenced here without a check; prepareOrder is only reached
				// after a non-null customer has loaded.
				order.setSettleType(customer.getSettleType());
				order.setSettlement(customer.getSettlement());
			}

			order.setTotalMoney(BigDecimal.ZERO);
		}
		updateTitle();
		loadingData(0);
	}

	/**
	 * Empty return order given to NewFinishActivity alongside the add order; it shares the add
	 * order's warehouse and truck-sale flag.
	 */
	private OrderVo createReturnOrder() {
		OrderVo returnOrder = new OrderVo();
		returnOrder.setIsReturn(true);
		returnOrder.setType(Order.Type.returnOrder);

		if (customer != null) {
			returnOrder.setCustomer(customer.getId());
			returnOrder.setCustomerName(customer.getName());
			returnOrder.setIsTruckSale(hasLastWarehouse());
			returnOrder.setDeliveryWarehouse(order.getDeliveryWarehouse());
		}

		returnOrder.setTotalMoney(BigDecimal.ZERO);
		return returnOrder;
	}

	/**
	 * 刷新条目数和合计
	 */
	private void refreshStatusBar() {
		// Counts billings that hold either sale or gift slots and shows the total last stored on
		// the order. Example: three billings, one of them gift-only, give an entry count of 3
		// while the total covers only the two with sale details.
		int entryNum = 0;
		for (Billing var : billings) {
			if (var.haveOrderDtl() || var.haveGift()) {
				entryNum++;
			}
		}

		entryNumText.setText(entryNum + "");
		totalMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));// 合计展示
	}

	/**
	 * 除去 billing
	 *
	 * @param var billing
	 */
	private void removeBilling(Billing var) {
		// Totals are recalculated only when the billing was actually listed; the adapter is
		// refreshed either way.
		if (billings.contains(var)) {
			billings.remove(var);
			calculateTotal();
		}
		mBillingAdapter.notifyDataSetChanged();
	}

	/**
	 * 将大图 url 传往图片选择页展示
	 */
	private void selectLargeImage(ArrayList<String> goodsImages) {
		// The image URLs are passed to SelectGoodsImageActivity under "goods_image_url".
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("goods_image_url", goodsImages);
		startActivityForResult(SelectGoodsImageActivity.class, bundle);
	}

	/**
	 * 配送仓库展示
	 */
	private void setShowDeliveryWarehouse() {
		// While no temporary warehouse is active, the current warehouse is remembered so the
		// temporary toggle can restore it later.
		if (BooleanUtils.isFalse(temporaryDeliveryWarehouse)) {// 没点临时仓库展示原始
			deliveryWarehouse = order.getDeliveryWarehouse();
		}

		// The title shows the truck-sale or visit-sale label, with the warehouse value in
		// parentheses when there is one.
		if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
			if (isTruckSale()) {
				deliveryWarehouseTitle.setText(
						getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
			} else {
				deliveryWarehouseTitle.setText(
						getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
			}
		} else {
			if (isTruckSale()) {
				deliveryWarehouseTitle.setText(getString(R.string.truck_sale_order));
			} else {
				deliveryWarehouseTitle.setText(getString(R.string.visit_sale_order));
			}
		}
	}

	/**
	 * Handles goods sold by big and small unit. Each slot reuses the billing's detail or a fresh
	 * one built from the goods; a fresh detail joins the billing only when its quantity is
	 * non-zero. Editing (type 2) checks stock in the order's warehouse; other types use the
	 * customer's warehouse.
	 */
	private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
		boolean isGift = goodsVo.getIsGift() == null ? false : goodsVo.getIsGift();
		final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ?
				billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
		final OrderDtlVo orderSmall = billing.getOrderDtlSmall() != null ?
				billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

		final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
		final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
		final boolean isGiftFlag = isGift;

		String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
		// A gift row preloads the keyboard with its gift slots, a sale row with its sale slots;
		// luQty is passed as the unit ratio.
		app.showDoubleKeyboard(isTruckSale(), goodsVo.getId(), order.getId(), deliveryWarehouse, goodsVo.getLuQty(), isGift ? giftBig : orderDtlBig,
				isGift ? giftSmall : orderSmall, new DoubleKeyboardFragment.Callback() {
					@Override
					public boolean callback(String bigText, String smallText, String price) {
						if (StringUtils.isNotEmpty(price)) {// 价格
							price = price.replace(",", "");
						}
						// Empty entries in both fields change nothing, and the keyboard is still
						// told the entry was accepted.
						if (StringUtils.isNotEmpty(bigText) || StringUtils.isNotEmpty(smallText)) {
							// 获取小单位进制
							BigDecimal smallUnitRatio = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
							if (!NumberUtils.isNotZero(smallUnitRatio)) {
								smallUnitRatio = BigDecimal.ONE;
							}
							// 对大小单位的库存数量进行处理
							if (billingQuantityChange && NumberUtils.isNotZero(smallText)) {
								BigDecimal[] smallBigs = NumberUtils.toBigDecimal(smallText).divideAndRemainder(smallUnitRatio);
								bigText = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigText), smallBigs[0]));
								smallText = ObjectUtils.toString(smallBigs[1]);
							} else if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null
									&& order.getType().equals(Order.Type.salesOrder) && NumberUtils.isNotZero(smallText)) {
								BigDecimal[] smallBigs = NumberUtils.toBigDecimal(smallText).divideAndRemainder(smallUnitRatio);
								bigText = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigText), smallBigs[0]));
								smallText = ObjectUtils.toString(smallBigs[1]);
							}
							BigDecimal decimalBigText = NumberUtils.toBigDecimal(bigText);
							BigDecimal decimalSmallText = NumberUtils.toBigDecimal(smallText);
							BigDecimal _price = NumberUtils.toBigDecimal(price);
							// Both totals are in small units. For a sale row the typed figures are
							// the sale quantity and the stored gift slots supply the gift part; a
							// gift row swaps the roles. Example: ratio 12, new sale entry big 2
							// small 3 and a stored gift of 1 small give 27 + 1 = 28.
							double editQty = (NumberUtils.add(NumberUtils.multiply(decimalBigText, smallUnitRatio), decimalSmallText)).doubleValue();
							double giftQty = (NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, smallUnitRatio),
									giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
							if (isGiftFlag) {
								editQty = (NumberUtils.add(NumberUtils.multiply(orderDtlBig != null ? orderDtlBig.getSaleQty() : BigDecimal.ZERO, smallUnitRatio),
										orderSmall != null ? orderSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
								giftQty = (NumberUtils.add(NumberUtils.multiply(decimalBigText, smallUnitRatio), decimalSmallText)).doubleValue();
							}
							double double_editGiftQty = NumberUtils.add(editQty, giftQty);
							double saleQty = NumberUtils.toDouble(goodsVo.getQty());
							double double_price = NumberUtils.toDouble(_price);
							//判断是否是编辑订单，若是，则加上原单数量
							if (orderType == 2) {
								BigDecimal orderQty = BigDecimal.ZERO;
								if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {// 大单位
									orderQty = billing.getOrderDtlBig().getQty();
								}

								if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {// 小单位
									orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
								}
								if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {// 赠品大单位
									orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
								}
								if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {// 赠品小单位
									orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
								}

								saleQty = saleQty + NumberUtils.toDouble(orderQty);
								double_price = NumberUtils.toDouble(orderQty) + double_price;
							}
							// A truck sale without negative inventory cannot ship more than
							// goodsVo.getQty(). The toast is shown and false is returned, so the
							// entry is not applied.
							if (isTruckSale() && !allowNegativeInventory && (double_editGiftQty > saleQty)) {
								ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_this_car);
								return false;
							}
							if (StringUtils.isNotEmpty(price)) {
								// For direct sales, when the keyboard returns a price string, the
								// combined quantity is compared against that number, with commas
								// removed, unless negative stock is allowed.
								if (!isTruckSale() && !allowSaleNegativeInventory && (double_editGiftQty > double_price)) {
									ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_sale_qty);
									return false;
								}
							}
							updateBillingQty(isGiftFlag, decimalBigText, decimalSmallText);
							mBillingAdapter.notifyDataSetChanged();
						}
						return true;
					}

					// Writes each non-zero figure into its slot and attaches it; a zero removes
					// the slot. The billing keeps the rate of the first sale slot flagged to keep
					// its own discount, big before small, and otherwise takes the screen's rate.
					// It is then added or removed, which recomputes the totals.
					private void updateBillingQty(boolean isGift, BigDecimal decimalBigText, BigDecimal decimalSmallText) {
						if (isGift) {
							if (NumberUtils.isNotZero(decimalBigText)) {// 赠品
								giftBig.setSaleQty(decimalBigText);
								billing.setGiftBig(giftBig);
							} else {
								billing.removeGiftBig();
							}
							if (NumberUtils.isNotZero(decimalSmallText)) {
								giftSmall.setSaleQty(decimalSmallText);
								billing.setGiftSmall(giftSmall);
							} else {
								billing.removeGiftSmall();
							}
						} else {
							if (NumberUtils.isNotZero(decimalBigText)) {
								orderDtlBig.setSaleQty(decimalBigText);
								billing.setOrderDtlBig(orderDtlBig);
							} else {
								billing.removeOrderDtlBig();
							}
							if (NumberUtils.isNotZero(decimalSmallText)) {
								orderSmall.setSaleQty(decimalSmallText);
								billing.setOrderDtlSmall(orderSmall);
							} else {
								billing.removeOrderDtlSmall();
							}
						}
						if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
							billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
						} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderSmall.getIsUpateDiscountRate())) {
							billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
						} else {
							billing.setDiscountRate(discountRate);
						}

						// 是否存在于订货单或者赠品
						if (billing.haveOrderDtl() || billing.haveGift()) {
							addBilling(billing);
						} else {
							removeBilling(billing);
						}
					}
				});
	}

	/**
	 * 一级单位
	 *
	 * @param goodsVo
	 */
	private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
		boolean isGift = goodsVo.getIsGift() == null ? false : goodsVo.getIsGift();
		final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
		final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

		final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
		final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
		final boolean isGiftFlag = isGift;

		String unit;
		BigDecimal saleQty;
		if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 判断商品库存销售的状态
			saleQty = isGift ? giftBig.getSaleQty() : orderDtlBig.getSaleQty();
			unit = billing.getLuUnit();
		} else {
			saleQty = isGift ? giftSmall.getSaleQty() : orderDtlSmall.getSaleQty();
			unit = billing.getUnit();
		}
		String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
		app.show(isTruckSale(), saleQty, unit, goodsVo.getId(), order.getId(), deliveryWarehouse, new NumberKeyboardFragment.Callback() {

			@Override
			public boolean callback(String saleQtyText, String price) {
				if (StringUtils.isNotEmpty(price)) {
					price = price.replace(",", "");
				}
				// An empty entry does nothing. A zero entry skips both the checks and the slot
				// update, and only the add-or-remove step below runs.
				if (StringUtils.isNotEmpty(saleQtyText)) {// 小键盘确定时，处理文本来源
					if (NumberUtils.isNotZero(saleQtyText)) {
						// The other kind's quantity comes from the matching slot of the same unit,
						// so the sum is the total of sale plus gift in that unit.
						double editQty = NumberUtils.toDouble(saleQtyText);
						double giftQty = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? NumberUtils.toDouble(giftBig.getSaleQty())
								: NumberUtils.toDouble(giftSmall.getSaleQty());

						if (isGiftFlag) {
							editQty = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? NumberUtils.toDouble(orderDtlBig.getSaleQty())
									: NumberUtils.toDouble(orderDtlSmall.getSaleQty());
							giftQty = NumberUtils.toDouble(saleQtyText);
						}
						double double_editGiftQty = NumberUtils.add(editQty, giftQty);
						double saleQty = NumberUtils.toDouble(goodsVo.getQty());
						double double_price = NumberUtils.toDouble(price);
						//判断是否是编辑订单，若是，则加上原单数量
						if (orderType == 2) {
							BigDecimal orderQty = BigDecimal.ZERO;
							if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null
									&& NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {// 大单位
								orderQty = billing.getOrderDtlBig().getQty();
								if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
									orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
								}
							} else if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
								orderQty = billing.getOrderDtlSmall().getQty();
								if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
									orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
								}
							}

							saleQty = saleQty + NumberUtils.toDouble(orderQty);
							double_price = NumberUtils.toDouble(orderQty) + NumberUtils.toDouble(price);

						}
						if (isTruckSale() && !allowNegativeInventory && (double_editGiftQty > saleQty)) {
							ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
							return false;
						}
						if (!isTruckSale() && StringUtils.isNotEmpty(price)) {
							if (!allowSaleNegativeInventory && (double_editGiftQty > double_price)) {
								ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
								return false;
							}
						}
						// 更新Billing
						if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
							if (isGiftFlag) {// 赠品
								if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQtyText))) {
									giftBig.setSaleQty(NumberUtils.toBigDecimal(saleQtyText));
									billing.setGiftBig(giftBig);
								} else {
									billing.removeGiftBig();
								}
							} else if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQtyText))) {
								orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(saleQtyText));
								billing.setOrderDtlBig(orderDtlBig);
							} else {
								billing.removeOrderDtlBig();
							}
						} else if (isGiftFlag) {
							if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQtyText))) {
								giftSmall.setSaleQty(NumberUtils.toBigDecimal(saleQtyText));
								billing.setGiftSmall(giftSmall);
							} else {
								billing.removeGiftSmall();
							}
						} else if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQtyText))) {
							orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(saleQtyText));
							billing.setOrderDtlSmall(orderDtlSmall);
						} else {
							billing.removeOrderDtlSmall();
						}

						// Unlike the other keyboards, only an unflagged slot resets the billing to
						// the screen's rate; a flagged slot leaves the billing's existing rate
						// untouched.
						if (billing.getOrderDtlBig() != null) {
							if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
								billing.setDiscountRate(discountRate);
							}
						} else if (billing.getOrderDtlSmall() != null) {
							if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
								billing.setDiscountRate(discountRate);
							}
						}

					}
					// 是否存在于订货单或者赠品
					if (billing.haveOrderDtl() || billing.haveGift()) {
						addBilling(billing);
					} else {
						removeBilling(billing);
					}
					mBillingAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	/**
	 * 三级计量单位
	 * @param goodsVo
	 */
	private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
		boolean isGift = goodsVo.getIsGift() == null ? false : goodsVo.getIsGift();
		final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
		final OrderDtlVo orderCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
		final OrderDtlVo orderSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

		final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
		final OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
		final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
		final boolean isGiftFlag = isGift;

		String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
		app.showThreeKeyboard(isTruckSale(), goodsVo.getId(), order.getId(), deliveryWarehouse, goodsVo.getLuQty(), goodsVo.getMidQty(),
				isGift ? giftBig : orderDtlBig, isGift ? giftCenter : orderCenter, isGift ? giftSmall : orderSmall, new ThreeKeyboardFragment.Callback() {
					@Override
					public boolean callback(String bigText, String centerText, String smallText, String price) {
						if (StringUtils.isNotEmpty(price)) {
							price = price.replace(",", "");
						}
						if (StringUtils.isNotEmpty(bigText) || StringUtils.isNotEmpty(centerText) || StringUtils.isNotEmpty(smallText)) {
							// 获取大、中单位进制
							BigDecimal smallUnitRatio = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
							BigDecimal smallUnitRatio1 = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
							if (!NumberUtils.isNotZero(smallUnitRatio)) {
								smallUnitRatio = BigDecimal.ONE;
							}
							if (!NumberUtils.isNotZero(smallUnitRatio1)) {
								smallUnitRatio1 = BigDecimal.ONE;
							}
							// 对大小单位的库存数量进行处理
							if (billingQuantityChange && (NumberUtils.isNotZero(smallText) || NumberUtils.isNotZero(centerText))) {
								BigDecimal changeQty = BigDecimal.ZERO;
								if (NumberUtils.isNotZero(bigText)) {
									changeQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigText), smallUnitRatio);
								}
								if (NumberUtils.isNotZero(centerText)) {
									changeQty = NumberUtils.add(changeQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerText), smallUnitRatio1));
								}

								if (NumberUtils.isNotZero(smallText)) {
									changeQty = NumberUtils.add(changeQty, NumberUtils.toBigDecimal(smallText));
								}

								BigDecimal[] smallBigs = changeQty.divideAndRemainder(smallUnitRatio);
								BigDecimal[] centerSmalls = smallBigs[1].divideAndRemainder(smallUnitRatio1);
								bigText = ObjectUtils.toString(smallBigs[0]);
								centerText = ObjectUtils.toString(centerSmalls[0]);
								smallText = ObjectUtils.toString(centerSmalls[1]);
							} else if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null
									&& order.getType().equals(Order.Type.salesOrder)
									&& (NumberUtils.isNotZero(smallText) || NumberUtils.isNotZero(centerText))) {
								BigDecimal changeQty = BigDecimal.ZERO;
								if (NumberUtils.isNotZero(bigText)) {
									changeQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigText), smallUnitRatio);
								}
								if (NumberUtils.isNotZero(centerText)) {
									changeQty = NumberUtils.add(changeQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerText), smallUnitRatio1));
								}

								if (NumberUtils.isNotZero(smallText)) {
									changeQty = NumberUtils.add(changeQty, NumberUtils.toBigDecimal(smallText));
								}

								BigDecimal[] smallBigs = changeQty.divideAndRemainder(smallUnitRatio);
								BigDecimal[] centerSmalls = smallBigs[1].divideAndRemainder(smallUnitRatio1);
								bigText = ObjectUtils.toString(smallBigs[0]);
								centerText = ObjectUtils.toString(centerSmalls[0]);
								smallText = ObjectUtils.toString(centerSmalls[1]);
							}

							BigDecimal decimalBigText = NumberUtils.toBigDecimal(bigText);
							BigDecimal decimalCenterText = NumberUtils.toBigDecimal(centerText);
							BigDecimal decimalSmallText = NumberUtils.toBigDecimal(smallText);
							BigDecimal _price = NumberUtils.toBigDecimal(price);
							// Combined sale and gift total in small units, with the roles swapped
							// for gift rows, as in the double keyboard.
							double editQty = (NumberUtils.add(NumberUtils.add(NumberUtils.multiply(decimalBigText, smallUnitRatio),
									NumberUtils.multiply(decimalCenterText, smallUnitRatio1)), decimalSmallText)).doubleValue();
							double giftQty = (NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, smallUnitRatio),
									NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, smallUnitRatio1)),
									giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();

							if (isGiftFlag) {
								editQty = (NumberUtils.add(NumberUtils.add(
										NumberUtils.multiply(orderDtlBig != null ? orderDtlBig.getSaleQty() : BigDecimal.ZERO, smallUnitRatio),
										NumberUtils.multiply(orderCenter != null ? orderCenter.getSaleQty() : BigDecimal.ZERO, smallUnitRatio1)),
										orderSmall != null ? orderSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
								giftQty = (NumberUtils.add(NumberUtils.add(NumberUtils.multiply(decimalBigText, smallUnitRatio),
										NumberUtils.multiply(decimalCenterText, smallUnitRatio1)), decimalSmallText)).doubleValue();
							}
							double double_editGiftQty = NumberUtils.add(editQty, giftQty);
							double saleQty = NumberUtils.toDouble(goodsVo.getQty());
							double double_price = NumberUtils.toDouble(_price);
							// When editing, all six original slot quantities are added to both
							// limits.
							if (orderType == 2) {
								BigDecimal orderQty = BigDecimal.ZERO;
								if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {// 大单位
									orderQty = billing.getOrderDtlBig().getQty();
								}
								if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {// 中单位
									orderQty = NumberUtils.add(orderQty, billing.getOrderDtlCenter().getQty());
								}
								if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {// 小单位
									orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
								}
								if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {// 赠品大单位
									orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
								}
								if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {// 赠品中单位
									orderQty = NumberUtils.add(orderQty, billing.getGiftCenter().getQty());
								}
								if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {// 赠品小单位
									orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
								}
								saleQty = saleQty + NumberUtils.toDouble(orderQty);
								double_price = NumberUtils.toDouble(orderQty) + NumberUtils.toDouble(NumberUtils.toBigDecimal(price));
							}
							// Same stock rules as the other keyboards: the truck's quantity caps
							// truck sales, and the keyboard's returned value caps direct sales.
							if (isTruckSale() && !allowNegativeInventory && (double_editGiftQty > saleQty)) {
								ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
								return false;
							}
							if (StringUtils.isNotEmpty(price) && !isTruckSale()) {
								if (!allowSaleNegativeInventory && (double_editGiftQty > double_price)) {
									ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
									return false;
								}
							}

							updateBillingQty(isGiftFlag, decimalBigText, decimalCenterText, decimalSmallText);
							mBillingAdapter.notifyDataSetChanged();
						}
						return true;
					}

					// Fills or removes each of the three slots of the row's kind, then picks the
					// billing rate from the first flagged sale slot, in the order big, center,
					// small, before adding or removing the billing.
					private void updateBillingQty(boolean isGiftFlag, BigDecimal bigBigDecimal, BigDecimal centerBigDecimal, BigDecimal smallBigDecimal) {
						if (isGiftFlag) {
							if (NumberUtils.isNotZero(bigBigDecimal)) {
								giftBig.setSaleQty(bigBigDecimal);
								billing.setGiftBig(giftBig);
							} else {
								billing.removeGiftBig();
							}
							if (NumberUtils.isNotZero(centerBigDecimal)) {
								giftCenter.setSaleQty(centerBigDecimal);
								billing.setGiftCenter(giftCenter);
							} else {
								billing.removeGiftCenter();
							}
							if (NumberUtils.isNotZero(smallBigDecimal)) {
								giftSmall.setSaleQty(smallBigDecimal);
								billing.setGiftSmall(giftSmall);
							} else {
								billing.removeGiftSmall();
							}
						} else {
							if (NumberUtils.isNotZero(bigBigDecimal)) {
								orderDtlBig.setSaleQty(bigBigDecimal);
								billing.setOrderDtlBig(orderDtlBig);
							} else {
								billing.removeOrderDtlBig();
							}
							if (NumberUtils.isNotZero(centerBigDecimal)) {
								orderCenter.setSaleQty(centerBigDecimal);
								billing.setOrderDtlCenter(orderCenter);
							} else {
								billing.removeOrderDtlCenter();
							}
							if (NumberUtils.isNotZero(smallBigDecimal)) {
								orderSmall.setSaleQty(smallBigDecimal);
								billing.setOrderDtlSmall(orderSmall);
							} else {
								billing.removeOrderDtlSmall();
							}
						}


						if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
							billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
						} else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderCenter.getIsUpateDiscountRate())) {
							billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
						} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderSmall.getIsUpateDiscountRate())) {
							billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
						} else {
							billing.setDiscountRate(discountRate);
						}



						// 存在于订货单或者赠品
						if (billing.haveOrderDtl() || billing.haveGift()) {
							addBilling(billing);
						} else {
							removeBilling(billing);
						}
					}
				});
	}

	/**
	 * RESULT_OK = -1; RESULT_CANCELED = 0;
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Bluetooth-enable request is handled before the usual OK check because it acts on
		// both outcomes. Other OK results are dispatched by request code. A cancel that carries
		// data means the finish screen saved on its own, so its order is adopted. The adapter is
		// refreshed after any result.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PrintManager.REQUEST_ENABLE_BT) {// 开启蓝牙
			// With Bluetooth enabled the screen closes with is_print true. If it was refused, the
			// finish broadcast goes out, a toast is shown and the screen closes.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("serializable", order);
				((YkxApplication) getApplication()).setBillingsList(billings);
				finishWithResult(intent, true);
			} else {
				BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);

				ToastUtils.showShort(R.string.bluetooth_open_failed);
				finish();
			}
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				// The returned order is read from "return_order" or "add_order" under the old
				// flow, depending on the current order's type, and from "order" under the new
				// flow. The location is kept for the save.
				case 61:// 完成界面返回
					findViewById(R.id.tv_finish).setEnabled(true);

					submitting = false;
					OrderVo resultOrder;
					//判断走新的接口还是老的接口
					if (!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)) {
						if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
							resultOrder = (OrderVo) data.getSerializableExtra("return_order");
						} else {
							resultOrder = (OrderVo) data.getSerializableExtra("add_order");
						}
					} else {
						resultOrder = (OrderVo) data.getSerializableExtra("order");
					}

					mapLocation = (MapLocation) data.getSerializableExtra("location_key");
					if (resultOrder != null) {
						order = resultOrder;
						// A direct sale of type 1 has its warehouse reset to the customer's before
						// saving.
						if (BooleanUtils.isFalse(order.getIsTruckSale()) && customer != null && orderType == 1) {
							order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
						}
						boolean isPrint = data.getBooleanExtra("is_print", false);
						boolean isSignature = data.getBooleanExtra("is_signature", false);

						// Signing goes first, under request 62, and the save happens when the
						// signature returns; otherwise the order is saved at once with the chosen
						// print flag.
						if (isSignature) {
							startActivityForResult(ScrawlActivity.class, 62);
						} else {
							saveOrder(isPrint);
						}
					}
					break;
				case PrintManager.REQUEST_CONNECT_DEVICE:// 选择蓝牙设备
					// The chosen device address is used to connect and print.
					String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
					connectAndPrint(address);
					break;
				case 62:// 签名
					findViewById(R.id.tv_finish).setEnabled(true);

					String imgPath = data.getStringExtra("img_path");
					// The signature image path is stored on the order before saving, without
					// printing.
					order.setSignatureImageUrl(imgPath);
					saveOrder(false);
					break;
				case Common.SCANNIN_GREQUEST_CODE:
					String barcode = data.getStringExtra("result");// 扫一扫
					// Setting the text fires the search listener, so the list reloads filtered by
					// the scanned code.
					searchEditText.setText(ObjectUtils.toString(barcode));
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED && data != null) {// 直接保存销售单后，返回上一界面
			findViewById(R.id.tv_finish).setEnabled(true);

			submitting = false;
			OrderVo order = (OrderVo) data.getSerializableExtra("order");

			if (order != null) {
				this.order = order;
			}
		}

		mBillingAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick(View v) {//点左箭头，返回上一界面
		// Asks for confirmation whenever any goods quantity has been entered.
		if (billings.size() > 0) {
			showExitDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onBackKey() {//返回键
		if (billings.size() > 0) {
			showExitDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 点击事件
			case R.id.txt_title:
			case R.id.txt_title_small:// 车销直销切换
				// Owed-goods orders cannot switch warehouse.
				if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
					ToastUtils.showLong("新增或修改欠货单时，不能切换发货仓库");
				} else {
					// Users with a last warehouse flip between truck and direct sale, except while
					// editing. Entered billings are cleared after confirmation, since they were
					// checked against the previous warehouse's stock. The warehouse is then set to
					// the truck's or the customer's, and the list reloads.
					if (hasLastWarehouse()) {// 车销
						if (orderType != 2) {// 非编辑订单
							if (CollectionUtils.isNotEmpty(billings)) {
								DialogUtils.showDialog(this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										billings.clear();
										calculateTotal();

										temporaryDeliveryWarehouse = false;
										truckSaleToggle = isTruckSale();

										if (truckSaleToggle) {// 车销转直销
											truckSaleToggle = false;
										} else {// 直销转车销
											truckSaleToggle = true;
										}

										order.setIsTruckSale(truckSaleToggle);
										if (truckSaleToggle) {
											order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(OrderGoodsDeliveryOrderActivity.this));
										} else {
											order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
										}
										showLoading();
										loadingData(0);
										setShowDeliveryWarehouse();
									}
								}, new DialogInterface.OnClickListener() { // "否"按钮点击后的逻辑
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
							} else {
								temporaryDeliveryWarehouse = false;
								truckSaleToggle = isTruckSale();

								if (truckSaleToggle) {
									truckSaleToggle = false;
								} else {
									truckSaleToggle = true;
								}
								order.setIsTruckSale(truckSaleToggle);
								if (truckSaleToggle) {
									order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(OrderGoodsDeliveryOrderActivity.this));
								} else {
									order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
								}
								showLoading();
								loadingData(0);
								setShowDeliveryWarehouse();
							}
						} else {
							ToastUtils.showLong("修改订单时，切换单据类型");
						}
					} else if (orderType != 2) {// 直销，非编辑订单
						// Without a last warehouse, the title toggles the temporary warehouse, and
						// only when one is set. Turning it on ships from it as a truck sale;
						// turning it off restores the remembered warehouse, and the truck-sale
						// flag becomes false because there is no last warehouse.
						if (StringUtils.isNotEmpty(temporaryWarehouse)) {
							if (CollectionUtils.isNotEmpty(billings)) {
								// 调用信息提示弹窗，是否使用临时出库仓库？
								DialogUtils.showDialog(this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips,
										new DialogInterface.OnClickListener() { // "是"按钮点击后的逻辑
											@Override
											public void onClick(DialogInterface dialog, int which) {
												billings.clear();
												calculateTotal();

												if (BooleanUtils.isFalse(temporaryDeliveryWarehouse)) {
													temporaryDeliveryWarehouse = true;
												} else {
													temporaryDeliveryWarehouse = false;
												}

												if (BooleanUtils.isTrue(temporaryDeliveryWarehouse)) {
													order.setDeliveryWarehouse(temporaryWarehouse);
													order.setIsTruckSale(true);
												} else {
													order.setIsTruckSale(hasLastWarehouse());
													order.setDeliveryWarehouse(deliveryWarehouse);
												}
												showLoading();
												loadingData(0);
												setShowDeliveryWarehouse();
											}
										}, new DialogInterface.OnClickListener() { // "否"按钮点击后的逻辑
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
							} else {
								if (BooleanUtils.isFalse(temporaryDeliveryWarehouse)) {
									temporaryDeliveryWarehouse = true;
								} else {
									temporaryDeliveryWarehouse = false;
								}
								if (BooleanUtils.isTrue(temporaryDeliveryWarehouse)) {
									order.setDeliveryWarehouse(temporaryWarehouse);
									order.setIsTruckSale(true);
								} else {
									order.setIsTruckSale(hasLastWarehouse());
									order.setDeliveryWarehouse(deliveryWarehouse);
								}
								showLoading();
								loadingData(0);
								setShowDeliveryWarehouse();
							}
						}
					} else { // 修改订单时不能切换发货仓库
						ToastUtils.showLong("修改订单时，不能切换发货仓库");
					}
				}
				break;
			case R.id.tv_finish:// 完成
				// Disabled at once to stop repeated taps; every refusal path re-enables it, and
				// the credit check re-enables it as well.
				findViewById(R.id.tv_finish).setEnabled(false);

				// 提示
				if (billings.size() == 0) {// 数量是否为空
					ToastUtils.showShort(R.string.toast_please_add_goods);
					findViewById(R.id.tv_finish).setEnabled(true);
				} else if (notUsedMoney != null && notUsedMoney.compareTo(order.getReceivableMoney()) == -1) {
					// 尚未使用额，如果还货总额大于尚未使用额
					ToastUtils.showLong("还货总额不能大于尚未使用额！");
					findViewById(R.id.tv_finish).setEnabled(true);
				} else {
					checkCreditLimit();// 信用额度判断
				}
				break;
			case R.id.iv_scan:// 扫一扫
				cameraPermissions();// 调用授权方法
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read first because row binding uses them. Settings start loading early.
		// initData runs before initView because bindStatusViews shows the not-used money that
		// initData reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods_order);
		showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
		showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
		showGoodsImage = SharedPreferencesUtils.getBoolean(OrderGoodsDeliveryOrderActivity.this, "user", "is_show_the_goods_image", true);
		// Preference that turns on carrying small-unit overflow into larger units in the
		// keyboards.
		billingQuantityChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);

		loadSettings();
		initData();
		initView();
	}
}
