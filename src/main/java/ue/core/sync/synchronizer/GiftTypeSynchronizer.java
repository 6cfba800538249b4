/*
 * Binds the base synchronizer to bas_gift_type with columns from TableFieldConfiguration; the
 * no-argument findUnpushedRecords returns null instead of querying.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 赠品类型推拉同步器
*/
public final class GiftTypeSynchronizer extends BaseSynchronizer {
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_gift_type";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
