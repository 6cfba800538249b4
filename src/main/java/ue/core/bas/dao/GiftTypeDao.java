/*
 * Reads gift types from the local bas_gift_type table, skipping rows flagged is_deleted. One
 * lookup returns a single GiftType by id, and the other returns all type strings sorted ascending.
 * Both open a cursor on getDb(), wrap any RuntimeException in DbException and close the cursor in
 * finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.GiftType;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

public final class GiftTypeDao extends BaseDao {

    /**
     * Returns null rather than throwing when no undeleted row has this id; an empty id fails the
     * check before any query runs.
     */
    public GiftType find(String id) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        String sql = "select g.id, g.type, g.remark from bas_gift_type g where g.id = ? and g.is_deleted = 0 limit 1";
        String[] parameters = new String[]{id};

        GiftType result = null;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, parameters);
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToNext()) {
                result = new GiftType();
                // Fields are filled by matching column names, so reordering the select list keeps
                // the mapping intact, and unknown columns are ignored.
                for (int i = 0, l = cursor.getColumnCount(); i < l; i++) {
                    String name = cursor.getColumnName(i);
                    if ("id".equals(name)) {
                        result.setId(cursor.getString(i));
                    } else if ("type".equals(name)) {
                        result.setType(cursor.getString(i));
                    } else if ("remark".equals(name)) {
                        result.setRemark(cursor.getString(i));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public List<String> findList() throws DbException {
        List<String> result = null;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select type from bas_gift_type where is_deleted = 0 order by type asc", null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                result = new ArrayList<String>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } else {
                // No rows yields an immutable empty list, while a hit yields a fresh ArrayList, so
                // callers must copy the result before adding to it.
                result = Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }
}
