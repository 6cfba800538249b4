/*
 * Maps the biz_order table onto the base synchronizer, taking its column list from
 * TableFieldConfiguration under that table name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class OrderSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {

        return "biz_order";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("biz_order");
    }
}
