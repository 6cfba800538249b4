/*
 * Holds a single RoleAppPermission from a load with return code 0. When built from an int it holds
 * only that code, so getRoleAppPermission returns null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取角色APP权限信息
 */
public final class LoadRoleAppPermissionAsyncTaskResult extends AsyncTaskResult {

    private RoleAppPermission roleAppPermission;

    public LoadRoleAppPermissionAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadRoleAppPermissionAsyncTaskResult(RoleAppPermission roleAppPermission) {
        super(0);

        this.roleAppPermission = roleAppPermission;
    }

    public RoleAppPermission getRoleAppPermission() {
        return roleAppPermission;
    }
}
