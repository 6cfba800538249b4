/*
 * Applies the base synchronizer unchanged to bas_enterprise_user_setting, reading its column list
 * from TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 企业用户设置推拉同步器
 */
public final class EnterpriseUserSettingSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_enterprise_user_setting";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }

}
