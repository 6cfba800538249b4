/*
 * Shows and edits the user's personal settings, split between local shared preferences and a
 * settings map loaded from the server. On create it fills the views from preferences, then loads
 * the server map. When that load succeeds, its callback fills the warehouse labels and
 * goods-quantity lists and starts two warehouse-list loads, whose names become picker options.
 * Each picker is a separate activity started for a result; onActivityResult writes the choice back
 * to a label or field. Most checkbox rows persist as soon as they are tapped, while warehouse,
 * goods-quantity, goods-select and auto-fill choices reach the server only when the user saves,
 * which finishes the screen on success.
 */
package ue.ykx.me.personalsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserSettingAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.BillingNumTipsActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.OrderUtils.OrderGoodsQty;
import ue.ykx.util.ToastUtils;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Its text, not a separate field, is what save sends back as the truckSaleWarehouse value.
	 */
	private TextView txtCarSalesWarehouse;// 车销仓库
	private TextView txtReturnDefaultWarehouse;// 退货默认仓库
	/**
	 * Shows one entry of autoGoodsSelectTypeOptions; the matching position is kept in
	 * autoGoodsSelectTypeIndex.
	 */
	private TextView txtAutoGoodsSelectType;

	/**
	 * Picker options built from carSalesWarehouseNames by settingSelector; the temporary-warehouse
	 * picker reuses them behind a leading 暂无 entry.
	 */
	private ArrayList<SelectorObject> carSalesWarehouseSelectors;
	/**
	 * Raw names from the warehouse load that passes true; null until that load succeeds.
	 */
	private ArrayList<String> carSalesWarehouseNames;
	// 从服务器拿到的个人设置集合
	private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings;
	/**
	 * Each of these four is taken from the loaded map and stays null when its code is absent. On
	 * save, the warehouse settings then get an empty object, while a missing goods-quantity
	 * setting is simply not sent.
	 */
	private EnterpriseUserSetting truckSaleWarehouseSetting; // 车销仓库
	private EnterpriseUserSetting returnDefaultWarehouseSetting;// 默认退货仓库
	private EnterpriseUserSetting truckSaleGoodsQtySetting;
	private EnterpriseUserSetting nonTruckSaleGoodsQtySetting;

	// 车销客户
	private ArrayList<String> carSalesCustomers;
	// 普通客户
	private ArrayList<String> ordinaryCustomers;
	// 商品选择方式 历史 在库 全部
	private GoodsSelectType[] goodsSelectTypes;
	// 移库自动填充商品方式
	private ArrayList<SelectorObject> autoGoodsSelectors;
	// 搜索延时时间 0.3秒 0.6秒 0.9秒 1.2秒
	private ArrayList<SelectorObject> delayedTimeSelectors;
	// 整单金额 整件单价 基本单价
	private ArrayList<SelectorObject> priceTypeSelectors;

	// 当前正在操作的是哪个Selector
	private SelectorObject currentSelector;

	/**
	 * Holds the download interval as typed text, saved under time_date; 30 is shown when nothing
	 * is stored.
	 */
	private EditText etAutomaticDownloadTime;

	private EnterpriseUserSetting temporaryWarehouseSetting;// 暂存仓库
	private TextView txtTemporaryDeliveryWarehouse;// 暂存仓库
	/**
	 * Copy of the temporary warehouse label taken during save and written to the
	 * temporary_delivery_warehouse preference.
	 */
	private String temporaryDeliveryWarehouse = "";
	private EditText etTemporaryCommodity;// 订单缓存数量
	/**
	 * Position in autoGoodsSelectTypeOptions, 0 to 2. It is read from the server string, replaced
	 * by the picker's index extra, and sent back as the moveAutoGoodsSelectType value.
	 */
	private int autoGoodsSelectTypeIndex = 0;
	private TextView tvTemporaryDeliveryWarehouseName;// 暂存仓库

	/**
	 * Static, but rebuilt from string resources in every initView; the load callback and onClick
	 * index into it, so initView must run first.
	 */
	private static String[] autoGoodsSelectTypeOptions;
	private String[] delayedTimeOptions;
	private String[] priceTypeOptions;
	private TextView txtDelayedTime;
	private TextView txtPriceShowType;
	private static String[] goodsFormatOptions;

	/**
	 * Each checkbox is an ImageView that swaps between the checked and unchecked mipmaps; the
	 * matching boolean field holds the real state.
	 */
	private ImageView goodsInfoCheckBox;
	private ImageView showFormatCheckBox;
	private ImageView firstShowCodeCheckBox;
	private ImageView showImageCheckBox;
	private ImageView pricePriorityCheckBox;
	private ImageView billingQuantityChangeCheckBox;
	private ImageView bigNumPrintCheckBox;
	private ImageView newBillingCheckBox;
	private ImageView zeroInventoryCheckBox;

	private boolean billingGoodsQuantityChange = false;
	/**
	 * Unlike the other flags, this one is written to preferences only after a successful server
	 * save, not when its row is tapped.
	 */
	private boolean printGoodsInfo = true;// true：车销可以打印商品信息
	private boolean showGoodsFormat;// true：显示商品规格
	private boolean firstShowGoodsCode;// true：显示商品条码
	private boolean pricePriority = true;// true：优先实时下载单价
	private boolean showGoodsImage = true;// true：显示商品图片

	private boolean defaultBigNumPrint = true;// true：大写金额:默认打印
	private boolean useNewBillingWay;
	private boolean classificationChooseZeroInventory = true;// true:勾选分类选
														// 商品中--选择零库存

	private int spareIndex = 0;
	private int unusedIndex = 0;
	private int spareCount = 0;

	/**
	 * Built from returnWarehouseNames; the return picker prepends a 暂无 entry to it.
	 */
	private ArrayList<SelectorObject> returnWarehouseSelectors;
	private ArrayList<String> returnWarehouseNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		// initView must run before the load, because the load callback writes into the views and
		// indexes the option array that initView creates.
		initView();
		loadNewCarSalesWarehouse();
	}

	/**
	 * Reverses getGoodsQtyResId by comparing against the localized strings. Both the this_car and
	 * this_qty labels give this_car, so either customer kind's label round-trips. Any other text,
	 * including the 'no' label, gives null, and the caller adds that null to the list it saves.
	 */
	private OrderGoodsQty toOrderGoodsQty(String goodsQtyName) {
		if (goodsQtyName.equals(getString(R.string.previous_sale))) {
			return OrderGoodsQty.previous_sale;
		} else if (goodsQtyName.equals(getString(R.string.previous_qty))) {
			return OrderGoodsQty.previous_qty;
		} else if (goodsQtyName.equals(getString(R.string.this_order_stock))) {
			return OrderGoodsQty.order_stock;
		} else if (goodsQtyName.equals(getString(R.string.this_car))
				|| goodsQtyName.equals(getString(R.string.this_qty))) {
			return OrderGoodsQty.this_car;
		} else {
			return null;
		}
	}

	/**
	 * Turns an enum back into its display string. this_car is shown as this_qty for non-truck
	 * customers and as this_car for truck customers. A null value, or this_car with any other
	 * code, falls through to the 'no' string.
	 */
	private int getGoodsQtyResId(OrderGoodsQty goodsQty,
			EnterpriseUserSetting.Code code) {
		if (goodsQty == null) {
			return R.string.no;
		}

		switch (goodsQty) {
		case previous_sale:
			return R.string.previous_sale;
		case previous_qty:
			return R.string.previous_qty;
		case order_stock:
			return R.string.this_order_stock;
		case this_car:
			if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
				return R.string.this_qty;
			} else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
				return R.string.this_car;
			}
		}
		return R.string.no;
	}

	// 填充数据到CommonSelectorActivity
	private void startSelector(int titleResId, String currentValue,
			ArrayList<SelectorObject> list, int requestCode, int type) {
		// Every caller passes the same number as type and request code. The picker answers with a
		// 'name' extra, and for request 75 also an 'index' extra, read in onActivityResult.
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", titleResId);
		intent.putExtra("name", currentValue);
		intent.putExtra("selector", list);
		this.startActivityForResult(intent, requestCode);
	}

	private void addGoodsQtyNames(OrderGoodsQty[] goodsQtys,
			EnterpriseUserSetting.Code code) {
		// Appends to a list and never replaces it. Both lists must already exist, which the load
		// callback ensures by creating them just before its loop. A null array adds nothing, and a
		// null element adds the 'no' string.
		if (goodsQtys == null) {
			return;
		}
		for (int j = 0, k = goodsQtys.length; j < k; j++) {
			if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
				carSalesCustomers.add(getString(getGoodsQtyResId(goodsQtys[j],
						code)));// 拿到车销客户要下单的商品数量
			} else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
				ordinaryCustomers.add(getString(getGoodsQtyResId(goodsQtys[j],
						code)));// 拿到普通客户要下单的商品数量
			}
		}
	}

	// 初始化控件的Onclick属性
	private void initClick() {
		// Every row is routed to onClick, which switches on the view id; a row listed here with no
		// case there, such as tr_automatic_download_time, does nothing when tapped.
		setViewClickListener(R.id.iv_save, this);
		setViewClickListener(R.id.tr_car_sales_warehouse, this);
		setViewClickListener(R.id.tr_temporary_delivery_warehouse, this);
		setViewClickListener(R.id.tr_billing_num_tips, this);// 下单商品展示

		setViewClickListener(R.id.tr_select_goods_way, this);// 选择商品方式
		setViewClickListener(R.id.tr_move_auto_goods_select_type, this);// 填充商品方式
		setViewClickListener(R.id.tr_car_sales_goods_inifo, this);// 车销时打印商品信息
		setViewClickListener(R.id.tr_show_format, this);// 显示规格
		setViewClickListener(R.id.tr_is_first_show_code, this);// 优先显示商品条码
		setViewClickListener(R.id.tr_show_image, this);// 显示商品图片
		setViewClickListener(R.id.tr_price_priority, this);// 优先拉取最新商品单价
		setViewClickListener(R.id.tr_search_delayed_time, this);// 搜索延时时间
		setViewClickListener(R.id.tr_set_order_price_show_type, this);// 整单金额
		setViewClickListener(R.id.tr_billing_goods_quantity_change, this);// 统计商品数量改变时提示

		setViewClickListener(R.id.tr_is_default_big_num_print, this);// 大写金额：默认打印
		setViewClickListener(R.id.tr_use_new_billing_way, this);// 检查订单商品是否全检
		setViewClickListener(R.id.tr_classification_to_choose_goods_zero_inventory, this);// 勾选分类选商品中--选择零库存
		setViewClickListener(R.id.tr_automatic_download_time, this);// 订单自动下载时间
		setViewClickListener(R.id.tr_return_default_warehouse, this);

	}

	// 初始化控件属性
	private void initView() {
		setTitle(R.string.personal_setting);
		showBackKey();
		initClick();

		// The save button is the only path that sends settings to the server.
		findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		txtCarSalesWarehouse = (TextView) findViewById(R.id.txt_car_sales_warehouse);// 车销仓库
		txtTemporaryDeliveryWarehouse = (TextView) findViewById(R.id.txt_temporary_delivery_warehouse);
		tvTemporaryDeliveryWarehouseName = (TextView) findViewById(R.id.tv_temporary_delivery_warehouse_name);
		txtReturnDefaultWarehouse = (TextView) findViewById(R.id.txt_return_default_warehouse);

		etTemporaryCommodity = (EditText) findViewById(R.id.et_temporary_commodity);// 订单暂存商品数量
		// Stored as text. An empty or missing value falls back to 20, which passes the save check
		// of at least 5.
		String temporaryCommodity = SharedPreferencesUtils.getString(this,
				"user", "temporary_commodity", "");
		if (StringUtils.isNotEmpty(temporaryCommodity)) {
			etTemporaryCommodity.setText(temporaryCommodity);
		} else {
			etTemporaryCommodity.setText("20");
		}
		// 订单自动下载时间
		String timeDate = SharedPreferencesUtils.getString(this,
				"user", "time_date", "");
		etAutomaticDownloadTime = (EditText) findViewById(R.id.et_automatic_download_time);
		if (StringUtils.isNotEmpty(timeDate)) {

			etAutomaticDownloadTime.setText(timeDate);
		} else {
			etAutomaticDownloadTime.setText("30");
		}

		// Checks each edit of the download interval; it warns and clears, but never clamps the
		// number.
		etAutomaticDownloadTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//取开头位置为0，并把他换为空
				if ( etAutomaticDownloadTime.getText().toString().matches("^0")){
					etAutomaticDownloadTime.setText("");
				}

				//设置上限时间为90分钟
				double timeData= NumberUtils.toDouble(etAutomaticDownloadTime.getText().toString());
				// Above 90 it only warns: 120, for example, shows the toast and is still stored as
				// typed on save.
				if ( timeData>90){

					 ToastUtils.showLong("订单自动下载时间设置过大可能会导致：\n" +
							 "1.app登陆同步数据时间过长\n" +
							 "2.占用大量手机存储空间\n");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// A non-empty last warehouse switches this label to the promotion wording; the same value
		// blocks saving when it equals the truck-sale warehouse.
		if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			tvTemporaryDeliveryWarehouseName.setText(R.string.temporary_promotion_warehouse);
		} else {
			tvTemporaryDeliveryWarehouseName.setText(R.string.temporary_car_sales_warehouse);
		}
		txtAutoGoodsSelectType = (TextView) findViewById(R.id.txt_move_auto_goods_select_type);
		initDelayedTime(); // 搜索延迟时间控件属性
		initPriceShowType(); // 整单金额控件属性

		// Positions matter: the index into this array is the value stored on the server, so the
		// 'no' option is 0.
		autoGoodsSelectTypeOptions = new String[]{getString(R.string.no),
				getString(R.string.previous_sale_goods), getString(R.string.negative_inventory_fill_goods)};
		goodsFormatOptions = new String[]{
				getString(R.string.show_the_goods_format),
				getString(R.string.hide_the_goods_format)};
		//车销是否打印商品信息
		goodsInfoCheckBox = (ImageView) findViewById(R.id.iv_car_sales_goods_info);
		// Each checkbox below reads its flag with its own default, then picks the matching image.
		// The preference keys here must match the ones onClick and the save callback write.
		printGoodsInfo = SharedPreferencesUtils.getBoolean(this, "user",
				"is_print_goods_info", true);
		if (printGoodsInfo) {
			goodsInfoCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			goodsInfoCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//选择显示规格
		showFormatCheckBox = (ImageView) findViewById(R.id.iv_select_show_format);
		showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user",
				"is_show_the_goods_format", false);
		if (showGoodsFormat) {
			showFormatCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			showFormatCheckBox
					.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//优先显示商品码
		firstShowCodeCheckBox = (ImageView) findViewById(R.id.iv_is_first_show_code);
		firstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user",
				"is_first_show_goods_code", false);// true：优先显示商品条码
		if (firstShowGoodsCode) {
			firstShowCodeCheckBox
					.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			firstShowCodeCheckBox
					.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//选择显示商品图片
		showImageCheckBox = (ImageView) findViewById(R.id.iv_select_show_image);
		showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user",
				"is_show_the_goods_image", true);
		if (showGoodsImage) {
			showImageCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			showImageCheckBox
					.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//优先拉取最新商品单价
		pricePriorityCheckBox = (ImageView) findViewById(R.id.iv_is_on_line);
		pricePriority = SharedPreferencesUtils.getBoolean(this, "user",
				"price_priority_type", true);
		if (pricePriority) {
			pricePriorityCheckBox
					.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			pricePriorityCheckBox
					.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//选中时，商品数量改变后再打印指定份数
		billingQuantityChangeCheckBox = (ImageView) findViewById(R.id.iv_billing_goods_quantity_change);
		billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(this, "user",
				"billing_goods_quantity_change", false);
		if (billingGoodsQuantityChange) {
			billingQuantityChangeCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			billingQuantityChangeCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//大写金额：默认打印
		bigNumPrintCheckBox = (ImageView) findViewById(R.id.iv_is_default_big_num_print);
		defaultBigNumPrint = SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true);
		if (defaultBigNumPrint) {
			bigNumPrintCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			bigNumPrintCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
		}

		//检查订单商品是否全检
		newBillingCheckBox = (ImageView) findViewById(R.id.iv_use_new_billing);
		useNewBillingWay = SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false);
		if (useNewBillingWay) {
			newBillingCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			newBillingCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		
		//商品分类品中选择零库存
		zeroInventoryCheckBox = (ImageView) findViewById(R.id.iv_classification_choose_zero_inventory);
		classificationChooseZeroInventory = SharedPreferencesUtils.getBoolean(this, "user", "isClassificationChoose", true);
		if (classificationChooseZeroInventory) {
			zeroInventoryCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
		} else {
			zeroInventoryCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
		}
		//隐藏暂存仓库
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
				&& PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			findViewById(R.id.tr_temporary_delivery_warehouse).setVisibility(View.GONE);		
		}
	}

	private void initPriceShowType() {
		// onActivityResult stores position 0 as 11 and position 1 as 22.
		priceTypeOptions = new String[]{"整件单价", "基本单价"};
		txtPriceShowType = (TextView) findViewById(R.id.txt_set_order_price_show_type);
		// The default of 11 shows 整件单价. A stored value other than 11 or 22 leaves the label as
		// laid out.
		int orderGoodsPriceType = SharedPreferencesUtils.getInt(this,
				"set_order_goods_price_type",
				"set_order_goods_price_type_select",
				11);
		switch (orderGoodsPriceType) {
		case 11:
			txtPriceShowType.setText(priceTypeOptions[0]);// 整件单价
			break;
		case 22:
			txtPriceShowType.setText(priceTypeOptions[1]);// 基本单价
			break;
		default:
			break;
		}
	}

	private void initDelayedTime() {
		txtDelayedTime = (TextView) findViewById(R.id.txt_delayed_time);
		// Stored in milliseconds; the default 900 shows 0.9秒. Any other stored number leaves
		// delayedTimeResult null, so the label shows no text.
		int delayedTimeSelect = SharedPreferencesUtils.getInt(this,
				"delayed_time", "delayed_time_select",
				900);
		String delayedTimeResult = null;
		switch (delayedTimeSelect) {
		case 300:
			delayedTimeResult = "0.3秒";
			break;
		case 600:
			delayedTimeResult = "0.6秒";
			break;
		case 900:
			delayedTimeResult = "0.9秒";
			break;
		case 1200:
			delayedTimeResult = "1.2秒";
			break;
		default:
			break;
		}
		txtDelayedTime.setText(delayedTimeResult);// 0.9秒
		// This order, shortest first, is the order shown in the picker; onActivityResult maps the
		// choice by name, not by position.
		delayedTimeOptions = new String[]{"0.3秒", "0.6秒", "0.9秒", "1.2秒"};
	}

	/**
	 * Started only from the settings-load callback. On success it replaces carSalesWarehouseNames
	 * (empty when the server returns none) and rebuilds the pickers; on failure the old names
	 * stay.
	 */
	public void loadCarSalesWarehouse() {
		LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this,
				true);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
			@Override
			public void action(LoadWarehouseListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					List<String> list = result.getWarehouses();
					carSalesWarehouseNames = new ArrayList<String>();
					if (CollectionUtils.isNotEmpty(list)) {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							carSalesWarehouseNames.add(list.get(i));
						}
					}
					// settingSelector also rebuilds the return list, so whichever of the two
					// warehouse loads finishes last leaves both option lists current.
					settingSelector();
					break;
				default:
					AsyncTaskUtils.handleMessage(PersonalSettingActivity.this,
							result,
							6);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * Loads the server settings map that save later changes and sends back whole. The two
	 * warehouse loads start only after this load succeeds with a non-empty map.
	 */
	public void loadNewCarSalesWarehouse() {// 拿到仓库之类的个人信息
		if (PrincipalUtils.isLoginAuthorizationIn(this,
				LoginAuthorization.mgmtApp)) {
		}
		LoadEnterpriseUserSettingListAsyncTask task = new LoadEnterpriseUserSettingListAsyncTask(
				this,
				4);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingListAsyncTaskResult>() {
			@Override
			public void action(LoadEnterpriseUserSettingListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					// Kept as shared state; updateEnterpriseUserSetting puts its edited entries
					// into this same map object.
					enterpriseUserSettings = result.getEnterpriseUserSettings();

					if (enterpriseUserSettings == null
							|| enterpriseUserSettings.size() <= 0) {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								PersonalSettingActivity.this, result,
								R.string.no_data));// 拿不到数据
					} else {
						// Fresh lists on every load, so addGoodsQtyNames appends only this load's
						// entries.
						carSalesCustomers = new ArrayList<String>();
						ordinaryCustomers = new ArrayList<String>();
						for (EnterpriseUserSetting.Code code : enterpriseUserSettings
								.keySet()) {
							if (code == EnterpriseUserSetting.Code.truckSaleWarehouse) {
								txtCarSalesWarehouse
										.setText(enterpriseUserSettings.get(
												code).getValue());// 个人信息里的车销仓库
								truckSaleWarehouseSetting = enterpriseUserSettings
										.get(code);

							} else if (code == EnterpriseUserSetting.Code.temporaryWarehouse) {
								txtTemporaryDeliveryWarehouse
										.setText(enterpriseUserSettings.get(
												code).getValue());// 个人信息里的暂存仓库
								temporaryWarehouseSetting = enterpriseUserSettings
										.get(code);
							} else if (code == EnterpriseUserSetting.Code.moveAutoGoodsSelectType) {
								String value = enterpriseUserSettings.get(code)
										.getValue();
								if (StringUtils.isNotEmpty(value)
										&& !"".equals(value.trim())) {
									// An empty or blank value means index 0; otherwise the number
									// picks the label, so '2' shows the third option.
									autoGoodsSelectTypeIndex = Integer
											.parseInt(value);
								} else {
									autoGoodsSelectTypeIndex = 0;
								}
								txtAutoGoodsSelectType
										.setText(autoGoodsSelectTypeOptions[autoGoodsSelectTypeIndex]);
							} else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale
									|| code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
								// The tips row stays hidden unless at least one of the two
								// goods-quantity codes is present.
								findViewById(R.id.tr_billing_num_tips)
										.setVisibility(View.VISIBLE);
								if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
									truckSaleGoodsQtySetting = enterpriseUserSettings
											.get(code);
									OrderGoodsQty[] goodsQtys = enterpriseUserSettings
											.get(code).getEnumsValue(
													OrderGoodsQty.class);
									addGoodsQtyNames(
											goodsQtys,
											EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
								}
								if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
									nonTruckSaleGoodsQtySetting = enterpriseUserSettings
											.get(code);
									OrderGoodsQty[] goodsQtys = enterpriseUserSettings
											.get(code).getEnumsValue(
													OrderGoodsQty.class);
									addGoodsQtyNames(
											goodsQtys,
											EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
								}
							} else if (code == EnterpriseUserSetting.Code.orderGoodsSelectType) {
								// The select-way row is likewise shown only when its code is
								// present; without it, goodsSelectTypes stays null until the
								// picker returns.
								findViewById(R.id.tr_select_goods_way)
										.setVisibility(View.VISIBLE);
								goodsSelectTypes = enterpriseUserSettings.get(
										EnterpriseUserSetting.Code.orderGoodsSelectType)
										.getEnumsValue(GoodsSelectType.class);
							} else if (code == EnterpriseUserSetting.Code.defaultReturnWarehouse) {
								if (enterpriseUserSettings.get(code) != null) {
									txtReturnDefaultWarehouse
											.setText(enterpriseUserSettings
													.get(code).getValue());// 获取退货默认仓库
									returnDefaultWarehouseSetting = enterpriseUserSettings
											.get(code);
								}
							}
						}
						// Warehouse lists load only after a non-empty map; on an empty map the
						// warehouse pickers get no options.
						loadCarSalesWarehouse();
						loadReturnDefaultWarehouse(); // 拿到车销仓库退货仓库的集合
					}
					// Also runs on an empty map, where no names are loaded yet and it changes
					// nothing.
					settingSelector();
					break;
				default:
					AsyncTaskUtils.handleMessage(PersonalSettingActivity.this,
							result,
							6);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * Same flow as loadCarSalesWarehouse, but it passes null as the second argument and fills
	 * returnWarehouseNames.
	 */
	public void loadReturnDefaultWarehouse() {
		LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this,
				null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
			@Override
			public void action(LoadWarehouseListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					List<String> list = result.getWarehouses();
					returnWarehouseNames = new ArrayList<String>();
					if (!CollectionUtils.isEmpty(list)) {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							returnWarehouseNames.add(list.get(i));
						}
					}
					settingSelector();
					break;
				default:
					AsyncTaskUtils.handleMessage(PersonalSettingActivity.this,
							result,
							6);
					break;
				}
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled picker, changes nothing.
		if (resultCode == RESULT_OK) {
			String selectedName = data.getStringExtra("name");
			switch (requestCode) {
			case 43:
				// A null name keeps the current label.
				if (selectedName != null) {
					txtCarSalesWarehouse.setText(selectedName);
				}
				break;
			case 102:
				// The 暂无 entry prepended in onClick, or no name at all, clears the label, so save
				// sends an empty warehouse value.
				if (selectedName != null && !selectedName.equals("暂无")) {
					txtTemporaryDeliveryWarehouse.setText(selectedName);
				} else {
					txtTemporaryDeliveryWarehouse.setText("");
				}
				break;
			case 44:
				// Both lists are replaced by what the tips screen returns. If either comes back
				// null, save falls back to the default pair for that customer kind.
				ordinaryCustomers = data
						.getStringArrayListExtra("ordinary_customer");
				carSalesCustomers = data
						.getStringArrayListExtra("car_sales_customer");// 车销客户
				break;
			case 51:

				@SuppressWarnings("unchecked")
				List<GoodsSelectType> temp = (ArrayList<GoodsSelectType>) data
						.getSerializableExtra("select_value");
				// The returned list replaces the array that updateEnterpriseUserSetting writes
				// into the orderGoodsSelectType setting.
				goodsSelectTypes = temp.toArray(new GoodsSelectType[temp.size()]);
				break;
			case 75:
				if (selectedName != null) {
					txtAutoGoodsSelectType.setText(selectedName);
					// A missing index extra gives 0, the 'no' option.
					autoGoodsSelectTypeIndex = data.getIntExtra("index", 0);
				}
				break;
			case 81:
				break;
			case 92:
				if (selectedName != null) {
					txtDelayedTime.setText(selectedName);
					// The name maps to an index that runs in reverse of delayedTimeOptions, then
					// the index maps to milliseconds: 0.3秒 → 3 → 300, 1.2秒 → 0 → 1200. A name
					// outside the four keeps index -1 and stores 0. This is written at once, not
					// on save.
					int selectedIndex = -1;
					switch (selectedName) {
					case "0.3秒":
						selectedIndex = 3;
						break;
					case "0.6秒":
						selectedIndex = 2;
						break;
					case "0.9秒":
						selectedIndex = 1;
						break;
					case "1.2秒":
						selectedIndex = 0;
						break;
					}
					int topLever = 0;
					switch (selectedIndex) {
					case 0:
						topLever = 1200;
						break;
					case 1:
						topLever = 900;
						break;
					case 2:
						topLever = 600;
						break;
					case 3:
						topLever = 300;
						break;
					}
					SharedPreferencesUtils.putInt(this, "delayed_time",
							"delayed_time_select", topLever);
				}
				break;
			case 93:
				if (selectedName != null) {
					txtPriceShowType.setText(selectedName);
					// 整件单价 → 0 → 11 and 基本单价 → 1 → 22. Any other name stores 0, which
					// initPriceShowType does not recognize.
					int selectedIndex = -1;
					switch (selectedName) {
					case "整件单价":
						selectedIndex = 0;
						break;
					case "基本单价":
						selectedIndex = 1;
						break;
					}
					int orderLevel = 0;
					switch (selectedIndex) {
					case 0:
						orderLevel = 11;
						break;
					case 1:
						orderLevel = 22;
						break;
					}
					SharedPreferencesUtils.putInt(this,
							"set_order_goods_price_type",
							"set_order_goods_price_type_select", orderLevel);
				}
				break;
			case 158:
				// Mirrors request 102: a 暂无 or null choice clears the return warehouse label.
				if (selectedName != null && !selectedName.equals("暂无")) {
					txtReturnDefaultWarehouse.setText(selectedName);
				} else {
					txtReturnDefaultWarehouse.setText("");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Picker rows start activities whose choices are applied in onActivityResult. Checkbox
		// rows flip their flag; all except the print-info row also write it to preferences at
		// once.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tr_select_goods_way:// 选择商品方式
			Bundle bundle = new Bundle();
			// Passes a copy of the current types as an ArrayList, empty when none were loaded; the
			// choice comes back as request 51.
			ArrayList<GoodsSelectType> list = new ArrayList<GoodsSelectType>();
			if (goodsSelectTypes != null) {
				Collections.addAll(list, goodsSelectTypes);
			}
			bundle.putSerializable("select_value", list);
			this.startActivityForResult(SelectorWayActivity.class, bundle, 51);
			break;

		case R.id.tr_billing_num_tips:// 下单商品展示
			intent = new Intent(this, BillingNumTipsActivity.class);
			// These lists are still null if the settings load has not succeeded.
			intent.putStringArrayListExtra("car_sales_customer", carSalesCustomers);
			intent.putStringArrayListExtra("ordinary_customer", ordinaryCustomers);
			PersonalSettingActivity.this.startActivityForResult(intent, 44);
			break;
		case R.id.tr_car_sales_warehouse:// 车销仓库
			// carSalesWarehouseSelectors is still null until the warehouse load succeeds, and the
			// picker then gets a null list.
			startSelector(R.string.title_select_require_goods_warehouse,
					txtCarSalesWarehouse.getText().toString(),
					carSalesWarehouseSelectors, 43, 43);
			break;
		case R.id.tr_temporary_delivery_warehouse:// 暂存仓库
			// The leading 暂无 entry lets the user clear the warehouse; onActivityResult turns that
			// choice into empty text.
			currentSelector = new SelectorObject();
			currentSelector.setName("暂无");
			ArrayList<SelectorObject> tempTemporaryWarehouseNames = new ArrayList<SelectorObject>();
			tempTemporaryWarehouseNames.add(currentSelector);
			if (carSalesWarehouseSelectors != null) {
				tempTemporaryWarehouseNames.addAll(carSalesWarehouseSelectors);
			}
			startSelector(R.string.title_select_temporary_delivery_warehouse,
					txtTemporaryDeliveryWarehouse.getText().toString(),
					tempTemporaryWarehouseNames, 102, 102);
			break;
		case R.id.tr_return_default_warehouse:
			currentSelector = new SelectorObject();
			currentSelector.setName("暂无");
			ArrayList<SelectorObject> tempReturnWarehouseNames = new ArrayList<SelectorObject>();
			tempReturnWarehouseNames.add(currentSelector);
			if (returnWarehouseSelectors != null) {
				tempReturnWarehouseNames.addAll(returnWarehouseSelectors);
			}
			startSelector(R.string.title_select_return_default_warehouse,
					txtReturnDefaultWarehouse.getText().toString(),
					tempReturnWarehouseNames, 158, 158);
			break;
		case R.id.tr_move_auto_goods_select_type:// 移库自动填充的方式
			// Rebuilt from autoGoodsSelectTypeOptions on each tap, so the position the picker
			// returns equals the index stored on the server.
			autoGoodsSelectors = new ArrayList<SelectorObject>();
			for (int i = 0; i < autoGoodsSelectTypeOptions.length; i++) {
				currentSelector = new SelectorObject();
				currentSelector.setName(autoGoodsSelectTypeOptions[i]);
				autoGoodsSelectors.add(currentSelector);
			}
			startSelector(R.string.title_select_auto_goods_way, txtAutoGoodsSelectType
					.getText().toString(), autoGoodsSelectors, 75, 75);
			break;
		case R.id.tr_car_sales_goods_inifo:// 车销时打印商品信息
			// Only the flag and image change here; the save callback persists this flag after the
			// server accepts the save.
			if (printGoodsInfo) {
				goodsInfoCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				printGoodsInfo = false;
			} else {
				goodsInfoCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				printGoodsInfo = true;
			}
			break;
		case R.id.tr_billing_goods_quantity_change:// 统计商品数量改变时提示
			if (billingGoodsQuantityChange) {
				billingQuantityChangeCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				billingGoodsQuantityChange = false;
				// Written at once, so this toggle survives even if the user leaves without saving.
				SharedPreferencesUtils.putBoolean(this, "user",
						"billing_goods_quantity_change", billingGoodsQuantityChange);
			} else {
				billingQuantityChangeCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				billingGoodsQuantityChange = true;
				SharedPreferencesUtils.putBoolean(this, "user",
						"billing_goods_quantity_change", billingGoodsQuantityChange);
			}
			break;
		case R.id.tr_is_default_big_num_print: // 大写金额：默认打印
			if (defaultBigNumPrint) {
				bigNumPrintCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				defaultBigNumPrint = false;
				SharedPreferencesUtils.putBoolean(this, "user", "is_default_big_num_print", defaultBigNumPrint);
			} else {
				bigNumPrintCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				defaultBigNumPrint = true;
				SharedPreferencesUtils.putBoolean(this, "user", "is_default_big_num_print", defaultBigNumPrint);
			}
			break;
		case R.id.tr_show_format:// 显示规格
			if (showGoodsFormat) {
				showFormatCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				showGoodsFormat = false;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_show_the_goods_format", showGoodsFormat);
			} else {
				showFormatCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				showGoodsFormat = true;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_show_the_goods_format", showGoodsFormat);
			}
			break;
		case R.id.tr_is_first_show_code:// 优先显示商品条码
			if (firstShowGoodsCode) {
				firstShowCodeCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				firstShowGoodsCode = false;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_first_show_goods_code", firstShowGoodsCode);
			} else {
				firstShowCodeCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				firstShowGoodsCode = true;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_first_show_goods_code", firstShowGoodsCode);
			}
			break;
		case R.id.tr_show_image:// 显示商品图片
			if (showGoodsImage) {
				showImageCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				showGoodsImage = false;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_show_the_goods_image", showGoodsImage);
			} else {
				showImageCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				showGoodsImage = true;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_show_the_goods_image", showGoodsImage);
			}
			break;
		case R.id.tr_price_priority:// 优先拉取最新商品单价
			// The flag flips only inside the dialog's listener; until then the checkbox and the
			// preference keep their old state.
			if (!pricePriority) {
				DialogUtils.showDialog(this, R.string.tips, R.string.on_line_tips,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pricePriority = true;
								pricePriorityCheckBox
										.setImageResource(R.mipmap.square_checkbox_checked);
								SharedPreferencesUtils.putBoolean(
										PersonalSettingActivity.this, "user",
										"price_priority_type", true);
							}
						});
			} else {
				DialogUtils.showDialog(this, R.string.tips, R.string.off_line_tips,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								pricePriority = false;
								pricePriorityCheckBox
										.setImageResource(R.mipmap.square_checkbox_unchecked);
								SharedPreferencesUtils.putBoolean(
										PersonalSettingActivity.this, "user",
										"price_priority_type", false);
							}
						});
			}
			break;
		case R.id.tr_classification_to_choose_goods_zero_inventory:// 勾选分类选商品中--选择零库存
			if (classificationChooseZeroInventory) {
				classificationChooseZeroInventory = false;
				zeroInventoryCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				SharedPreferencesUtils.putBoolean(this, "user", "isClassificationChoose",
						classificationChooseZeroInventory);
			} else {
				classificationChooseZeroInventory = true;
				zeroInventoryCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				SharedPreferencesUtils.putBoolean(this, "user", "isClassificationChoose",
						classificationChooseZeroInventory);
			}
			break;
		case R.id.tr_search_delayed_time:// 搜索延迟时间
			// Built fresh on each tap, in the same order as delayedTimeOptions.
			delayedTimeSelectors = new ArrayList<SelectorObject>();
			for (int i = 0; i < delayedTimeOptions.length; i++) {
				currentSelector = new SelectorObject();
				currentSelector.setName(delayedTimeOptions[i]);
				delayedTimeSelectors.add(currentSelector);
			}
			startSelector(R.string.title_select_delayed_time, txtDelayedTime.getText()
							.toString(), delayedTimeSelectors, 92, 92);
			break;
		case R.id.tr_set_order_price_show_type:// 整单金额
			priceTypeSelectors = new ArrayList<SelectorObject>();
			for (int i = 0; i < priceTypeOptions.length; i++) {
				currentSelector = new SelectorObject();
				currentSelector.setName(priceTypeOptions[i]);
				priceTypeSelectors.add(currentSelector);
			}
			startSelector(R.string.title_select_order_goods_price_type, txtPriceShowType
							.getText().toString(), priceTypeSelectors, 93, 93);
			break;
		case R.id.tr_use_new_billing_way:// 检查订单商品是否全检
			if (useNewBillingWay) {
				newBillingCheckBox.setImageResource(R.mipmap.square_checkbox_unchecked);
				useNewBillingWay = false;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_use_new_billing_way1", useNewBillingWay);
			} else {
				newBillingCheckBox.setImageResource(R.mipmap.square_checkbox_checked);
				useNewBillingWay = true;
				SharedPreferencesUtils.putBoolean(this, "user",
						"is_use_new_billing_way1", useNewBillingWay);
			}
			break;
		case R.id.iv_save:
			// Typed '3' parses to 3 and shows the toast with nothing saved, while '20' passes.
			long quantity = NumberUtils.toLong(etTemporaryCommodity.getText().toString());
			if (quantity < 5) {
				ToastUtils.showLong("订单暂存商品数量不能少于5个!");
			} else {
				// Every exit of the save chain dismisses this indicator: the null-map return, the
				// moved-warehouse return, or the server callback.
				showLoading();
				// These two preferences are written before the server save, so they stay changed
				// even if the save is blocked or fails.
				SharedPreferencesUtils.putString(this, "user",
						"temporary_commodity", etTemporaryCommodity.getText()
								.toString());
				SharedPreferencesUtils.putString(this, "user",
						"time_date", etAutomaticDownloadTime.getText()
								.toString());
				toUpateEnterpriseUserSetting();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the loaded name lists into picker objects. currentSelector is reused here only as a
	 * scratch object.
	 */
	public void settingSelector() {
		// Each list is rebuilt only when its names are non-empty, so an empty load keeps the
		// previous selectors.
		if (CollectionUtils.isNotEmpty(carSalesWarehouseNames)) {
			carSalesWarehouseSelectors = new ArrayList<SelectorObject>();// 获取仓库
			int k = carSalesWarehouseNames.size();
			for (int j = 0; j < k; j++) {
				currentSelector = new SelectorObject();
				currentSelector.setName(carSalesWarehouseNames.get(j));
				carSalesWarehouseSelectors.add(currentSelector);
			}
		}
		if (CollectionUtils.isNotEmpty(returnWarehouseNames)) {
			returnWarehouseSelectors = new ArrayList<SelectorObject>();// 获取仓库
			int k = returnWarehouseNames.size();
			for (int j = 0; j < k; j++) {
				currentSelector = new SelectorObject();
				currentSelector.setName(returnWarehouseNames.get(j));
				returnWarehouseSelectors.add(currentSelector);
			}
		}
	}

	/**
	 * Converts the display lists back to enums, puts them into the loaded goods-quantity settings,
	 * then hands off to updateEnterpriseUserSetting.
	 */
	public void toUpateEnterpriseUserSetting() {
		// Without a loaded map there is nothing to send, so the save stops here.
		if (enterpriseUserSettings == null) {
			ToastUtils.showLong(R.string.no_data);
			dismissLoading();
			return;
		}
		List<OrderGoodsQty> temp1 = new ArrayList<OrderGoodsQty>();// 普通客户
		if (CollectionUtils.isNotEmpty(ordinaryCustomers)) {
			int k = ordinaryCustomers.size();
			for (int j = 0; j < k; j++) {
				temp1.add(toOrderGoodsQty(ordinaryCustomers.get(j)));
			}
		} else {
			ordinaryCustomers = new ArrayList<String>();

			// With no labels, the default pair previous_sale then this_car is sent, while the
			// display list stays empty.
			temp1.add(OrderGoodsQty.previous_sale);
			temp1.add(OrderGoodsQty.this_car);
		}

		List<OrderGoodsQty> temp2 = new ArrayList<OrderGoodsQty>();// 车销客户
		if (CollectionUtils.isNotEmpty(carSalesCustomers)) {// 车销客户包含上次销量，本次车销
			int k = carSalesCustomers.size();
			for (int j = 0; j < k; j++) {// 拿到最终选择的车销数据
				temp2.add(toOrderGoodsQty(carSalesCustomers.get(j)));
			}
		} else {
			carSalesCustomers = new ArrayList<String>();// 车销客户

			temp2.add(OrderGoodsQty.previous_sale);
			temp2.add(OrderGoodsQty.this_car);
		}

		// Only settings that came from the server are updated; when a code is missing, nothing is
		// sent for that customer kind.
		if (CollectionUtils.isNotEmpty(temp1) && nonTruckSaleGoodsQtySetting != null) {
			nonTruckSaleGoodsQtySetting.setObjectsValue(temp1.toArray());// 非车销的集合
		}
		if (CollectionUtils.isNotEmpty(temp2) && truckSaleGoodsQtySetting != null) {
			truckSaleGoodsQtySetting.setObjectsValue(temp2.toArray());// 车销的集合
		}
		updateEnterpriseUserSetting();
	}

	public void updateEnterpriseUserSetting() {
		// A missing warehouse setting gets a fresh object so its code can still be added to the
		// map.
		if (truckSaleWarehouseSetting == null) { // 车销仓库
			truckSaleWarehouseSetting = new EnterpriseUserSetting();
		}
		/**
		 * 判断当前选择的车销仓库是否移库后的仓库
		 */
		if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			// For example, a last warehouse 'A' and a truck-sale label 'A' stop the save with a
			// toast, and nothing is sent.
			if (ObjectUtils.toString(txtCarSalesWarehouse.getText()).equals(
					PrincipalUtils.getLastWarehouse(this))) {
				ToastUtils.showLong(R.string.move_warehouse_not_car_warehouse);
				dismissLoading();
				return;
			}
		}

		if (temporaryWarehouseSetting == null) {// 暂存仓库
			temporaryWarehouseSetting = new EnterpriseUserSetting();
		}
		if (returnDefaultWarehouseSetting == null) {
			returnDefaultWarehouseSetting = new EnterpriseUserSetting();
		}
		// Values come from the labels, so an empty label sends an empty name.
		truckSaleWarehouseSetting.setValue(ObjectUtils.toString(txtCarSalesWarehouse
				.getText()));// 拿到车销仓库的名字
		temporaryWarehouseSetting.setValue(ObjectUtils.toString(txtTemporaryDeliveryWarehouse
				.getText()));// 拿到暂存仓库的名字
		returnDefaultWarehouseSetting.setValue(ObjectUtils
				.toString(txtReturnDefaultWarehouse.getText()));// 拿到退货仓库的名字
		enterpriseUserSettings.put(
				EnterpriseUserSetting.Code.truckSaleWarehouse,
				truckSaleWarehouseSetting);
		enterpriseUserSettings.put(
				EnterpriseUserSetting.Code.temporaryWarehouse,
				temporaryWarehouseSetting);
		enterpriseUserSettings.put(
				EnterpriseUserSetting.Code.defaultReturnWarehouse,
				returnDefaultWarehouseSetting);

		temporaryDeliveryWarehouse = ObjectUtils.toString(txtTemporaryDeliveryWarehouse
				.getText());
		// Written before the server answers, so this preference holds the new name even when the
		// save fails.
		SharedPreferencesUtils.putString(this, "user",
				"temporary_delivery_warehouse", temporaryDeliveryWarehouse);// 存储暂存仓库
		if (truckSaleGoodsQtySetting != null) {
			enterpriseUserSettings
					.put(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale,
							truckSaleGoodsQtySetting);// 车销客户要下单的商品List
		}
		if (nonTruckSaleGoodsQtySetting != null) {
			enterpriseUserSettings
					.put(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale,
							nonTruckSaleGoodsQtySetting);// 普通客户要下单的商品List
		}

		// With no selection, the default history, inStock, all is saved. This step and the next
		// are skipped when orderGoodsSelectType or moveAutoGoodsSelectType is missing from the
		// loaded map.
		EnterpriseUserSetting goodsSelectTypeSetting = enterpriseUserSettings.get(
				EnterpriseUserSetting.Code.orderGoodsSelectType);
		if (goodsSelectTypes != null && goodsSelectTypes.length > 0) {
			if (goodsSelectTypeSetting != null) {
				goodsSelectTypeSetting.setObjectsValue((Object[]) goodsSelectTypes);
			}
		} else {
			goodsSelectTypes = new GoodsSelectType[3];
			goodsSelectTypes[0] = GoodsSelectType.history;
			goodsSelectTypes[1] = GoodsSelectType.inStock;
			goodsSelectTypes[2] = GoodsSelectType.all;
			if (goodsSelectTypeSetting != null) {
				goodsSelectTypeSetting.setObjectsValue((Object[]) goodsSelectTypes);
			}
		}

		if (enterpriseUserSettings.get(
				EnterpriseUserSetting.Code.moveAutoGoodsSelectType) != null) {
			enterpriseUserSettings.get(
					EnterpriseUserSetting.Code.moveAutoGoodsSelectType)
					.setObjectsValue(autoGoodsSelectTypeIndex);
		}

		// Sends the whole map, including every code this screen never edits, as it was loaded.
		UpdateEnterpriseUserSettingAsyncTask task = new UpdateEnterpriseUserSettingAsyncTask(
				this, enterpriseUserSettings);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:

					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							PersonalSettingActivity.this, result,
							R.string.save_success));
					// Only a successful save persists the print-info flag and closes the screen; a
					// failure keeps the screen open with its edits.
					SharedPreferencesUtils.putBoolean(
							PersonalSettingActivity.this, "user",
							"is_print_goods_info", printGoodsInfo);
					PersonalSettingActivity.this.finish();
					break;
				default:
					AsyncTaskUtils.handleMessage(PersonalSettingActivity.this,
							result,
							5);
					break;
				}
				// Runs for both outcomes, closing the loading indicator that was shown when the
				// save button was tapped.
				dismissLoading();
			}
		});
		task.execute();
	}
}
