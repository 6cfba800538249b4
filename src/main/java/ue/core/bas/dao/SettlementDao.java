/*
 * Reads settlement methods from the local bas_settlement table and skips rows flagged is_deleted.
 * find loads one row by id with every stored field and returns null when nothing matches. findList
 * loads all undeleted rows with a smaller column set. Both map columns to Settlement fields by
 * column name, wrap runtime failures in DbException and close the cursor in every case.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ue.core.bas.entity.Settlement;
import ue.core.bas.entity.Settlement.Deadline;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 结算方式数据访问接口
 */
public final class SettlementDao extends BaseDao {

	/**
	 * 查询实体
	 * 
	 * @param id
	 *            实体ID
	 * @return 返回结算方式，如果不存在则返回<code>null</code>
	 * @throws DbException
	 *             数据库异常
	 */
	public Settlement find(String id) throws DbException {
		// An empty id is rejected before any query runs.
		checkStringNotEmpty(id, "ID is empty.");

		final String sql = "select"
				+ " st.id, st.create_date, st.name, st.enterprise, st.deadline, st.days, st.remark"
				+ " from bas_settlement st"
				+ " where st.id = ? and st.is_deleted = 0 limit 1";

		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, new String[] { id });
			if ((cursor != null) && (cursor.getCount() > 0)) {
				Settlement model = new Settlement();
				if (cursor.moveToNext()) {
					int columnCount = cursor.getColumnCount();
					String columnName;
					for (int i = 0; i < columnCount; i++) {
						columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							model.setId(cursor.getString(i));
						} else if ("create_date".equals(columnName)) {
							// create_date is stored as a long and converted to a Date through
							// TypeUtils.
							model.setCreateDate(TypeUtils
									.toDate(cursor.getLong(i)));
						} else if ("name".equals(columnName)) {
							model.setName(cursor.getString(i));
						} else if ("enterprise".equals(columnName)) {
							model.setEnterprise(cursor.getString(i));
						} else if ("deadline".equals(columnName)) {
							// The stored deadline text is mapped onto the Deadline enum.
							model.setDeadline(TypeUtils.toEnum(
									cursor.getString(i), Deadline.class));
						} else if ("days".equals(columnName)) {
							model.setDays(cursor.getInt(i));
						} else if ("remark".equals(columnName)) {
							model.setRemark(cursor.getString(i));
						}
					}
				}
				// With limit 1 and a positive count, moveToNext succeeds, so the returned model
				// holds that single row.
				return model;
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		// Reached only when the cursor is null or has no rows.
		return null;
	}

	/**
	 * 查询结算方式实体集合
	 * 
	 * @return 返回结算方式集合，如果不存在则返回空的List，不返回<code>null</code>
	 * @throws DbException
	 *             数据库异常
	 */
	public List<Settlement> findList() throws DbException {
		// Only id, name, deadline, days and remark are selected, so create_date and enterprise
		// stay unset on list results.
		final String sql = "select"
				+ " id, name, deadline, days, remark"
				+ " from bas_settlement where is_deleted = 0";

		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				int columnCount;
				String columnName;
				Settlement model;
				// The list is sized to the row count, so adding every row needs no growth.
				List<Settlement> models = new ArrayList<Settlement>(
						cursor.getCount());
				while (cursor.moveToNext()) {
					model = new Settlement();
					columnCount = cursor.getColumnCount();
					for (int index = 0; index < columnCount; index++) {
						columnName = cursor.getColumnName(index);
						if ("id".equals(columnName)) {
							model.setId(cursor.getString(index));
						} else if ("name".equals(columnName)) {
							model.setName(cursor.getString(index));
						} else if ("deadline".equals(columnName)) {
							model.setDeadline(TypeUtils.toEnum(
									cursor.getString(index), Deadline.class));
						} else if ("days".equals(columnName)) {
							model.setDays(cursor.getInt(index));
						} else if ("remark".equals(columnName)) {
							model.setRemark(cursor.getString(index));
						}
					}
					models.add(model);
				}
				return models;
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		// Empty results give the immutable empty list, so callers must not add to it.
		return Collections.emptyList();
	}

}
