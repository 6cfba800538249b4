/*
 * Applies the base synchronizer unchanged to biz_move, taking its column list from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 调拨单同步器
 */
public final class MoveSynchronizer extends BaseSynchronizer {
    @Override
    public String getTable() {
        return "biz_move";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
