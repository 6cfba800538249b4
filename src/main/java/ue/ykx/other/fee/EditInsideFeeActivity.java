/*
 * Lets a user create a new internal fee or edit an existing one, sends it to the server, and
 * returns RESULT_OK to the caller on success. On creation, the views are filled with the current
 * date and time, the signed-in user and a default payment mode. Background loads then run for fee
 * categories, goods brands, the current capital report of accounts and, in edit mode only, the fee
 * detail. Their callbacks turn the returned names into SelectorObject lists, which onClick passes
 * to CommonSelectorActivity. onActivityResult writes the picked name back into the matching view
 * according to the request code. On save, submitInnerFee reads the views back into the shared
 * innerFee object, validates them and starts a save or update task chosen by the type extra.
 */
package ue.ykx.other.fee;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadInnerFeeCategoryListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeDetailAsyncTask;
import ue.core.biz.asynctask.SaveInnerFeeAsyncTask;
import ue.core.biz.asynctask.UpdateInnerFeeAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeCategoryListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCurCapitalReportAsyncTask;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.vo.CurCapitalVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * Implements View.OnClickListener itself, so every tappable row, the save icon and the employee
 * field share one onClick dispatch keyed by view id.
 */
public class EditInsideFeeActivity extends BaseActivity implements View.OnClickListener {
	private TextView feeCategoryView;
	private TextView paymentWayView;
	private TextView goodsBrandView;
	private EditText moneyEdit;
	private EditText remarksEdit;
	private TextView applicantNameView;//申请人
	private TextView applyDateView;//申请时间
	private TextView enterpriseUserView;
	/**
	 * Holds the fee being edited. It is set by the detail load in edit mode, or created empty on
	 * the first submit in add mode, and is filled from the views before it is sent.
	 */
	private InnerFeeVo innerFee;
	/**
	 * Id and name of the employee the fee is attributed to. They start as the signed-in user and
	 * are replaced by the loaded fee or by the employee picker, then copied into innerFee on
	 * submit.
	 */
	private String enterpriseUserId;
	private String enterpriseUserName;
	private List<String> feeCategoryNames;
	private ArrayList<SelectorObject> feeCategorySelectors;
	private SelectorObject selectorObject;
	private List<String> goodsBrandNames;
	private ArrayList<SelectorObject> goodsBrandSelectors;
	/**
	 * One of the EType constants read from the intent. It decides the title, whether the detail is
	 * loaded, whether applicant fields are set on submit and which task submit starts.
	 */
	private int type;

	private TextView accountView;

	/**
	 * Static, so every run of findViewsAndInitPayment rebuilds it from string resources. Its order
	 * must match the 0, 1 and 2 cases of getPayMode and getPayModeText.
	 */
	private static String[] payModeNames;

	/**
	 * Position of the chosen payment mode in payModeNames. It is changed by the payment selector
	 * result and by getPayModeText when a stored fee is shown, and is read by getPayMode.
	 */
	private int payModeIndex;

	private ArrayList<SelectorObject> accountSelectors;

	private String recordId;
	/**
	 * Accounts from the capital report. They are used both to build the account selectors and, on
	 * submit, to map the displayed account name back to an account id.
	 */
	private List<CurCapitalVo> curCapitalVos;

	private LoadErrorViewManager errorViewManager;
	private SelectSalesmanManager selectSalesmanManager;

