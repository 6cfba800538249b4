/*
 * Runs a screen for creating or editing a vehicle dispatch. The user picks a vehicle, a driver, a
 * main delivery person, assistant delivery people and a send date, enters capacity and total
 * figures, attaches orders, and then saves or updates through an async task. onCreate reads the
 * "type" and "id" extras, builds the views, and starts three async loads (vehicles, drivers,
 * staff). Each load's callback calls settingSelector to rebuild the picker option lists, and edit
 * mode also loads the stored record with its orders. Picker screens are started for a result, and
 * their picks come back in onActivityResult, keyed by request code.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadDriverListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.LoadShipVehicleListAsyncTask;
import ue.core.bas.asynctask.result.LoadDriverListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadShipVehicleListAsyncTaskResult;
import ue.core.bas.entity.ShipVehicle;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.asynctask.LoadVehicleSchedulingDetailAsyncTask;
import ue.core.biz.asynctask.SaveVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.UpdateVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;
import ue.ykx.selector.CommonMultiSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

public class VehicleSchedulingActivity extends BaseActivity implements
		View.OnClickListener {

	/** 司机集合 */
	private List<String> drivers;

	/** 员工信息集合 */
	private List<EnterpriseUserVo> enterpriseUsers;

	/**
	 * Vehicle records from the last successful load; carSelectors is built in the same order, so
	 * the index a car picker returns looks up the matching record here.
	 */
	private List<ShipVehicle> shipVehicles;

	/**
	 * Order ids sent with save or update; kept in step with orders whenever orders are loaded,
	 * picked or removed.
	 */
	private List<String> orderIds;

	/**
	 * Orders shown in the list; the save button refuses to proceed while this is null or empty.
	 */
	private List<OrderVo> orders;

	/**
	 * Rows tapped for removal; the adapter paints these with the delete colour and
	 * removeSelectedOrders drops them.
	 */
	private List<OrderVo> selectedOrders;

	/**
	 * 2 means edit mode; any other value, including -1 when the extra is absent, means create
	 * mode.
	 */
	private int actionType;

	private String vehicleSchedulingId;

	private PullToRefreshSwipeMenuListView listView;

	private CommonAdapter<OrderVo> orderAdapter;

	/**
	 * The first three show picker results and are read back as the values to save; sendDateText
	 * mirrors sendDate.
	 */
	private TextView plateNumberText, driverText, principalsText, sendDateText;

	/**
	 * Option lists handed to the picker screens; each stays null until its source list has loaded
	 * and settingSelector has run.
	 */
	private ArrayList<SelectorObject> carSelectors, driverSelectors,
			principalSelectors;

	private EditText volumeEdit, capacityEdit, totalWeightEdit,
			totalVolumeEdit, remarkEdit;

	/**
	 * Index returned by the car picker, or -1 when none came back.
	 */
	private int selectedCarIndex = -1;

	private List<String> plateNumbers;// 车牌号

	private Date sendDate;

	/**
	 * Id of the chosen vehicle; collectAndSave rejects the save while this is empty, even if a
	 * plate number is shown.
	 */
	private String shipVehicleId;

	/**
	 * In edit mode this holds the loaded record until collectAndSave replaces it with a freshly
	 * built object for sending.
	 */
	private VehicleSchedulingVo vehicleSchedulingVo;

	/**
	 * Trimmed staff names, used for both the main and the assistant picker lists.
	 */
	private List<String> principalNames;

	/**
	 * Scratch object reused while building every selector list.
	 */
	private SelectorObject selectorObject;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Toggles the tapped order in and out of selectedOrders, so tapping the same row twice
			// leaves it unselected; contains and remove rely on OrderVo equality.
			OrderVo order = orderAdapter.getItem(position);
			if (selectedOrders == null) {
				selectedOrders = new ArrayList<OrderVo>();
			}
			if (selectedOrders.contains(order)) {
				selectedOrders.remove(order);
			} else {
				selectedOrders.add(order);
			}
			// Redraws the rows so convert repaints the highlight for the new selection.
			orderAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};

	/**
	 * Opens the single-choice picker with the title resource, the current text as "name" and the
	 * options as "selector"; the pick arrives in onActivityResult under the same request code.
	 */
	private void startSelectorActivity(int titleResId, String originalValue,
			ArrayList<SelectorObject> selectors, int requestCode) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", titleResId);
		intent.putExtra("name", originalValue);
		intent.putExtra("selector", selectors);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Same extras as startSelectorActivity but opens the multi-choice picker, whose picks are read
	 * back from "saleman_name".
	 */
	private void startMultiSelectActivity(int titleResId,
			String originalValue, ArrayList<SelectorObject> selectors,
			int requestCode) {
		Intent intent = new Intent(this, CommonMultiSelectActivity.class);
		intent.putExtra("title", titleResId);
		intent.putExtra("name", originalValue);
		intent.putExtra("selector", selectors);
		startActivityForResult(intent, requestCode);
	}

	private void initClick() {
		setViewClickListener(R.id.iv_save, this);
		setViewClickListener(R.id.tr_plate_number, this);
		setViewClickListener(R.id.tr_driver, this);
		setViewClickListener(R.id.tr_principals, this);
		setViewClickListener(R.id.tr_send_date, this);
		setViewClickListener(R.id.ob_delete, this);
		setViewClickListener(R.id.ob_order_select, this);
        setViewClickListener(R.id.tr_auxiliary_marki, this);
	}

	/**
	 * Pull-to-refresh is disabled, so the list changes only when this code swaps or notifies the
	 * adapter.
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_vehicle_scheduling);
		listView.setAdapter(orderAdapter);
		listView.setShowBackTop(true);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Order matters here: initOrderAdapter must run before initListView, because the list view
	 * attaches whatever orderAdapter holds at that moment.
	 */
	private void initView() {
		if (actionType == 2) {
			this.setTitle("编辑车辆调度");
		} else {
			this.setTitle("新增车辆调度");
		}
		this.showBackKey();
		initOrderAdapter();
		initTextViews();
		initEditTexts();
		initListView();
		initClick();

	}

	/**
	 * The send date defaults to the current time, both on screen and in sendDate, so a new
	 * dispatch can be saved without opening the date dialog.
	 */
	private void initTextViews() {
		plateNumberText = (TextView) findViewById(R.id.txt_plate_number);
		driverText = (TextView) findViewById(R.id.txt_driver);
		principalsText = (TextView) findViewById(R.id.txt_principals);
        assistPrincipalsText = (TextView) findViewById(R.id.txt_auxiliary_marki);
		sendDateText = (TextView) findViewById(R.id.txt_send_date);
		sendDateText.setText(DateFormatUtils.format(DateUtils.now(),
				DateFormatUtils.yyyyMmDdHhMm));
		sendDate = DateUtils.now();
	}

	/**
	 * Holds the assistant names as one comma-separated string, for example "Li, Wang".
	 */
	private TextView assistPrincipalsText;

	private void initOrderAdapter() {
		orderAdapter = new CommonAdapter<OrderVo>(this,
				R.layout.item_vehicle_scheduling) {

			@Override
			public void convert(int pos, ViewHolder holder, OrderVo orderVo) {
				holder.setText(R.id.txt_customer_name,
						ObjectUtils.toString(orderVo.getCustomerName()));
				holder.setText(R.id.txt_code,
						ObjectUtils.toString(orderVo.getCode()));
				holder.setDate(R.id.txt_order_date, orderVo.getOrderDate());
				holder.setText(R.id.txt_total_num,
						NumberFormatUtils.formatToGroupDecimal(orderVo
								.getTotalQty()));
				holder.setText(R.id.txt_total_money,
						NumberFormatUtils.formatToGroupDecimal(orderVo
								.getReceivableMoney()));
				holder.setText(R.id.txt_salesman,
						ObjectUtils.toString(orderVo.getOperatorName()));
				holder.setText(R.id.txt_volume, NumberFormatUtils
						.formatToGroupDecimal(orderVo.getTotalVolume()));
				if (CollectionUtils.isNotEmpty(selectedOrders)) {
					if (selectedOrders.contains(orderVo)) {
						holder.setBackground(R.id.layout_item,
								R.color.delete_item);
					} else {
						holder.setBackground(R.id.layout_item,
								R.drawable.item_order_selector);
					}
				} else {
					holder.setBackground(R.id.layout_item,
							R.drawable.item_order_selector);
				}

			}
		};
	}

	private void initEditTexts() {
		volumeEdit = (EditText) findViewById(R.id.et_car_volume);
		capacityEdit = (EditText) findViewById(R.id.et_car_capacity);
		totalVolumeEdit = (EditText) findViewById(R.id.et_order_total_volume);
		totalWeightEdit = (EditText) findViewById(R.id.et_total_order_weight);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
	}

	/**
	 * Reached only after the save button has been disabled; each early return re-enables it, and
	 * the async callbacks re-enable it after a send.
	 */
	private void collectAndSave() {
		// 收集并保存
		String plateNumber = plateNumberText.getText().toString();
		String driver = driverText.getText().toString();
		String principals = principalsText.getText().toString();
		String volume = volumeEdit.getText().toString();
		String capacity = capacityEdit.getText().toString();
		String totalVolume = totalVolumeEdit.getText().toString();
		String totalWeight = totalWeightEdit.getText().toString();
		String remark = remarkEdit.getText().toString();
        String assistPrincipals = assistPrincipalsText.getText().toString();
		// A vehicle counts as chosen only when both the id and the plate text are present; the
		// driver is not checked and may be saved empty.
		if (StringUtils.isEmpty(shipVehicleId) || StringUtils.isEmpty(plateNumber)) {
			ToastUtils.showLong("请选择车辆");
			findViewById(R.id.iv_save).setEnabled(true);
			return;
		}

		if (StringUtils.isEmpty(principals)) {
			ToastUtils.showLong("请选择配送员");
			findViewById(R.id.iv_save).setEnabled(true);
			return;
		}

		vehicleSchedulingVo = new VehicleSchedulingVo();
		vehicleSchedulingVo.setShipVehicle(shipVehicleId);
		vehicleSchedulingVo.setDriver(driver);
		vehicleSchedulingVo.setPrincipals(principals);
        // An empty assistant field is sent as null rather than as an empty string.
        if (StringUtils.isNotEmpty(assistPrincipals)) {
            vehicleSchedulingVo.setAssistPrincipals(assistPrincipals);
        } else {
            vehicleSchedulingVo.setAssistPrincipals(null);
        }
		vehicleSchedulingVo.setSendDate(sendDate);
		vehicleSchedulingVo.setVolume(NumberUtils.toBigDecimal(volume));
		vehicleSchedulingVo.setWeight(NumberUtils.toBigDecimal(capacity));
		vehicleSchedulingVo.setTotalVolume(NumberUtils.toBigDecimal(totalVolume));
		vehicleSchedulingVo.setTotalWeight(NumberUtils.toBigDecimal(totalWeight));
		vehicleSchedulingVo.setRemark(remark);
		// Edit mode sends the record id with an update; any other mode creates a new record.
		if (actionType == 2) {
			vehicleSchedulingVo.setId(vehicleSchedulingId);
			updateVehicleScheduling();
		} else
			saveVehicleScheduling();
	}

	// 保存
	private void saveVehicleScheduling() {
		// Stays null when no order ids exist; otherwise it is an array copy of orderIds.
		String[] orderId = null;
		if (CollectionUtils.isNotEmpty(orderIds)) {
			orderId = orderIds.toArray(new String[orderIds.size()]);
		}
		showCancelableLoading(R.string.common_save_loading);
		SaveVehicleSchedulingAsyncTask task = new SaveVehicleSchedulingAsyncTask(
				this, vehicleSchedulingVo, orderId);
		// On success the screen returns RESULT_OK and closes; any other status is passed to
		// handleMessage. In every case, including a null result, the button is re-enabled and the
		// loading dialog is closed.
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								VehicleSchedulingActivity.this, result,
								R.string.save_success));
						setResult(RESULT_OK);
						finish();
						break;

					default:
						AsyncTaskUtils.handleMessage(
								VehicleSchedulingActivity.this, result,
								5);
						break;
					}
				}
				findViewById(R.id.iv_save).setEnabled(true);
				dismissLoading();
			}
		});

		task.execute();

	}

	/**
	 * Follows the same flow as saveVehicleScheduling but uses the update task; vehicleSchedulingVo
	 * already carries the record id set in collectAndSave.
	 */
	private void updateVehicleScheduling() {
		String[] orderId = null;
		if (CollectionUtils.isNotEmpty(orderIds)) {
			orderId = orderIds.toArray(new String[orderIds.size()]);
		}
		showCancelableLoading(R.string.common_save_loading);
		UpdateVehicleSchedulingAsyncTask task = new UpdateVehicleSchedulingAsyncTask(
				this, vehicleSchedulingVo, orderId);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								VehicleSchedulingActivity.this, result,
								R.string.save_success));
						setResult(RESULT_OK);
						finish();
						break;

					default:
						AsyncTaskUtils.handleMessage(
								VehicleSchedulingActivity.this, result,
								5);
						break;
					}
				}
				findViewById(R.id.iv_save).setEnabled(true);
				dismissLoading();
			}
		});

		task.execute();

	}

	/**
	 * Example: orders [A, B, C] with B selected leaves orders [A, C], drops B's id from orderIds
	 * and empties the selection.
	 */
	private void removeSelectedOrders() {
		if (CollectionUtils.isNotEmpty(selectedOrders)) {
			for (OrderVo orderVo : selectedOrders) {
				if (CollectionUtils.isNotEmpty(orders)) {
					if (orders.contains(orderVo)) {
						orders.remove(orderVo);
					}
				}
				if (CollectionUtils.isNotEmpty(orderIds)) {
					if (orderIds.contains(orderVo.getId())) {
						orderIds.remove(orderVo.getId());
					}
				}
			}
			// Removing the list from itself empties it, so no row stays highlighted after the rows
			// are redrawn.
			selectedOrders.removeAll(selectedOrders);
			orderAdapter.notifyDataSetChanged(orders);
			listView.onRefreshComplete();
		}
	}

	/**
	 * Edit mode only: fetches the stored dispatch and its orders, then fills the form and the
	 * list.
	 */
	private void loadingDatas(String id) {
		LoadVehicleSchedulingDetailAsyncTask task = new LoadVehicleSchedulingDetailAsyncTask(
				this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadVehicleSchedulingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadVehicleSchedulingDetailAsyncTaskResult result) {
				// Status 0 fills the screen. Any other status shows the error message.
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					vehicleSchedulingVo = result.getVehicleSchedulingVo();
					// refreshView runs before the orders are assigned; it fills the form fields
					// and rebuilds the pickers from whatever lists have already loaded.
					refreshView();
					orders = result.getOrderVos();
					if (CollectionUtils.isNotEmpty(orders)) {
						// Adds each loaded order's id once, merging with any ids already
						// collected.
						if (orderIds == null) {
							orderIds = new ArrayList<String>();
						}
						for (OrderVo orderVo : orders) {
							if (!orderIds.contains(orderVo.getId())) {
								orderIds.add(orderVo.getId());
							}
						}
						orderAdapter.notifyDataSetChanged(orders);
						listView.onRefreshComplete();
					}
					break;
				default:
					AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this,
							result, 6);
					break;
				}
			}

		});
		task.execute();
	}

	/**
	 * Copies the loaded record into the views and also sets shipVehicleId and sendDate, so saving
	 * without touching the pickers keeps the stored vehicle and date.
	 */
	private void refreshView() {
		if (vehicleSchedulingVo != null) {
			plateNumberText.setText(ObjectUtils.toString(vehicleSchedulingVo
					.getPlateNumber()));
			shipVehicleId = vehicleSchedulingVo.getShipVehicle();
			driverText.setText(ObjectUtils.toString(vehicleSchedulingVo
					.getDriver()));
			principalsText.setText(ObjectUtils.toString(vehicleSchedulingVo
					.getPrincipals()));
			sendDateText.setText(DateFormatUtils.format(
					vehicleSchedulingVo.getSendDate(), DateFormatUtils.yyyyMmDdHhMm));
			sendDate = vehicleSchedulingVo.getSendDate();
			volumeEdit.setText(NumberFormatUtils.formatToDecimal(vehicleSchedulingVo
					.getVolume()));
			capacityEdit.setText(NumberFormatUtils.formatToDecimal(vehicleSchedulingVo
					.getWeight()));
			totalWeightEdit.setText(NumberFormatUtils.formatToDecimal(vehicleSchedulingVo
					.getTotalWeight()));
			totalVolumeEdit.setText(NumberFormatUtils.formatToDecimal(vehicleSchedulingVo
					.getTotalVolume()));
			remarkEdit.setText(ObjectUtils.toString(vehicleSchedulingVo
					.getRemark()));

			// 设置选择器
			settingSelector();
		}
	}

	/**
	 * <p>
	 * Description: [加载司机集合]
	 */
	public void loadDriverList() {
		LoadDriverListAsyncTask task = new LoadDriverListAsyncTask(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDriverListAsyncTaskResult>() {
			@Override
			public void action(LoadDriverListAsyncTaskResult result) {

				switch (result.getStatus()) {

				case AsyncTaskResult.SUCCESS:
					// 获取司机集合
					drivers = new ArrayList<>();
					// The list created just above is replaced by the one from the result.
					drivers = result.getDrivers();
					settingSelector();
					break;

				default:
					AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this,
							result, 6);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * <p>
	 * Description: 加载员工信息
	 */
	public void loadEnterpriseUsers() {
		LoadEnterpriseUserListAsyncTask task = new LoadEnterpriseUserListAsyncTask(
				this, LoadEnterpriseUserListAsyncTask.incumbencyFilters,
				LoadEnterpriseUserListAsyncTask.nameAscOrders);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {
			@Override
			public void action(LoadEnterpriseUserListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					enterpriseUsers = new ArrayList<>();
					enterpriseUsers = result.getEnterpriseUsers();
					// Names are gathered only when staff came back; trimToEmpty turns a null name
					// into an empty string.
					if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
						principalNames = new ArrayList<>();
						int len = enterpriseUsers.size();
						for (int i = 0; i < len; i++) {
							EnterpriseUserVo vo = enterpriseUsers.get(i);
							String name = vo.getName();
							name = StringUtils.trimToEmpty(name);
							principalNames.add(name);
						}

						settingSelector();
					}
					break;
				default:
					AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this,
							result, 6);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * <p>
	 * Description: 加载车辆档案
	 */
	public void loadShipVehicleList() {
		LoadShipVehicleListAsyncTask task = new LoadShipVehicleListAsyncTask(
				this, 0, null, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadShipVehicleListAsyncTaskResult>() {
			@Override
			public void action(LoadShipVehicleListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					shipVehicles = new ArrayList<>();
					shipVehicles = result.getShipVehicles();
					// plateNumbers is rebuilt in the same order as shipVehicles; settingSelector
					// runs even when no vehicles came back.
					plateNumbers = new ArrayList<>();
					if (null != shipVehicles && shipVehicles.size() > 0) {
						int size = shipVehicles.size();
						for (int i = 0; i < size; i++) {
							String plateNumber = shipVehicles.get(i)
									.getPlateNumber();
							plateNumbers.add(plateNumber);
						}
					}
					settingSelector();
					break;
				default:
					AsyncTaskUtils.handleMessage(VehicleSchedulingActivity.this,
							result, 6);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * Assistant names from the last picker result; reread on every non-order result, so it is null
	 * after single-choice pickers.
	 */
	private ArrayList<String> salesmanNames;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == Common.VEHICLE_SCHEDULING_KEY) {
				YkxApplication app = (YkxApplication) getApplication();
				// Picked orders come through the application object, not through the Intent.
				List<OrderVo> orderList = app.getOrderList();
				app.setOrderDetailsList(null);
				if (CollectionUtils.isNotEmpty(orderList)) {
					if (orders == null) {
						orders = new ArrayList<>();
					}
					// Appends the picked orders that are not already listed. Example: orders [A]
					// with picks [A, B] gives [A, B].
					for (OrderVo orderVo : orderList) {
						if (!orders.contains(orderVo))
							orders.add(orderVo);
					}
				}

				if (CollectionUtils.isNotEmpty(orderList)) {
					// orderIds is rebuilt from the whole merged orders list, so it matches the
					// rows on screen.
					orderIds = new ArrayList<String>();
					for (OrderVo orderVo : orders) {
						if (!orderIds.contains(orderVo.getId())) {
							orderIds.add(orderVo.getId());
						}
					}
					orderAdapter.notifyDataSetChanged(orders);
					listView.onRefreshComplete();
				}
			} else {
				// 获取选择器的返回值
				salesmanNames = data
						.getStringArrayListExtra("saleman_name");
				String name = data.getStringExtra("name");
				if (requestCode == Common.SELECT_CAR_KEY) {
					if (name != null) {
						plateNumberText.setText(name);
					}
					// The index refers to carSelectors, which settingSelector builds in
					// shipVehicles order, so it selects the matching vehicle id.
					selectedCarIndex = data.getIntExtra("index", -1);
					if (selectedCarIndex != -1) {
						shipVehicleId = shipVehicles.get(selectedCarIndex).getId();
					}
				} else if (requestCode == Common.SELECT_DRIVER_KEY) {
					if (name != null) {
						driverText.setText(name);
					}
				} else if (requestCode == Common.SELECT_SHIP_KEY) {
					if (name != null) {
						// Checks the picked main name against each comma-separated assistant name;
						// trim removes the space that follows each comma. Example: assistants "Li,
						// Wang" with a pick of "Wang" shows the warning and keeps the old main
						// name.
						if (!(assistPrincipalsText.getText().toString() == null)) {
							// 主配送员和辅助配送员重复
							int chidFlag = -1;
							String[] strings = assistPrincipalsText.getText().toString().split(",");
							for (int i = 0; i < strings.length; i++) {
								if (name.equals(strings[i].trim()))
								{
									chidFlag = i;
								}
							}
							if (chidFlag != -1) {
								ToastUtils.showLong("主配送员和辅助配送员重复，请重新选择！");
							} else {
								principalsText.setText(name);
							}
						} else {
							principalsText.setText(name);
						}
					}
				} else if (requestCode == Common.SELECT_AUXILIARY_MARKI_KEY) {
                    // 获取辅助配送员的返回值
                    if (salesmanNames != null) {
                        int chidFlag = -1;
                        // Each picked assistant is compared exactly with the current main name;
                        // any match rejects the whole pick.
                        for (int i = 0; i < salesmanNames.size(); i++) {
                            if (salesmanNames.get(i).equals(principalsText.getText().toString()))
                            {
                                chidFlag = i;
                            }
                        }
                        if (chidFlag != -1) {
                            ToastUtils.showLong("主配送员和辅助配送员重复，请重新选择！");
                        } else {
                            // Strips the brackets from the list's text form. Example: [Li, Wang]
                            // becomes "Li, Wang".
                            assistPrincipalsText.setText(salesmanNames.toString().substring(1, salesmanNames.toString().length() - 1));
                        }
                    }
                }
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ob_delete:// 来自车辆的删除操作
			removeSelectedOrders();
			break;
		case R.id.tr_plate_number:// 车牌号
			startSelectorActivity(R.string.title_select_car, plateNumberText
					.getText().toString(), carSelectors, Common.SELECT_CAR_KEY);
			break;
		case R.id.tr_driver:// 司机
			startSelectorActivity(R.string.title_select_driver, driverText
					.getText().toString(), driverSelectors, Common.SELECT_DRIVER_KEY);
			break;
		case R.id.tr_principals:// 配送员
			startSelectorActivity(R.string.title_select_ship, principalsText
					.getText().toString(), principalSelectors, Common.SELECT_SHIP_KEY);
			break;
        case R.id.tr_auxiliary_marki:// 辅助配送员
            startMultiSelectActivity(R.string.title_select_ship_l, assistPrincipalsText
                    .getText().toString(), assistSelectors, Common.SELECT_AUXILIARY_MARKI_KEY);
            break;
		case R.id.tr_send_date://派单时间
			// The dialog opens at the current sendDate, and the chosen date updates both the field
			// and its text.
			DialogUtils.dateDialog(this, sendDate.getTime(),
					new DialogUtils.IDatePickerLinster() {

						@Override
						public void onClick(Date date) {
							sendDate = date;
							sendDateText.setText(DateFormatUtils
									.format(sendDate, DateFormatUtils.yyyyMmDdHhMm));

						}

					});
			break;
		case R.id.ob_order_select:// 来自车辆的订单选择
			Bundle orderExtras = new Bundle();
			// The order picker's result returns through the VEHICLE_SCHEDULING_KEY branch of
			// onActivityResult.
			orderExtras.putInt("type", Common.VEHICLE_SCHEDULING_KEY);
			startActivityForResult(SelectOweOrderReceiveOrderActivity.class, orderExtras, Common.VEHICLE_SCHEDULING_KEY);
			break;
		case R.id.iv_save:// 保存
			// The save button is disabled before collectAndSave to block repeat taps; validation
			// failures and task callbacks turn it back on.
			if (CollectionUtils.isNotEmpty(orders)) {
				findViewById(R.id.iv_save).setEnabled(false);
				collectAndSave();
			} else {
				ToastUtils.showShort(R.string.toast_please_add_order);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_scheduling_details);
		// -1 when the extra is absent, which means create mode.
		actionType = getIntent().getIntExtra("type", -1);
		vehicleSchedulingId = getIntent().getStringExtra("id");
		// Views must exist before the loads start, because their callbacks write into the text
		// views.
		initView();
		loadShipVehicleList();
		loadDriverList();
		loadEnterpriseUsers();
		if (actionType == 2) {
			loadingDatas(vehicleSchedulingId);
		}
	}

	private ArrayList<SelectorObject> assistSelectors;

	/**
	 * Rebuilds the option list for each source that has loaded. It is called after every load, so
	 * whichever load finishes last leaves all the lists built. In edit mode it also re-applies the
	 * stored values to the matching text views.
	 */
	public void settingSelector() {

		if (CollectionUtils.isNotEmpty(shipVehicles)) {
			carSelectors = new ArrayList<SelectorObject>();
			int len = shipVehicles.size();
			for (int i = 0; i < len; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(shipVehicles.get(i).getPlateNumber());
				carSelectors.add(selectorObject);
			}
			// Reapplies the stored plate and vehicle id, because a vehicle load that finishes
			// after the record load would otherwise leave them as set earlier.
			if (actionType == 2 && vehicleSchedulingVo != null) {
				plateNumberText.setText(ObjectUtils.toString(vehicleSchedulingVo.getPlateNumber()));
				shipVehicleId = vehicleSchedulingVo.getShipVehicle();
			}
		}

		if (CollectionUtils.isNotEmpty(drivers)) {
			driverSelectors = new ArrayList<SelectorObject>();
			int len = drivers.size();
			for (int i = 0; i < len; i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(drivers.get(i));
				driverSelectors.add(selectorObject);
			}
			if (actionType == 2 && vehicleSchedulingVo != null) {
				driverText
						.setText(ObjectUtils.toString(vehicleSchedulingVo.getDriver()));
			}
		}

		if (CollectionUtils.isNotEmpty(principalNames)) {
			principalSelectors = new ArrayList<SelectorObject>();
			for (int i = 0; i < principalNames.size(); i++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(principalNames.get(i));
				principalSelectors.add(selectorObject);
			}
			if (actionType == 2 && vehicleSchedulingVo != null) {
				principalsText.setText(ObjectUtils.toString(vehicleSchedulingVo
						.getPrincipals()));
			}
            if (CollectionUtils.isNotEmpty(principalNames)) {
                // The assistant picker offers the same staff names as the main picker.
                assistSelectors = new ArrayList<SelectorObject>();
                for (int i = 0; i < principalNames.size(); i++) {
                    selectorObject = new SelectorObject();
                    selectorObject.setName(principalNames.get(i));
                    assistSelectors.add(selectorObject);
                }
            }
            // The stored assistant names are shown only here, so they appear once the staff list
            // has loaded.
            if (actionType == 2 && vehicleSchedulingVo != null) {
                assistPrincipalsText.setText(ObjectUtils.toString(vehicleSchedulingVo
                        .getAssistPrincipals()));
            }
		}

	}

}
