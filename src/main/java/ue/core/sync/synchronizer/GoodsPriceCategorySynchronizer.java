/*
 * Binds the base synchronizer to bas_goods_price_category with columns from
 * TableFieldConfiguration; the no-argument findUnpushedRecords returns null instead of an upload
 * batch.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步商品价格等级
 */
public final class GoodsPriceCategorySynchronizer extends BaseSynchronizer {
    /**
     * 不需要上传商品价格等级
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_goods_price_category";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
