/*
 * Builds the settings screen and routes each row's click to export, history sync, enterprise
 * settings, password change, forced sync, clearing data or photos, about, and logout. onCreate
 * shows or hides rows from the login authorization and the cached role permission list, then wires
 * every row to onClick. Forced sync and clear data both end in synchronizationData, whose success
 * path reloads the unit price scale and then calls loadRoleAppPermissions to refresh the cached
 * permission list. The password page is opened with request code 1, and onActivityResult answers
 * that code by logging the user out.
 */
package ue.ykx.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.db.DbExporter;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.ExperienceSelectRoleActivity;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.MainCustomerActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

/**
 * 我的设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {




    /**
     * Copy of the cached permission list read in onCreate; only used to decide whether the
     * enterprise settings row is shown.
     */
    private List<RoleAppPermission> roleAppPermissions;
    private void initView() {
        setTitle(R.string.setting);
        showBackKey();
    }
    /**
     * 获取角色应用清单
     */
    private void loadRoleAppPermissions() {
        // Fetches the permission list for the last used role and, on success with a non-null list,
        // stores it through PrincipalUtils so later screens read the fresh copy; a null result is
        // ignored, and every non-success status gives the same "fetch disabled list failed" toast.
        LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new LoadRoleAppPermissionListAsyncTask(SettingActivity.this, PrincipalUtils.getLastRole(SettingActivity.this));
        loadRoleAppPermissionListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<RoleAppPermission> roleAppPermissions = result.getRoleAppPermissions();
                            if (roleAppPermissions != null) {
                                PrincipalUtils.setRoleAppPermissionList(roleAppPermissions);
                            }
                            break;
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when the password page is opened from onClick; other
        // codes fall through to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ToastUtils.showShort(R.string.operation_complete);
                    // A finished password change ends the session through DialogUtils.logout with
                    // the login-invalid message, so the user has to sign in again.
                    DialogUtils.logout(this, R.string.dialog_login_by_lose_efficacy);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_export_data:
                try {
                    // Any exception from the export is caught and shown as a failure toast, so
                    // this row never crashes the screen.
                    DbExporter.export();
                    ToastUtils.showShort(R.string.export_success);
                } catch (Exception e) {
                    ToastUtils.showShort(R.string.export_fail);
                }
                break;
            case R.id.tr_sync_historical_data:
                startActivity(SyncBusinessDataActivity.class);
                break;
            case R.id.tr_enterprise_setting:
                startActivity(EnterpriseSettingActivity.class);
                break;
            case R.id.tr_modify_password:
                // Experience accounts only get a toast here and never reach the password page.
                if (PrincipalUtils.isExperience()) {
                    ToastUtils.showShort(R.string.experience_code_not_update_password);
                    break;
                }
                Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
                // The page address carries the user's mobile number as a query parameter so the
                // page can be prefilled for that account.
                String url = "https://server.example:443/password/index.jhtml?mobile=" + PrincipalUtils.getMobile(this);
                intent.putExtra("url", url);
                // The title extra is put as an int resource id, not as resolved text, so the
                // receiving activity must read it as an int.
                intent.putExtra("title", R.string.reset_password);
                // Code 1 must match the case in onActivityResult, or the logout after a password
                // change never happens.
                startActivityForResult(intent, 1);
                break;
            case R.id.tr_sync_data:
                //强制拉取数据
                showLoading(R.string.common_sync_data);
                // The loading message is replaced at once with the slow-sync text; the dialog
                // stays until the callback in synchronizationData dismisses it.
                updateLoadingMessage(R.string.common_sync_data_slow);
                synchronizationData(true);
                break;
            case R.id.tr_clear_data:
                DialogUtils.commonDialog(SettingActivity.this, R.string.tips, R.string.dialog_title_clare_data, R.string.yes,
                        R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog opened here is closed by dismissLoading in
                                // synchronizationData's callback, whatever the sync status.
                                showLoading(R.string.common_clare_data);
                                //第一步先清除数据库
                                SQLiteOpenHelper.cleanDb();
                                //第二步清掉列表
                                FunctionDbDao.deleteAllData();
                                //第三步拉取数据
                                synchronizationData(false);
                            }
                        });
                break;
            case R.id.tr_clear_photo:
                DialogUtils.commonDialog(SettingActivity.this, R.string.tips, R.string.dialog_title_clare_photo, R.string.yes,
                        R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only when the user confirms the dialog; the deletion itself
                                // is done inside DialogUtils.
                                DialogUtils.deleteDir(true);
                            }
                        });
                break;
            case R.id.tr_about_me:
                startActivity(AboutMeActivity.class);
                break;
            case R.id.tr_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.tips)
                        .setMessage(R.string.dialog_pending_logout_message)
                        .setCancelable(true)
                        .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //退出体验账户，结束activity
                                if (PrincipalUtils.isExperience()) {
                                    if (LoginActivity.INSTANCE != null) {
                                        LoginActivity.INSTANCE.finish();
                                    }
                                    if (ExperienceSelectRoleActivity.INSTANCE != null) {
                                        ExperienceSelectRoleActivity.INSTANCE.finish();
                                    }
                                    if (MainActivity.INSTANCE != null) {
                                        MainActivity.INSTANCE.finish();
                                    }
                                    if (MainBossActivity.INSTANCE != null) {
                                        MainBossActivity.INSTANCE.finish();
                                    }
                                    if (MainCustomerActivity.INSTANCE != null) {
                                        MainCustomerActivity.INSTANCE.finish();
                                    }
                                }
                                // Logout and finishing this screen happen for every account type,
                                // after the experience-only cleanup.
                                UserManager.logout(SettingActivity.this, PrincipalUtils.getLoginAuthorization(SettingActivity.this));
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.negative, null).create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        if ("server.example".equals("portal.example")) {
            findViewById(R.id.tr_export_data).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_export_data_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_export_data).setVisibility(View.GONE);
            findViewById(R.id.iv_export_data_line).setVisibility(View.GONE);
        }
        // Accounts with the mgmtApp authorization see the sync, clear-data and clear-photo rows;
        // all others also lose the enterprise settings row.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_sync_data).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_sync_data_line).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_clear_data).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_clear_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_clear_data_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_enterprise_setting).setVisibility(View.GONE);

            findViewById(R.id.tr_sync_data).setVisibility(View.GONE);
            findViewById(R.id.iv_sync_data_line).setVisibility(View.GONE);
            findViewById(R.id.tr_clear_data).setVisibility(View.GONE);
            findViewById(R.id.tr_clear_photo).setVisibility(View.GONE);
            findViewById(R.id.iv_clear_data_line).setVisibility(View.GONE);
        }

        setViewClickListener(R.id.tr_export_data, this);
        setViewClickListener(R.id.tr_sync_data, this);
        setViewClickListener(R.id.tr_sync_historical_data, this);
        setViewClickListener(R.id.tr_enterprise_setting, this);
        setViewClickListener(R.id.tr_modify_password, this);
        setViewClickListener(R.id.tr_clear_data, this);
        setViewClickListener(R.id.tr_clear_photo, this);
        setViewClickListener(R.id.tr_about_me, this);
        setViewClickListener(R.id.tr_logout, this);
        // Uses whatever list was last stored by PrincipalUtils, for example by
        // loadRoleAppPermissions after an earlier sync; it may be null.
        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            //查看企业信息查看权限，判断是企业信息是否进入企业信息界面
            if (roleAppPermissions != null && roleAppPermissions.size() > 0) {
                boolean hasEnterprisePermission = false;
                //判断列表中是否有该权限
                for (RoleAppPermission permission : roleAppPermissions) {
                    // The loop does not stop at the first match; one matching entry anywhere in
                    // the list is enough to set the flag.
                    if (permission.getCode().equals(RoleAppPermission.Code.enterpriseSetting)) {
                        hasEnterprisePermission = true;
                    }
                }
                if (hasEnterprisePermission) {
                    findViewById(R.id.tr_enterprise_setting).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tr_enterprise_setting).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.tr_enterprise_setting).setVisibility(View.VISIBLE);
            }
        }
        initView();

    }

    /**
     * 同步数据
     */
    public void synchronizationData(final boolean isSync) {
        // Syncs the frequent tables and passes the image fields of the three listed tables, so
        // their image files are handled with the data.
        SyncAsyncTask ayncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        ayncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // isSync is true for the sync row and false for clear data; only the
                        // success toast text depends on it.
                        if (isSync) {
                            ToastUtils.showShort(R.string.sync_success);
                        } else {
                            ToastUtils.showShort(R.string.clear_success);
                        }
                        // After a good sync, the unit price scale is reloaded and the permission
                        // list is fetched again, so both reflect the new data.
                        FieldLengthLimit.loadUnitPriceScale(SettingActivity.this);
                        //拉取禁用列表
                        loadRoleAppPermissions();
                        break;
                    case AsyncTaskResult.ERROR:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SettingActivity.this, result, R.string.toast_sync_fail));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SettingActivity.this, result, R.string.toast_network_error));
                        break;
                    // An unauthenticated response forces logout instead of showing a toast; any
                    // other status shows nothing.
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        DialogUtils.logout(SettingActivity.this, R.string.dialog_login_by_lose_efficacy);
                        break;
                }
                // Runs after the switch for every status, so the loading dialog opened by the
                // caller is always closed.
                dismissLoading();
            }
        });
        ayncTask.execute();
    }

}
