/*
 * Looks up one undeleted goods price category by id in the local bas_goods_price_category table
 * and maps it into a GoodsPriceCategory. Runtime failures are wrapped in DbException, and the
 * cursor is closed in finally.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class GoodsPriceCategoryDao extends BaseDao {

    public GoodsPriceCategory find(String id) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        // name is back-quoted in the SQL, but the cursor reports the column as plain name, which
        // is what the mapping below compares against.
        String sql = "select g.id, g.create_date, g.`name`, g.remark from bas_goods_price_category g "
                + "where g.id = ? and g.is_deleted = 0 limit 1";
        String[] parameters = new String[]{id};

        GoodsPriceCategory result = null;
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, parameters);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                result = new GoodsPriceCategory();
                if (cursor.moveToNext()) {
                    for (int i = 0, l = cursor.getColumnCount(); i < l; i++) {
                        String name = cursor.getColumnName(i);
                        if ("id".equals(name)) {
                            result.setId(cursor.getString(i));
                        } else if ("create_date".equals(name)) {
                            // create_date is stored as a long and turned into a Date by
                            // TypeUtils.toDate.
                            result.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("name".equals(name)) {
                            result.setName(cursor.getString(i));
                        } else if ("remark".equals(name)) {
                            result.setRemark(cursor.getString(i));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }

        // The result stays null when no undeleted row matches the id.
        return result;
    }
}
