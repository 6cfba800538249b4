/*
 * Maps the bas_role_sys_app_permission table, whose name differs from this class's, onto the base
 * synchronizer, with its columns taken from TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class RoleAppPermissionSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "bas_role_sys_app_permission";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("bas_role_sys_app_permission");
    }
}
