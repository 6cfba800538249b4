/*
 * Builds the "me" screen: a list of entries that open other screens, plus actions to sync data,
 * clear local data and clear photos. Entries are hidden when their code appears in the role's
 * disabled-permission list held by PrincipalUtils, and also by login authorization (logistics or
 * salesman app) and last role. onCreateView applies these rules from the cached list, and onResume
 * reapplies the supplier and report rules. The sync and clear-data actions both go through
 * synchronizationData. When the sync succeeds it calls loadRoleAppPermissions, which refetches the
 * list, stores it back in PrincipalUtils and re-runs the hiding. The receipt flag is persisted to
 * shared preferences under "is_receipt".
 */
package ue.ykx.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;

/**
 * The click listener for every entry registered in onCreateView.
 */
public class MeFragment extends BaseActivity.BaseFragment implements View.OnClickListener{
	
	/**
	 * Kept so the async callbacks and onResume can find the entry views after inflation.
	 */
	private View rootView;
	private Activity activity;
	private TextView enterpriseNameText;
	private TextView userNameText;
	private List<RoleAppPermission> roleAppPermissions;
	
	/**
	 * Becomes true when the disabled list contains the receipt code. It is mirrored into
	 * preferences file "name", key "is_receipt", on each write.
	 */
	private Boolean isReceipt = false; //收款单是否在禁用列表中,默认false
	
