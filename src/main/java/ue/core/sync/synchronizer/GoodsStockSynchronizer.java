/*
 * Applies the base synchronizer unchanged to biz_goods_stock, taking its columns from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品库存同步器，同步biz_goods_stock中的商品库存业务数据
 */
public final class GoodsStockSynchronizer extends BaseSynchronizer {

    public String getTable() {
        return "biz_goods_stock";
    }

    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
