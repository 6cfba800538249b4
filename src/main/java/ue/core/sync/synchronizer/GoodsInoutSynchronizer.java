/*
 * Applies the base synchronizer unchanged to biz_goods_inout, taking its column list from
 * TableFieldConfiguration.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品进出货记录同步器，同步在biz_goods_inout表中的商品进出货记录
 */
public final class GoodsInoutSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "biz_goods_inout";
    }

    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
