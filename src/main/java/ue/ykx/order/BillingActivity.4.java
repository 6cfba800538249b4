package ue.ykx.order;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.OrderButton;

public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl{
	private boolean allowNegativeInventory;
	private boolean allowSaleNegativeInventory;
	private boolean canOrderAllStock = false;
	/**
	 * This is replaced by the customer's non-zero discount rate when useDiscountRate is on.
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);
	private boolean billingReturn = false;
	private boolean canAppLocation = false;
	private Goods.SaleMode saleMode;
	private boolean showRate;
	private boolean priceChangeByLuQty;

	private PullToRefreshSwipeMenuListView listView;//收单列表

	private boolean cartVisible = false;
	private  boolean isAmend = false;

	private String defaultGiftType;	//	设置赠品小类
	private String deliveryWarehouse;  //发货仓库

	private LoadErrorViewManager loadErrorViewManager;//加载异常管理控件

	private TextView discountRateView;

	private ShoppingCartAdapter shoppingCartAdapter;
	private boolean keyboardShown;
	public CommonAdapter<GoodsVo> mBillingAdapter;
	private Boolean flagChecked = false;
	private int orderType;

	private OrderUtils.OrderGoodsQty[] orderGoodsQtys;//订单 收单 信息
	private boolean approveFlag = false;

	private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
	private String selectedDate;
	private boolean hasChanges = false;
	private boolean allChecked = false;
	private String modifiedPriceApproveControl;
	private String deliveryDate;
	private GoodsSelectType goodsSelectType = GoodsSelectType.all;

	private OrderVo order;
	private Customer customer;

	private boolean cartMode = false;
	private String filterKeyword = null;
	private boolean manualApproveModifiedPrice = false;

	private boolean canTruckSaleFee = true;

	private boolean canReceiptUseDiscount = true;
	private String classifyMode;
	private String currentWarehouse;
	private String alternateWarehouse;

	private List<Billing> billings;//收单
	private String creditCheckFlag;
	private List<String> billingIds;//收单id

	private List<Record> records;//记录列表
	private boolean recordMode;//记录模式

	private List<GoodsVo> goodsList;

	private MapLocation mapLocation;

	private boolean billingPermitted = false;

	private String screeningSource = "from_screening";

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 101 enters cart mode with the current orderType.
			switch (msg.what){
				case 101://进入购物车模式
					startCart(orderType);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private void startPlaceOrder(Billing billing, Record record, GoodsVo goods) {
		Bundle bundle = new Bundle();
		if(orderType==2){
			bundle.putBoolean("is_billing_return", billingReturn);
		}
		if(this.orderType==1){
			bundle.putBoolean("is_billing_return", billingReturn);
		}
		// The quantity pair is passed only when exactly two entries exist.
		if(this.orderGoodsQtys!=null&&orderGoodsQtys.length==2){
			bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
			bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
		}
		bundle.putBoolean("is_truck_sale", isTruckSale());
		bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
		bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
		bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
		bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
		bundle.putBoolean("is_use_discount_rate", showRate);
		bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
		bundle.putString("approve_order_modified_price_control", modifiedPriceApproveControl);
		// The approval settings travel in these fields. allChecked and selectedDate carry the
		// unnormal-price setting, and hasChanges and deliveryDate carry the gift setting, as
		// applySettings fills them.
		bundle.putBoolean("manual_approve_order_unnormal_price", allChecked);
		bundle.putString("approve_order_unnormal_price_control", selectedDate);
		bundle.putBoolean("manual_approve_order_gift", hasChanges);
		bundle.putString("approve_order_gift_control", deliveryDate);
		bundle.putString("customer_id", order.getCustomer());
		bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());

		// A null flag is treated as allowing price change.
		if(goods.getEnablePriceChange()!=null)
			bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
		else
			bundle.putBoolean("enable_price_change", true);
		//添加按记录收单的补充
		if (recordMode&&StringUtils.isEmpty(goods.getId()) && record != null)
			goods = record.getGoods();


		// Routing is checked in this order: goods with an available period (unless the order is an
		// owe-goods order), then three-unit goods, then bulk goods, then everything else. Goods
		// with an available period never reach the three-unit screen. Request code 59 is shared by
		// the available-period and unit screens, 78 is the three-unit screen and 58 is the plain
		// screen.
		if (goods.getAvailablePeriod() != null && order != null && order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				// A recent discount rate is passed on only if it is non-zero and the order type is
				// 1, or whenever the type is 2 or 41, even when it is zero. A recent rate of 0
				// gives defaultDiscountRate for type 1 but "0" for type 2. A null recent rate
				// always gives the default.
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(AvailablePeriodActivity.class, bundle, 59, orderType);
		} else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
			//三层单位商品跳转
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, orderType);
		} else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
			bundle.putSerializable("record", record);
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, orderType);
		} else {

			if (record != null) {
				bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
			}

			// Spare-parts goods take the small gift, and any other mode, including null, takes the
			// big gift. In this branch billing must be non-null.
			if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
				bundle.putSerializable("gift", billing.getGiftSmall());
			} else {
				bundle.putSerializable("gift", billing.getGiftBig());
			}


			// An existing small detail is preferred over a big one; only when the billing has
			// neither is a fresh detail built.
			if (billing.getOrderDtlSmall() != null)
				bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
			else if (billing.getOrderDtlBig() != null)
				bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
			else {
				OrderDtlVo orderDtl;
				//替代按记录收单
				if (record != null && record.getOrderStockDtlSmall() != null) {
					orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
					if (record.getGoods().getSaleMode() != null) {
						orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods().getPrice() : record.getGoods().getLuPrice());
						orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods().getUnit() : record.getGoods().getLuUnit());
					} else {
						orderDtl.setSalePrice(record.getGoods().getPrice());
						orderDtl.setSaleUnit(record.getGoods().getUnit());
					}
				} else {
					if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
						orderDtl = OrderUtils.getOrderDtlSmall(goods);
					} else
						orderDtl = OrderUtils.getOrderDtlBig(goods);
				}

				//如果商品的上次折扣率不为空且不为零，则默认显示上次收单时的折扣率
				if (goods.getRecentDiscountRate() != null) {
					if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
						orderDtl.setDiscountRate(goods.getRecentDiscountRate());
					} else {
						orderDtl.setDiscountRate(defaultDiscountRate);
					}
				} else
					orderDtl.setDiscountRate(defaultDiscountRate);
				bundle.putSerializable("order_dtl", orderDtl);
			}

			// This also overwrites the activity's saleMode field with the mode of the goods just
			// opened.
			saleMode = goods.getSaleMode();
			bundle.putSerializable("saleMode", saleMode);

			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());

			bundle.putString("goods_id", goods.getId());
			bundle.putSerializable("goods", goods);
			// The price source must be non-null here, because it is converted with toString.
			bundle.putString("price_source", goods.getPriceSource().toString());

			startActivityForResult(PlaceOrderActivity.class, bundle, 58, orderType);
		}
	}
	/**删除线上暂存订单*/
	private void deleteOrder(String id){
		showCancelableLoading(R.string.in_process_of_rejected);
		DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, id, true);
		deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				// The result is only logged; status 0 means the delete succeeded.
				switch (result.getStatus()) {
					case 0:
						LogUtils.i("暂存订单: ", "删除成功！");
						break;
					default:
						LogUtils.i("暂存订单: ", "删除失败！");
				}
			}
		});
		deleteOrderAsyncTask.execute();
	}
	/**
	 * Precedence matters: approval wins for type 2 when approveFlag is set. Otherwise a type 2
	 * order, or a type 41 order being amended, is updated only when it is not temporary. Every
	 * other case, including any temporary order, is saved as a new order.
	 */
	private void submitOrder(boolean send) {
		if (approveFlag && orderType == 2) {
			approveOrder(send);
		} else if ((orderType == 2 && order != null
				&& (order.getIsTemporary() == null || order.getIsTemporary() == false))) {
			updateOrder(send);
		} else if ((orderType == 41 && BooleanUtils.isTrue(isAmend)
				&& order != null && (order.getIsTemporary() == null || order.getIsTemporary() == false))) {
			updateOrder(send);
		} else {
			createOrder(send);
		}
	}
	private void updateOrder(boolean send){
		List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(this.billings);
		UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(this, order,
				orderDtls);
		updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null,
				send, false,  false, false));
		updateOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);
	}
	private void createOrder(boolean send){
		//如果当前身份有发货仓库，且配置发货仓库字段不为空，则赋值为配置的发货仓库
		if(BooleanUtils.isFalse(order.getIsTruckSale())){
			if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			    if (StringUtils.isEmpty(deliveryWarehouse)) {
					if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != null){
						order.setDeliveryWarehouse(alternateWarehouse);
					}else{
						order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
					}
				} else {
					if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != ""){
						order.setDeliveryWarehouse(alternateWarehouse);
					}else{
						order.setDeliveryWarehouse(deliveryWarehouse);
					}
				}
			} else {
				if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != ""){
					order.setDeliveryWarehouse(alternateWarehouse);
				}else{
					order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
				}
			}
		}
		List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(this.billings);
		List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(this.records);
		// The id must be read before it is cleared on the next line; the callback receives this
		// old id.
		String oldOrderId = order.getId();//取得旧订单ID
		order.setId(null);//将订单ID重置，由服务端保存为新订单
		// The current user is recorded as shipper only when logged in with the logistics app
		// authorization and the last role is shipper.
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)&&PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)){
			order.setShipper(PrincipalUtils.getId(this));
			order.setShipperName(PrincipalUtils.getName(this));
		}
		SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(
				this,
				order,
				orderDtls,
				orderStockDtls,
				this.mapLocation, null, false, false, flagChecked);
		saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(oldOrderId, send, false, true, false));
		saveOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);

	}


	private void setScreenButtonEnabled(boolean enable) {
		OrderButton buttonObScreen = (OrderButton)this.findViewById(R.id.ob_screen);
		if (buttonObScreen != null) {
			if (enable ) {
				buttonObScreen.setBackgroundResource(R.drawable.btn_common_selector);
				buttonObScreen.setOnClickListener(this);
			} else {
				buttonObScreen.setBackgroundResource(R.drawable.btn_not_click_back);
				// The listener is removed as well as the look changed, so a disabled button
				// ignores clicks.
				buttonObScreen.setOnClickListener(null);
			}
		}
	}
	//审核订单
	private void approveOrder(boolean send){
		// Approval sends a new order holding only the id and warehouse, plus the details. A
		// non-empty currentWarehouse replaces the order's own warehouse.
		OrderVo orderVo = new OrderVo();
		orderVo.setId(this.order.getId());
		// 如果仓库不为空，就修改仓库
		if (StringUtils.isNotEmpty(this.currentWarehouse)) {
			orderVo.setDeliveryWarehouse(this.currentWarehouse);
		} else {
			orderVo.setDeliveryWarehouse(this.order.getDeliveryWarehouse());
		}
		List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(this.billings);
		UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(this,
				orderVo, orderDtlVos, UpdateOrderAsyncTask.UPDATE_TYPE_APPROVE);
		updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(
				null, send, false,  false, false));
		updateOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);
	}

	private void loadGoods(final List<String> billingIds, final String source) {
		LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(
				this, 99, this.order.getCustomer(), billingIds,
				this.order.getDeliveryWarehouse(), GoodsSelectType.all, null, false,
				null, goodsOrders);
		loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
			@Override
			public void callback(List<GoodsVo> data, int recordTotal) {
				if (data!=null){
					// A screening load refreshes the billing adapter and then posts message 101,
					// so the switch to cart mode runs on the handler after this callback returns.
					// Any other source replaces the list adapter with the shopping cart.
					if (source!=null && source.equals(screeningSource)){
						mBillingAdapter.notifyDataSetChanged(data);
						goodsList = data;
						mHandler.sendEmptyMessage(101);
					}else {
						listView.setAdapter(shoppingCartAdapter);
						listView.setMenuCreator(recordSwipeMenuCreator);
						shoppingCartAdapter.initGoods(data);
						shoppingCartAdapter.initParameter(keyboardShown);
						shoppingCartAdapter.notifyDataSetChanged(billings);
					}
				}
				// Cart mode is set even when data is null.
				cartMode = true;
				dismissLoading();
			}
			@Override
			public void loadError(String errorMsg){
				loadErrorViewManager.show(errorMsg, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showLoading();
						// A retry passes a null source, so it always takes the shopping-cart path
						// and uses the billingIds field, not the list given to the first call.
						loadGoods(BillingActivity.this.billingIds,null);
					}
				});
			}
		});
		loadGoodsListAsyncTask.execute();
	}

	/**
	 * A null map is ignored. Settings are applied in the map's iteration order. The canAppLocation
	 * and operationsUnLocationControl entries each check location permission using the other's
	 * current value, so only the later of the two sees both settings.
	 */
	private void applySettings(Map<Setting.Code, Setting> settingMap){
		if (settingMap==null) return;
		for (Map.Entry<Setting.Code, Setting> entry:settingMap.entrySet()){
			switch (entry.getKey()){
				case allowNegativeInventory://允许负库存销售
					// Boolean.valueOf gives true only for "true" in any letter case; a null or
					// other value gives false.
					this.allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
					break;
				case allowSaleNegativeInventory:
					this.allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
					break;
				case canOrderAllStock://可以对全部库存进行销售
					this.canOrderAllStock = Boolean.valueOf(entry.getValue().getValue());
					break;
				case priceChangeByluQty:
					this.priceChangeByLuQty = Boolean.valueOf(entry.getValue().getValue());
					break;
				case useDiscountRate://收单时默认折扣率为客户折扣率
					this.showRate = Boolean.valueOf(entry.getValue().getValue());
					// The customer's rate is used only when customer is already set and its rate
					// is non-zero; otherwise the default is 100.
					if (showRate){
						findViewById(R.id.tr_rate).setVisibility(View.VISIBLE); //显示折扣率
						if(customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
							defaultDiscountRate = customer.getDiscountRate();
						} else {
							defaultDiscountRate = new BigDecimal(100);
						}
						discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));//赋值折扣率
					}else {
						findViewById(R.id.tr_rate).setVisibility(View.GONE);//折扣率
					}
					break;
				case canAppLocation://可以定位
					this.canAppLocation = Boolean.valueOf(entry.getValue().getValue());
					if (orderType != 2) {
						getLocationInformation(canAppLocation);//获取当前位置信息
						checkLocationPermission(canAppLocation, filterKeyword);
					}else if (canAppLocation){
						fineLocationPermissions();
					}
					break;
				case manualApproveOrderModifiedPrice://审核单价-手动审核
					this.manualApproveModifiedPrice = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderModifiedPriceControl://审核-修改价格管控
					this.modifiedPriceApproveControl = entry.getValue().getValue();
					break;
				case manualApproveOrderUnnormalPrice://审核-手动审核非常用价
					this.allChecked = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderUnnormalPriceControl://审核-非常用价管控
					this.selectedDate = entry.getValue().getValue();
					break;
				case manualApproveOrderGift://审核订单-手动审核赠品
					this.hasChanges = Boolean.valueOf(entry.getValue().getValue());
					// The gift setting is also kept in the "user" preferences so other screens can
					// read it.
					SharedPreferencesUtils.putBoolean(this, "user", "is_open_the_gift", this.hasChanges);
					break;
				case approveOrderGiftControl://审核订单-非常用赠品数量管控
					this.deliveryDate = entry.getValue().getValue();
					SharedPreferencesUtils.putString(this, "user", "is_open_the_gift_num", this.deliveryDate);
					break;
				case manualApproveOrderUnnormalCreditLimit://是否允许特殊信用额度
					this.cartVisible = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderUnnormalCreditLimitControl://信用管控
					creditCheckFlag = entry.getValue().getValue();
					break;
				case goodsCategoryLevels://分级方式
					this.classifyMode = entry.getValue().getValue();
					break;
				case defaultGiftType:
					defaultGiftType = entry.getValue().getValue();
					if (defaultGiftType != null){
						loadGiftType(defaultGiftType);
					}
					break;
				case canSaleManReceiptUseDiscount://业务员使用折扣率
					this.canReceiptUseDiscount = entry.getValue().getBooleanValue(true);
					break;
				case canTruckSaleFee://是否可使用车销费用
					this.canTruckSaleFee = entry.getValue().getBooleanValue(true);
					break;
				case operationsUnLocationControl:
					filterKeyword = entry.getValue().getValue();
					if (orderType != 2) {
						checkLocationPermission(canAppLocation, filterKeyword);
					}
					break;
				case canAppBillingChangeMold://是否允许切换收单模式
					this.billingPermitted = Boolean.valueOf(entry.getValue().getValue());
					break;
				default:
					break;
			}
		}
	}
	private void removeBillingGift(OrderDtlVo giftOrderDtl){
		Billing billing = findBillingByGoodsId(giftOrderDtl.getGoods());
		if (billing!=null){
			// The billing leaves the list only when removeGift reports true; the view visibility
			// is refreshed either way.
			if(billing.removeGift()){
				this.billings.remove(billing);
			}
		}
		updateViewVisibility();
	}

	private void switchScreenFragment(BaseActivity.BaseFragment targetFragment, String currentFragment) {
		FragmentManager myFragmentManage = getFragmentManager();
		// Hides the other screen fragment, records the hide on the back stack so Back restores it,
		// and shows the target. An unknown tag does nothing.
		switch (currentFragment) {
			case "NEW_SCREEN_FRAGMENT":
				Fragment fragmentDelete = myFragmentManage.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
				FragmentTransaction myFragmentTransaction = myFragmentManage.beginTransaction(); //开启事物
				myFragmentTransaction.hide(fragmentDelete);
				myFragmentTransaction.addToBackStack("hide_new_screen_fragment");
				myFragmentTransaction.show(targetFragment);
				myFragmentTransaction.commit();
				break;
			case "NEW_SCREEN_FRAGMENT_COLON":
				Fragment fragment = myFragmentManage.findFragmentByTag("NEW_SCREEN_FRAGMENT");
				myFragmentTransaction = myFragmentManage.beginTransaction(); //开启事物
				myFragmentTransaction.hide(fragment);
				myFragmentTransaction.addToBackStack("hide_new_screen_fragment");
				myFragmentTransaction.show(targetFragment);
				myFragmentTransaction.commit();
				break;
			default:
				break;
		}
	}
}
