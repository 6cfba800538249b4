/*
 * Binds the base synchronizer to bas_enterprise_user_customer_relation with columns from
 * TableFieldConfiguration; the no-argument findUnpushedRecords returns null instead of an upload
 * batch.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 经销商员工客户关联关系推拉同步
 */
public final class EnterpriseUserCustomerRelationSynchronizer extends BaseSynchronizer {
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_enterprise_user_customer_relation";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
