/*
 * Maps the biz_receipt table onto the base synchronizer, taking its column list from
 * TableFieldConfiguration under that table name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class ReceiptSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "biz_receipt";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("biz_receipt");
    }
}
