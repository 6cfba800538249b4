/*
 * Applies the base synchronizer to biz_move_dtl and adds findByMoveId, which reads the non-deleted
 * rows whose move column equals a given id through the base row reader.
 */
package ue.core.sync.synchronizer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.constant.CommonAttributes;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.vo.SyncRecord;

/**
 * 调拨单明细同步器
 */
public final class MoveDtlSynchronizer extends BaseSynchronizer {
    /**
     * Set inside buildSql while the base constructor runs; having no initializer is what keeps
     * that value from being reset after super() returns.
     */
    private String findByMoveIdSql;
    protected static final String whereMoveSuffix = " where move = ? and is_deleted = " + CommonAttributes.FALSE;

    /**
     * Returns null for an empty id or when no row matches.
     */
    public List<SyncRecord> findByMoveId(String id) {
        List<SyncRecord> result = null;
        if (StringUtils.isNotEmpty(id)) {
            String[] params = new String[]{id};

            Unpushed unpushed = this.findUnpushedRecords(this.findByMoveIdSql, params, false);
            if (unpushed != null) {
                result = unpushed.getRecords();
            }
        }

        return result;
    }

    @Override
    public String getTable() {
        return "biz_move_dtl";
    }

    @Override
    protected String[] getFields() {
        return TableFieldConfiguration.getFields(this.getTable());
    }

    @Override
    protected void buildSql() {
        super.buildSql();
        this.findByMoveIdSql = this.selectSql + whereMoveSuffix;
    }
}
