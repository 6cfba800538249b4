/*
 * Reads and writes rows of the local bas_setting table, keyed by the Code enum. find and findList
 * query only rows with is_deleted = 0 and build Setting objects from the cursor. They wrap any
 * RuntimeException in DbException and close the cursor in every case. update works on sync records
 * instead: it loads the existing record for each setting through the bas_setting synchronizer,
 * overwrites its editable fields, pushes the batch with CoreSynchronizer.sync, and only after that
 * writes the same table into the local database.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Setting.Code;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.synchronizer.SettingSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * 设置数据访问接口
 */
public final class SettingDao extends BaseDao {

  /**
   * Cached synchronizer for bas_setting; stays null until getSettingSynchronizer first runs.
   */
  private SettingSynchronizer settingSynchronizer;

  /**
   * Looks up the synchronizer registered as "bas_setting" on the first call and keeps it in the
   * field, so later calls skip CoreSynchronizer.
   */
  private SettingSynchronizer getSettingSynchronizer() {
    if (settingSynchronizer == null) {
      settingSynchronizer =
          (SettingSynchronizer) CoreSynchronizer
              .getSynchronizer(context, "bas_setting");
    }
    return settingSynchronizer;
  }

  /**
   * 获取设置
   * 
   * @param code 设置代码
   * @return 返回设置，如果不存在则返回值为<code>null</code>的设置
   * @throws DbException 数据库异常
   */
  public Setting find(Code code) throws DbException {
    // The code is set before querying, so the caller always gets a Setting carrying the requested
    // code; its value stays null when no undeleted row matches.
    Setting model = new Setting();
    model.setCode(code);
    String sql =
        "select value from bas_setting where is_deleted = 0 and code = ? limit 1";
    Cursor cursor = null;
    try {
      // A null code makes toString throw inside the try, so it surfaces as DbException like any
      // other runtime failure.
      cursor = getDb().rawQuery(sql, new String[] {code.toString()});
      if ((cursor != null) && (cursor.getCount() > 0)) {
        if (cursor.moveToNext()) {
          model.setValue(cursor.getString(0));
        }
      }
    } catch (RuntimeException e) {
      throw new DbException(e);
    } finally {
      closeCursor(cursor);
    }
    return model;
  }

  /**
   * 获取设置集合
   * 
   * @return 返回设置集合，如果不存在则返回空的Map
   * @throws DbException 数据库异常
   */
  public Map<Code, Setting> findList() throws DbException {
    String sql;

    sql =
        "select id, code, value from bas_setting where is_deleted = 0";
    Cursor cursor = null;
    try {
      cursor = getDb().rawQuery(sql, null);
      if (cursor != null && cursor.getCount() > 0) {
        // The map is built only when rows exist; otherwise the method falls through to the
        // immutable empty map at the end.
        Map<Code, Setting> entities = new HashMap<Code, Setting>();
        Setting model;
        while (cursor.moveToNext()) {
          model = new Setting();
          int columnCount = cursor.getColumnCount();
          String columnName;
          for (int i = 0; i < columnCount; i++) {
            columnName = cursor.getColumnName(i);
            if ("id".equals(columnName)) {
              model.setId(cursor.getString(i));
            } else if ("code".equals(columnName)) {
              model.setCode(TypeUtils.toEnum(cursor.getString(i), Code.class));
            } else if ("value".equals(columnName)) {
              model.setValue(cursor.getString(i));
            }
          }
          // Rows whose stored code did not convert to a Code are dropped. If two undeleted rows
          // share a code, the one read later replaces the earlier entry.
          if (model.getCode() != null) {
            entities.put(model.getCode(), model);
          }
        }
        return entities;
      }
    } catch (RuntimeException e) {
      throw new DbException(e);
    } finally {
      closeCursor(cursor);
    }
    return Collections.emptyMap();
  }

  /**
   * 修改设置集合
   * 
   * @param map 设置Map，Key为设置代码
   * @throws DbException 数据库异常
   * @throws HttpException Http请求异常
   */
  public void update(Map<Code, Setting> map) throws AlreadyExistsException,
      DbException, HttpException {
    // Null and empty maps both fail here, before any sync record is read.
    if (map == null || map.size() < 1) {
      throw new DbException("Settings are empty.");
    }

    List<SyncRecord> records = new ArrayList<SyncRecord>(map.size());
    // One timestamp serves the whole batch, so every setting in the call gets the same edit date.
    Date now = DateUtils.now();

    for (Map.Entry<Code, Setting> entry : map.entrySet()) {
      Setting model = entry.getValue();
      model.setEditDate(now);
      model.setEditor(PrincipalUtils.getName(context));
      model.setEnterprise(PrincipalUtils.getEnterpriseId(context));

      // The lookup uses the setting's own id, not the map key, so each Setting value must carry
      // the id of an existing record.
      SyncRecord record = getSettingSynchronizer().find(model.getId());
      if (record == null) {
        throwDbException("The updating setting does not exist.");
      }
      // Writes the new edit date as a long and stores what cover returns for the old edit_date
      // under previous_edit_date.
      record.put("previous_edit_date", (Long)record.cover("edit_date", TypeUtils.toLong(now)));
      record.cover("editor", model.getEditor());
      record.cover("is_pushed", CommonAttributes.TRUE);
      record.cover("code", model.getCode());
      record.cover("value", model.getValue());
      record.cover("remark", model.getRemark());

      records.add(record);
    }

    // All records go into a single bas_setting entry; for example, a map of three settings yields
    // one table holding three records.
    SyncTable syncTable = new SyncTable(1);
    syncTable.put("bas_setting", records);

    AppSync appSync = new AppSync(syncTable, null);
    // The remote sync runs first; if it throws, the method exits before the local database is
    // touched, so local rows keep their old values.
    CoreSynchronizer.sync(context, appSync, null);
    CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
  }

}
