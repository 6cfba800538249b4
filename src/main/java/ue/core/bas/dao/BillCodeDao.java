/*
 * Looks up the prefix and postfix for one bill code type in the local bas_bill_code table,
 * ignoring rows flagged is_deleted. A BillCode carrying the requested type is always returned;
 * when no row matches, its prefix and postfix are simply left unset.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import ue.core.bas.entity.BillCode;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * bill code data access object
 */
public final class BillCodeDao extends BaseDao {

    /**
     * find bill code by type
     * @param type bill code type
     * @return bill code
     * @throws DbException
     */
    public BillCode findByType(BillCode.Type type) throws DbException {
        BillCode code = new BillCode();
        code.setType(type);

        Cursor cursor = null;
        try {
            // A null type fails at type.toString() inside the try, so it surfaces as a DbException
            // rather than a bare NullPointerException.
            cursor = getDb().rawQuery(
                    "select prefix, postfix from bas_bill_code where is_deleted = 0 and type = ? limit 1",
                    new String[]{type.toString()});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    // Columns are matched by name, not position, so only prefix and postfix are
                    // copied, and limit 1 means at most one row is read.
                    for (int i = 0, len = cursor.getColumnCount(); i < len; i++) {
                        String name = cursor.getColumnName(i);
                        if ("prefix".equals(name)) {
                            code.setPrefix(cursor.getString(i));
                        } else if ("postfix".equals(name)) {
                            code.setPostfix(cursor.getString(i));
                        }
                    }
                }
            }
        } catch (RuntimeException ex) {
            // Any runtime failure from the query or cursor is wrapped in DbException, and the
            // finally block passes the cursor to closeCursor on both success and failure.
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return code;
    }
}