	/**
	 * Fetches the disabled list for the last role and rebuilds the entry visibility from it.
	 * isSync only picks the success toast: true after a manual sync, false after clearing data.
	 */
	private void loadRoleAppPermissions(final boolean isSync){
		LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new LoadRoleAppPermissionListAsyncTask(getActivity(), PrincipalUtils.getLastRole(activity));
		loadRoleAppPermissionListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {

			@Override
			public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
				if(result != null){
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						List<RoleAppPermission> roleAppPermissions = result.getRoleAppPermissions();
						// Personal setting is made visible first, so a role that no longer
						// disables it gets the entry back. The loop below hides it again if
						// businessSetting is still listed.
						setViewVisibity(R.id.tr_personal_setting, rootView, View.VISIBLE);
						// Only a logistics-app warehouse keeper gets the supplier entry restored
						// here. For other logins it keeps whatever visibility it already had.
						if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(getActivity()) != null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
							setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
						}
						// A null list leaves the cached PrincipalUtils list and the stored receipt
						// flag untouched. An empty list caches the empty list and stores false.
						if(roleAppPermissions != null){
							// The flag is reset before scanning, so a receipt code dropped from
							// the list clears a stale true.
							isReceipt = false;
							SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", isReceipt);
							PrincipalUtils.setRoleAppPermissionList(roleAppPermissions);
							if(roleAppPermissions.size() > 0){
								for(RoleAppPermission roleAppPermission: roleAppPermissions){
									switch (roleAppPermission.getCode()) {
									case businessSetting:
										setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
										break;
									case supplier:
										setViewVisibity(R.id.title_supplier, rootView, View.GONE);
										break;
									case receipt:
										isReceipt = true;
										SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", isReceipt);
										break;
									default:
										break;
									}
								}
							} 
						} 
						if(isSync){
							ToastUtils.showShort(R.string.sync_success);
						} else {
							ToastUtils.showShort(R.string.clear_success);
						}
						break;
					// Every non-success status shows the same message. A null result shows
					// nothing.
					case AsyncTaskResult.ERROR:
						ToastUtils.showLocation("获取禁用列表失败");
						break;
					case AsyncTaskResult.ERROR_NETWORK:
						ToastUtils.showLocation("获取禁用列表失败");
						break;
					default:
						ToastUtils.showLocation("获取禁用列表失败");
						break;
					}
				}
			}
		});
		loadRoleAppPermissionListAsyncTask.execute();
	}

	/**
	 * 按禁用列表隐藏入口
	 */
	private void initEvent() {
		// Unlike the loop in onCreateView, this one also handles businessSetting.
		List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
		if(roleAppPermissionList != null && roleAppPermissionList.size() > 0){
			for(RoleAppPermission roleAppPermission: roleAppPermissionList){
				switch (roleAppPermission.getCode()) {
				case businessSetting:
					setViewVisibity(R.id.tr_personal_setting, rootView, View.GONE);
					break;
				case supplier:
					setViewVisibity(R.id.title_supplier, rootView, View.GONE);
					break;
				default:
					break;
				}
			}
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_supplier:
			startActivity(SupplierActivity.class);
			break;
		case R.id.layout_business_info:
			startActivity(BusinessInfoActivity.class);
			break;
		case R.id.layout_my_info:
			startActivity(MyInfoActivity.class);
			break;
		case R.id.layout_help:
			startActivity(HelpActivity.class);
			break;
		case R.id.tr_personal_setting:
			startActivity(PersonalSettingActivity.class);
			break;
		case R.id.layout_setting:
			startActivity(SettingActivity.class);
			break;
		case R.id.layout_report_forms:
			startActivity(ReportFormsActivity.class);
			break;
		case R.id.layout_sync_data:
			// The loading text is replaced at once by the slow-sync message. The loading is
			// dismissed in the sync callback.
			showLoading(R.string.common_sync_data);
			updateLoadingMessage(R.string.common_sync_data_slow);
			synchronizationData(true);
			
			break;
		case R.id.layout_clear_data:
			DialogUtils.commonDialog(getActivity(), R.string.tips, R.string.dialog_title_clare_data, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoading(R.string.common_clare_data);
					// Local tables and function data are wiped before the re-download, so the sync
					// starts from an empty store. The false argument selects the "clear success"
					// toast.
					SQLiteOpenHelper.cleanDb();
			    	FunctionDbDao.deleteAllData();
					synchronizationData(false);
				}
			});
			break;
		case R.id.layout_clear_photo:
			DialogUtils.commonDialog(getActivity(), R.string.tips, R.string.dialog_title_clare_photo, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogUtils.deleteDir(true);
				}
			});
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be assigned before any visibility helper below, because they all look
		// views up through it.
		rootView = inflater.inflate(R.layout.fragment_me, container, false);
		activity = getActivity();
		enterpriseNameText = (TextView) rootView.findViewById(R.id.txt_enterprise_name);
		userNameText = (TextView) rootView.findViewById(R.id.txt_my_name);
		enterpriseNameText.setText(PrincipalUtils.getEnterpriseName(activity));
		userNameText.setText(PrincipalUtils.getName(activity));

		setViewClickListener(R.id.layout_business_info, rootView, this);
		setViewClickListener(R.id.layout_my_info, rootView, this);
		setViewClickListener(R.id.layout_report_forms, rootView, this);
		setViewClickListener(R.id.layout_sync_data, rootView, this);
		setViewClickListener(R.id.layout_clear_data, rootView, this);
		setViewClickListener(R.id.layout_clear_photo, rootView, this);
		setViewClickListener(R.id.layout_help, rootView, this);
		setViewClickListener(R.id.layout_setting, rootView, this);
		setViewClickListener(R.id.tr_personal_setting, rootView, this);
		setViewClickListener(R.id.title_supplier, rootView, this);
		
		roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
		// This pass covers only report, supplier and receipt. businessSetting is left to initEvent
		// at the end.
		if(roleAppPermissions != null && roleAppPermissions.size() > 0){
			// 处理所有匹配到的 报表/供应商/收款单 权限
			for(RoleAppPermission roleAppPermission: roleAppPermissions){
				if(roleAppPermission.getCode().equals(RoleAppPermission.Code.report)){
					setViewVisibity(R.id.layout_report_forms, rootView, View.GONE);
				} else if(roleAppPermission.getCode().equals(RoleAppPermission.Code.supplier)) {
					setViewVisibity(R.id.title_supplier, rootView, View.GONE);
				} else if(roleAppPermission.getCode().equals(RoleAppPermission.Code.receipt)) {
					isReceipt = true;
					SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", isReceipt);
				}
			}
		}
		// 物流 没有 报表
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)){
			rootView.findViewById(R.id.layout_report_forms).setVisibility(View.GONE);
		}
		// 业务 没有 供应商
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp)){
			rootView.findViewById(R.id.title_supplier).setVisibility(View.GONE);
		}
		// 物流 没有 供应链
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(getActivity()) != null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)){
			setViewVisibity(R.id.title_supplier, rootView, View.GONE);
		}
		initEvent();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Names are refreshed on every resume, so changes made in the info screens show up on
		// return.
		enterpriseNameText.setText(PrincipalUtils.getEnterpriseName(getActivity()));
		userNameText.setText(PrincipalUtils.getName(getActivity()));
		// For a logistics warehouse keeper, supplier is shown unless the list contains supplier. A
		// null or empty list leaves it as it was.
		if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(getActivity()) != null && PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.whKeeper)){
			List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
			if(roleAppPermissionList != null && roleAppPermissionList.size() > 0){
				boolean isInclude = false;
				for(RoleAppPermission roleAppPermission: roleAppPermissionList){
					if(roleAppPermission.getCode().equals(RoleAppPermission.Code.supplier)){
						isInclude = true;
					}
				}
				if(isInclude){
					setViewVisibity(R.id.title_supplier, rootView, View.GONE);
				} else {
					setViewVisibity(R.id.title_supplier, rootView, View.VISIBLE);
				}
			} 
		}
		// 物流 没有 报表
		if(!PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.logisticsApp)){
			List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
			if(roleAppPermissionList != null && roleAppPermissionList.size() > 0){
				for(RoleAppPermission roleAppPermission: roleAppPermissionList){
					if(roleAppPermission.getCode().equals(RoleAppPermission.Code.report)){
						setViewVisibity(R.id.layout_report_forms, rootView, View.GONE);
						break;
					} else {
						setViewVisibity(R.id.layout_report_forms, rootView, View.VISIBLE);
					}
				}
			} else {
				setViewVisibity(R.id.layout_report_forms, rootView, View.VISIBLE);
			}
		}
	}
	/**
	 * 同步数据
	 */
	public void synchronizationData(final boolean isSync){
		// 图片表
		String [] imageTable = new String[]{"biz_order", "bas_inspection_image_dtl","bas_image"};
		// 常用表
		String [] tableNames = TableFieldConfiguration.FREQUENT_TABLES;
		// getImageFileFields maps the image table names to their image-file fields for the task.
		SyncAsyncTask task = new SyncAsyncTask(getActivity(), TableFieldConfiguration.getImageFileFields(imageTable), tableNames);
		task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					// The price scale is reloaded from the freshly synced data before the
					// permission reload starts.
					FieldLengthLimit.loadUnitPriceScale(getActivity());
					loadRoleAppPermissions(isSync);
					break;
				case AsyncTaskResult.ERROR:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_fail));
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					ToastUtils.showShort(getString(R.string.toast_network_error));
					break;
				case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,  R.string.dialog_login_by_lose_efficacy));
					break;
				default:
					break;
				}
				// Runs for every status, including success, so loading ends when the sync finishes
				// and not when the permission reload returns.
				dismissLoading();
			}
		});
		task.execute();
	}
}
