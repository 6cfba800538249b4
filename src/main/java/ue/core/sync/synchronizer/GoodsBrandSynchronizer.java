/*
 * Binds the base synchronizer to bas_goods_brand with columns from TableFieldConfiguration;
 * findUnpushedRecords returns null rather than querying rows with is_pushed unset.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品品牌同步器
 *
 */
public final class GoodsBrandSynchronizer extends BaseSynchronizer {
    /**
     * 只拉
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_goods_brand";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
