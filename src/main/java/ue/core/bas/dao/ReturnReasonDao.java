/*
 * Loads the non-deleted return reasons from the local database as plain strings in ascending
 * order. Runtime failures are rethrown as DbException, and the cursor is closed afterwards.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * 退货原因
 *
 */
public final class ReturnReasonDao extends BaseDao {

    /**
     * 查询退货原因列表
     *
     * @return 退货原因列表
     */
    public List<String> findList() throws DbException {
        Cursor cursor = null;
        try {
            // The query has no placeholders, so the selection arguments are null.
            cursor = getDb().rawQuery("select reason from bas_return_reason" +
                                             " where is_deleted = 0" +
                                             " order by reason asc",
                                     null
            );
            if (cursor != null && cursor.getCount() > 0) {
                List<String> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Only one column is selected, so index 0 is always reason.
                    list.add(cursor.getString(0));
                }
                return list;
            }
            // With no rows, an immutable empty list is returned instead of null.
            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }
}
