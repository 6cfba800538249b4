/*
 * Looks up, in the background, the app permission that one enterprise user role has for one
 * permission code. The constructor's role and code go unchanged to RoleAppPermissionDao.find, and
 * the permission it returns is wrapped in a LoadRoleAppPermissionAsyncTaskResult. A DbException
 * yields ERROR_DB and any other exception ERROR, so loadPermission returns a result instead of
 * throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadRoleAppPermissionAsyncTaskResult;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 角色功能权限载入异步任务。
 */
public final class LoadRoleAppPermissionAsyncTask extends BaseAsyncTask {

    // 角色
    private EnterpriseUser.Role role;
    // 代码
    private RoleAppPermission.Code code;

    /**
     * 构造角色功能权限载入异步任务。
     *
     * @param context 上下文
     * @param role 角色
     * @param code 代码
     */
    public LoadRoleAppPermissionAsyncTask(Context context, EnterpriseUser.Role role, RoleAppPermission.Code code) {
        super(context);
        this.role = role;
        this.code = code;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException before the try block.
        return loadPermission((Void[]) params);
    }

    /**
     * 载入角色功能权限信息。
     *
     * @param nothings nothings
     * @return 角色功能权限载入异步任务处理结果
     */
    protected LoadRoleAppPermissionAsyncTaskResult loadPermission(Void... nothings) {
        RoleAppPermissionDao dao = getDao(RoleAppPermissionDao.class);
        LoadRoleAppPermissionAsyncTaskResult result;
        try {
            // Whatever find returns, null included, goes into the result as is; no null check is
            // made here.
            RoleAppPermission permission = dao.find(role, code);
            result = new LoadRoleAppPermissionAsyncTaskResult(permission);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading roleAppPermission.", e);
            result = new LoadRoleAppPermissionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading roleAppPermission.", e);
            result = new LoadRoleAppPermissionAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
