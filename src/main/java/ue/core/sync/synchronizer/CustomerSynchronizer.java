/*
 * Binds all base push and pull behaviour, unchanged, to bas_customer, taking its column list from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 客户推拉同步处理器
 */
public final class CustomerSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_customer";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
