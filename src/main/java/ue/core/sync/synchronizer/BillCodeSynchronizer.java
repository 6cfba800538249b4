/*
 * Binds the base synchronizer to bas_bill_code with columns from TableFieldConfiguration, and
 * overrides findUnpushedRecords to return null instead of querying unpushed rows.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class BillCodeSynchronizer extends BaseSynchronizer {
    /**
     * 客户端不上传单据编号
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_bill_code";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
