/*
 * Wraps the list of RoleAppPermission entities from a load under return code 0; the int
 * constructor records only the given code, and getRoleAppPermissions then returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取角色APP权限信息列表
 */
public final class LoadRoleAppPermissionListAsyncTaskResult extends AsyncTaskResult {

    private List<RoleAppPermission> roleAppPermissions;

    public LoadRoleAppPermissionListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadRoleAppPermissionListAsyncTaskResult(List<RoleAppPermission> roleAppPermissions) {
        super(0);

        this.roleAppPermissions = roleAppPermissions;
    }

    public List<RoleAppPermission> getRoleAppPermissions() {
        return roleAppPermissions;
    }
}
