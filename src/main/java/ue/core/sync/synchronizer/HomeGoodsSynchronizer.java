/*
 * Binds the base synchronizer to bas_home_goods with columns from TableFieldConfiguration; the
 * no-argument findUnpushedRecords returns null, so it yields no upload batch.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 首页商品 推拉同步
 */
public final class HomeGoodsSynchronizer extends BaseSynchronizer {
    /**
     * 客户端不需要推送任何数据
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_home_goods";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
