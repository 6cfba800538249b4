/*
 * Applies the base synchronizer unchanged to bas_goods_price, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品价格同步器
 */
public final class GoodsPriceSynchronizer extends BaseSynchronizer {

    public String getTable() {
        return "bas_goods_price";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
