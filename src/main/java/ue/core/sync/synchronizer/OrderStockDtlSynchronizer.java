/*
 * Maps the biz_order_stock_dtl table onto the base synchronizer, with its columns looked up in
 * TableFieldConfiguration under the same name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class OrderStockDtlSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "biz_order_stock_dtl";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("biz_order_stock_dtl");
    }
}
