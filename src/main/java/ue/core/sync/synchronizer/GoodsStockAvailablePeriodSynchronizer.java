/*
 * Applies the base synchronizer unchanged to biz_goods_stock_available_period, taking its column
 * list from TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品可订货时期同步器
 */
public final class GoodsStockAvailablePeriodSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "biz_goods_stock_available_period";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
