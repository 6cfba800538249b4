/*
 * Maps bas_time_promotion_goods_dtl onto the base synchronizer and adds a lookup of its
 * non-deleted rows by time promotion. buildSql appends a time_promotion filter to the inherited
 * select, and findByTimePromotionId runs that query with the id bound to the single placeholder.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

public final class TimePromotionGoodsDtlSynchronizer extends BaseSynchronizer {

    protected static final String TIME_PROMOTION_WHERE = " where time_promotion = ? and is_deleted = " + CommonAttributes.FALSE;
    /**
     * Null until buildSql has run, so findByTimePromotionId depends on the base having built its
     * SQL first.
     */
    private String timePromotionWhere;

    /**
     * A null or empty id returns null without querying; otherwise the id is the only bind
     * argument.
     */
    public List<SyncRecord> findByTimePromotionId(String timePromotionId) {

        List<SyncRecord> syncRecords = null;
        if (StringUtils.isNotEmpty(timePromotionId)) {
            String[] bindArgs = new String[] {timePromotionId};
            syncRecords = findUnpushedRecords(timePromotionWhere, bindArgs, false).getRecords();
        }

        return syncRecords;
    }

    @Override
    public String getTable() {

        return "bas_time_promotion_goods_dtl";
    }

    @Override
    protected String[] getFields() {

        return TableFieldConfiguration.getFields("bas_time_promotion_goods_dtl");
    }

    @Override
    protected void buildSql() {

        super.buildSql();
        this.timePromotionWhere = this.selectSql + TIME_PROMOTION_WHERE;
    }
}
