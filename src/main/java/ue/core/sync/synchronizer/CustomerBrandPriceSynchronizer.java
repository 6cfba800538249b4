/*
 * Binds the base synchronizer to bas_customer_brand_price with columns from
 * TableFieldConfiguration; the no-argument findUnpushedRecords returns null, so it yields no
 * upload batch.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 客户商品类别等级（分类价格）推拉同步
 */
public final class CustomerBrandPriceSynchronizer extends BaseSynchronizer {
    /**
     * 客户端不需要推送任何数据
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_customer_brand_price";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
