/*
 * Maps the biz_order_receipt table onto the base synchronizer and adds a lookup of its non-deleted
 * rows by order. buildSql appends an order filter to the inherited select, and findByOrderId runs
 * that query with the id as its single bind argument.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

public final class OrderReceiptSynchronizer extends BaseSynchronizer {
    
    /**
     * Null until buildSql has run, so findByOrderId depends on the base having built its SQL
     * first.
     */
    private String orderWhere;
    /**
     * order is backquoted because it is an SQL reserved word.
     */
    protected static final String ORDER_WHERE = " where `order` = ? and is_deleted = " + CommonAttributes.FALSE;

    /**
     * A null or empty orderId returns null without running any query.
     */
    public List<SyncRecord> findByOrderId(String orderId) {
        List<SyncRecord> syncRecords = null;
        if (StringUtils.isNotEmpty(orderId)) {
            String[] bindArgs = new String[] {orderId};
            if (findUnpushedRecords(orderWhere, bindArgs, false) != null){
            	syncRecords = findUnpushedRecords(orderWhere, bindArgs, false).getRecords();
            }
        }

        return syncRecords;
    }

    @Override
    public String getTable() {

        return "biz_order_receipt";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("biz_order_receipt");
    }

    @Override
    protected void buildSql() {

        super.buildSql();
        this.orderWhere = this.selectSql + ORDER_WHERE;
    }
}
