/*
 * Maps the biz_receipt_pre_receipt table onto the base synchronizer, with its column list taken
 * from TableFieldConfiguration under that same name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class ReceiptPreReceiptSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "biz_receipt_pre_receipt";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("biz_receipt_pre_receipt");
    }
}
