/*
 * Screen where a user picks one of three demo roles from the experience user list held by the
 * application. Each clicked row maps to a fixed position in that list, 0, 1 or 2. selectRole
 * checks the user's app authorization, saves the user as the principal and starts a data sync.
 * When the sync callback reports status 0, navigateByRole opens the manager or salesman main
 * screen by that same authorization. INSTANCE is set in onCreate, so the running screen can be
 * reached statically.
 */
package ue.ykx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

/**
 * 体验角色选择界面
 */
public class ExperienceSelectRoleActivity extends BaseActivity implements View.OnClickListener {

    public static Activity INSTANCE;

    /**
     * Set in selectRole and read by navigateByRole in the sync callback, so it must be set before
     * syncData runs.
     */
    private EnterpriseUserVo selectedUser;
    //体验角色列表
    private List<EnterpriseUserVo> experienceUsers;

    /**
     * Only the salesman and manager authorizations go on. The loading dialog is shown first and
     * dismissed at once for any other user. The principal is saved before the sync and stays saved
     * if the sync fails.
     */
    private void selectRole(EnterpriseUserVo user) {
        showCancelableLoading(R.string.common_sync_data);
        updateLoadingMessage(R.string.common_sync_data_slow);
        selectedUser = user;
        if (LoginAuthorization.salesmanApp.equals(selectedUser.getAppLoginAuthorization())
                || LoginAuthorization.mgmtApp.equals(selectedUser.getAppLoginAuthorization())) {
            PrincipalUtils.save(this, user, true);
            syncData();
        } else {
            dismissLoading();
            ToastUtils.showShort(R.string.no_login_authorization);
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tr_boss_role, this);
        setViewClickListener(R.id.tr_visit_seller, this);
        setViewClickListener(R.id.tr_car_seller, this);
    }

    private void initView() {
        setTitle(R.string.title_select_role);
        showBackKey();
        initClick();
    }

    /**
     * Read once in onCreate; clicks use the list held here, and a null or empty list makes every
     * row show the no-data toast.
     */
    private void loadExperienceUsers() {
        experienceUsers = ((YkxApplication) getApplication()).getExperienceUserList();
    }

    private void navigateByRole() {
        if (selectedUser.getAppLoginAuthorization().equals(LoginAuthorization.mgmtApp)) {
            startActivity(MainBossActivity.class);
        } else if (selectedUser.getAppLoginAuthorization().equals(LoginAuthorization.salesmanApp)) {
            startActivity(MainActivity.class);
        } else {
            ToastUtils.showShort(R.string.no_login_authorization);
        }
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        this.finish();
    }

    /**
     * Row positions are fixed: the boss row uses the first user, the visit seller the second and
     * the car seller the third, each guarded by the list size.
     */
    @Override
    public void onClick(View v) {
        if (CollectionUtils.isNotEmpty(experienceUsers)) {
            switch (v.getId()) {
                case R.id.tr_boss_role:
                    selectRole(experienceUsers.get(0));
                    break;
                case R.id.tr_visit_seller:
                    if (experienceUsers.size() > 1) {
                        selectRole(experienceUsers.get(1));
                    } else {
                        ToastUtils.showShort(R.string.no_data);
                    }
                    break;
                case R.id.tr_car_seller:
                    if (experienceUsers.size() > 2) {
                        selectRole(experienceUsers.get(2));
                    } else {
                        ToastUtils.showShort(R.string.no_data);
                    }
                    break;
            }
        } else {
            ToastUtils.showShort(R.string.no_data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_select_role);
        INSTANCE = this;

        loadExperienceUsers();
        initView();
    }

    public void syncData() {
        SyncAsyncTask syncDataTask = new SyncAsyncTask(this, true);
        syncDataTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                // Status 0 shows the success text and navigates, while 1 and 3 show the failure
                // and network-error texts. Other statuses show nothing, but the loading dialog is
                // dismissed in every case.
                switch (result.getStatus()) {
                    case 0:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(ExperienceSelectRoleActivity.this, result, R.string.sync_success));
                        navigateByRole();
                        break;
                    case 1:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(ExperienceSelectRoleActivity.this, result, R.string.toast_sync_fail));
                        break;
                    case 3:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(ExperienceSelectRoleActivity.this, result, R.string.toast_network_error));
                        break;
                }
                dismissLoading();
            }
        });
        syncDataTask.execute();
    }

}