	/**
	 * These two lists are only appended to, in buildAccountSelectorData, so each successful report
	 * load adds its entries to whatever they already hold.
	 */
	private List<SumOfMoneyReportModel> cashModels = new ArrayList<SumOfMoneyReportModel>(); // 现金账户
	private List<SumOfMoneyReportModel> transferModels = new ArrayList<SumOfMoneyReportModel>(); // 转账账户
	/**
	 * Start and end filters for the capital report; both elements point at static filter objects
	 * of LoadCurCapitalReportAsyncTask.
	 */
	private FieldFilter[] dateFilters;
	private ArrayList<SelectorObject> payModeSelectors;
	private ArrayList<SelectorObject> cashAccountSelectors;
	private ArrayList<SelectorObject> bankAccountSelectors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_inside_fee);

		initViews();
	}

	public void initViews() {
		// The error view covers the scroll view, and the detail and report load failures share it;
		// its retry click reruns whichever load showed it.
		errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
		//选择员工工具
		selectSalesmanManager = new SelectSalesmanManager(this, false, true);
		//日期搜寻器
		dateFilters = new FieldFilter[2];
		// Sets the static filters to the first and last second of today, so the report covers only
		// today. Being static, these values are shared with every other use of those fields.
		LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday());
		LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday());
		dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
		dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;

		showBackKey();
		// Views must be found before handleIntent and the loads start, because the async callbacks
		// write into them. The detail load may later overwrite the defaults set here.
		findViewsAndInitPayment();
		initEditText();
		handleIntent();
		initClick();
		loadCostCategory();
		loadCurCapitalReport();
		loadGoodsBrand();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives DEFAULT, which sets no title, loads no detail and makes submit
			// start neither the save nor the update task.
			type = intent.getIntExtra("type", EType.DEFAULT);

			switch (type) {
				case EType.ADD: {
					setTitle(R.string.title_fee_proposer);
				}
				break;
				// 修改费用
				case EType.UPDATE: {
					setTitle(R.string.title_update_fee);
					recordId = intent.getStringExtra("id");
					// The fee is fetched asynchronously and shown by initInnerFeeInfo when it
					// arrives; until then, the add-mode defaults stay visible.
					loadInnerFeeDetail(recordId);
				}
				break;
				default:
					break;

			}
		}
	}

	private void initClick() {
		//保存费用信息
		setViewClickListener(R.id.iv_save, this);
		//费用类型
		setViewClickListener(R.id.tr_fee_category_name, this);
		//付款方式
		setViewClickListener(R.id.tr_payment_way, this);
		//品牌名称
		setViewClickListener(R.id.tr_goods_brand_name, this);
		//账号类型
		setViewClickListener(R.id.tr_cash_account, this);
	}

	private void initEditText() {
		moneyEdit = (EditText) findViewById(R.id.et_fee_money);
		remarksEdit = (EditText) findViewById(R.id.et_remarks);

		// Restricts the field to price input, then shows zero as the starting amount; submit
		// rejects a zero amount.
		FieldLengthLimit.setPriceInput(moneyEdit);
		moneyEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
	}

	/**
	 * Fetches one fee by id; on success with a fee, it fills the views. A successful status with
	 * no fee shows the shared error view, whose retry calls this method again with the same id. A
	 * null result shows the error view and a toast, while any other status goes to
	 * AsyncTaskUtils.handleMessage. The loading indicator is dismissed in every case.
	 */
	private void loadInnerFeeDetail(final String id) {
		LoadInnerFeeDetailAsyncTask task = new LoadInnerFeeDetailAsyncTask(this, id);

		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeDetailAsyncTaskResult>() {
			@Override
			public void action(LoadInnerFeeDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS: {
							// Stored in the field so a later submit updates this same object;
							// values the form does not set are left as loaded.
							innerFee = result.getInnerFee();
							if (innerFee != null) {
								initInnerFeeInfo(innerFee);
							} else {
								showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
							}
						}

						break;
						default: {
							AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, 6);
						}
						break;
					}
				} else {
					showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
				}

				dismissLoading();
			}

			private void showError(String error) {
				errorViewManager.show(error, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadInnerFeeDetail(id);
					}
				});
			}
		});

		task.execute();
	}

	/**
	 * Copies a loaded fee into the views and the attributed-employee fields. getPayModeText also
	 * sets payModeIndex, so saving without reopening the payment picker keeps the stored mode. For
	 * example, a cash fee shows the cash label and sets index 1, which getPayMode maps back to
	 * cash. The amount uses the smart-group, no-decimal-place format rather than the decimal
	 * format set in initEditText.
	 */
	private void initInnerFeeInfo(InnerFeeVo innerFee) {
		if (innerFee != null) {
			//设置企业营业员
			enterpriseUserId = innerFee.getEnterpriseUser();
			enterpriseUserName = innerFee.getEnterpriseUserName();

			feeCategoryView.setText(ObjectUtils.toString(innerFee.getInnerCategoryName()));//费用类型
			paymentWayView.setText(ObjectUtils.toString(getPayModeText(innerFee.getPayMode())));//付款方式
			goodsBrandView.setText(ObjectUtils.toString(innerFee.getGoodsBrandName()));//品牌名称
			moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(innerFee.getMoney()));// 费用金额
			applicantNameView.setText(ObjectUtils.toString(innerFee.getApplicantName()));
			enterpriseUserView.setText(ObjectUtils.toString(enterpriseUserName));
			applyDateView.setText(DateFormatUtils.format(innerFee.getApplyDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
			remarksEdit.setText(ObjectUtils.toString(innerFee.getRemark()));//备注
			accountView.setText(innerFee.getAccountName());//账号类型
		}
	}

	/**
	 * 初始化视图、默认付款方式及付款方式选择器数据
	 */
	private void findViewsAndInitPayment() {
		findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		feeCategoryView = (TextView) findViewById(R.id.txt_fee_category_name);//费用类型
		paymentWayView = (TextView) findViewById(R.id.txt_payment_way);// 付款方式
		goodsBrandView = (TextView) findViewById(R.id.txt_goods_brand_name);// 品牌名称
		applicantNameView = (TextView) findViewById(R.id.txt_applicant_person_name);
		applyDateView = (TextView) findViewById(R.id.txt_applicant_date);
		applyDateView.setText(DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
		applicantNameView.setText(ObjectUtils.toString(PrincipalUtils.getName(this)));
		enterpriseUserView = (TextView) findViewById(R.id.txt_attribution_enterprise_user);
		enterpriseUserId = PrincipalUtils.getId(this);
		enterpriseUserName = PrincipalUtils.getName(EditInsideFeeActivity.this);
		enterpriseUserView.setText(ObjectUtils.toString(enterpriseUserName));
		accountView = (TextView) findViewById(R.id.txt_cash_account);//账号类型

		// Only users with the mgmtApp login authorization get the arrow icon and a click listener
		// on the employee field. For everyone else, the attribution stays at the default or the
		// loaded value.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_right);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			enterpriseUserView.setCompoundDrawables(null, null, drawable, null);

			enterpriseUserView.setOnClickListener(this);
		}

		//初始化收款方式
		payModeNames = new String[]{getString(R.string.receipt_deductions), getString(R.string.cash),
				getString(R.string.bank_transfer)};

		// Defaults to receipt deduction at index 0. The payment selector later returns a position
		// into payModeSelectors, which is built in the same order as payModeNames.
		paymentWayView.setText(ObjectUtils.toString(payModeNames[0]));// 默认收款抵扣
		payModeIndex = 0;
		payModeSelectors = new ArrayList<SelectorObject>();
		for (int position = 0; position < payModeNames.length; position++) {
			selectorObject = new SelectorObject();
			selectorObject.setName(payModeNames[position]);
			payModeSelectors.add(selectorObject);
		}
	}

	/**
	 * 查询账户信息
	 */
	private void loadCurCapitalReport() {
		// Loads today's accounts using dateFilters; success passes them to
		// buildAccountSelectorData, while ERROR only shows a toast. Any other status goes to
		// handleMessage, whose error callback shows the shared error view with a retry that reruns
		// this load. A null result both shows a toast and shows the error view.
		LoadCurCapitalReportAsyncTask task = new LoadCurCapitalReportAsyncTask(this, dateFilters);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {
			@Override
			public void action(LoadCurCapitalReportAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS: {
							curCapitalVos = result.getCurCapitalVos();
							buildAccountSelectorData();
						}
						break;
						case AsyncTaskResult.ERROR:
							ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
							break;
						default: {
							AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result,
									6, new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String message) {
											showError(message);
										}
									});
						}
						break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
					showError(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.loading_fail));
				}

				dismissLoading();
			}

			private void showError(String error) {
				errorViewManager.show(error, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoading();
						loadCurCapitalReport();
					}
				});
			}
		});

		task.execute();
	}

	/**
	 * 构建账户选择器数据
	 */
	private void buildAccountSelectorData() {

		// Splits the report by account type into cash and transfer models; entries of any other
		// type appear only in the combined list built below.
		if (CollectionUtils.isNotEmpty(curCapitalVos)) {
			for (int i = 0; i < curCapitalVos.size(); i++) {
				if (curCapitalVos.get(i).getType() == Account.Type.cash) {
					CurCapitalVo vo = curCapitalVos.get(i);
					if (vo != null) {
						SumOfMoneyReportModel model = new SumOfMoneyReportModel(vo);
						cashModels.add(model);
					}
				} else if (curCapitalVos.get(i).getType() == Account.Type.transfer) {
					CurCapitalVo vo = curCapitalVos.get(i);
					if (vo != null) {
						SumOfMoneyReportModel model = new SumOfMoneyReportModel(vo);

						transferModels.add(model);
					}
				}
			}
		}

		// A selector list stays null when its model list is empty, and onClick then hands that
		// null list to the selector activity.
		if (CollectionUtils.isNotEmpty(cashModels)) {
			cashAccountSelectors = new ArrayList<SelectorObject>();
			for (int position = 0; position < cashModels.size(); position++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(cashModels.get(position).getName());
				cashAccountSelectors.add(selectorObject);
			}
		}

		if (CollectionUtils.isNotEmpty(transferModels)) {
			bankAccountSelectors = new ArrayList<SelectorObject>();
			for (int position = 0; position < transferModels.size(); position++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(transferModels.get(position).getName());
				bankAccountSelectors.add(selectorObject);
			}
		}

		// The combined list holds every report entry regardless of type. It is offered when the
		// payment text matches neither the cash literal nor the bank-transfer literal.
		if (CollectionUtils.isNotEmpty(curCapitalVos)) {

			accountSelectors = new ArrayList<SelectorObject>();
			for (int position = 0; position < curCapitalVos.size(); position++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(curCapitalVos.get(position).getName());
				accountSelectors.add(selectorObject);
			}
		}


	}

	/**
	 * Maps payModeIndex to the enum: 0 is goods payment, 1 is cash and 2 is transfer. Any other
	 * value falls back to goods payment.
	 */
	private InnerFee.PayMode getPayMode() {
		InnerFee.PayMode payMode;

		switch (payModeIndex) {
			case 0: {
				payMode = InnerFee.PayMode.goodsPayment;
			}
			break;
			case 1: {
				payMode = InnerFee.PayMode.cash;
			}
			break;
			case 2: {
				payMode = InnerFee.PayMode.transfer;
			}
			break;

			default:
				payMode = InnerFee.PayMode.goodsPayment;
				break;
		}
		return payMode;
	}

	/**
	 * 校验输入并保存或修改费用
	 */
	private void submitInnerFee() {

		// In add mode, the first submit creates the object. If that save fails, the same object is
		// refilled and reused on the next attempt.
		if (innerFee == null) {
			innerFee = new InnerFeeVo();
		}
		String accountName = accountView.getText().toString();
		String account = null;
		// Resolves the displayed account name to an id by scanning every report entry. The last
		// entry with an equal name wins, and the id stays null when nothing matches, for example
		// when the account text is empty or the report has not loaded.
		if (curCapitalVos != null) {
			for (int j = 0; j < curCapitalVos.size(); j++) {
				account = (accountView.getText().equals(curCapitalVos.get(j).getName())) ? curCapitalVos.get(j).getAccountId() : account;
			}
		}
		BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyEdit.getText()));// 费用金额
		String costName = ObjectUtils.toString(feeCategoryView.getText());// 费用类型名称
		String goodsBandName = ObjectUtils.toString(goodsBrandView.getText());// 品牌名称
		String remarks = ObjectUtils.toString(remarksEdit.getText());// 备注
		// Checks run in order and stop at the first failure: a non-zero amount, then a non-empty
		// category, then an account for cash or bank transfer. Receipt deduction needs no account.
		if (!NumberUtils.isNotZero(money)) {
			ToastUtils.showLong(R.string.money_not_null);
		} else if (StringUtils.isEmpty(costName)) {
			ToastUtils.showLong(R.string.fee_category_not_null);
		} else if (paymentWayView.getText().equals("现金支付") && StringUtils.isEmpty(accountName)) {
			ToastUtils.showLong("现金/银行账号不能为空！");
		} else if (paymentWayView.getText().equals(getString(R.string.bank_transfer)) && StringUtils.isEmpty(accountName)) {
			ToastUtils.showLong("现金/银行账号不能为空！");
		} else {
			innerFee.setMoney(money);
			innerFee.setInnerCategoryName(costName);
			innerFee.setGoodsBrandName(goodsBandName);
			// Applicant fields are set only when adding; in edit mode, the loaded applicant is
			// kept.
			if (type == EType.ADD) {
				innerFee.setApplicant(PrincipalUtils.getId(EditInsideFeeActivity.this));
				innerFee.setApplicantName(PrincipalUtils.getName(EditInsideFeeActivity.this));
			}
			innerFee.setPayMode(getPayMode());
			innerFee.setEnterpriseUser(enterpriseUserId);
			innerFee.setEnterpriseUserName(enterpriseUserName);
			innerFee.setRemark(remarks);
			innerFee.setAccountName(accountName);
			innerFee.setAccount(account);

			// The save icon is disabled so repeated taps cannot start a second task; the save and
			// update callbacks enable it again.
			findViewById(R.id.iv_save).setEnabled(false);

			switch (type) {
				case EType.ADD: {
					showLoading(R.string.in_process_of_save);

					saveInnerFee(innerFee);
				}

				break;
				case EType.UPDATE: {
					showLoading(R.string.in_process_of_update);

					updateInnerFee(innerFee);
				}
				break;
				default:
					break;

			}
		}
	}

	/**
	 * On success, the activity returns RESULT_OK and finishes, then shows the success toast. On
	 * any other status, handleMessage reports the result and the form stays open with the save
	 * icon enabled again.
	 */
	private void saveInnerFee(InnerFeeVo inner) {
		SaveInnerFeeAsyncTask task = new SaveInnerFeeAsyncTask(EditInsideFeeActivity.this, inner);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						resultFeeDetails();
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.add_success));
						break;
					default:
						AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, 5);
						break;
				}
				findViewById(R.id.iv_save).setEnabled(true);

				dismissLoading();
			}
		});

		task.execute();
	}

	/**
	 * Follows the same flow as saveInnerFee, but uses the update task and the update success
	 * message.
	 */
	private void updateInnerFee(InnerFeeVo inner) {
		UpdateInnerFeeAsyncTask task = new UpdateInnerFeeAsyncTask(EditInsideFeeActivity.this, inner);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						resultFeeDetails();
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditInsideFeeActivity.this, result, R.string.update_success));
						break;
					default:
						AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, 2);
						break;
				}
				findViewById(R.id.iv_save).setEnabled(true);

				dismissLoading();
			}
		});

		task.execute();
	}

	/**
	 * 返回成功结果并关闭页面
	 */
	public void resultFeeDetails() {

		// Only the result code is returned, with no intent data, so the caller gets no details of
		// the saved fee from this screen.
		setResult(RESULT_OK);

		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches one selector started from onClick: 27 is category, 28 payment
		// mode, 52 brand, 152 cash account, 153 bank account and 154 any account. A result without
		// a name changes nothing.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == 27) {
				if (name != null) {
					feeCategoryView.setText(name);// 费用类型
				}
			} else if (requestCode == 28) {
				if (name != null) {
					paymentWayView.setText(name);// 付款方式
					// Stores the selector position for getPayMode and clears the account, because
					// cash, bank and other modes offer different account lists.
					payModeIndex = data.getIntExtra("index", 0);
					accountView.setText("");
				}
			} else if (requestCode == 52) {
				if (name != null) {
					goodsBrandView.setText(name);// 品牌名称
				}
			} else if (requestCode == 152) {
				if (name != null) {
					accountView.setText(name);// 现金账号列表
				}
			} else if (requestCode == 153) {
				if (name != null) {
					accountView.setText(name);// 银行账号列表
				}
			} else if (requestCode == 154) {
				if (name != null) {
					accountView.setText(name);// 账号类型
				}
			}
		}
	}

	/**
	 * Rebuilds selectors only when the category list is non-empty, whereas loadGoodsBrand calls
	 * settingSelectorData unconditionally. Because both callbacks share settingSelectorData,
	 * either one refreshes both lists if their data has arrived.
	 */
	public void loadCostCategory() {
		LoadInnerFeeCategoryListAsyncTask task = new LoadInnerFeeCategoryListAsyncTask(EditInsideFeeActivity.this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeCategoryListAsyncTaskResult>() {
			@Override
			public void action(LoadInnerFeeCategoryListAsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						feeCategoryNames = result.getInnerFeeCategories();
						if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
							settingSelectorData();
						}
						break;
					default:
						AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, 6);
						break;
				}
			}
		});
		task.execute();
	}

	public void loadGoodsBrand() {
		LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(EditInsideFeeActivity.this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsBrandListAsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						goodsBrandNames = result.getGoodsBrands();
						settingSelectorData();
						break;
					default:
						AsyncTaskUtils.handleMessage(EditInsideFeeActivity.this, result, 6);
						break;
				}
			}
		});
		task.execute();
	}

	/**
	 * Rebuilds the category and brand selector lists from whichever name lists are loaded. In edit
	 * mode, it also re-applies the stored fee's category and brand to the views if the detail has
	 * already arrived. A null or empty name list leaves its selector unchanged.
	 */
	public void settingSelectorData() {
		if (CollectionUtils.isNotEmpty(feeCategoryNames)) {
			feeCategorySelectors = new ArrayList<SelectorObject>();
			for (int position = 0; position < feeCategoryNames.size(); position++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(feeCategoryNames.get(position));
				feeCategorySelectors.add(selectorObject);
			}
			if (type == EType.UPDATE && innerFee != null) {
				feeCategoryView.setText(ObjectUtils.toString(innerFee.getInnerCategoryName()));
			}
		}
		if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
			goodsBrandSelectors = new ArrayList<SelectorObject>();
			for (int position = 0; position < goodsBrandNames.size(); position++) {
				selectorObject = new SelectorObject();
				selectorObject.setName(goodsBrandNames.get(position));
				goodsBrandSelectors.add(selectorObject);
			}
			if (type == EType.UPDATE && innerFee != null) {
				goodsBrandView.setText(ObjectUtils.toString(innerFee.getGoodsBrandName()));
			}

		}
	}

	/**
	 * Passes the title resource, the field's current text as name and the option list to the
	 * selector; the pick comes back through onActivityResult under requestCode.
	 */
	private void startSelectorActivity(int titleId, String value, ArrayList<SelectorObject> selector, int requestCode) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", titleId);
		intent.putExtra("name", value);
		intent.putExtra("selector", selector);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the label for a stored mode and, as a side effect, sets payModeIndex to that mode's
	 * position. A null mode returns an empty string and leaves the index as it was.
	 */
	private String getPayModeText(InnerFee.PayMode pm) {

		if (pm != null) {
			switch (pm) {
				case goodsPayment: {
					payModeIndex = 0;
					return ObjectUtils.toString(getString(R.string.receipt_deductions));
				}

				case cash: {
					payModeIndex = 1;
					return ObjectUtils.toString(getString(R.string.cash));
				}

				case transfer: {
					payModeIndex = 2;
					return ObjectUtils.toString(getString(R.string.bank_transfer));
				}
				default:
					break;
			}
		}

		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tr_fee_category_name:
				startSelectorActivity(R.string.title_select_fee_category, feeCategoryView.getText().toString(),
						feeCategorySelectors, 27);
				break;
			case R.id.tr_payment_way:
				startSelectorActivity(R.string.title_select_payment_way, paymentWayView.getText().toString(),
						payModeSelectors, 28);
				break;
			case R.id.tr_goods_brand_name:
				startSelectorActivity(R.string.title_select_goods_brand_name, goodsBrandView.getText().toString(),
						goodsBrandSelectors, 52);
				break;
			case R.id.iv_save:
				submitInnerFee();
				break;
			case R.id.txt_applicant_date:
				// In edit mode, the tag is seeded from the shown date before the picker opens. A
				// parse failure only prints the stack trace and leaves the tag unchanged.
				if (type == EType.UPDATE) {
					try {
						v.setTag(DateUtils.getLastSecondOfTheDay(
								DateUtils.parseDate(ObjectUtils.toString(applyDateView.getText()), "yyyy-MM-dd")).getTime() + "");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {

					@Override
					public void onClick(Date date, TextView view) {
						// Stores the millisecond value from getLastSecondOfTheDay for the picked
						// date in the tag, and shows the date in the default format.
						view.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
						view.setText(DateFormatUtils.format(date));
					}
				});
				break;
			case R.id.txt_attribution_enterprise_user:
				// The picker callback returns true for any selection; a null employee leaves the
				// current attribution unchanged.
				selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
					@Override
					public boolean callback(EnterpriseUserVo data) {
						if (data != null) {
							//设置参数
							enterpriseUserId = data.getId();
							enterpriseUserName = data.getName();

							enterpriseUserView.setText(ObjectUtils.toString(enterpriseUserName));
						}

						return true;
					}
				});

				break;
			case R.id.tr_cash_account:
				// The account list offered depends on the shown payment text. The cash literal
				// opens cash accounts, the bank literal opens bank accounts, and any other text,
				// such as receipt deduction, opens the combined list.
				if (paymentWayView.getText().equals("现金支付")) {
					startSelectorActivity(R.string.title_select_cash_account, accountView.getText().toString(),
							cashAccountSelectors, 152);
				} else if (paymentWayView.getText().equals("银行转账")) {
					startSelectorActivity(R.string.title_select_bank_account, accountView.getText().toString(),
							bankAccountSelectors, 153);
				} else {

					startSelectorActivity(R.string.title_select_account, accountView.getText().toString(),
							accountSelectors, 154);
				}
			default:
				break;
		}
	}

	/**
	 * Values of the type intent extra: ADD and UPDATE choose create or edit behaviour, and DEFAULT
	 * is used when the extra is absent.
	 */
	static class EType {
		static final int DEFAULT = 0;
		static final int ADD = 1;
		static final int UPDATE = 2;
	}
}
