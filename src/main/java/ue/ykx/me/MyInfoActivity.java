/*
 * Shows and edits the logged-in user's profile. onCreate builds the views, then loadingData
 * fetches the user detail by principal id and fills the fields. Saving is allowed only after a
 * successful load. The three checkboxes act as a single-choice sex selector that keeps the sex
 * field in step. save validates the name and email, copies the edited values onto the loaded
 * EnterpriseUserVo and sends an update, closing the screen on success.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 我的信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null until a load succeeds. save mutates this same object and sends it back.
	 */
	private EnterpriseUserVo enterpriseUser; // 当前登录用户信息

	private EditText nameEditText;
	private EditText departmentEditText;
	private EditText roleEditText;
	private EditText mobileEditText;
	private CheckBox maleCheckBox;
	private CheckBox femaleCheckBox;
	private CheckBox secrecyCheckBox;
	private EditText qqEditText;
	private EditText emailEditText;

	/**
	 * Holds the male or female string resource, or null when secrecy is chosen.
	 */
	private String sex;
	/**
	 * Copied from the loaded user and written back unchanged, because save never reads the
	 * department field.
	 */
	private String departmentId;
	private LoadErrorViewManager loadErrorViewManager;
	private TextView warehouseText;

	/**
	 * Set only when a load returns a non-null user, and cleared by the load-error path. This stops
	 * save from touching a null enterpriseUser.
	 */
	private boolean isDataLoaded;

	/**
	 * Reacts only to a box becoming checked. The unchecks done inside selectSex arrive with
	 * isChecked false and are ignored.
	 */
	private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				selectSex(buttonView);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.iv_save:
			if (isDataLoaded) {
				save();
			}
			break;
		}
	}

	/**
	 * 加载事件
	 */
	private void initClick(){
		setViewClickListener(R.id.iv_save,this);
	}

	/**
	 * 加载EditText
	 */
	private void initEditText(){
		nameEditText = (EditText) findViewById(R.id.et_name);
		departmentEditText = (EditText) findViewById(R.id.et_department);
		roleEditText = (EditText) findViewById(R.id.et_role);
		mobileEditText = (EditText) findViewById(R.id.et_mobile);
		qqEditText = (EditText) findViewById(R.id.et_qq);
		emailEditText = (EditText) findViewById(R.id.et_email);
	}

	/**
	 * 加载View
	 */
	private void initView(){
		setTitle(R.string.my_info);
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_my_info));
		showBackKey();

		initEditText();
		initCheckBoxes();
		initClick();

		warehouseText = (TextView) findViewById(R.id.txt_warehouse);
		// The warehouse row is hidden when the last warehouse is null or empty.
		if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			warehouseText.setText(PrincipalUtils.getLastWarehouse(this));
		} else {
			findViewById(R.id.tr_warehouse).setVisibility(View.GONE);
		}

	}

	/**
	 * 加载数据
	 */
	private void loadingData(){
		String userId = PrincipalUtils.getId(this);
		LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this, userId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
			// The retry button shows loading and runs the whole load again.
			private void showError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData();
					}
				});
			}

			@Override
			public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							enterpriseUser = result.getEnterpriseUser();
							// A success with no user only shows a toast. The retry view is not
							// shown and isDataLoaded is unchanged.
							if (enterpriseUser != null) {
								fillUserInfo(enterpriseUser);
								isDataLoaded = true;
								loadErrorViewManager.hide();
							} else {
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, result, R.string.loading_fail));
							}
							break;
						default: {
							// Every non-success status is passed to handleMessage. Its error
							// callback shows the retry view and disables saving.
							AsyncTaskUtils.handleMessage(MyInfoActivity.this, result, 6,
									new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String message) {
											showError(message);
											isDataLoaded = false;
										}
									});
						}
						break;
					}
				} else {
					// A null result shows both the retry view and a toast, each falling back to
					// loading_fail.
					showError(AsyncTaskUtils.getMessageString(MyInfoActivity.this, result, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, result, R.string.loading_fail));
				}
				// Loading is dismissed on every path, including when the retry view is shown.
				dismissLoading();
			}
		});
		task.execute();
		showLoading();
	}

	private void initCheckBoxes() {
		maleCheckBox = (CheckBox) findViewById(R.id.cb_male);
		femaleCheckBox = (CheckBox) findViewById(R.id.cb_female);
		secrecyCheckBox = (CheckBox) findViewById(R.id.cb_secrecy);
		maleCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		femaleCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		secrecyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * 保存当前信息
	 */
	private void save() {
		String name = ObjectUtils.toString(nameEditText.getText());
		String mobile = ObjectUtils.toString(mobileEditText.getText());
		String email = ObjectUtils.toString(emailEditText.getText());

		// A whitespace-only name is rejected. Example: "  " trims to "" and the save stops.
		if ( StringUtils.isEmpty(name) || "".equals(name.trim())) {
			ToastUtils.showShort(R.string.names_not_null);
			return;
		}

		// An empty email is allowed. A non-empty one must pass ValidationUtils.isEmail. Mobile and
		// QQ are not validated.
		if (StringUtils.isNotEmpty(email) && !ValidationUtils.isEmail(email)) {
			ToastUtils.showShort(R.string.email_fail);
			return;
		}

		String qq = ObjectUtils.toString(qqEditText.getText());

		// The loaded object is changed before the request. If the update fails, the screen stays
		// open and a retry sends these edited values again.
		enterpriseUser.setName(name);
		enterpriseUser.setDepartment(departmentId);
		enterpriseUser.setMobile(mobile);
		enterpriseUser.setSex(sex);
		enterpriseUser.setEmail(email);
		enterpriseUser.setQq(qq);

		UpdateEnterpriseUserAsyncTask task = new UpdateEnterpriseUserAsyncTask(this, enterpriseUser);
		task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

			@Override
			public void action(AsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							ToastUtils.showShort(AsyncTaskUtils.getMessageString(MyInfoActivity.this, result, R.string.update_success));
							finish();
							break;
						default:
							// A failed update keeps the activity open. Only success reaches
							// finish.
							AsyncTaskUtils.handleMessage(MyInfoActivity.this, result, 5);
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, result, R.string.save_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
		showLoading(R.string.common_save_loading);
	}

	/**
	 * Clears all three boxes, rechecks the chosen one and makes it unclickable. Tapping the chosen
	 * box therefore cannot leave no box checked; the other two stay clickable.
	 */
	private void selectSex(CompoundButton compoundButton) {
		maleCheckBox.setChecked(false);
		femaleCheckBox.setChecked(false);
		secrecyCheckBox.setChecked(false);
		compoundButton.setChecked(true);
		maleCheckBox.setClickable(true);
		femaleCheckBox.setClickable(true);
		secrecyCheckBox.setClickable(true);
		compoundButton.setClickable(false);
		if (compoundButton.equals(maleCheckBox)){
			sex = getString(R.string.male);
		} else if (compoundButton.equals(femaleCheckBox)){
			sex = getString(R.string.female);
		} else if(compoundButton.equals(secrecyCheckBox)){
			sex = null;
		}
	}

	/**
	 * 填充用户信息
	 */
	private void fillUserInfo(EnterpriseUserVo enterpriseUser) {
		nameEditText.setText(StringUtils.trimToEmpty(enterpriseUser.getName()));
		departmentEditText.setText(StringUtils.trimToEmpty(enterpriseUser.getDepartmentName()));
		departmentId = enterpriseUser.getDepartment();
		roleEditText.setText(Utils.getString(this, enterpriseUser.getRole()));
		mobileEditText.setText(StringUtils.trimToEmpty(enterpriseUser.getMobile()));
		qqEditText.setText(StringUtils.trimToEmpty(enterpriseUser.getQq()));
		emailEditText.setText(StringUtils.trimToEmpty(enterpriseUser.getEmail()));
		// A null or empty sex checks secrecy. A value matching neither the male nor the female
		// string checks no box and leaves sex as it was. Each setChecked here also fires the
		// listener and runs selectSex.
		if (enterpriseUser.getSex() == null || enterpriseUser.getSex().equals("")) {
			secrecyCheckBox.setChecked(true);
			sex = null;
		} else {
			if (enterpriseUser.getSex().equals(getString(R.string.male))) {
				maleCheckBox.setChecked(true);
				sex = getString(R.string.male);
			} else if (enterpriseUser.getSex().equals(getString(R.string.female))) {
				femaleCheckBox.setChecked(true);
				sex = getString(R.string.female);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// initView must run first, because the load callback writes into the fields and the error
		// view manager that it creates.
		initView(); // 加载View
		loadingData(); // 加载数据
	}
}
