/*
 * Loads the list of app permissions for one enterprise user role in the background. The role
 * stored by the constructor is the only query argument to RoleAppPermissionDao.findList. The list
 * it returns goes into a LoadRoleAppPermissionListAsyncTaskResult. DbException becomes ERROR_DB
 * and any other Exception becomes ERROR, so loadPermissionList returns a result rather than
 * throwing them.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 角色功能权限列表载入异步任务。
 */
public final class LoadRoleAppPermissionListAsyncTask extends BaseAsyncTask {

    // 角色
    private EnterpriseUser.Role role;

    /**
     * 构造角色功能权限列表载入异步任务。
     *
     * @param context 上下文
     * @param role 角色
     */
    public LoadRoleAppPermissionListAsyncTask(Context context, EnterpriseUser.Role role) {
        super(context);
        this.role = role;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException outside loadPermissionList's try block.
        return loadPermissionList((Void[]) params);
    }

    /**
     * 载入角色功能权限列表。
     *
     * @param nothings nothings
     * @return 角色功能权限列表载入异步任务处理结果
     */
    protected LoadRoleAppPermissionListAsyncTaskResult loadPermissionList(Void... nothings) {
        RoleAppPermissionDao dao = getDao(RoleAppPermissionDao.class);
        LoadRoleAppPermissionListAsyncTaskResult result;
        try {
            // The role reaches the DAO unchanged, null included; this task does not check it.
            List<RoleAppPermission> permissionList = dao.findList(role);
            result = new LoadRoleAppPermissionListAsyncTaskResult(permissionList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading roleAppPermission list.", e);
            result = new LoadRoleAppPermissionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading roleAppPermission list.", e);
            result = new LoadRoleAppPermissionListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
