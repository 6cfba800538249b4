/*
 * Shows one supplier's details, loaded asynchronously by the id passed in the starting intent, and
 * offers actions on it: purchase records, editing, SMS and calling the mobile number. The loaded
 * SupplierVo is kept in a field that refreshView copies into the text views and that each click
 * handler reads. An edit that returns a supplier replaces that field and redraws the screen.
 * Result code 4 from the editor is passed back to the caller as result 4 and the screen closes.
 */
package ue.ykx.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSupplierDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierDetailAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.RoundAngleImage;

public class SupplierDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView nameView, codeView, mobileView, phoneView, qqEmailView, addressView, remarksView,
			contactPersonView, purchaserView, tradeMoneySumView, debtView, orderNumView, archivingTimeView, newlyTradingTimeView;
	private RoundAngleImage iconImage;
	/**
	 * Replaced by an empty SupplierVo at the start of each load, so click handlers read an object
	 * without data until the load succeeds.
	 */
	private SupplierVo supplier;
	private LoadErrorViewManager loadErrorViewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_details);
		initView();
		loadingData();

	}

	private void initClick() {
		setViewClickListener(R.id.tv_purchase_detail, this);
		setViewClickListener(R.id.iv_update, this);
		setViewClickListener(R.id.iv_sms, this);
		setViewClickListener(R.id.iv_phone, this);
	}

	/**
	 * Views and click listeners are set up before loadingData, whose callback writes into them.
	 */
	private void initView() {
		setTitle(R.string.supplier_details);
		showBackKey();
		initTextViews();
		initImageView();
		initClick();

		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_supplier_details));
	}

	private void initTextViews() {
		nameView = (TextView) findViewById(R.id.txt_name);
		codeView = (TextView) findViewById(R.id.txt_code);
		mobileView = (TextView) findViewById(R.id.txt_mobile);
		phoneView = (TextView) findViewById(R.id.txt_phone);
		qqEmailView = (TextView) findViewById(R.id.txt_qq_email);
		addressView = (TextView) findViewById(R.id.txt_address);
		remarksView = (TextView) findViewById(R.id.txt_remarks);
		contactPersonView = (TextView) findViewById(R.id.txt_contact_person);
		purchaserView = (TextView) findViewById(R.id.txt_purchaser);
		tradeMoneySumView = (TextView) findViewById(R.id.txt_trade_money_sum);
		debtView = (TextView) findViewById(R.id.txt_debt);
		orderNumView = (TextView) findViewById(R.id.txt_order_num);
		archivingTimeView = (TextView) findViewById(R.id.txt_archiving_time);
		newlyTradingTimeView = (TextView) findViewById(R.id.txt_newly_trading_time);
	}

	private void initImageView() {
		iconImage = (RoundAngleImage) findViewById(R.id.iv_icon);
	}

	/**
	 * Loads the supplier named by the intent extra id. On success with a supplier, the view is
	 * refreshed and the error view hidden. A missing result, or a successful result without a
	 * supplier, shows the error view with a retry that runs this method again. The loading
	 * indicator is dismissed after every outcome.
	 */
	private void loadingData() {
		supplier = new SupplierVo();
		String id = getIntent().getStringExtra("id");
		LoadSupplierDetailAsyncTask asyncTask = new LoadSupplierDetailAsyncTask(this, id);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSupplierDetailAsyncTaskResult>() {
			private void showError(String error) {
				loadErrorViewManager.show(error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData();
					}
				});
			}

			@Override
			public void action(LoadSupplierDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							SupplierVo loaded = result.getSuppliers();
							if (loaded != null) {
								supplier = loaded;
								refreshView();
								loadErrorViewManager.hide();
							} else {
								showError(AsyncTaskUtils.getMessageString(SupplierDetailsActivity.this, result,
										R.string.loading_fail));
							}
							break;
						// Other statuses go to AsyncTaskUtils.handleMessage, whose error callback
						// shows the same retry view.
						default:
							AsyncTaskUtils.handleMessage(SupplierDetailsActivity.this, result, 6,
									new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String error) {
											showError(error);
										}
									});
							break;
					}
				} else {
					showError(AsyncTaskUtils.getMessageString(SupplierDetailsActivity.this, result,
							R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		asyncTask.execute();
		showLoading();
	}

	/**
	 * Null text fields show as empty strings through trimToEmpty; the amounts and the debt bill
	 * count use the shared number formats.
	 */
	private void refreshView() {
		ImageLoaderUtils.loadImage(iconImage, supplier.getHeaderImageUrl(), supplier.getId());
		nameView.setText(StringUtils.trimToEmpty(supplier.getName()));
		codeView.setText(StringUtils.trimToEmpty(supplier.getCode()));
		mobileView.setText(StringUtils.trimToEmpty(supplier.getMobile()));
		phoneView.setText(StringUtils.trimToEmpty(supplier.getPhone()));
		qqEmailView.setText(StringUtils.trimToEmpty(supplier.getEmail()));
		addressView.setText(StringUtils.trimToEmpty(supplier.getAddress()));
		remarksView.setText(StringUtils.trimToEmpty(supplier.getRemark()));
		contactPersonView.setText(StringUtils.trimToEmpty(supplier.getContactPerson()));
		purchaserView.setText(StringUtils.trimToEmpty(supplier.getPurchaserName()));
		tradeMoneySumView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(supplier.getTradeMoneySum()));
		debtView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(supplier.getDebtMoney()));
		orderNumView.setText(NumberFormatUtils.formatToInteger(supplier.getDebtBills()));
		archivingTimeView.setText(DateFormatUtils.format(supplier.getCreateDate()));
		newlyTradingTimeView.setText(DateFormatUtils.format(supplier.getLastPayDate()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A supplier returned from any request replaces the shown one. Otherwise, result 4 from
		// the editor (request 2) is passed back as result 4 and this screen closes, which the list
		// fragment answers by reloading.
		if (resultCode == RESULT_OK && data != null) {
			SupplierVo supplierVo = (SupplierVo) data.getSerializableExtra("serializable");
			if (supplierVo != null) {
				supplier = supplierVo;
				refreshView();
			}
		} else if (requestCode == 2 && resultCode == 4) {
			setResult(4);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Each action reads the current supplier field, which is an empty SupplierVo until a load
		// succeeds.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.tv_purchase_detail:
				bundle.putString("id", supplier.getId());
				bundle.putString("name", supplier.getName());
				startActivityForResult(PurchaseActivity.class, bundle);
				break;
			case R.id.iv_update:
				// The editor receives the whole supplier and uses request code 2, which
				// onActivityResult matches.
				bundle.putSerializable("serializable", supplier);
				startActivityForResult(EditSupplierActivity.class, bundle, 2);
				break;
			case R.id.iv_sms:
				// SMS and calling both need a non-empty mobile number; without one, a toast is
				// shown instead.
				if (StringUtils.isEmpty(supplier.getMobile()))
					ToastUtils.showShort(R.string.mobile_null);
				else
					CommunicationUtils.sendSMS(this, supplier.getMobile());
				break;
			case R.id.iv_phone:
				if (StringUtils.isEmpty(supplier.getMobile()))
					ToastUtils.showShort(R.string.mobile_null);
				else
					CommunicationUtils.call(this, supplier.getMobile());
				break;
		}
	}
}
