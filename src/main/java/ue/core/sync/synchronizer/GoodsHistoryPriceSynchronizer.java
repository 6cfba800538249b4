/*
 * Applies the base synchronizer unchanged to bas_goods_history_price, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 历史成交价同步
 */
public final class GoodsHistoryPriceSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_goods_history_price";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
