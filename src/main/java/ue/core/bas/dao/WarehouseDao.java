/*
 * Reads warehouses from the local SQLite database through the Android Cursor API, ignoring rows
 * flagged is_deleted. One method loads a single warehouse by id, and the other lists only
 * warehouse names, optionally limited by the delivery flag. Both turn runtime errors into
 * DbException and close the cursor in finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.Warehouse;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class WarehouseDao extends BaseDao {
    /**
     * @param id ID
     * @return 针对指定的ID，如果存在未删除的仓库，则返回它的实例，否则返回null。
     */
    public Warehouse find(String id) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        Warehouse warehouse = null;
        Cursor cursor = null;

        try {
            // The name column is quoted with backticks in the select; columns are then matched by
            // name, so their order does not matter.
            cursor = getDb().rawQuery("select w.id, w.create_date, w.`name`, w.is_delivery, w.remark " +
                "from bas_warehouse w " +
                "where w.id = ? and w.is_deleted = 0 " +
                "limit 1", new String[]{id});

            if (cursor != null && cursor.getCount() > 0) {
                // The instance is created as soon as the cursor reports rows, before moving to the
                // first one.
                warehouse = new Warehouse();
                if (cursor.moveToNext()) {
                    for (int index = 0, count = cursor.getColumnCount(); index < count; ++index) {
                        String columnName = cursor.getColumnName(index);
                        if ("id".equals(columnName)) {
                            warehouse.setId(cursor.getString(index));
                        } else if ("create_date".equals(columnName)) {
                            warehouse.setCreateDate(TypeUtils.toDate(cursor.getLong(index)));
                        } else if ("name".equals(columnName)) {
                            warehouse.setName(cursor.getString(index));
                        } else if ("is_delivery".equals(columnName)) {
                            warehouse.setIsDelivery(TypeUtils.toBoolean(cursor.getInt(index)));
                        } else if ("remark".equals(columnName)) {
                            warehouse.setRemark(cursor.getString(index));
                        }
                    }
                }
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return warehouse;
    }

    /**
     * @return 符合条件的仓库名称列表
     */
    public List<String> findList(Boolean isDelivery) throws DbException {
        // A null isDelivery lists every warehouse; otherwise the flag is converted to an integer
        // and written into the SQL as a literal, so no bound parameters are used.
        String sql = isDelivery != null
                ? "select name from bas_warehouse where is_deleted = 0 and is_delivery = " + TypeUtils.toInteger(isDelivery)
                : "select name from bas_warehouse where is_deleted = 0";
        // Delivery warehouses sort ahead of the others when both kinds are listed, then by name in
        // ascending order.
        sql += " order by is_delivery desc, name asc";

        Cursor cursor = null;
        List<String> results;

        try {
            cursor = getDb().rawQuery(sql, null);
            if (cursor == null || (cursor.getCount() <= 0)) {
                // An empty result is the immutable Collections.emptyList(), so callers must not
                // add to it.
                results = Collections.emptyList();
            } else {
                results = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Column 0 is name, the only selected column.
                    results.add(cursor.getString(0));
                }
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return results;
    }
}
