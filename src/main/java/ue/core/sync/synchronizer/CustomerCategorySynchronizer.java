/*
 * Binds the base synchronizer to bas_customer_category with columns from TableFieldConfiguration;
 * findUnpushedRecords is overridden to return null rather than reading is_pushed rows.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 客户分类推拉同步. 只从服务器获取
 */
public final class CustomerCategorySynchronizer extends BaseSynchronizer {
    /**
     * 不需要上传客户分类
     * @return null
     */
    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    public String getTable() {
        return "bas_customer_category";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }
}
