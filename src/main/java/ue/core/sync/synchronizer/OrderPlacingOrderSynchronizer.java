/*
 * Applies the base synchronizer to biz_order_placing_order and adds findByOrderId, which selects
 * non-deleted rows by their order column through the base row reader.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 订单下单事件同步器
 */
public final class OrderPlacingOrderSynchronizer extends BaseSynchronizer {
    /**
     * order is backquoted because ORDER is an SQL keyword.
     */
    protected static final String whereOrderSuffix = " where `order` = ? and is_deleted = " + CommonAttributes.FALSE;

    /**
     * Filled by the buildSql override while the base constructor runs; it has no initializer, so
     * the value stays.
     */
    private String findByOrderIdSql;

    /**
     * Returns null for an empty id or when no row matches.
     */
    public List<SyncRecord> findByOrderId(String id) {
        List<SyncRecord> result = null;
        if (StringUtils.isNotEmpty(id)) {
            String[] params = new String[]{id};
            if (this.findUnpushedRecords(this.findByOrderIdSql, params, false) != null) {
                result = this.findUnpushedRecords(this.findByOrderIdSql, params, false).getRecords();
            }
        }

        return result;
    }

    @Override
    public String getTable() {
        return "biz_order_placing_order";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }


    @Override
    protected void buildSql() {
        super.buildSql();

        this.findByOrderIdSql = this.selectSql + whereOrderSuffix;
    }

}
