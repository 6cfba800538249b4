package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Billing screen that keeps sale lines (type 1) in addBillings and return lines (type 41) in
 * returnBillings, and shows them together in one cart.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {
	public DrawerLayout mDrawerLayout;  //侧滑布局
	private List<Billing> billingList;
	private boolean isDrawerOpened;
	private String goodsCategoryLevels;
	private List<Record> records;
	private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
	private NewScreenFragmentEdit editScreenFragment;
	private NewScreenFragmentColon colonScreenFragment;
	private boolean isKeyboardShown;
	private boolean isBigEnabled;
	private boolean isInitialized;
	private Customer customer;
	private BigDecimal defaultDiscountRate = new BigDecimal(100);
	private OrderButton orderTypeButton;
	private int orderType;//单据类型，1 或 41
	private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
	private NumberKeyboardManager numberKeyboardManager;
	private int priceType = 0;
	private List<GoodsStockAvailablePeriod> availablePeriods;
	private String fixedWarehouse;
	private String deliveryWarehouse;
	public CommonAdapter<GoodsVo> mBillingAdapter;
	private boolean allowNegativeInventory;
	private boolean allowSaleNegativeInventory;
	private boolean editLocked;
	private OrderVo addOrder;
	private OrderVo returnOrder;
	private List<Billing> addBillings;
	private List<Billing> returnBillings;
	private EditStatusManager editStatusManager;
	private LoadErrorViewManager loadErrorViewManager;
	private boolean isMixUpdate;
	private NewShoppingCartAdapter shoppingCartAdapter;
	private TextView selectedTab;
	private boolean availablePeriodCheckDisabled = false;
	private boolean useBillingType = false;
	private boolean deliveryWarehouseLocked = false;

	@Override
	public void onClick(View view) {
		// While editLocked is set, every click is ignored, and any open edit is left as it is.
		if (editLocked) {
			return;
		}
		// Any edit in progress is cancelled before the click is acted on, so a half-typed value
		// never carries into the new view.
		editStatusManager.cancelEdit();
		switch (view.getId()) {
			case R.id.tv_all:
			case R.id.tv_in_stock:
			case R.id.tv_usually_orders:
			case R.id.tv_promotion:
				// Unselect the previous tab and select the tab that was clicked.
				// 取消选择的标签并选择被点击的标签。
				selectTab(selectedTab);
				exitCartMode();
				updateCartIcon();
				onGoodsTabClicked((TextView) view);
				break;
			case R.id.tv_yet_record://已点记录
				if (records.size() > 0) {
					onTabClicked();
				} else {
					ToastUtils.showShort(R.string.toast_no_yet_record);
				}
				break;
			case R.id.layout_cart:
				// A null list and an empty list count the same here, so the cart opens only when
				// at least one sale or return line exists.
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				unselectTab(selectedTab);
				startCart(1);
				// From here on, the cart adapter holds the lines. The temporary and finish buttons
				// rebuild both lists from it, and the discount keyboard stays closed.
				useBillingType = true;
				updateCartIcon();

				break;
			case R.id.txt_discount:
				if (!useBillingType) {
					showDiscountKeyboard();
				}
				break;
			case R.id.iv_scan:
				cameraPermissions();
				break;
			case R.id.tv_temporary://暂存购物车
				if (useBillingType) {
					// Cart items are split back by commonType: 1 goes to sales and 41 goes to
					// returns. An item of any other type is dropped from both lists.
					List<Billing> cartBills = shoppingCartAdapter.getItems();
					if (cartBills != null && cartBills.size() > 0) {
						addBillings.clear();
						returnBillings.clear();
						for (Billing b : cartBills) {
							switch (b.getCommonType()) {
								case 1:
									addBillings.add(b);
									break;
								case 41:
									returnBillings.add(b);
									break;
							}
						}
					} else {
						// An empty cart clears both lists, so the check below then shows the
						// "please add goods" toast.
						addBillings.clear();
						returnBillings.clear();
					}
				}
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				// Totals are recalculated from the rebuilt lists before the order is saved as
				// temporary.
				calculateTotal();//暂存单
				temporaryOrder(true);
				break;
			case R.id.txt_title_small:
			case R.id.txt_title:
				// The warehouse can be switched only when not updating a mixed order, and only
				// when fixedWarehouse has a value. Otherwise the click does nothing.
				if (!isMixUpdate) {
					if (StringUtils.isNotEmpty(fixedWarehouse)) {//如果固定仓库有值
						if ((CollectionUtils.isNotEmpty(addBillings) || CollectionUtils.isNotEmpty(returnBillings))) {//如果有商品
							// When lines exist, the switch needs confirming, and confirming drops
							// every sale and return line. Cancelling changes nothing.
							DialogUtils.showDialog(this, R.string.tips,
									R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (CollectionUtils.isNotEmpty(addBillings)) {
												addBillings.clear();
											}
											if (CollectionUtils.isNotEmpty(returnBillings)) {
												returnBillings.clear();
											}
											calculateTotal();
											if (useBillingType&&shoppingCartAdapter != null) {
												shoppingCartAdapter.notifyDataSetChanged(null);
											}
											// Each switch flips deliveryWarehouseLocked. When
											// locked, both orders use fixedWarehouse as truck
											// sales. When unlocked, they go back to
											// deliveryWarehouse and the customer's own truck-sale
											// flag.
											if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
												deliveryWarehouseLocked = true;
											} else {
												deliveryWarehouseLocked = false;
											}
											if (BooleanUtils.isTrue(deliveryWarehouseLocked)) {
												if (addOrder != null) {
													addOrder.setDeliveryWarehouse(fixedWarehouse);
													addOrder.setIsTruckSale(true);
												}
												if (returnOrder != null) {
													returnOrder.setDeliveryWarehouse(fixedWarehouse);
													returnOrder.setIsTruckSale(true);
												}
											} else {
												if (addOrder != null) {
													addOrder.setIsTruckSale(customer.getIsTruckSale());
													addOrder.setDeliveryWarehouse(deliveryWarehouse);
												}
												if (returnOrder != null) {
													returnOrder.setIsTruckSale(customer.getIsTruckSale());
													returnOrder.setDeliveryWarehouse(deliveryWarehouse);
												}
											}
											// The goods list is reloaded from page 0 so stock
											// reflects the warehouse now in use.
											showLoading();
											loadingData(0);
											setShowDeliveryWarehouse();
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
						} else {
							if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
								deliveryWarehouseLocked = true;
							} else {
								deliveryWarehouseLocked = false;
							}
							if (BooleanUtils.isTrue(deliveryWarehouseLocked)) {
								if (addOrder != null) {
									addOrder.setDeliveryWarehouse(fixedWarehouse);
									addOrder.setIsTruckSale(true);
								}
								if (returnOrder != null) {
									returnOrder.setDeliveryWarehouse(fixedWarehouse);
									returnOrder.setIsTruckSale(true);
								}
							} else {
								if (addOrder != null) {
									addOrder.setIsTruckSale(customer.getIsTruckSale());
									addOrder.setDeliveryWarehouse(deliveryWarehouse);
								}
								if (returnOrder != null) {
									returnOrder.setIsTruckSale(customer.getIsTruckSale());
									returnOrder.setDeliveryWarehouse(deliveryWarehouse);
								}
							}
							showLoading();
							loadingData(0);
							setShowDeliveryWarehouse();//显示仓库
						}
					}
				} else {
					ToastUtils.showLong("修改订单时，不能切换发货仓库");

				}
				break;
			case R.id.btn_classify:
				loadErrorViewManager.hide();
				exitCartMode();
				// Only the lines of the current order type are read. For a type other than 1 or 41
				// the list stays empty.
				List<Billing> onlyList = new ArrayList<Billing>();
				switch (orderType) {
					case 1:
						onlyList = addBillings;
						break;
					case 41:
						onlyList = returnBillings;
						break;
				}
				// Despite the variable name, this collects goods names, skipping empty ones.
				List<String> goodsCodes = new ArrayList<>();
				for (Billing b : onlyList) {
					if (StringUtils.isNotEmpty(b.getGoodsName())) {
						goodsCodes.add(b.getGoodsName());
					}
				}
				List<Billing> isMixList = new ArrayList<>();
				if (billingList != null) {
					isMixList.addAll(addBillings);
				}
				if (returnBillings != null) {
					isMixList.addAll(returnBillings);
				}
				// A switch on a null String throws, so goodsCategoryLevels must be set before this
				// click. With "0" the edit filter opens, and with "1" the colon filter opens. Any
				// other value opens the drawer with no filter set up.
				switch (goodsCategoryLevels) {
					case "0":
						switchFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
						// The sort is reset on every open to code ascending, then creation date
						// ascending.
						sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
						//编辑的筛选
						editScreenFragment.setParameters(customer.getId(), deliveryWarehouse, sortOrders,
								this.addOrder, this.returnOrder, orderGoodsQtys, goodsCodes, isMixList, records, isTrucSale(),
								153, orderType, customer, allowNegativeInventory, allowSaleNegativeInventory,
								defaultDiscountRate, orderType == 2, availablePeriodCheckDisabled,
								"isMixBilling", false);

						editScreenFragment.execute();
						editScreenFragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {

							@Override
							public void returnScreenResult(List data) {
								// A non-null empty result is still applied, which empties the
								// goods list.
								if (data != null) {//商品的筛选
									switchGoodsSelectType();
									mBillingAdapter.notifyDataSetChanged(data);
								}
							}

							@Override
							public void returnSpecialList(List arrAddDtls, List arrSaleReturnDtls) {
								// The filter hands back complete lists, so both lists are
								// replaced, not merged. The cart opens only if something is left.
								addBillings.clear();
								if (arrAddDtls != null && arrAddDtls.size() > 0) {
									addBillings.addAll(arrAddDtls);
								}
								returnBillings.clear();
								if (arrSaleReturnDtls != null && arrSaleReturnDtls.size() > 0) {
									returnBillings.addAll(arrSaleReturnDtls);
								}
								//检查购物车中是否有商品
								if (addBillings.size() > 0 || returnBillings.size() > 0) {
									startCart(orderType);
								}
								calculateTotal();
								mBillingAdapter.notifyDataSetChanged();
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

							@Override
							public void returnIsClick(boolean isClick) {

							}

							@Override
							public void returnIsUnite(boolean isUnite) {

							}

							@Override
							public void returnBackClick() {
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

						});
						break;
					case "1":
						switchFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
						colonScreenFragment.initParameter(orderType, this.addOrder, this.returnOrder, orderGoodsQtys, 153, isTrucSale(),
								isKeyboardShown, isBigEnabled, orderType == 2, allowSaleNegativeInventory, allowNegativeInventory,
								availablePeriodCheckDisabled, deliveryWarehouseLocked, fixedWarehouse, availablePeriods, records, priceType, isMixList, numberKeyboardManager, customer, defaultDiscountRate, "isMixBilling", false);
						colonScreenFragment.execute();
						colonScreenFragment.setCallback(new NewScreenFragmentColon.Callback() {
							@Override
							public void callback(List data) {
								// Unlike the edit filter, an empty result is ignored here, and the
								// current goods list stays.
								if (data != null && data.size() > 0) {//冒号的筛选
									switchGoodsSelectType();
									mBillingAdapter.notifyDataSetChanged(data);
								}
							}

							@Override
							public void returnSpecialList(List arrAddDtls, List arrSaleReturnDtls) {
								addBillings.clear();
								if (arrAddDtls != null && arrAddDtls.size() > 0) {
									addBillings.addAll(arrAddDtls);
								}
								returnBillings.clear();
								if (arrSaleReturnDtls != null && arrSaleReturnDtls.size() > 0) {
									returnBillings.addAll(arrSaleReturnDtls);
								}
								//检查购物车中是否有商品
								if (addBillings.size() > 0 || returnBillings.size() > 0) {
									startCart(orderType);
								}
								calculateTotal();
								mBillingAdapter.notifyDataSetChanged();
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

							@Override
							public void returnIsClick(boolean isClick) {

							}

							@Override
							public void returnIsUnite(boolean isUnite) {

							}

							@Override
							public void returnBackClick() {
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}
						});
						break;
				}
				// isDrawerOpened is set alongside every open and close of the right drawer, and
				// must stay in step with it.
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				isDrawerOpened = true;
				break;
			case R.id.ob_select_order_type:
				exitCartMode();
				updateCartIcon();
				selectTab(selectedTab);
				// The type is toggled, and the button text and colour follow it: green for 1, red
				// for 41.
				orderType = NewBillingActivityUtil.setBillingOrderType(orderType);
				orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
				switch (orderType) {
					case 1:
						orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
						break;
					case 41:
						orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
						break;
				}
				loadingData(0);
				break;
			case R.id.tv_finish:
				if (useBillingType) {
					List<Billing> cartBills = shoppingCartAdapter.getItems();
					if (cartBills != null && cartBills.size() > 0) {
						addBillings.clear();
						returnBillings.clear();
						for (Billing b : cartBills) {
							switch (b.getCommonType()) {
								case 1:
									addBillings.add(b);
									break;
								case 41:
									returnBillings.add(b);
									break;
							}
						}
					} else {
						addBillings.clear();
						returnBillings.clear();
					}
				}
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				//验证单价等
				if (addBillings != null && addBillings.size() > 0) {
					for (Billing me : addBillings) {
						if (me.haveOrderDtl()) {
							if (me.getOrderDtlBig() != null && !NumberUtils.isNotZero(me.getBigSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlBig().getGoodsName() + "】 整件销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							} else if (me.getOrderDtlCenter() != null && !NumberUtils.isNotZero(me.getCenterSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlCenter().getGoodsName() + "】 中包装销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							} else if (me.getOrderDtlSmall() != null && !NumberUtils.isNotZero(me.getSmallSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlSmall().getGoodsName() + "】 基本销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							}
						}
					}
				}
				// Totals must be current before the credit check reads them.
				calculateTotal();//1.计算合计 2 提交判断
				checkCreditAndSubmit();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_billing);
		isKeyboardShown = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
		isBigEnabled = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
		isInitialized = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
		priceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
		availablePeriodCheckDisabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);//是否自动修改商品数量
		// Data is set up before the views that read it. The loads below start only once both are
		// ready.
		initData();
		initView();
		showLoading(R.string.loading_select_type);
		loadGoodsSelectType();
		loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
		loadSettings();
	}

	public void refreshRecordAdapter() {
		List<GoodsVo> list = new ArrayList<>();
		GoodsVo model = new GoodsVo();
		// Only the count matters to the adapter: 3 records give 3 entries, all the same empty
		// GoodsVo.
		for (int i = 0; i < records.size(); i++) {
			list.add(model);
		}
		mBillingAdapter.notifyDataSetChanged(list);
	}

}
