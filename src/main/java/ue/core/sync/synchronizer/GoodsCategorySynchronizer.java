/*
 * Binds the base synchronizer to bas_goods_category with columns from TableFieldConfiguration;
 * findUnpushedRecords returns null rather than querying rows with is_pushed unset.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 商品分类同步器
 */
public final class GoodsCategorySynchronizer extends BaseSynchronizer {
    /**
     * 只拉
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_goods_category";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
