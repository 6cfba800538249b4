/*
 * Applies the base synchronizer unchanged to bas_goods, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品推拉同步处理器
 *
 */
public final class GoodsSynchronizer extends BaseSynchronizer {

    public String getTable() {
        return "bas_goods";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
